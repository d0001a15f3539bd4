package com.calsavan.calltaxi.model.http.server;

/**
 * Current order reply: the order id plus calltype, where 0 or 1 means a taxi order and 6 or 7 a
 * net-car order, so callers branch on it to pick the right request types.
 */
public class THGetCurrOrderRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	//0/1 出租车 6/7 网约车
	private int calltype;
	private int orderid;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getCalltype() {
		return calltype;
	}

	public int getOrderid() {
		return orderid;
	}
}
