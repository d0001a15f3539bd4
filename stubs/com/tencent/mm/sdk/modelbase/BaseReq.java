package com.tencent.mm.sdk.modelbase;

/** A plain stand-in for the WeChat SDK's request base (see WXAPIFactory). */
public abstract class BaseReq {
    public abstract int getType();
}
