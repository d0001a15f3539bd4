/*
 * Shared body of the WeChat and Alipay pay-info requests. The two subclasses differ only in
 * request path, so a field added here is sent by both. The fields have setters only, because Gson
 * reads them directly when the object is serialized into params.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.TIHttpModel;

/**
 * 获取支付信息请求的公共字段（微信与支付宝）
 */
public abstract class TAHGetPayInfo implements TIHttpModel {
	private double callfee;
	private String mobilenumber;
	/**
	 * A primitive int, so an order id that is never set goes out as 0.
	 */
	private int orderId;
	private String payType;
	//车牌号
	private String cph;
	private String devid;
	private String empcode;
	private String scsj;
	private String tripTicketNo;
	private double minus;
	/**
	 * Kept as a String while callfee and minus are doubles, so it goes into the JSON as text, not
	 * as a number.
	 */
	private String pay_fee;

	public void setCallfee(double callfee) {
		this.callfee = callfee;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setCph(String cph) {
		this.cph = cph;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public void setEmpcode(String empcode) {
		this.empcode = empcode;
	}

	public void setScsj(String scsj) {
		this.scsj = scsj;
	}

	public void setTripTicketNo(String tripTicketNo) {
		this.tripTicketNo = tripTicketNo;
	}

	public void setMinus(double minus) {
		this.minus = minus;
	}

	public void setPay_fee(String pay_fee) {
		this.pay_fee = pay_fee;
	}
}
