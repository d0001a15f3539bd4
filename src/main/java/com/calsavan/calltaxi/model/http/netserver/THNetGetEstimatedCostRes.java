package com.calsavan.calltaxi.model.http.netserver;

import com.calsavan.calltaxi.model.http.server.THGetEstimatedCostRes;

/**
 * Net-car fare estimate reply. It has the taxi reply's fields, and parsing through it yields this
 * subclass.
 */
public class THNetGetEstimatedCostRes extends THGetEstimatedCostRes {
}
