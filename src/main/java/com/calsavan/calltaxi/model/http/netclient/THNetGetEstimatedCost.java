/*
 * Net-car fare estimate. It inherits every field of THGetEstimatedCost and adds only the
 * TINetCarModel marker and its own error prefix.
 */
package com.calsavan.calltaxi.model.http.netclient;

import com.calsavan.calltaxi.model.TINetCarModel;
import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.client.THGetEstimatedCost;

@THttpAnno(reqType = "getEstimatedCost", desc = "网约车预估费用")
public class THNetGetEstimatedCost extends THGetEstimatedCost implements TINetCarModel {
}
