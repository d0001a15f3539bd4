/*
 * Decodes Base64 text into raw bytes using Android's DEFAULT flags.
 */
package com.calsavan.calltaxi.utils;

import android.util.Base64;

/**
 * Base64 工具
 */
public class TBase64Utils {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
