package com.calsavan.calltaxi.model.http.server;

/**
 * Chauffeur fee estimate reply. callfee arrives as a String, so callers must parse it before doing
 * arithmetic.
 */
public class THGetDaijiaMoneyRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	private String callfee;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getCallfee() {
		return callfee;
	}
}
