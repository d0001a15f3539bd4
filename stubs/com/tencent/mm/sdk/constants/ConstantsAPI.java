package com.tencent.mm.sdk.constants;

/** A plain stand-in for the WeChat SDK's command types (see WXAPIFactory). */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
