package cn.sharesdk.framework;

import android.content.Context;

/**
 * A plain stand-in for ShareSDK's entry class: the sharing service is not here, so initialising it
 * does nothing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
