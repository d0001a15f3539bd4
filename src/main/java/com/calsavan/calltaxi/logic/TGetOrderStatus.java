/*
 * Polls one order's status. startHttpGetOrderInfo cancels any earlier polling, stores the order id
 * and posts a task on the main thread. The task sends a status query and reschedules itself every
 * 5 s until stopHttpGetOrderInfo removes it.
 */
package com.calsavan.calltaxi.logic;

import android.os.Handler;
import android.os.Looper;

import com.calsavan.calltaxi.model.http.client.THQueryCallCarResultByOrderId;

/**
 * 叫车后按周期查询订单状态，应答 THQueryCallCarResultByOrderIdRes 由页面处理
 */
public class TGetOrderStatus {
	//查询周期（毫秒）
	private static final long PERIOD = 5 * 1000;

	private static TGetOrderStatus ins = new TGetOrderStatus();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private int orderId = 0;

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			THQueryCallCarResultByOrderId query = new THQueryCallCarResultByOrderId();
			query.setOrderId(orderId);
			THttpUtils.getInstance().sendData(query);
			// Rescheduled after each send, so polling never ends on its own.
			handler.postDelayed(this, PERIOD);
		}
	};

	public static TGetOrderStatus getInstance() {
		return ins;
	}

	public void startHttpGetOrderInfo(int orderId) {
		// Stopping first keeps at most one pending task, so calling start twice does not double
		// the rate.
		stopHttpGetOrderInfo();
		this.orderId = orderId;
		handler.post(task);
	}

	public void stopHttpGetOrderInfo() {
		handler.removeCallbacks(task);
	}
}
