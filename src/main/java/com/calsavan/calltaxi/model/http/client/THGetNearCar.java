/*
 * Taxi nearby-car request: the inherited position, phone and radius, sent to path getNearCar.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "getNearCar", desc = "获取附近车辆")
public class THGetNearCar extends TAHGetNearCar {
}
