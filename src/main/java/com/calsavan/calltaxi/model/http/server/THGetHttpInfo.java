/*
 * Reply carrying the operator settings. result has to be Base64-decoded and then parsed as
 * THGetBaseData JSON before any setting can be read.
 */
package com.calsavan.calltaxi.model.http.server;

public class THGetHttpInfo extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	//Base64 编码的 THGetBaseData JSON
	private String result;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getResult() {
		return result;
	}
}
