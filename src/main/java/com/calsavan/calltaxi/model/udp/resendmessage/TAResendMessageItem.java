/*
 * Resend bookkeeping for one message. Getters and setters let the sender record when it last sent
 * and how many times, against the fixed span and limit. Subclasses decide what counts as a reply
 * and what happens on giving up.
 */
package com.calsavan.calltaxi.model.udp.resendmessage;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;

/**
 * 一条消息的重发状态：间隔 timeSpan 毫秒，最多发送 totalCount 次
 */
public abstract class TAResendMessageItem {
	/**
	 * Zero until setLastTime is called.
	 */
	private long lastTime;
	private final long timeSpan;
	/**
	 * Starts at 0. Nothing in this class increments it or compares it with totalCount; the caller
	 * does both through the setter and getters.
	 */
	private int sendCount;
	private final int totalCount;

	public TAResendMessageItem(long timeSpan, int totalCount) {
		this.timeSpan = timeSpan;
		this.totalCount = totalCount;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public long getTimeSpan() {
		return timeSpan;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * 发送次数用完仍无应答时调用
	 */
	public abstract void doSelf(TResendMessage resendMessage);

	/**
	 * reply 是否为本消息的应答
	 */
	public abstract boolean disposeReceive(TAProtocolItem reply);
}
