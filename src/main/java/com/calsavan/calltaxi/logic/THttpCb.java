package com.calsavan.calltaxi.logic;

/**
 * HTTP 请求完成回调：result 为应答正文，失败时为 null
 */
public interface THttpCb {
	void onRequestComplete(String result);
}
