/*
 * Returns the message body as raw text without parsing it, so unlike the 0x83 and 0x89 items the
 * caller decodes the JSON itself.
 */
package com.calsavan.calltaxi.model.udp.server;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.calltaxi.model.udp.dataType.TEndString;

/**
 * 0x88 实时费用，消息体为 JSON（TJRealCost）
 */
public class T88RealCost extends TAProtocolItem {

	private TEndString data = new TEndString();

	public String getData() {
		return data.getStr();
	}
}
