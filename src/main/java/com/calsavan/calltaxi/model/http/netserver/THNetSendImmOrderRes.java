package com.calsavan.calltaxi.model.http.netserver;

import com.calsavan.calltaxi.model.http.server.THSendImmOrderRes;

/**
 * Net-car immediate order reply. It has only the order id, with no UDP address, like its parent.
 */
public class THNetSendImmOrderRes extends THSendImmOrderRes {
}
