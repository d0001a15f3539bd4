/*
 * Base for protocol items that convert to and from bytes through one shared TProtoParse, which
 * works on the subclass's declared fields. getProtoItemLen logs any exception from the length
 * calculation and reports 0.
 */
package com.calsavan.baselibs.proto.absclass;

import com.calsavan.baselibs.proto.utils.TProtoParse;

import java.io.Serializable;

/**
 * 协议项，默认按声明的字段经 TProtoParse 转换
 */
public abstract class TAProtocolItem implements Serializable {

	private static final TProtoParse PARSE = new TProtoParse();

	/**
	 * 从 msg 的 offset 处解析本项
	 */
	public void byte2proto(byte[] msg, int offset) {
		PARSE.byte2MsgBody(this, msg, offset);
	}

	/**
	 * 本项转换为字节
	 */
	public byte[] proto2byte() {
		return PARSE.msgBody2byte(this);
	}

	/**
	 * 本项的字节数
	 */
	public int getProtoItemLen() {
		try {
			return PARSE.getLeftLen(this, null);
		} catch (Exception e) {
			TAProtoUtils.javaErr(e);
			return 0;
		}
	}
}
