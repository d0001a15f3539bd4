/*
 * Asks for the state of one order by its id, sent to path queryCallCarResultByOrderId.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "queryCallCarResultByOrderId", desc = "查询订单状态")
public class THQueryCallCarResultByOrderId implements TIHttpModel {
	private int orderId;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
}
