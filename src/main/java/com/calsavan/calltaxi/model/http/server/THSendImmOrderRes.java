package com.calsavan.calltaxi.model.http.server;

/**
 * Immediate order reply. Unlike the booking reply, it has only the order id and no UDP address.
 */
public class THSendImmOrderRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	private int orderid;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getOrderid() {
		return orderid;
	}
}
