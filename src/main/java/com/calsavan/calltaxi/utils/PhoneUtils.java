/*
 * Asks ActivityManager for the running processes and checks the one whose process name equals the
 * package name. Only IMPORTANCE_FOREGROUND counts as foreground, so a null list, no matching
 * process, or a lower importance such as visible all return true.
 */
package com.calsavan.calltaxi.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 手机相关工具
 */
public class PhoneUtils {

	/**
	 * 本应用是否已不在前台（没有本应用的界面在前台）
	 */
	public static boolean isAppToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}
}
