/*
 * Prepares a heartbeat, ID 2, with no body, so it packs to just the 12-byte header.
 */
package com.priratix.zhclient.message;

public class TerminalHeartbeat extends CenterMessage {

    public void constructMsgBodyForSend() {
        ID = 2;
        body = null;
    }

}
