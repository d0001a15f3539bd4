/*
 * Builds the UDP message that registers an order with the server, and carries its resend state.
 * The constructor with arguments writes the phone number and order id as JSON into the body. It
 * also creates a resend item whose disposeReceive accepts only a 0x83 status for the same order
 * id, and whose doSelf logs an error once the sends run out. The no-argument constructor leaves
 * both the body text and resendMsg empty.
 */
package com.calsavan.calltaxi.model.udp.client;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.baselibs.proto.anno.TProAnno;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.model.udp.dataType.TEndString;
import com.calsavan.calltaxi.model.udp.resendmessage.TAResendMessageItem;
import com.calsavan.calltaxi.model.udp.resendmessage.TIResendMessage;
import com.calsavan.calltaxi.model.udp.resendmessage.TResendMessage;
import com.calsavan.calltaxi.model.udp.server.T83NoticeOrderStatus;

/**
 * 0x01 乘客登记订单：服务器记下本机 UDP 地址，之后推送该订单的通知；
 * 服务器以该订单的 0x83 状态通知应答，未应答则重发
 */
public class T01Register extends TAProtocolItem implements TIResendMessage {

	// 重发间隔(毫秒)与总发送次数
	@TProAnno(isField = false)
	public static final long RESEND_SPAN = 10000;
	/**
	 * isField = false keeps both constants out of the encoded message body.
	 */
	@TProAnno(isField = false)
	public static final int RESEND_COUNT = 3;

	// JSON {"mobilenumber":..,"orderid":..}
	private TEndString data = new TEndString();

	/**
	 * transient and isField = false keep the resend state out of Java serialization and out of the
	 * UDP body.
	 */
	@TProAnno(isField = false)
	private transient TAResendMessageItem resendMsg;

	/**
	 * TCon2Server.byte2proto builds registered bodies through this constructor, so an instance it
	 * decodes has no resend item.
	 */
	public T01Register() {
	}

	public T01Register(String mobilenumber, final int orderid) {
		com.google.gson.JsonObject json = new com.google.gson.JsonObject();
		json.addProperty("mobilenumber", mobilenumber);
		json.addProperty("orderid", orderid);
		// The JSON goes in as one string. For example, a phone number and order 42 become
		// {"mobilenumber":"...","orderid":42}.
		data.setStr(json.toString());
		resendMsg = new TAResendMessageItem(RESEND_SPAN, RESEND_COUNT) {
			@Override
			public void doSelf(TResendMessage resendMessage) {
				TTools.javaErr("UDP登记订单无应答 : " + orderid);
			}

			@Override
			public boolean disposeReceive(TAProtocolItem reply) {
				if (reply instanceof T83NoticeOrderStatus) {
					T83NoticeOrderStatus.T83JNoticeOrderStatus status = ((T83NoticeOrderStatus) reply).getOrderStatus();
					// A status with no payload, or one for another order, does not count as this
					// message's reply, so resending continues.
					return status != null && status.getOrderid() == orderid;
				}
				return false;
			}
		};
	}

	public String getData() {
		return data.getStr();
	}

	@Override
	public TAResendMessageItem getResendMsg() {
		return resendMsg;
	}
}
