/*
 * Trip details reply: the boarding and leaving times, the plate number and the driver's phone. All
 * of them are Strings, kept in the form the server sends.
 */
package com.calsavan.calltaxi.model.http.server;

public class THGetOrderHisRunRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	//上车时间
	private String scsj;
	//下车时间
	private String xcsj;
	private String carno;
	//司机电话
	private String tel;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getScsj() {
		return scsj;
	}

	public String getXcsj() {
		return xcsj;
	}

	public String getCarno() {
		return carno;
	}

	public String getTel() {
		return tel;
	}
}
