/*
 * Owns the client connection. startNetty connects, blocking the caller, and then sends the
 * authentication message. On failure it schedules another attempt every 2 seconds, until it
 * connects or closeChannel sets closeFlag. The Netty Bootstrap and its pipeline, an
 * IdleStateHandler followed by NettyClientHandler, are built on the first attempt only and reused
 * for every reconnect. sendMessage frames outgoing messages through DataLinkLayer, and until
 * isAuthentication is set from outside it sends authentication instead of any message other than
 * 0x0102.
 */
package com.priratix.zhclient.netty;

import com.priratix.zhclient.message.TerminalAuthentication;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.SpUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.DefaultExecutorServiceFactory;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.concurrent.ExecutorServiceFactory;

import java.net.InetSocketAddress;
import java.nio.channels.spi.SelectorProvider;
import java.util.Timer;
import java.util.TimerTask;

public class NettyClientBootstrap {
    private static final String TAG = "NettyClientBootstrap";
    private static final EventExecutorGroup group = new DefaultEventExecutorGroup(20);
    private int port = 8805;
    private String host = "203.0.113.5";
    public SocketChannel socketChannel;//IO通信对象
    private Bootstrap bootstrap;
    /**
     * Set only by closeChannel and cleared on a successful connect; while true, neither the retry
     * timer nor NettyClientHandler.channelInactive reconnects.
     */
    private boolean closeFlag = false;
    /**
     * Changed only through setIsAuthentication; until true, sendMessage replaces other messages
     * with an authentication attempt.
     */
    private boolean isAuthentication = false;
    /**
     * Makes start build the bootstrap once; later calls skip straight to connecting.
     */
    private boolean isInit = true;
    private static final int TIME_OUT = 2;   //秒 断掉之后的重连机制

    public boolean getCloseFlag() {
        return closeFlag;
    }

    public void setIsAuthentication(boolean isAuthentication) {
        this.isAuthentication = isAuthentication;
    }

    /**
     * start connects to the current host and port on each attempt, so a change applies from the
     * next connect.
     */
    public void setHost(String host){
        this.host=host;
    };
    public void  setPort(int port){
        this.port=port;
    };

    /**
     * Blocks until the connect attempt finishes, because start waits on sync. Each failure arms a
     * fresh one-shot Timer that calls startNetty again, so retries repeat until success or
     * closeFlag.
     */
    public void startNetty() {
        if (socketChannel != null && socketChannel.isOpen()) {
            LogUtils.i(TAG, "startNetty: 已经连接");
        } else {
            LogUtils.i(TAG, "startNetty: 长连接开始");
            if (start()) {//成功建立连接后
                LogUtils.i(TAG, "startNetty: 长连接成功");
                sendAuthentication();
            } else {//若连接失败
                LogUtils.i(TAG, "startNetty: 长连接失败,2s后重连");
                if (!closeFlag) {
                    // The timer cancels itself inside run so its thread ends after the single
                    // retry; closeFlag is checked again in case closeChannel ran during the 2000
                    // ms wait.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (!closeFlag) {
                                startNetty();
                            }
                        }
                    }, TIME_OUT * 1000);//执行重连
                }
            }
        }
    }

    private Boolean start() {
        if (isInit) {
            ServerBootstrap serverBootstrap = new ServerBootstrap();
            EventLoopGroup parentGroup = new NioEventLoopGroup(1);
            ExecutorServiceFactory executorServiceFactory = new DefaultExecutorServiceFactory("this is work");
            int nThreads = Runtime.getRuntime().availableProcessors() * 2;
            EventLoopGroup workerLoopGroup = new NioEventLoopGroup(nThreads, executorServiceFactory, SelectorProvider.provider());
            serverBootstrap.group(parentGroup, workerLoopGroup);
            bootstrap = new Bootstrap();
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);//Socket参数，心跳是否开启
            // The client channel is registered on parentGroup, a single-thread event loop.
            bootstrap.group(parentGroup);
            bootstrap.remoteAddress(host, port);
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel socketChannel) throws Exception {
                    /*  IdleStateHandler心跳
                        参数readerIdleTime:为读超时时间；
                        writerIdleTime:为写超时时间（主动发心跳包的间隔时间）；
                        allIdleTime:为所有类型的超时时间；
                    */
                    IdleStateHandler idleStateHandler = new IdleStateHandler(20, 10, 0);
                    // With a 10 s writer timeout, NettyClientHandler gets the WRITER_IDLE events
                    // that drive the heartbeat; it does not act on the 20 s reader-idle events.
                    socketChannel.pipeline().addLast(idleStateHandler);
                    // A new handler instance per channel, so its per-instance state starts fresh
                    // on each connection.
                    socketChannel.pipeline().addLast(new NettyClientHandler());
                }
            });
            isInit = false;
        }
        try {
            // sync waits for the connect result; a refused or timed-out connect shows up as an
            // exception and returns false. The address is rebuilt from host and port each time.
            ChannelFuture channelFuture = bootstrap.connect(new InetSocketAddress(host, port)).sync();
            if (channelFuture.isSuccess()) {
                socketChannel = (SocketChannel) channelFuture.channel();
                closeFlag = false;
                LogUtils.i(TAG, "start: 连接服务器成功");
                return true;
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "start: 无法连接");
            return false;
        }
        LogUtils.i(TAG, "start: 连接服务器失败");
        return false;
    }

    public void closeChannel() {
        // Set before closing so the channelInactive that follows does not reconnect.
        closeFlag = true;
        if (socketChannel != null && socketChannel.isOpen())
            socketChannel.close();
    }

    public boolean isOpen() {
        if (socketChannel != null) {
            return socketChannel.isOpen();
        }
        return false;
    }

    /**
     * Drops msg without notice when no channel is open. The leading bytes of msg are read as the
     * message ID; 0x0102 is treated as authentication, as the logging note below says: it always
     * passes the gate and its content is never logged.
     */
    public void sendMessage(byte[] msg) {
        if (socketChannel == null || !socketChannel.isOpen())
            return;
        if (CommonFunction.bytesTOInt(CommonFunction.getNewBytes(msg, 0, 1))!=0x0102 && !isAuthentication){
            // msg itself is discarded, not queued, so it has to be sent again after
            // authentication.
            sendAuthentication();
        }else {
            byte[] buf = DataLinkLayer.packMessage(msg);
            /* 发送消息，鉴权报文含鉴权码，不打印内容 */
            if (CommonFunction.bytesTOInt(CommonFunction.getNewBytes(msg, 0, 1)) != 0x0102) {
                LogUtils.i(TAG, "SOCKET发送消息: " + CommonFunction.bytesToHexString(buf));
            }
            ByteBuf byteBuf = Unpooled.copiedBuffer(buf);
            // writeAndFlush is asynchronous and its result is not checked here.
            socketChannel.writeAndFlush(byteBuf);
        }
    }

    /**
     * 发送登录报文
     **/
    private void sendAuthentication() {
        // The key is read from stored preferences under "akey", defaulting to empty; the current
        // sequence number is used and then advanced for the next message.
        String akey = SpUtils.getSp().read("akey","");
        TerminalAuthentication terminalAuthentication = new TerminalAuthentication();
        terminalAuthentication.constructMsgBodyForSend(akey);
        byte[] bs = terminalAuthentication.constructMsgForSend(DataLinkLayer.messageSendSeq,false);
        DataLinkLayer.messageSendSeq++;
        sendMessage(bs);
    }
}
