/*
 * Confirms payment for an order. It carries the same two fields as THSelfGetPay but is sent to
 * path surePay.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "surePay", desc = "确认支付")
public class THSurePay implements TIHttpModel {
	private int orderId;
	private String mobilenumber;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}
}
