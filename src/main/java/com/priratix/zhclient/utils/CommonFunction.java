/*
 * Static helpers for the big-endian byte layouts and packed BCD digits used in messages. They
 * convert between ints and 2- or 4-byte arrays, slice arrays with an inclusive end, render bytes
 * as hex, and pack or unpack BCD digits.
 */
package com.priratix.zhclient.utils;

/**
 * 字节、BCD码转换工具（消息均为大端）
 */
public class CommonFunction {

    /**
     * 无符号大端字节数组转int，如 {0x01,0x02} -> 258
     */
    public static int bytesTOInt(byte[] bytes) {
        int res = 0;
        for (byte b : bytes) {
            // Each byte is masked to 0..255 before shifting. With more than four bytes, only the
            // last four survive, and with four bytes whose top bit is set the result is negative.
            res = (res << 8) | (b & 0xff);
        }
        return res;
    }

    /**
     * 截取字节数组，包含结束下标：getNewBytes(src, 0, 1) 返回 {src[0], src[1]}
     */
    public static byte[] getNewBytes(byte[] src, int from, int to) {
        // Both ends are inclusive, so to must be at least from and below src.length; otherwise
        // arraycopy or the array size throws.
        byte[] res = new byte[to - from + 1];
        System.arraycopy(src, from, res, 0, res.length);
        return res;
    }

    /**
     * 两字节无符号大端转int
     */
    public static int twoBytesToInt(byte hi, byte lo) {
        return ((hi & 0xff) << 8) | (lo & 0xff);
    }

    /**
     * int低16位转两字节大端
     */
    public static byte[] intToTwoBytes(int value) {
        // Only the low 16 bits are kept; for example, 0x12345 becomes {0x23, 0x45}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * int转四字节大端
     */
    public static byte[] intToFourBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 字节数组转十六进制字符串（大写，无分隔）
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            // A null array gives an empty string, not an exception.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes exactly two uppercase digits, so the output length is twice the
            // input length.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 12位数字字符串转6字节压缩BCD码，如 "013812345678" -> 01 38 12 34 56 78
     */
    public static byte[] convertStringToBCD6(String str) {
        // The input must have at least 12 characters, otherwise charAt throws; characters after
        // the twelfth are ignored.
        byte[] res = new byte[6];
        for (int i = 0; i < 6; i++) {
            int hi = Character.digit(str.charAt(2 * i), 10);
            int lo = Character.digit(str.charAt(2 * i + 1), 10);
            res[i] = (byte) ((hi << 4) | lo);
        }
        return res;
    }

    /**
     * 压缩BCD码转十进制int，如 {0x12,0x34,0x56} -> 123456
     */
    public static int BCDArrayToInt(byte[] bcd) {
        int res = 0;
        for (byte b : bcd) {
            // Each byte adds two decimal digits, so past four bytes the value can exceed the int
            // range and wrap.
            res = res * 100 + ((b >> 4) & 0x0f) * 10 + (b & 0x0f);
        }
        return res;
    }
}
