/*
 * Carries a payment result as an immutable code/message pair, and is Serializable so it can be
 * passed between components. Both fields are final and set once, in the constructor.
 */
package com.priratix.zhclient.bean;

import java.io.Serializable;

/**
 * 微信支付结果，errCode参照微信返回状态码：0成功，-1失败，-2取消
 */
public class WXPayResult implements Serializable {
    private final int errCode;
    private final String errStr;

    public WXPayResult(int errCode, String errStr) {
        // Any int is accepted; this class maps no code to a meaning.
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrStr() {
        return errStr;
    }
}
