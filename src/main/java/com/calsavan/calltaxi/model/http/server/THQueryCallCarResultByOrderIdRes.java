/*
 * Order state reply. It echoes the order id and gives orderstate, whose values follow
 * TaxiEnums.ORDER_STATE.
 */
package com.calsavan.calltaxi.model.http.server;

public class THQueryCallCarResultByOrderIdRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	private int orderid;
	//TaxiEnums.ORDER_STATE
	private int orderstate;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getOrderid() {
		return orderid;
	}

	public int getOrderstate() {
		return orderstate;
	}
}
