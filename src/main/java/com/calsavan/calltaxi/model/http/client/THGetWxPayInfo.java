/*
 * WeChat variant of TAHGetPayInfo: the same fields, sent to path getWxPayInfo.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "getWxPayInfo", desc = "微信支付")
public class THGetWxPayInfo extends TAHGetPayInfo {
}
