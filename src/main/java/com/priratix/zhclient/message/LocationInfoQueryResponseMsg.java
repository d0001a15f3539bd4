/*
 * Builds the location query reply, ID 0x201: a two-byte query sequence followed by the 34-byte
 * body of a LocationInfoReportMsg.
 */
package com.priratix.zhclient.message;

import com.priratix.zhclient.utils.CommonFunction;

public class LocationInfoQueryResponseMsg extends CenterMessage {

    public void constructMsgBodyForSend(int msgSeq, LocationInfoReportMsg msg) {
        ID = 0x201;
        body = new byte[34 + 2];

        byte[] temp = CommonFunction.intToTwoBytes(msgSeq);
        body[0] = temp[0];
        body[1] = temp[1];

        // msg.body must already be built; a body longer than 34 bytes throws.
        System.arraycopy(msg.body, 0, body, 2, msg.body.length);

    }

}
