/*
 * Order id and cancel reason shared by the taxi and net-car cancel requests. The fields are only
 * written here, and Gson reads them when it serializes the request.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.TIHttpModel;

/**
 * 取消订单请求的公共字段（出租车与网约车）
 */
public abstract class TAHCancelOrderByOrderId implements TIHttpModel {
	private int orderId;
	//取消原因
	private String cancelres;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setCancelres(String cancelres) {
		this.cancelres = cancelres;
	}
}
