/*
 * Alipay pay-info reply with the success flag, the message, and the order string in rv.
 */
package com.calsavan.calltaxi.model.http.server;

public class THGetZfbPayInfoRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	//支付宝订单串
	private String rv;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getRv() {
		return rv;
	}
}
