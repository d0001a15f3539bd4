/*
 * A single accessor returns the TAResendMessageItem tied to this message.
 */
package com.calsavan.calltaxi.model.udp.resendmessage;

/**
 * 需要应答的消息体，未收到应答时由 TResendMessage 重发
 */
public interface TIResendMessage {
	TAResendMessageItem getResendMsg();
}
