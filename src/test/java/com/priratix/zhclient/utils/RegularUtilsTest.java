/*
 * Pins the input rules for phone numbers, passwords and SMS codes, and the Base64 output used for
 * text: exact lengths at each boundary, allowed characters, and null input.
 */
package com.priratix.zhclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegularUtilsTest {

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(RegularUtils.isMobile("13812345678"));
        assertFalse(RegularUtils.isMobile("1381234567"));
        assertFalse(RegularUtils.isMobile("23812345678"));
        assertFalse(RegularUtils.isMobile("1381234567a"));
        // A null number must return false rather than throw.
        assertFalse(RegularUtils.isMobile(null));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(RegularUtils.isPassword("abc123"));
        // Sixteen characters is the inclusive upper bound; the seventeen-character case below must
        // fail.
        assertTrue(RegularUtils.isPassword("abcdefgh12345678"));
        assertFalse(RegularUtils.isPassword("abc12"));
        assertFalse(RegularUtils.isPassword("abcdefgh123456789"));
        // A space is outside the letters-and-digits class, even at a valid length.
        assertFalse(RegularUtils.isPassword("abc 123"));
    }

    @Test
    public void codeIsSixDigits() {
        assertTrue(RegularUtils.isCode("123456"));
        assertFalse(RegularUtils.isCode("12345"));
        assertFalse(RegularUtils.isCode("12345a"));
    }

    @Test
    public void base64EncodesUtf8WithoutLineBreaks() {
        assertEquals("YWJjMTIz", Base64Utils.encode("abc123"));
        // The two characters are 6 UTF-8 bytes, which give 8 Base64 characters, just as "abc123"
        // does.
        assertEquals("5a+G56CB", Base64Utils.encode("密码"));
        String longText = "0123456789012345678901234567890123456789012345678901234567890123456789";
        // The 70 input bytes encode to 96 characters; no line break may appear, even past the
        // usual 76-character line length.
        assertFalse(Base64Utils.encode(longText).contains("\n"));
    }
}
