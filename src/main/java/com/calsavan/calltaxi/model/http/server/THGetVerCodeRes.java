/*
 * Verification code reply with only the success flag and message.
 */
package com.calsavan.calltaxi.model.http.server;

public class THGetVerCodeRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
