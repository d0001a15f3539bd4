package com.calsavan.calltaxi.model.http.server;

/**
 * Cancel reply with only the success flag and message. It is also the parent of the net-car cancel
 * reply.
 */
public class THCancelOrderByOrderIdRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
