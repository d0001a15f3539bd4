package com.calsavan.calltaxi.model.http.server;

/**
 * Booking reply: the order id plus the UDP host and port. Its fields match THSendDaijiaOrderRes,
 * and the net-car booking reply subclasses it.
 */
public class THSendPreOrderRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	private int orderid;
	private String udpip;
	private int udpport;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getOrderid() {
		return orderid;
	}

	public String getUdpip() {
		return udpip;
	}

	public int getUdpport() {
		return udpport;
	}
}
