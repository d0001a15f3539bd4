/*
 * Adapts the current-order screen for orders placed over the network. The cancel row opens a
 * dialog, and confirming it sends the order id and chosen reason through THttpUtils. showButton
 * sets which controls appear, and recvData first lets the base class handle each message, then
 * shows the running fare from T88RealCost updates.
 */
package com.calsavan.calltaxi.fragment;

import android.view.View;

import com.google.gson.Gson;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.dialog.TDialogCancelOrder;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.netclient.THNetCancelOrderByOrderId;
import com.calsavan.calltaxi.model.udp.server.T88RealCost;
import com.calsavan.calltaxi.model.udp.server.TJRealCost;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.brasania.xtxbtaxiapp.dc.R;

public class TNetCurrOrderFragment extends TCurrOrderFragment {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the cancel row is handled here; every other click goes to the superclass.
		case R.id.tevFco_cancel:
			dialogCancel = new TDialogCancelOrder(TGlobalData.activity,
					R.style.common_dialog) {
				@Override
				public void funCancelOrderOk(String strReason) {
					// 发送网络取消订单
					THNetCancelOrderByOrderId snd = new THNetCancelOrderByOrderId();
					snd.setOrderId(TNetCurrOrderFragment.this.orderId);
					snd.setCancelres(strReason);
					THttpUtils.getInstance().sendData(snd);
				}
			};
			dialogCancel.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onTResume() {
		super.onTResume();
	}

	/**
	 * 网络呼叫的时候，显示动态费用
	 */
	@Override
	protected void showButton() {
		tvDynamicDisplayMoney.setVisibility(View.VISIBLE);
		tevFco_pinche.setVisibility(View.GONE);
		tevFco_cancel.setVisibility(View.VISIBLE);
		// 订单类型 7 不显示该按钮
		if (TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING != currOrder.getOrdertype()) {
			tevFco_up.setVisibility(View.VISIBLE);
		} else {
			tevFco_up.setVisibility(View.GONE);
		}
	}

	@Override
	public void recvData(Object obj) {
		super.recvData(obj);
		if (null == obj) {
			return;
		}
		if (obj instanceof T88RealCost) {
			T88RealCost realCost = (T88RealCost) obj;
			String res = realCost.getData();
			// A message without data is reported through TTools.javaErr and ignored.
			if (null == res) {
				TTools.javaErr();
				return;
			}
			res = res.trim();
			TJRealCost tJRealCost = new Gson().fromJson(res,
					TJRealCost.class);
			if (null != tJRealCost) {
				// The fare is shown with two decimals, so a tran_fee of 12.5 appears as
				// "金额:12.50元".
				tvDynamicDisplayMoney.setText(String.format("金额:%.2f元",
						tJRealCost.tran_fee));
			}
		}
	}
}
