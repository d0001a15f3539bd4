/*
 * Answers a platform location query by having LocationService send a response that echoes the
 * query's sequence number.
 */
package com.priratix.zhclient.message;

import android.content.Context;

import com.priratix.zhclient.service.LocationService;

public class LocationInfoQueryMsg extends CenterMessage {

    public static void process(Context context, int msgSeq) {
        LocationService.getService(context).sendLocationInfoQueryResponseMsg(msgSeq);
    }
}
