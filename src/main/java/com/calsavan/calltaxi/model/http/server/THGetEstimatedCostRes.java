package com.calsavan.calltaxi.model.http.server;

/**
 * Fare estimate reply with the fee as a String and a note that explains it. The net-car estimate
 * reply subclasses this type.
 */
public class THGetEstimatedCostRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	//费用说明
	private String note;
	private String callfee;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getNote() {
		return note;
	}

	public String getCallfee() {
		return callfee;
	}
}
