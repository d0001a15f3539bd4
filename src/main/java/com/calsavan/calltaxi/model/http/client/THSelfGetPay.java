/*
 * Electronic payment request identified by phone number and order id. Both fields have plain
 * setters, so an order id left unset goes out as 0.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "selfGetPay", desc = "电子支付")
public class THSelfGetPay implements TIHttpModel {
	private String mobilenumber;
	private int orderId;

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
}
