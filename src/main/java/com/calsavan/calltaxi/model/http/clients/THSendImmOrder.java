/*
 * Immediate taxi order that adds a carpool flag and a tip to THSendOrder. It uses path
 * sendImmOrder, the same path as the net-car immediate order.
 */
package com.calsavan.calltaxi.model.http.clients;

import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "sendImmOrder", desc = "即时叫车")
public class THSendImmOrder extends THSendOrder {
	//是否拼车 0否 1是
	private int carpool;
	//小费
	private float tip;

	public void setCarpool(int carpool) {
		this.carpool = carpool;
	}

	public void setTip(float tip) {
		this.tip = tip;
	}
}
