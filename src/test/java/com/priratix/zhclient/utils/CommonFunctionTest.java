/*
 * Pins the byte helpers that the message code relies on: packed BCD both ways, unsigned big-endian
 * conversions, the inclusive end index of getNewBytes, and the degrees-plus-BCD coordinate format.
 */
package com.priratix.zhclient.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonFunctionTest {

    @Test
    public void bcdPacksAndUnpacksDigits() {
        // Each pair of digits becomes one byte whose hex nibbles are those digits: "01" gives
        // 0x01, "38" gives 0x38.
        assertArrayEquals(new byte[]{0x01, 0x38, 0x12, 0x34, 0x56, 0x78},
                CommonFunction.convertStringToBCD6("013812345678"));
        assertEquals(123456, CommonFunction.BCDArrayToInt(new byte[]{0x12, 0x34, 0x56}));
        // 0x99 is negative as a signed byte, yet it must decode to the digits 9 and 9.
        assertEquals(99, CommonFunction.BCDArrayToInt(new byte[]{(byte) 0x99}));
        // the phone number survives the round trip through the header helper
        assertEquals("013812345678", Util.BCD6ToMobileNumber(CommonFunction.convertStringToBCD6("013812345678"), 0));
        // 80-99 encode above 0x7F and still decode back
        assertArrayEquals(new byte[]{45, 99}, Util.bcdAtoByteA(Util.byteAtoBCDA(new byte[]{45, 99})));
    }

    @Test
    public void bytesAreUnsignedBigEndian() {
        assertEquals(0x0102, CommonFunction.bytesTOInt(new byte[]{0x01, 0x02}));
        // (byte) 200 is stored as -56; the expected 200 shows that bytes are read unsigned.
        assertEquals(200, CommonFunction.bytesTOInt(new byte[]{(byte) 200}));
        // (0x80 << 8) | 0x01 = 32769, positive even though the high byte is negative as a signed
        // byte.
        assertEquals(0x8001, CommonFunction.twoBytesToInt((byte) 0x80, (byte) 0x01));
        // a sequence above 16 bits keeps only its low 16 bits
        assertArrayEquals(new byte[]{0x00, 0x05}, CommonFunction.intToTwoBytes(0x10005));
        // A negative int still splits into four raw bytes, with the sign bit in the first byte.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x00, 0x00, 0x01}, CommonFunction.intToFourBytes(0x80000001));
        assertEquals("7E00FF", CommonFunction.bytesToHexString(new byte[]{0x7E, 0x00, (byte) 0xFF}));
    }

    @Test
    public void getNewBytesIncludesEndIndex() {
        byte[] msg = {0x01, 0x02, 0x03};
        // The end index 1 is inclusive, so indices 0 and 1 are taken.
        assertArrayEquals(new byte[]{0x01, 0x02}, CommonFunction.getNewBytes(msg, 0, 1));
        assertEquals(0x0102, CommonFunction.bytesTOInt(CommonFunction.getNewBytes(msg, 0, 1)));
    }

    @Test
    public void longitudeDegreesAbove127AreRead() {
        // 120 degrees + BCD 12 34 56 -> 120.123456
        assertEquals(120.123456, Util.toLatitudeOrLongitude(new byte[]{120, 0x12, 0x34, 0x56}, 0), 1e-9);
        // 130 is stored as the signed byte -126; reading it unsigned and adding BCD 50 00 00 as
        // .500000 gives 130.5.
        assertEquals(130.5, Util.toLatitudeOrLongitude(new byte[]{(byte) 130, 0x50, 0x00, 0x00}, 0), 1e-9);
    }
}
