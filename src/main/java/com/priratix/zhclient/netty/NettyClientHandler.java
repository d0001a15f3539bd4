/*
 * Handles one connection's inbound events. Writer-idle events become heartbeat messages, and the
 * connection is closed after too many heartbeats. When the channel goes inactive it reconnects on
 * a background thread unless the close was requested. Received bytes go through DataLinkLayer and
 * on to CenterMessageOp one frame at a time. Heartbeats and reconnects use the
 * NettyClientBootstrap held by PushClient.
 */
package com.priratix.zhclient.netty;

import android.util.Log;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.message.CenterMessageOp;
import com.priratix.zhclient.message.TerminalHeartbeat;
import com.priratix.zhclient.utils.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * SocketHandler
 */
public class NettyClientHandler extends SimpleChannelInboundHandler<Object> {
    private static final String TAG = "NettyClientHandler";
    /**
     * Heartbeats sent; static, so it persists across connections and handler instances, and this
     * class never resets it.
     */
    public static int count = 0;
    public static final int MIN_HEARTBEAT_INTERVAL = 10000;
    private long lastHeartbeatTime = 0;

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent idleStateEvent = (IdleStateEvent) evt;
            switch (idleStateEvent.state()) {
                case WRITER_IDLE:
                    long currentTime = System.currentTimeMillis();
                    // Needs strictly more than 10000 ms since this handler's last heartbeat;
                    // lastHeartbeatTime starts at 0, so the first writer-idle event on a new
                    // connection always sends.
                    if (currentTime - lastHeartbeatTime > MIN_HEARTBEAT_INTERVAL) {
                        Log.i(TAG, "TerminalHeartbeat count: " + count);
                        // Trace: heartbeats go out while count is 0, 1, 2 and 3; the next event
                        // sees 4 and closes.
                        if (count > 3) {
                            // 连续4次心跳无应答：关闭连接，由 channelInactive 重连
                            ctx.close();
                            return;
                        }
                        lastHeartbeatTime = System.currentTimeMillis();
                        TerminalHeartbeat terminalHeartbeat = new TerminalHeartbeat();
                        terminalHeartbeat.constructMsgBodyForSend();
                        byte[] bs = terminalHeartbeat.constructMsgForSend(DataLinkLayer.messageSendSeq, false);
                        DataLinkLayer.messageSendSeq++;
                        // Goes through the bootstrap's authentication gate, so before
                        // authentication this sends an authentication message instead, and count
                        // still rises.
                        PushClient.getBootstrap().sendMessage(bs);
                        count++;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        final NettyClientBootstrap nettyClientBootstrap = PushClient.getBootstrap();
        // closeFlag is true only after closeChannel, so heartbeat timeouts and server drops
        // reconnect while an explicit close does not.
        if (!nettyClientBootstrap.getCloseFlag()) {
            // 重连会阻塞等待连接结果，不能在Netty的I/O线程中执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nettyClientBootstrap.startNetty();
                }
            }).start();
            LogUtils.i(TAG, "channelInactive: 断线重连");
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        LogUtils.i(TAG, "exceptionCaught: 异常");
        cause.printStackTrace();
    }

    @Override
    protected void messageReceived(ChannelHandlerContext channelHandlerContext, Object baseMsg) throws Exception {
        // No decoder precedes this handler, so each message is the raw ByteBuf read from the
        // socket.
        ByteBuf buf = (ByteBuf) baseMsg;
        byte[] req = new byte[buf.readableBytes()];
        buf.readBytes(req);

        /*可能有多个报文合在一起移交到这里*/
        DataLinkLayer.recv(req);

        // Drains every complete frame now buffered and stops at 0 or any negative result, leaving
        // an incomplete frame for the next read. The log shows the size of the whole received
        // chunk, once per frame.
        while (DataLinkLayer.recvOneMsg() > 0) {
            LogUtils.i(TAG, "SOCKET接收消息长度: " + req.length);
            CenterMessageOp.analyzeMessage(DataLinkLayer.oneMsg, MyApplication.getContext());
        }
    }
}
