/*
 * Singleton that posts each toast through a Handler on the main looper, so callers on any thread
 * can show one. Null text or an unset TSysGlobalData.context means nothing is shown.
 */
package com.calsavan.baselibs.widgets;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calsavan.baselibs.tools.TSysGlobalData;

/**
 * 提示工具：可在任意线程调用，统一转到主线程显示
 */
public class ToastUtils {

	private static ToastUtils instance = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ToastUtils getInstance() {
		if (instance == null) {
			instance = new ToastUtils();
		}
		return instance;
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * @param duration : Toast.LENGTH_SHORT / Toast.LENGTH_LONG, 其它值按长提示
	 */
	public void showToast(final String text, int duration) {
		if (text == null || TSysGlobalData.context == null) {
			return;
		}
		final int len = duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// TSysGlobalData.context is read again when the runnable runs on the main thread,
				// not when it was posted.
				Toast.makeText(TSysGlobalData.context.getApplicationContext(), text, len).show();
			}
		});
	}
}
