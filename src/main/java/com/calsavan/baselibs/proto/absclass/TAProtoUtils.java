/*
 * Logs protocol-library errors under one tag: a Throwable with its stack trace, anything else
 * through String.valueOf.
 */
package com.calsavan.baselibs.proto.absclass;

import android.util.Log;

/**
 * 协议库工具基类
 */
public abstract class TAProtoUtils {
	private static final String TAG = "TProto";

	public static void javaErr(Object obj) {
		if (obj instanceof Throwable) {
			Log.e(TAG, "", (Throwable) obj);
		} else {
			Log.e(TAG, String.valueOf(obj));
		}
	}
}
