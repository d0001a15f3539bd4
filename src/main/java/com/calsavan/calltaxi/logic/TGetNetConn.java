/*
 * Holds a process-wide flag for whether the network is considered up; it starts true and changes
 * only through setConn.
 */
package com.calsavan.calltaxi.logic;

/**
 * 网络连接状态：请求失败时置为断开，收到应答时恢复
 */
public class TGetNetConn {
	private static TGetNetConn ins = new TGetNetConn();

	private boolean conn = true;

	public static TGetNetConn getInstance() {
		return ins;
	}

	public boolean isConn() {
		return conn;
	}

	public void setConn(boolean conn) {
		this.conn = conn;
	}
}
