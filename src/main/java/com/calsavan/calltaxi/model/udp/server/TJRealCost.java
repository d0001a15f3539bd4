package com.calsavan.calltaxi.model.udp.server;

/**
 * 实时费用
 */
public class TJRealCost {
	// 当前金额（元）
	public double tran_fee;
}
