/*
 * Handles an order status update. It ignores a repeat of the last sequence, reads a state code
 * from byte 0 and reads the remaining bytes as a GBK order number. States 1, 2, 4, 5, 6 and 13
 * fetch the order's detail from the server through PushService. State 11 optionally speaks a
 * no-car message and opens CallingCarActivity with -1 as the driver count. Other states are only
 * logged.
 */
package com.priratix.zhclient.message;

import android.content.Context;
import android.util.Log;

import com.priratix.zhclient.activity.CallingCarActivity;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.SimpleDateFormatUtils;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.utils.TTSUtils;
import com.priratix.zhclient.utils.Util;

public class ScheduleStateMsg extends CenterMessage {
    private static int sequence = -1;

    public static void process(Context context, byte[] body, int msgSeq) {
        StringBuilder log = new StringBuilder("订单消息:");

        log.append("\n时间:").append(SimpleDateFormatUtils.getTime());
        log.append("\n原流水号:").append(sequence);
        log.append("\n新流水号:").append(msgSeq);

        if (sequence == msgSeq) {
            return;
        }
        sequence = msgSeq;

        // An empty body throws ArrayIndexOutOfBoundsException here, after the sequence has already
        // been stored.
        byte[] bytes = {body[0]};

        int state = CommonFunction.bytesTOInt(bytes);//订单状态


        String strNum = Util.toGBKString(body, 1, (body.length - 1));//订单号

        log.append("\n订单状态:").append(state);
        log.append("\n订单号:").append(strNum);
        log.append("\n----------\n");
        Log.i("Robot", log.toString());
        if (state == 1 || state == 2 || state == 4 || state == 5 || state == 6 || state == 13) {
            PushService.getDetailFromServer(context, strNum);
        }
        if (state == 11) {
            boolean isTTS = SpUtils.getSp().read("tts", true);
            if (isTTS) {
                String tts = "很抱歉,周围没有合适车辆,本次派单结束.";
                TTSUtils.getInstance().speak(tts);
            }
            CallingCarActivity.newActionStart(context, strNum, -1);
        }
    }
}
