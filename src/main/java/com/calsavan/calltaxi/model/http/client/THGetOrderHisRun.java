/*
 * Requests trip details for one order id. A network error message for it starts with 获取行程详情.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "getOrderHisRun", desc = "获取行程详情")
public class THGetOrderHisRun implements TIHttpModel {
	private int orderId;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
}
