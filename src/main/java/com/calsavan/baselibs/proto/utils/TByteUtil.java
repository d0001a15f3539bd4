/*
 * Packs and reads big-endian shorts and ints in byte arrays, and converts statically between bytes
 * and uppercase hex text. getCharCode names UTF-8, and the instance methods can be overridden.
 */
package com.calsavan.baselibs.proto.utils;

/**
 * 字节序与字符集工具，默认大端、UTF-8，可继承替换
 */
public class TByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public String getCharCode() {
		return "UTF-8";
	}

	public void putShort(byte[] buf, short value, int offset) {
		buf[offset] = (byte) (value >> 8);
		buf[offset + 1] = (byte) value;
	}

	public void putInt(byte[] buf, int value, int offset) {
		buf[offset] = (byte) (value >> 24);
		buf[offset + 1] = (byte) (value >> 16);
		buf[offset + 2] = (byte) (value >> 8);
		buf[offset + 3] = (byte) value;
	}

	public short getShort(byte[] buf, int offset) {
		// Each byte is masked with 0xff before shifting so a negative byte does not sign-extend
		// into the higher bits; for example, bytes 0x12,0xFF give 0x12FF.
		return (short) (((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff));
	}

	public int getInt(byte[] buf, int offset) {
		return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16)
				| ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
	}

	/**
	 * 字节转大写十六进制字符串，无分隔符
	 */
	public static String hex2String(byte[] msg) {
		return hex2String(msg, 0);
	}

	/**
	 * 从 from 开始的字节转十六进制字符串
	 */
	public static String hex2String(byte[] msg, int from) {
		if (msg == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// A negative from starts at 0, and a from past the end gives an empty string.
		for (int i = Math.max(from, 0); i < msg.length; i++) {
			sb.append(HEX[(msg[i] >> 4) & 0x0f]).append(HEX[msg[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节，大小写均可
	 */
	public static byte[] hexStringToByte(String hex) {
		if (hex == null) {
			return null;
		}
		// An odd-length string drops its final character; for example, "ABC" gives the single byte
		// 0xAB.
		byte[] res = new byte[hex.length() / 2];
		for (int i = 0; i < res.length; i++) {
			res[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return res;
	}
}
