/*
 * Base64-encodes a string's UTF-8 bytes as one line, because NO_WRAP adds no line breaks; a null
 * argument throws NullPointerException.
 */
package com.priratix.zhclient.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64编码（UTF-8，不换行）
 */
public class Base64Utils {

    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
