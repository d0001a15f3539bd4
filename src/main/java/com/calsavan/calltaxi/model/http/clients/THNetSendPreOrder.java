/*
 * Net-car booking: THSendOrder's fields plus booking time and tip. The TINetCarModel marker sends
 * it to netCarUrl, and it shares path sendPreOrder with the taxi booking.
 */
package com.calsavan.calltaxi.model.http.clients;

import com.calsavan.calltaxi.model.TINetCarModel;
import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "sendPreOrder", desc = "网约车预约")
public class THNetSendPreOrder extends THSendOrder implements TINetCarModel {
	private String ordertime;
	private float tip;

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public void setTip(float tip) {
		this.tip = tip;
	}
}
