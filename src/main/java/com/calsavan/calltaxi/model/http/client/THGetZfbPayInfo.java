/*
 * Alipay variant of TAHGetPayInfo: the same fields, sent to path getZfbPayInfo.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "getZfbPayInfo", desc = "支付宝支付")
public class THGetZfbPayInfo extends TAHGetPayInfo {
}
