/*
 * Carries short messages through an app-wide broadcast. The static senders pack a type string and
 * a content extra into an Intent whose action is this class's name. onReceive reads the type back
 * and, for the toast type, shows the content as a short toast.
 */
package com.priratix.zhclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class TerminalReceiver extends BroadcastReceiver {

    /**
     * The action is the class's fully qualified name, so a receiver must be registered for this
     * exact string for the static senders to reach it.
     */
    public final static String ACTION = TerminalReceiver.class.getName();

    public final static String MSG_TYPE = "msg_type";
    public final static String MSG_CONTENT = "msg_content";

    public static class MsgType {

        public final static String MSG_TYPE_TOAST = "toast";
        public final static String MSG_TYPE_ACTIVITY = "activity";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String msgType = intent.getStringExtra(MSG_TYPE);
            // A missing or empty type ends handling without reading the content extra.
            if (msgType != null && msgType.length() > 0) {
                if (MsgType.MSG_TYPE_TOAST.equals(msgType)) {
                    String content = intent.getStringExtra(MSG_CONTENT);
                    // The content is read as a String, matching what the three-argument toast
                    // stores under the same key.
                    toast(context, content);
                } else if (MsgType.MSG_TYPE_ACTIVITY.equals(msgType)) {
                    Bundle bundle = intent.getBundleExtra(MSG_CONTENT);
                }
            }
        }
    }

    /**
     * 启动Activity
     *
     * @param ctx     上下文
     * @param msgType 消息类型
     * @param bundle  信息
     */
    public static void startActivity(Context ctx, String msgType, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(TerminalReceiver.ACTION);
        intent.putExtra(MSG_TYPE, msgType);
        // The Bundle goes under the same key that toast uses for its text, so the type extra alone
        // tells the receiver which getter to use.
        intent.putExtra(MSG_CONTENT, bundle);
        ctx.sendBroadcast(intent);
    }

    /**
     * 显示信息
     *
     * @param ctx
     * @param msg
     */
    private static void toast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 客户端用发来显示信息的函数
     *
     * @param ctx
     * @param msgType
     * @param msg
     */
    public static void toast(Context ctx, String msgType, String msg) {
        // onReceive shows msg only when msgType equals MsgType.MSG_TYPE_TOAST; with the activity
        // type it reads this key as a Bundle instead.
        Intent intent = new Intent();
        intent.setAction(TerminalReceiver.ACTION);
        intent.putExtra(MSG_TYPE, msgType);
        intent.putExtra(MSG_CONTENT, msg);
        ctx.sendBroadcast(intent);
    }
}
