/*
 * Net-car cancel: the same fields and path as the taxi cancel, but the TINetCarModel marker routes
 * it to the net-car URL.
 */
package com.calsavan.calltaxi.model.http.netclient;

import com.calsavan.calltaxi.model.TINetCarModel;
import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.client.TAHCancelOrderByOrderId;

@THttpAnno(reqType = "cancelOrderByOrderId", desc = "取消网约车订单")
public class THNetCancelOrderByOrderId extends TAHCancelOrderByOrderId implements TINetCarModel {
}
