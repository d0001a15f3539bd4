/*
 * Taxi cancel request: the inherited order id and reason, sent to path cancelOrderByOrderId.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "cancelOrderByOrderId", desc = "取消订单")
public class THCancelOrderByOrderId extends TAHCancelOrderByOrderId {
}
