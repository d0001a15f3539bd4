/*
 * Parses the JSON text held in data into a T83JNoticeOrderStatus with a new Gson on each call, so
 * every call returns a separate object. Gson fills res, orderid and orderstate by matching field
 * names to JSON keys; unknown keys are skipped and missing ones keep the defaults false or 0.
 */
package com.calsavan.calltaxi.model.udp.server;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.calltaxi.model.udp.dataType.TEndString;
import com.google.gson.Gson;

/**
 * 0x83 订单状态通知，消息体为 JSON {res, orderid, orderstate}
 */
public class T83NoticeOrderStatus extends TAProtocolItem {

	private TEndString data = new TEndString();

	public T83JNoticeOrderStatus getOrderStatus() {
		return new Gson().fromJson(data.getStr(), T83JNoticeOrderStatus.class);
	}

	public static class T83JNoticeOrderStatus {
		private boolean res;
		private int orderid;
		private int orderstate;

		public boolean isRes() {
			return res;
		}

		public int getOrderid() {
			return orderid;
		}

		public int getOrderstate() {
			return orderstate;
		}
	}
}
