/*
 * Static helpers for a byte-level protocol. They decode packed BCD digits, zero-terminated GBK
 * text and fixed-offset fields into strings and doubles, and encode coordinates, work numbers,
 * amounts and timestamps back into BCD arrays. Readers take a source array plus a start offset and
 * read a fixed count of bytes from there, so the offset must leave enough bytes. Timestamps appear
 * in three forms: 6-byte BCD, 6-byte plain binary (year minus 2000, month, day, hour, minute,
 * second) as built by getNowTime and shifted by utcToBeijingTime, and digit strings. byteAtoBCDA
 * and bcdAtoByteA convert between the two byte forms.
 */
package com.priratix.zhclient.utils;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**功能描述:杂项方法集合
 */

public class Util {
	/**功能描述:默认编码
	 */

	public static final String DEFAULT_ENCODING = "utf-8";
	/**功能描述:GBK编码
	 */

	public static final String GBK_ENCODING = "gbk";

	/**功能描述: 获取默认编码格式的字节数组
	 */

	static public byte[] getBytes(String str) {
		// A null str makes getBytes throw a NullPointerException, which the catch swallows, so the
		// method returns null instead of throwing.
		byte[] bs = null;
		try {
			bs = str.getBytes(DEFAULT_ENCODING);
		} catch (Exception e)

		{
		}
		return bs;
	}

	/**功能描述:将字节数组转换为指定编码格式的字符串
	 * @param arr 字节数组
	 * @param encodeType 编码格式
	 */

	static public String toString(byte[] arr, String encodeType) {
		// Stays null when decoding fails, as with an unknown encoding name or a null array, so
		// callers must check the result.
		String s = null;
		try {
			s = new String(arr, encodeType);
		} catch (Exception e) // 转换可能不正确
		{
		}
		return s;

	}
	/**功能描述:获取 byte某一位上的值
	 */

	public static int getBitFromByte(byte mbyte, int index) throws Exception {
		if (index < 0 || index > 7) {
			throw new Exception("index out of bounds");
		}
		// Bit 0 is the least significant: 0x05 with index 2 shifts to 0x01, and & 1 gives 1,
		// whatever the sign extension of a negative byte.
		return (byte) (mbyte >> index & 1);
	}
	/**功能描述:获取 int某一位上的值
	 */

	public static int getBitFromInt(int mInt, int index) throws Exception {
		if (index < 0 || index > 31) {
			throw new Exception("index out of bounds");
		}
		return (byte) (mInt >> index & 1);
	}
	/**功能描述:将byte数组转换为Gbk型字符串
	 */

	public static String toString(byte[] src, int from, int length) {
		// Cuts the field at its first 0x00 byte so zero padding is not decoded: bytes 41 42 00 43
		// with length 4 give temp = 2. Without a zero byte the full length is kept.
		byte[] tempArray = new byte[length];
		System.arraycopy(src, from, tempArray, 0, length);
		int temp = length;
		for (int i = 0; i < tempArray.length; i++) {
			if (tempArray[i] == 0x00) {
				temp = i;
				break;
			}
		}
		byte[] tempArr = new byte[temp];
		System.arraycopy(src, from, tempArr, 0, temp);
		String s = null;
		try {
			s = new String(tempArr, "gbk");
		} catch (UnsupportedEncodingException e) {

		}
		return s;
	}
	/**功能描述:将4个字节长度的bytes数组转换为经纬度数据
	 */

	public static double toLatitudeOrLongitude(byte[] src, int from) {
		// Byte 0 carries the whole degrees, the layout latAndLon2ByteArray writes; if
		// BCDArrayToInt yields 123456 for bytes 1 to 3, the fraction added is 0.123456.
		byte[] b1 = { src[from] };
		byte[] b2 = { src[from + 1], src[from + 2], src[from + 3] };
		return CommonFunction.bytesTOInt(b1)
				+ (double) CommonFunction.BCDArrayToInt(b2) / 1000000;
	}

	/**功能描述:将6位的BCD码转换为手机号
	 */

	public static String BCD6ToMobileNumber(byte[] src, int from) {
		StringBuilder sb = new StringBuilder("");
		byte[] tmp = new byte[1];
		// Decodes each byte on its own and pads a value below 10, so 5 adds "05" and six bytes
		// give twelve characters.
		for (int i = 0; i < 6; i++) {
			tmp[0] = src[from + i];
			int temp = CommonFunction.BCDArrayToInt(tmp);
			if (temp < 10) {
				sb.append("0" + temp);
			} else {
				sb.append(temp);
			}
		}
		return sb.toString();
	}
	/**功能描述:将bcd码转换为时间格式
	 */

	public static String BCDArrayToTime(byte[] src, int from) {
		StringBuilder sb = new StringBuilder("");
		// The first three bytes are read as a YYMMDD number and the last three as hhmmss; each
		// part is split out by division and modulo and padded to two digits.
		byte[] dateArray = Arrays.copyOfRange(src, from, from + 3);
		byte[] timeArray = Arrays.copyOfRange(src, from + 3, from + 6);
		int date = CommonFunction.BCDArrayToInt(dateArray);
		int time = CommonFunction.BCDArrayToInt(timeArray);
		int year = date / 10000;
		if (year / 10 == 0) {
			sb.append("0" + year);
		} else {
			sb.append(year);
		}
		int month = (date % 10000) / 100;
		if (month / 10 == 0) {
			sb.append("0" + month);
		} else {
			sb.append(month);
		}
		int day = date % 100;
		if (day / 10 == 0) {
			sb.append("0" + day);
		} else {
			sb.append(day);
		}
		int hour = time / 10000;
		if (hour / 10 == 0) {
			sb.append("0" + hour);
		} else {
			sb.append(hour);
		}
		int minute = (time % 10000) / 100;
		if (minute / 10 == 0) {
			sb.append("0" + minute);
		} else {
			sb.append(minute);
		}
		int second = time % 100;
		if (second / 10 == 0) {
			sb.append("0" + second);
		} else {
			sb.append(second);
		}
		return sb.toString();
	}
	/**功能描述:bcd码转换为标准时间格式字符串
	 * @param src bcd码数据
	 * @param from 起始地址
	 */

	public static String BCDArray2Time(byte[] src, int from) {
		byte[] dateArray = Arrays.copyOfRange(src, from, from + 3);
		byte[] timeArray = Arrays.copyOfRange(src, from + 3, from + 6);
		int date = CommonFunction.BCDArrayToInt(dateArray);
		int time = CommonFunction.BCDArrayToInt(timeArray);
		// Unlike BCDArrayToTime, adds the "20" century and separators for yyyy-MM-dd HH:mm:ss; a
		// time value of 81505 gives hour 8, minute 15, second 5, printed as 08:15:05.
		StringBuilder sb = new StringBuilder("20");
		int year = date / 10000;

		if (year / 10 == 0) {
			sb.append("0");
		}
		sb.append(year + "-");
		int month = (date % 10000) / 100;
		if (month / 10 == 0) {
			sb.append("0" + month + "-");
		} else {
			sb.append(month + "-");
		}
		int day = date % 100;
		if (day / 10 == 0) {
			sb.append("0" + day + " ");
		} else {
			sb.append(day + " ");
		}
		int hour = time / 10000;
		if (hour / 10 == 0) {
			sb.append("0" + hour + ":");
		} else {
			sb.append(hour + ":");
		}
		int minute = (time % 10000) / 100;
		if (minute / 10 == 0) {
			sb.append("0" + minute + ":");
		} else {
			sb.append(minute + ":");
		}
		int second = time % 100;
		if (second / 10 == 0) {
			sb.append("0" + second);
		} else {
			sb.append(second);
		}
		return sb.toString();
	}
	/**功能描述:对输入流进行关闭工作
	 * @param closeables  任意个{@link Closeable}流（或流的子类）
	 */


	public static void close(Closeable... closeables) {
		if (closeables == null || closeables.length <= 0) {
			return;
		}
		// 遍历数组进行关闭
		for (Closeable target : closeables) {
			// Null entries are skipped, and a close that fails is printed without stopping the
			// rest.
			if (target != null) {
				try {
					target.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**功能描述: 将经纬度转换为bcd二进制的格式
	 */

	public static byte[] latAndLon2ByteArray(double latitude, double longitude) {
		// Each coordinate takes four bytes: the integer part as one binary byte, then the first
		// six fractional digits packed two per byte. Latitude fills bytes 0 to 3, longitude 4 to
		// 7.
		byte[] res = new byte[8];
		try {
			String dPartOfLat ;
			res[0] = (byte) Integer.parseInt(String.valueOf(latitude).split(
					"\\.")[0]);
			dPartOfLat= String.valueOf(latitude).split(
					"\\.")[1];
			// Right-padding keeps the scale: 22.5 gives "500000", stored as 0x50 0x00 0x00. Digits
			// after the sixth are never read.
			while (dPartOfLat.length() < 6) {
				dPartOfLat = dPartOfLat + "0";
			}
			byte i, j, k;
			for (i = 1; i < 4; i++) {
				j = (byte) Integer.parseInt(dPartOfLat.substring(i * 2 - 2, i
						* 2 - 1));
				k = (byte) Integer.parseInt(dPartOfLat.substring(i * 2 - 1, i
						* 2));
				// j is the high digit and k the low one: 1 and 2 give 1 * 16 + 2 = 0x12.
				res[i] = (byte) (j * 16 + k);
			}
			String dPartOfLon;
			res[4] = (byte) Integer.parseInt(String.valueOf(longitude).split(
					"\\.")[0]);
			dPartOfLon= String.valueOf(longitude).split(
					"\\.")[1];
			while (dPartOfLon.length() < 6) {
				dPartOfLon = dPartOfLon + "0";
			}

			for (i = 1; i < 4; i++) {
				j = (byte) Integer.parseInt(dPartOfLon.substring(i * 2 - 2, i
						* 2 - 1));
				k = (byte) Integer.parseInt(dPartOfLon.substring(i * 2 - 1, i
						* 2));
				res[i + 4] = (byte) (j * 16 + k);
			}
		} catch (Exception e) {
			// A parse failure, such as a non-digit among the first six fractional characters when
			// String.valueOf uses exponent notation, leaves all eight bytes zero.
			e.printStackTrace();

			for (int i = 0; i < 8; i++) {
				res[i] = 0;
			}
		}

		return res;
	}
	/**功能描述: 将对应字符串的工号转换为bcd格式的数组
	 *@return bcd码数组
	 */

	public static byte[] convertWorkNoToBCD3(String workNo) {
		byte[] res = new byte[3];
		int tmp;
		byte j, k;
		// Reads exactly the first six characters: "123456" gives 0x12 0x34 0x56. A shorter string
		// or a non-digit throws, since nothing here catches.
		for (int i = 0; i < res.length; i++) {
			tmp = i * 2;
			j = (byte) Integer.parseInt(workNo.substring(tmp, tmp + 1));
			k = (byte) Integer.parseInt(workNo.substring(tmp + 1, tmp + 2));
			res[i] = (byte) (j * 16 + k);

		}
		return res;
	}

	/**功能描述:将工号码转换为字符串格式的工号
	 */

	public static String BCD3ToWorkNo(byte[] src) {
		StringBuilder sb = new StringBuilder("");
		byte[] tmp;
		// Works for any array length: each byte becomes two digits, a value below 10 gaining a
		// leading zero.
		for (int i = 0; i < src.length; i++) {
			tmp = new byte[] { src[i] };
			int b = CommonFunction.BCDArrayToInt(tmp);
			if ((b / 10) == 0) {
				sb.append("0" + b);
			} else {
				sb.append(b);
			}
		}
		return sb.toString();
	}

	/**功能描述: 将对应的金额转换为bcd码数组
	 *@param payments 支付的金额
	 *@return BCD码数组
	 */

	public static byte[] convertPaymentsToBCD3(double payments) {
		byte[] res = new byte[3];
		String iPart;
		// The integer part is left-padded to four digits and its first four characters packed into
		// two bytes; the fraction is right-padded to two. 12.5 gives "0012" and "50", so 0x00 0x12
		// 0x50.
		iPart = String.valueOf(payments).split("\\.")[0];
		while (iPart.length() < 4) {
			iPart = "0" + iPart;
		}
		byte j, k;
		j = (byte) Integer.parseInt(iPart.substring(0, 1));
		k = (byte) Integer.parseInt(iPart.substring(1, 2));
		res[0] = (byte) (j * 16 + k);
		j = (byte) Integer.parseInt(iPart.substring(2, 3));
		k = (byte) Integer.parseInt(iPart.substring(3, 4));
		res[1] = (byte) (j * 16 + k);
		String dPart;
		dPart = String.valueOf(payments).split("\\.")[1];
		while (dPart.length() < 2) {
			dPart = dPart + "0";
		}
		j = (byte) Integer.parseInt(dPart.substring(0, 1));
		k = (byte) Integer.parseInt(dPart.substring(1, 2));
		res[2] = (byte) (j * 16 + k);
		return res;
	}

	/**功能描述: 将12位数字字符串格式的时间转换为6字节bcd格式的时间
	 *@param time 标准格式时间
	 *@return 返回BCD码数组
	 */

	public static byte[] timeToBCD6(String time) {
		byte[] res = new byte[6];
		byte j, k;
		for (int i = 0; i < 6; i++) {
			// Each character pair becomes one byte, "15" giving 0x15; the string needs at least
			// twelve digits.
			j = (byte) Integer.parseInt(time.substring(i * 2, i * 2 + 1));
			k = (byte) Integer.parseInt(time.substring(i * 2 + 1, i * 2 + 2));
			res[i] = (byte) (j * 16 + k);
		}
		return res;
	}

	/**功能描述: 将utc（协调世界时）转换为北京时间
	 */

	public static byte[] utcToBeijingTime(byte[] time) {
		// Reads plain binary fields, not BCD: index 0 is the year minus 2000, 1 the month, 2 the
		// day, 3 the hour. The copy leaves the caller's array unchanged.
		byte[] res = new byte[6];
		for (int i = 0; i < 6; i++) {
			res[i] = time[i];
		}
		res[3] += 8;
		// Hour 20 plus 8 gives 28, which wraps to 4 on the next day; the switch then rolls the day
		// into the next month once it passes that month's length.
		if (res[3] >= 24) {
			res[3] = (byte) (res[3] - 24);
			res[2] += 1;
			switch (res[1]) {
			case 4:

			case 6:

			case 9:

			case 11:
				if (res[2] > 30) {
					res[2] = 1;
					res[1]++;
				}
				break;
			case 1:

			case 3:

			case 5:

			case 7:

			case 8:

			case 10:
				if (res[2] > 31) {
					res[2] = 1;
					res[1]++;
				}
				break;
			case 2:

				// Leap test on the full year: divisible by 400, or by 4 but not 100, allows day
				// 29.
				if (((res[0] + 2000) % 400 == 0)
						|| ((((res[0] + 2000) % 4 == 0) && ((res[0] + 2000) % 100 != 0)))) {
					if (res[2] > 29) {
						res[1] = 3;
						res[2] = 1;
					}
				} else {
					if (res[2] > 28) {
						res[1] = 3;
						res[2] = 1;

					}
				}
				break;
			case 12:
				if (res[2] > 31) {
					res[0] += 1;
					res[1] = 1;
					res[2] = 1;
				}
				break;
			}
		}
		return res;
	}

	/**功能描述:将 byte转换为BCD码
	 */

	public static byte byteToBCD(byte b) {
		// Expects 0 to 99 and puts the tens in the high nibble: 45 becomes 4 * 16 + 5 = 0x45.
		return (byte) ((b / 10) * 16 + (b % 10));
	}

	/**功能描述:将 bcd码转换为普通Byte
	 */

	public static byte bcdToByte(byte b) {
		// Reverses byteToBCD: 0x45 gives 45.
		// 按无符号取高低半字节，0x80-0x99 也能还原
		return (byte) (((b & 0xFF) / 16) * 10 + (b & 0x0F));
	}

	/**功能描述: 将byte数组转换为BCD码数组
	 */

	public static byte[] byteAtoBCDA(byte[] ba) {
		byte[] bba = new byte[ba.length];
		for (int i = 0; i < ba.length; i++) {
			bba[i] = byteToBCD(ba[i]);
		}
		return bba;
	}

	/**功能描述:将 BCD码转换为普通byte数组
	 */

	public static byte[] bcdAtoByteA(byte[] bba) {
		byte[] ba = new byte[bba.length];
		for (int i = 0; i < bba.length; i++) {
			ba[i] = bcdToByte(bba[i]);
		}
		return ba;
	}

	/**功能描述: 获取现在时间（年月日时分秒，年份减去2000）
	 */

	public static byte[] getNowTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Calendar.MONTH counts from 0, hence the + 1. Fields come from the default time zone as
		// plain binary values.
		byte[] tmp = { (byte) (cal.get(Calendar.YEAR) - 2000),
				(byte) (cal.get(Calendar.MONTH) + 1),
				(byte) cal.get(Calendar.DAY_OF_MONTH),
				(byte) cal.get(Calendar.HOUR_OF_DAY),
				(byte) cal.get(Calendar.MINUTE),
				(byte) cal.get(Calendar.SECOND) };
		return tmp;
	}

	/**功能描述: 将byte数组转换为车牌号
	 * @param src byte数组
	 * @param from 起始address
	 */

	public static String toCarNumber(byte[] src,int from) {
		StringBuilder sb = new StringBuilder();
		// Two bytes, such as one Chinese character, are decoded as GBK, then six bytes are each
		// widened to a char, which keeps ASCII letters and digits; eight bytes are read in all.
		sb.append(Util.toString(Arrays.copyOfRange(src, from, from + 2), "gbk"));

		char[] c = new char[6];
		for (int i = 0; i < 6; i++) {
			c[i] = (char) src[from + 2 + i];
		}
		sb.append(c);
		return sb.toString();
	}

	/**功能描述:从数组中转换为Gbk型字符串
	 */

	public static String toGBKString(byte[] src,int from,int len){
		// Unlike toString(src, from, length), does not stop at a zero byte, so padding is decoded
		// too.
		byte[] tmp = new byte[len];
		System.arraycopy(src, from, tmp, 0, len);
		return toString(tmp,"gbk");
	}
}
