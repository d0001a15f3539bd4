/*
 * Handles a dispatch notice. It skips a frame whose sequence equals the last one seen, reads an
 * order number and a count of notified drivers from the body, optionally speaks the count, opens
 * CallingCarActivity and writes a log entry. The last sequence is a static field shared by all
 * calls.
 */
package com.priratix.zhclient.message;

import android.content.Context;

import com.priratix.zhclient.activity.CallingCarActivity;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.SimpleDateFormatUtils;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.utils.TTSUtils;
import com.priratix.zhclient.utils.Util;

public class OrderStateMsg extends CenterMessage {
    private static final String TAG = "OrderStateMsg";

    private static int sequence = -1;

    public static void process(Context context, byte[] body, int msgSeq) {
        StringBuilder log = new StringBuilder("派单消息:");

        log.append("\n时间:").append(SimpleDateFormatUtils.getTime());
        log.append("\n原流水号:").append(sequence);
        log.append("\n新流水号:").append(msgSeq);
        if (sequence == msgSeq) {
            return;
        }
        // The sequence is stored before the body is checked, so even a malformed frame blocks a
        // later frame with the same sequence.
        sequence = msgSeq;

        if (body == null || body.length < 1) {
            return;
        }
        // Layout: byte 0 is the order-number length n, bytes 1..n are the GBK order number, and
        // byte n+1 is the driver count. With n = 4 the body needs at least 6 bytes, which the
        // check below requires.
        byte[] bytes = {body[0]};
        int orderNumberLen = CommonFunction.bytesTOInt(bytes);//订单号长度
        if (orderNumberLen < 0 || 1 + orderNumberLen >= body.length) {
            return;
        }

        String strNum = Util.toGBKString(body, 1, orderNumberLen);//订单号
        byte[] bytes1 = {body[1 + orderNumberLen]};
        int broadcastCarNum = CommonFunction.bytesTOInt(bytes1);//通知车辆数
        log.append("\n订单号:").append(strNum);
        log.append("\n通知司机人数:").append(broadcastCarNum);
        log.append("\n----------\n");

        boolean isTTS = SpUtils.getSp().read("tts", true);
        if (isTTS) {
            String tts = "通知了" + broadcastCarNum + "位司机";
            TTSUtils.getInstance().speak(tts);
        }
        CallingCarActivity.newActionStart(context, strNum, broadcastCarNum);
        LogUtils.writeLog(log.toString());
    }
}
