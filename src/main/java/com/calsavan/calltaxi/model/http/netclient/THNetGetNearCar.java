/*
 * Net-car nearby-car request. It extends TAHGetNearCar directly, not THGetNearCar, and adds the
 * TINetCarModel marker.
 */
package com.calsavan.calltaxi.model.http.netclient;

import com.calsavan.calltaxi.model.TINetCarModel;
import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.client.TAHGetNearCar;

@THttpAnno(reqType = "getNearCar", desc = "获取附近网约车")
public class THNetGetNearCar extends TAHGetNearCar implements TINetCarModel {
}
