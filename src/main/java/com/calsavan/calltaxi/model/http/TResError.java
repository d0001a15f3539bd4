/*
 * Holds the request that got no answer; getSerializable returns it as Serializable, and it is null
 * until setSer is called.
 */
package com.calsavan.calltaxi.model.http;

import java.io.Serializable;

/**
 * 请求无应答：带回发送失败的请求对象
 */
public class TResError implements Serializable {
	private TIHttpModel ser = null;

	public void setSer(TIHttpModel ser) {
		this.ser = ser;
	}

	public Serializable getSerializable() {
		return ser;
	}
}
