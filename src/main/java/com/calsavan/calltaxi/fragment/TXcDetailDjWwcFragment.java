/*
 * Adapts the shared trip detail page. It shows the layout_dj section and switches between a cancel
 * button and the pay and rating controls, depending on whether the order info has a drop-off time
 * (xcsj). Cancelling opens a reason dialog whose confirmation sends a cancel request for orderId.
 * Leaving the page stops the shared order-status polling.
 */
package com.calsavan.calltaxi.fragment;

import android.text.TextUtils;
import android.view.View;

import com.calsavan.calltaxi.dialog.TDialogCancelOrder;
import com.calsavan.calltaxi.logic.TGetOrderStatus;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.model.http.client.THCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.server.THGetOrderHisRunRes;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 代驾行程详情：未完成（还没有下车时间）时可以取消订单，完成后可以支付和评价
 */
public class TXcDetailDjWwcFragment extends TAXcDetailFragment {

	@Override
	public void dealTBaseView() {
		layout_dj.setVisibility(View.VISIBLE);
		layout_zfcg.setVisibility(View.GONE);
		// The page starts in the unfinished state until order info arrives.
		showFinished(false);
	}

	@Override
	public void dealGetOrderHisRunInfo(THGetOrderHisRunRes obj) {
		mTHGetOrderHisRunRes = obj;
		// The title is filled only when a boarding time exists; otherwise the existing text stays.
		if (!TextUtils.isEmpty(obj.getScsj())) {
			tv_info_title.setText(String.format(orderDesc, obj.getScsj()));
		}
		tv_driver_info.setText("车牌号：" + obj.getCarno());
		tv_driver_sy.setText("司机电话：" + obj.getTel());
		// A null or empty drop-off time means the trip is still running, so cancel stays visible.
		showFinished(!TextUtils.isEmpty(obj.getXcsj()));
	}

	/** 完成的行程显示支付和评价，未完成的显示取消 */
	private void showFinished(boolean finished) {
		btn_cancel.setVisibility(finished ? View.GONE : View.VISIBLE);
		layout_pj.setVisibility(finished ? View.VISIBLE : View.GONE);
		tv_dj_ele_pay.setVisibility(finished ? View.VISIBLE : View.GONE);
	}

	/** 离开本页后不再轮询订单状态，否则状态应答会再次打开本页 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Polling lives in the TGetOrderStatus singleton, so it would keep running after this page
		// closes unless stopped here.
		TGetOrderStatus.getInstance().stopHttpGetOrderInfo();
	}

	@Override
	protected void dealCancelOrderInfo() {
		dialogCancel = new TDialogCancelOrder(TGlobalData.activity, R.style.common_dialog) {
			@Override
			public void funCancelOrderOk(String strReason) {
				THCancelOrderByOrderId snd = new THCancelOrderByOrderId();
				snd.setOrderId(orderId);
				snd.setCancelres(strReason);
				// Only the request is sent here; its reply goes through the shared response
				// dispatch, not this dialog.
				THttpUtils.getInstance().sendData(snd);
			}
		};
		dialogCancel.show();
	}
}
