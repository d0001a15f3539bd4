/*
 * Parses the body into a TJPayNotice with a fresh Gson on every call; JSON keys must match the
 * public field names to be filled.
 */
package com.calsavan.calltaxi.model.udp.server;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.calltaxi.model.udp.dataType.TEndString;
import com.google.gson.Gson;

/**
 * 0x89 支付通知，消息体为 JSON（TJPayNotice）
 */
public class T89PayNotice extends TAProtocolItem {

	private TEndString data = new TEndString();

	public TJPayNotice getPayNotice() {
		return new Gson().fromJson(data.getStr(), TJPayNotice.class);
	}
}
