/*
 * Parses each incoming platform frame and routes it by message ID. The header gives the ID in
 * bytes 0-1, the attribute in 2-3 and the sequence in 10-11. Bit 13 of the attribute selects a
 * 16-byte header instead of 12, and everything after the header becomes the body. Frames 25601 and
 * 29697 are acknowledged at once and then passed to OrderStateMsg or ScheduleStateMsg, 32769 goes
 * to CenterCommonResponseMsg, and other IDs are only logged. The parsed header values live in
 * static fields, so each frame overwrites the previous one's.
 */
package com.priratix.zhclient.message;

import android.content.Context;

import com.priratix.zhclient.netty.NettyClientHandler;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.Util;

public class CenterMessageOp {

    private static final String TAG = "CenterMessageOp";
    private static final int LongMsgHeadLength = 16;
    private static final int ShortMsgHeadLength = 12;

    public static int msgID;
    public static int msgAttribute;
    public static int msgSeq;

    public static void analyzeMessage(byte[] bytes, Context context) {
        // Frames too short for even the 12-byte header are dropped without logging.
        if (bytes.length < ShortMsgHeadLength) {
            return;
        }
        msgID = CommonFunction.twoBytesToInt(bytes[0], bytes[1]);
        msgAttribute = CommonFunction.twoBytesToInt(bytes[2], bytes[3]);
        msgSeq = CommonFunction.twoBytesToInt(bytes[10], bytes[11]);//两字节


        int msgCnt;
        try {
            if (Util.getBitFromInt(msgAttribute, 13) == 1) {
                if (bytes.length < LongMsgHeadLength) {
                    return;
                }
                msgCnt = CommonFunction.twoBytesToInt(bytes[12], bytes[13]);
                int RD = CommonFunction.twoBytesToInt(bytes[14], bytes[15]);
                msgCnt = LongMsgHeadLength;
            } else {
                msgCnt = ShortMsgHeadLength;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // For a 20-byte frame with the 12-byte header, the body is bytes 12-19, eight bytes long.
        byte[] body = new byte[bytes.length - msgCnt];
        for (int i = 0; i < body.length; i++) {
            body[i] = bytes[i + msgCnt];
        }

        LogUtils.i(TAG, "SOCKET接收消息id: " + CommonFunction.bytesToHexString(CommonFunction.intToTwoBytes(msgID)));
        LogUtils.i(TAG, "SOCKET接收消息body: " + CommonFunction.bytesToHexString(body));

        // The reset happens before routing, so it also applies to frames whose ID no branch
        // handles.
        NettyClientHandler.count = 0;

        if (msgID == 32769) {
            CenterCommonResponseMsg.process(context, body, msgSeq, msgID);
        } else if (msgID == 25601) {
            TerminalCommonResponseMsg msg = new TerminalCommonResponseMsg();
            msg.constructMsgBodyForSend(msgSeq, msgID, 0);
            OrderStateMsg.process(context, body, msgSeq);
        } else if (msgID == 29697) {
            TerminalCommonResponseMsg msg = new TerminalCommonResponseMsg();
            msg.constructMsgBodyForSend(msgSeq, msgID, 0);
            ScheduleStateMsg.process(context, body, msgSeq);
        }
    }


}
