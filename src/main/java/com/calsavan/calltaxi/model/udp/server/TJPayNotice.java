package com.calsavan.calltaxi.model.udp.server;

import java.io.Serializable;

/**
 * 支付通知，作为 "payInfo" 交给支付页面
 */
public class TJPayNotice implements Serializable {
	// 应付金额，"input" 表示由乘客输入
	public String pay_fee;
	public String note;
	// 提示文字颜色，十六进制 RGB
	public String color;
	public double totle_fee;
	public int orderid;
	// 车牌号
	public String cph;
	public long devId;
	public String empCode;
	public String tradeTime;
	public String tripTicketNo;
	// 优惠金额
	public double minus;
}
