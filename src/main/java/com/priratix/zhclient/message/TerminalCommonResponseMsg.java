/*
 * Builds and sends at once the terminal's general acknowledgement, ID 1, whose five-byte body
 * holds the acknowledged sequence, the acknowledged ID and a result byte.
 */
package com.priratix.zhclient.message;

import com.priratix.zhclient.netty.DataLinkLayer;
import com.priratix.zhclient.netty.PushClient;

public class TerminalCommonResponseMsg extends CenterMessage {

    public int responseSeq;
    public int responseID;
    public byte responseRes;

    public void constructMsgBodyForSend(int rSeq, int rID, int rRes) {
        ID = 1;
        body = new byte[5];

        body[0] = (byte) ((rSeq & 0xff00) >> 8);
        body[1] = (byte) (rSeq & (0x00ff));

        body[2] = (byte) ((rID & 0xff00) >> 8);
        body[3] = (byte) (rID & (0x00ff));

        body[4] = (byte) rRes;

        // Each send uses the current DataLinkLayer.messageSendSeq and then increments it, so
        // successive sends carry successive sequence numbers.
        byte[] r = constructMsgForSend(DataLinkLayer.messageSendSeq, false);
        DataLinkLayer.messageSendSeq++;
        PushClient.getBootstrap().sendMessage(r);
    }

}
