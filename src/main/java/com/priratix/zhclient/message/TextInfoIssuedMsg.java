/*
 * Handles a text notice whose first byte carries flag bits and whose remaining bytes hold the
 * text.
 */
package com.priratix.zhclient.message;

import android.content.Context;

import com.priratix.zhclient.utils.Util;

/**
 * 文本下发信息消息
 */

public class TextInfoIssuedMsg extends CenterMessage {

    public static void process(Context context, byte[] msgBody) {
        try {
            // An empty body makes msgBody[0] throw here; the exception is caught and printed, and
            // execution goes on to the conversion below.
            Util.getBitFromByte(msgBody[0], 0);
            Util.getBitFromByte(msgBody[0], 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Util.toString(msgBody, 1, (msgBody.length - 1));
    }
}
