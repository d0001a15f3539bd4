/*
 * Assembles the 34-byte body of a location report, ID 0x200. In order it holds the alarm word, the
 * status word, position, height, speed, direction, current time, distance, signal strength and
 * satellite count. The alarm and status bytes come from objects created in the constructor, so
 * they reflect the static flags at construction time, not at send time.
 */
package com.priratix.zhclient.message;

import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.Util;

public class LocationInfoReportMsg extends CenterMessage {

    public double longitude;
    public double latitude;
    public int height;
    public int speed;
    public int direction;
    public int distance = 0;
    public int signalIntensity = 0;
    public int starNumber = 0;
    private LocationAlarmStatus alarmStatus;
    private LocationStatus status;

    public LocationInfoReportMsg() {
        alarmStatus = new LocationAlarmStatus();
        status = new LocationStatus();
    }


    public void constructMsgBodyForSend() {
        ID = 0x200;
        body = new byte[34];

        System.arraycopy(alarmStatus.getBytes(), 0, body, 0, alarmStatus.getBytes().length);

        System.arraycopy(status.getBytes(), 0, body, 4, status.getBytes().length);

        byte[] temp;
        temp = Util.latAndLon2ByteArray(latitude, longitude);
        System.arraycopy(temp, 0, body, 8, temp.length);

        temp = CommonFunction.intToTwoBytes(height);
        System.arraycopy(temp, 0, body, 16, temp.length);

        // Speed and distance are written multiplied by 10: a speed of 60 becomes 600.
        temp = CommonFunction.intToTwoBytes(speed * 10);
        System.arraycopy(temp, 0, body, 18, temp.length);

        temp = CommonFunction.intToTwoBytes(direction);
        System.arraycopy(temp, 0, body, 20, temp.length);

        // The time fills bytes 22 onward, up to where distance starts at byte 28.
        temp = Util.getNowTime();
        System.arraycopy(temp, 0, body, 22, temp.length);

        temp = CommonFunction.intToFourBytes(distance * 10);
        System.arraycopy(temp, 0, body, 28, temp.length);

        body[32] = (byte) signalIntensity;
        body[33] = (byte) starNumber;
    }
}
