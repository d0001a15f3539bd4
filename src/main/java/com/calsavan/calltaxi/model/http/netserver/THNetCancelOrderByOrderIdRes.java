package com.calsavan.calltaxi.model.http.netserver;

import com.calsavan.calltaxi.model.http.server.THCancelOrderByOrderIdRes;

/**
 * Net-car cancel reply. json2Obj called on it yields this subclass, because it parses with
 * getClass().
 */
public class THNetCancelOrderByOrderIdRes extends THCancelOrderByOrderIdRes {
}
