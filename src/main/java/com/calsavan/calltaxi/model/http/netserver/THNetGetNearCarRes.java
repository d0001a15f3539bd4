package com.calsavan.calltaxi.model.http.netserver;

import com.calsavan.calltaxi.model.http.server.THGetNearCarRes;

/**
 * Net-car nearby reply. It shares rows and TCarInfo with the taxi reply, and parsing through it
 * yields this subclass.
 */
public class THNetGetNearCarRes extends THGetNearCarRes {
}
