package com.tencent.mm.sdk.modelbase;

/** A plain stand-in for the WeChat SDK's answer base (see WXAPIFactory). */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
