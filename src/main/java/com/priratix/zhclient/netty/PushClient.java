/*
 * Static holder for the one NettyClientBootstrap in use. create must run first, since every other
 * method dereferences the stored instance without a null check.
 */
package com.priratix.zhclient.netty;

/**
 * 客户端socket
 */
public class PushClient {
    private static NettyClientBootstrap bootstrap;

    public static NettyClientBootstrap getBootstrap() {
        return bootstrap;
    }

    /**
     * Points the bootstrap at another fixed server; it takes effect on the next connect attempt.
     */
    public static void useYiXinJieSocket(){
        bootstrap.setHost("push.example");
        bootstrap.setPort(12000);
    }

    public static void setBootstrap(NettyClientBootstrap b) {
        bootstrap = b;
    }

    public static void create() {
        NettyClientBootstrap b = new NettyClientBootstrap();
        setBootstrap(b);
    }

    public static void start() {
        NettyClientBootstrap b = getBootstrap();
        b.startNetty();
        setBootstrap(b);
    }

    public static void close() {
        NettyClientBootstrap b = getBootstrap();
        b.closeChannel();
        setBootstrap(b);
    }

    public static boolean isOpen() {
        NettyClientBootstrap b = getBootstrap();
        return b.isOpen();
    }
}
