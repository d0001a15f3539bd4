/*
 * Callback for pages that receive responses and notices from TDataRecvManager.
 */
package com.calsavan.calltaxi.logic;

/**
 * 接收应答/通知的页面
 */
public interface TIRecvData {
	/**
	 * Called on the main thread with any dispatched object; each implementer checks the type it
	 * cares about.
	 */
	void recvData(Object obj);
}
