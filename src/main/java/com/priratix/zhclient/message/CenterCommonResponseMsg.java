/*
 * Handles the platform's common response. The body holds the acknowledged sequence in bytes 0-1,
 * the acknowledged message ID in bytes 2-3 and a result code in byte 4. Only ID 258 (0x102, the ID
 * TerminalAuthentication sends) leads to any action. For that ID, result 0 marks the PushClient
 * bootstrap as authenticated and acknowledges the incoming frame with a TerminalCommonResponseMsg,
 * and result 1 only logs.
 */
package com.priratix.zhclient.message;

import android.content.Context;
import android.util.Log;

import com.priratix.zhclient.netty.PushClient;
import com.priratix.zhclient.utils.CommonFunction;

public class CenterCommonResponseMsg {


    private static final String TAG = "CenterCommonResponseMsg";

    public static void process(Context context, byte[] body, int msgSeq, int msgID) {

        byte byteResponseSeq[] = {body[0], body[1]};//responseSeq
        byte byteResponseId[] = {body[2], body[3]};//responseId

        int responseSeq = CommonFunction.bytesTOInt(byteResponseSeq);

        int respondId = CommonFunction.bytesTOInt(byteResponseId);

        // body[4] is a signed byte, so a code above 127 arrives negative and matches no case.
        int respondRes = body[4];

        switch (respondId) {
            case 2:
                switch (respondRes) {
                }
                break;

            case 258://鉴权消息处理
                switch (respondRes) {
                    case 0://鉴权成功
                        Log.i(TAG, "process: 鉴权成功");
                        PushClient.getBootstrap().setIsAuthentication(true);

                        TerminalCommonResponseMsg msg = new TerminalCommonResponseMsg();
                        msg.constructMsgBodyForSend(msgSeq, msgID, 0);
                        break;
                    case 1:
                        Log.i(TAG, "process: 鉴权失败");
                        break;
                }
                break;

            default:
        }
    }
}
