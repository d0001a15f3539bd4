/*
 * Answers the centre's location query by sending the latest stored position. It reads
 * PushService.mLocation, converts it from Baidu coordinates to WGS-84, and wraps it as a location
 * report inside a query-response message. That message is framed with the shared send sequence
 * number and written out through the PushClient bootstrap. A single lazily created instance is
 * returned by getService.
 */
package com.priratix.zhclient.service;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.priratix.zhclient.message.LocationInfoQueryResponseMsg;
import com.priratix.zhclient.message.LocationInfoReportMsg;
import com.priratix.zhclient.netty.DataLinkLayer;
import com.priratix.zhclient.netty.PushClient;
import com.priratix.zhclient.utils.Gps;
import com.priratix.zhclient.utils.PositionUtil;

/**
 * 位置信息：以 PushService 最近一次定位(WGS-84)应答中心的位置查询
 */
public class LocationService {
    private static LocationService service;

    public static synchronized LocationService getService(Context context) {
        if (service == null) {
            service = new LocationService();
        }
        return service;
    }

    /**
     * 位置信息查询应答(0x0201)
     *
     * @param msgSeq 查询消息的流水号
     */
    public void sendLocationInfoQueryResponseMsg(int msgSeq) {
        LocationInfoReportMsg report = new LocationInfoReportMsg();
        BDLocation location = PushService.mLocation;
        // Before the first fix arrives, the report is sent with whatever latitude and longitude
        // LocationInfoReportMsg starts with.
        if (location != null) {
            Gps gps = PositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
            report.latitude = gps.getWgLat();
            report.longitude = gps.getWgLon();
        }
        // The report body has to be built before it is embedded, because the response message
        // takes the finished report object.
        report.constructMsgBodyForSend();
        LocationInfoQueryResponseMsg msg = new LocationInfoQueryResponseMsg();
        msg.constructMsgBodyForSend(msgSeq, report);
        // The current sequence number is used and only then advanced, so each framed message
        // carries a distinct number.
        byte[] bs = msg.constructMsgForSend(DataLinkLayer.messageSendSeq, false);
        DataLinkLayer.messageSendSeq++;
        PushClient.getBootstrap().sendMessage(bs);
    }
}
