/*
 * Carries a WeChat payment result code. errCode is set only in the constructor, and there is no
 * setter.
 */
package com.calsavan.calltaxi.model.http.server;

import java.io.Serializable;

/**
 * 微信支付结果：errCode 0 成功，-1 失败，-2 用户取消
 */
public class TWxPayRes implements Serializable {
	private int errCode;

	public TWxPayRes(int errCode) {
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}
}
