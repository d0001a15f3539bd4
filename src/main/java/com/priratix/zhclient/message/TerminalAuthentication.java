/*
 * Builds the authentication message, ID 0x102 (258), whose body is the authentication ID encoded
 * in GBK.
 */
package com.priratix.zhclient.message;

import java.io.UnsupportedEncodingException;

public class TerminalAuthentication extends CenterMessage {

    public void constructMsgBodyForSend(String authenticationID) {
        ID = 0x102;
        try {
            body = authenticationID.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
