/*
 * Chauffeur order: THSendOrder's fields plus the order time and the expected distance in
 * kilometres, sent to path sendDaijiaOrder.
 */
package com.calsavan.calltaxi.model.http.clients;

import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "sendDaijiaOrder", desc = "代驾叫车")
public class THSendDaijiaOrder extends THSendOrder {
	private String ordertime;
	//预计路程（公里）
	private double yj;

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public void setYj(double yj) {
		this.yj = yj;
	}
}
