/*
 * Reacts to a platform disconnect request by logging out through MyApplication; neither the
 * context nor the body is read.
 */
package com.priratix.zhclient.message;

import android.content.Context;

import com.priratix.zhclient.MyApplication;

public class CenterRequireDisconnectMsg extends CenterMessage {

    public static void process(Context context, byte[] body) {
        MyApplication.logout();
    }
}
