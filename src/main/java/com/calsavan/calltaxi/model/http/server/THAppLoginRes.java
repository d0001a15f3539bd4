package com.calsavan.calltaxi.model.http.server;

/**
 * Login reply: the success flag, the message, and the invitation code for the user.
 */
public class THAppLoginRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	//邀请码
	private String unique_code;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getUnique_code() {
		return unique_code;
	}
}
