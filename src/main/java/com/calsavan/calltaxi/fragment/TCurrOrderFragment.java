/*
 * Page for one order, whose id comes from the orderId argument. While resumed, the page is
 * registered with TDataRecvManager, and recvData sorts incoming objects by type, checking most of
 * them against orderId before changing the page. onTResume sends the current-order and driver
 * queries and starts TGetOrderStatus polling for the order; onTPause only unregisters, and polling
 * stops in onDestroy. Subclasses can override showButton to change which controls appear.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.dialog.TDialogCancelOrder;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.TGetOrderStatus;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.client.THCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.client.THGetCurrOrder;
import com.calsavan.calltaxi.model.http.client.THGetOrderHisRun;
import com.calsavan.calltaxi.model.http.server.THCancelOrderByOrderIdRes;
import com.calsavan.calltaxi.model.http.server.THGetCurrOrderRes;
import com.calsavan.calltaxi.model.http.server.THGetOrderHisRunRes;
import com.calsavan.calltaxi.model.http.server.THQueryCallCarResultByOrderIdRes;
import com.calsavan.calltaxi.model.udp.server.T83NoticeOrderStatus;
import com.calsavan.calltaxi.model.udp.server.T89PayNotice;
import com.calsavan.calltaxi.model.udp.server.TJPayNotice;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 出租车当前订单页面：显示订单状态（轮询和 UDP 通知）和司机车辆，可取消、扫码拼车、刷新；
 * 收到本订单的支付通知时打开支付页面
 */
@SuppressLint("InflateParams")
public class TCurrOrderFragment extends TBaseFragment implements View.OnClickListener, TIRecvData {

	/**
	 * Set from the arguments in onCreateView, and compared in recvData with the order id of
	 * incoming replies and notices.
	 */
	protected int orderId = 0;
	protected TDialogCancelOrder dialogCancel;
	protected TextView tvDynamicDisplayMoney;
	protected View tevFco_pinche, tevFco_cancel, tevFco_up;
	/**
	 * Its ordertype is written only in recvData, when the current-order reply matches this order;
	 * until then it stays 0.
	 */
	protected TCurrOrder currOrder = new TCurrOrder();
	private TextView tvState, tvDriver;

	/** 当前订单的类型（TaxiEnums.ORDER_TYPE），来自当前订单查询的 calltype */
	public static class TCurrOrder {
		private int ordertype = 0;

		public int getOrdertype() {
			return ordertype;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The page must be created with arguments; a missing orderId key gives 0.
		orderId = getArguments().getInt("orderId");
		view = inflater.inflate(R.layout.f_curr_order, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		tvState = (TextView) view.findViewById(R.id.tvFco_state);
		tvDriver = (TextView) view.findViewById(R.id.tvFco_driver);
		tvDynamicDisplayMoney = (TextView) view.findViewById(R.id.tvDynamicDisplayMoney);
		tevFco_pinche = view.findViewById(R.id.tevFco_pinche);
		tevFco_cancel = view.findViewById(R.id.tevFco_cancel);
		tevFco_up = view.findViewById(R.id.tevFco_up);
		tevFco_pinche.setOnClickListener(this);
		tevFco_cancel.setOnClickListener(this);
		tevFco_up.setOnClickListener(this);
		return view;
	}

	/** 查询订单类型和司机车辆 */
	private void queryOrder() {
		// Sends two HTTP requests: the current order by phone number, whose reply gives the call
		// type, and the running order by id, whose reply gives the car number and driver phone.
		// Both replies arrive through recvData.
		THttpUtils.getInstance().sendData(new THGetCurrOrder(TGlobalData.sim));
		THGetOrderHisRun his = new THGetOrderHisRun();
		his.setOrderId(orderId);
		THttpUtils.getInstance().sendData(his);
	}

	@Override
	public void onTResume() {
		super.onTResume();
		TDataRecvManager.getInstance().addRecver(this);
		queryOrder();
		// Polling restarts on every resume but stops only in onDestroy, so it keeps running while
		// the page is paused under another page.
		TGetOrderStatus.getInstance().startHttpGetOrderInfo(orderId);
	}

	@Override
	public void onTPause() {
		super.onTPause();
		TDataRecvManager.getInstance().removeRecver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TGetOrderStatus.getInstance().stopHttpGetOrderInfo();
	}

	/**
	 * 出租车订单：不显示动态费用，显示拼车、取消和刷新
	 */
	protected void showButton() {
		tvDynamicDisplayMoney.setVisibility(View.GONE);
		tevFco_pinche.setVisibility(View.VISIBLE);
		tevFco_cancel.setVisibility(View.VISIBLE);
		tevFco_up.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tevFco_cancel:
			// An anonymous subclass supplies the confirm action, which sends a cancel request for
			// this order with the reason. The dialog is dismissed only after a successful reply
			// reaches recvData.
			dialogCancel = new TDialogCancelOrder(TGlobalData.activity, R.style.common_dialog) {
				@Override
				public void funCancelOrderOk(String strReason) {
					THCancelOrderByOrderId snd = new THCancelOrderByOrderId();
					snd.setOrderId(orderId);
					snd.setCancelres(strReason);
					THttpUtils.getInstance().sendData(snd);
				}
			};
			dialogCancel.show();
			break;
		case R.id.tevFco_pinche:
			TPageCtrl.addFragment(new TPincheFragment());
			break;
		case R.id.tevFco_up:
			queryOrder();
			break;
		default:
			TPageCtrl.backFragment();
			break;
		}
	}

	private void showState(int orderstate) {
		// States missing from TaxiEnums.mapOrderState are shown as their number; for example, 99
		// shows "99".
		String desc = TaxiEnums.mapOrderState.get(orderstate);
		tvState.setText(desc == null ? String.valueOf(orderstate) : desc);
	}

	@Override
	public void recvData(Object obj) {
		if (obj instanceof THGetCurrOrderRes) {
			THGetCurrOrderRes res = (THGetCurrOrderRes) obj;
			// A failed reply, or one for another order, leaves ordertype and the buttons
			// unchanged.
			if (res.isSuccess() && res.getOrderid() == orderId) {
				currOrder.ordertype = res.getCalltype();
				showButton();
			}
		} else if (obj instanceof THGetOrderHisRunRes) {
			THGetOrderHisRunRes res = (THGetOrderHisRunRes) obj;
			// This reply is not checked against orderId, so any such reply received while
			// registered updates the driver line.
			tvDriver.setText("车牌号：" + res.getCarno() + "\n司机电话：" + res.getTel());
		} else if (obj instanceof THQueryCallCarResultByOrderIdRes) {
			THQueryCallCarResultByOrderIdRes res = (THQueryCallCarResultByOrderIdRes) obj;
			if (res.getOrderid() == orderId) {
				showState(res.getOrderstate());
			}
		} else if (obj instanceof T83NoticeOrderStatus) {
			// UDP status notices carry a nested status that may be null; only a status for this
			// order updates the state line.
			T83NoticeOrderStatus.T83JNoticeOrderStatus status = ((T83NoticeOrderStatus) obj).getOrderStatus();
			if (status != null && status.getOrderid() == orderId) {
				showState(status.getOrderstate());
			}
		} else if (obj instanceof T89PayNotice) {
			// A pay notice for this order opens TPayFragment, passing the notice as the
			// Serializable payInfo argument.
			TJPayNotice payInfo = ((T89PayNotice) obj).getPayNotice();
			if (payInfo != null && payInfo.orderid == orderId) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("payInfo", payInfo);
				TPayFragment fragment = new TPayFragment();
				fragment.setArguments(bundle);
				TPageCtrl.addFragment(fragment);
			}
		} else if (obj instanceof THCancelOrderByOrderIdRes) {
			THCancelOrderByOrderIdRes res = (THCancelOrderByOrderIdRes) obj;
			ToastUtils.getInstance().showToast(res.getMsg());
			// The server message is toasted either way. On success, the cancel dialog is closed if
			// it was created, and the page is left.
			if (res.isSuccess()) {
				if (dialogCancel != null) {
					dialogCancel.dismiss();
				}
				TPageCtrl.backFragment();
			}
		}
	}
}
