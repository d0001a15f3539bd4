/*
 * Reply to THGetUpd. Like THGetHttpInfo, it carries its payload Base64-encoded in result.
 */
package com.calsavan.calltaxi.model.http.server;

public class THGetUpdRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	//Base64 编码的 TSoftVersion JSON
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
