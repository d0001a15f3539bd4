/*
 * Taxi booking: THSendOrder's fields plus booking time, carpool flag and tip.
 */
package com.calsavan.calltaxi.model.http.clients;

import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "sendPreOrder", desc = "预约叫车")
public class THSendPreOrder extends THSendOrder {
	//预约时间 yyyyMMddHHmm
	private String ordertime;
	/**
	 * Carpool flag, using the same 0 or 1 values as THSendImmOrder.
	 */
	private int carpool;
	private float tip;

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public void setCarpool(int carpool) {
		this.carpool = carpool;
	}

	public void setTip(float tip) {
		this.tip = tip;
	}
}
