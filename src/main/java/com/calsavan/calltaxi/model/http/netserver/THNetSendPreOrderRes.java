package com.calsavan.calltaxi.model.http.netserver;

import com.calsavan.calltaxi.model.http.server.THSendPreOrderRes;

/**
 * Net-car booking reply. It inherits the order id and the UDP host and port from the taxi booking
 * reply.
 */
public class THNetSendPreOrderRes extends THSendPreOrderRes {
}
