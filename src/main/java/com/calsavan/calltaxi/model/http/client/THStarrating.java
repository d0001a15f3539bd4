/*
 * Rates one order. level follows the 1 to 3 scale in its comment, and the setter stores any int it
 * is given.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "starrating", desc = "评价")
public class THStarrating implements TIHttpModel {
	private int orderId;
	//1差评 2一般 3满意
	private int level;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
