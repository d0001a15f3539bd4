package com.calsavan.calltaxi.utils;

import android.content.Context;

import com.calsavan.baselibs.tools.TTools;

/**
 * A plain stand-in for the Umeng analytics events: the analytics service is not here, so each
 * event is only written to the log.
 */
public class UmengEventUtils {

	/** 点击叫车 */
	public static void toSendOrderClick(Context context, String sim, String orderId) {
		TTools.javaDeb("umeng", "toSendOrderClick " + sim + " " + orderId);
	}

	/** 叫车成功 */
	public static void getOrderSuccess(Context context, String sim, String orderId) {
		TTools.javaDeb("umeng", "getOrderSuccess " + sim + " " + orderId);
	}
}
