package com.priratix.zhclient.adapter.item;

/**
 * 消息
 */
public class Message {
}
