/*
 * Shows the detail of one taxi order and lets the rider rate the driver, pay electronically, call
 * the driver, cancel, or open the route and trip-history pages. onCreateView reads the order id
 * and extras, binds the views and wires their clicks to this class, then calls the subclass hook
 * dealTBaseView. Each onTResume sends an order-detail request for that id and shows a progress
 * dialog with a 15-second timeout. Replies come back through recvData, which dispatches on the
 * reply type and hands the order reply to the subclass's dealGetOrderHisRunInfo. The fragment
 * registers as a receiver on create and on resume, and unregisters on pause.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.dialog.TDialogCancelOrder;
import com.calsavan.calltaxi.dialog.THudProgressDialog;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.client.THGetOrderHisRun;
import com.calsavan.calltaxi.model.http.client.THSelfGetPay;
import com.calsavan.calltaxi.model.http.client.THStarrating;
import com.calsavan.calltaxi.model.http.server.THCancelOrderByOrderIdRes;
import com.calsavan.calltaxi.model.http.server.THGetOrderHisRunRes;
import com.calsavan.calltaxi.model.http.server.THSelfGetPayRes;
import com.calsavan.calltaxi.model.http.server.THStarratingRes;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

@SuppressLint("InflateParams")
public abstract class TAXcDetailFragment extends TBaseFragment implements
		View.OnClickListener, TIRecvData {

	/**
	 * Order id read from the "orderId" argument and sent with the order-detail, rating and payment
	 * requests.
	 */
	protected int orderId = 0;
	/**
	 * Kept unformatted: onCreateView appends the passed description, and the route-detail page
	 * receives the string as is under "orderDesc".
	 */
	protected String orderDesc = "于%s";
	/**
	 * Last order detail; this class only reads it, in the route-detail, trip-history and
	 * phone-call click handlers.
	 */
	protected THGetOrderHisRunRes mTHGetOrderHisRunRes;
	/**
	 * Number of highlighted stars, from 0 to 3; 0 means nothing is chosen, and a rating cannot be
	 * submitted.
	 */
	protected int level = 0;
	protected TextView tv_info_title;
	protected ImageButton btn_head_back;
	protected TextView tv_driver_info;
	protected TextView tv_driver_sy;
	protected TextView tv_driver_hpl;
	protected LinearLayout layout_zfcg;
	protected Button iv_phone_call;
	protected ImageView iv_male;
	protected TextView tv_sum_fee;
	protected LinearLayout layout_pj;
	protected TextView tv_nnpj;
	protected LinearLayout layout_star;
	protected Button btn_pj;
	protected ImageView iv_star1;
	protected ImageView iv_star2;
	protected ImageView iv_star3;
	protected LinearLayout layout_run;
	protected TextView tv_run_detail;
	protected TextView tv_run_his;
	protected LinearLayout layout_dj;
	protected TextView tv_djlc;
	protected TextView tv_dj_jbfy;
	protected TextView tv_dj_dhfy;
	protected Button btn_cancel;
	/**
	 * Dismissed when a cancel reply reports success, just before returning to the previous page.
	 */
	protected TDialogCancelOrder dialogCancel;
	protected TextView tv_ele_pay;
	protected TextView tv_dj_ele_pay;
	/**
	 * Vehicle type that is forwarded to the trip-history page.
	 */
	protected int velType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for server replies before any view exists; onTResume registers again and
		// onTPause removes it.
		TDataRecvManager.getInstance().addRecver(this);
	}

	@Override
	public View onCreateView(LayoutInflater infln, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(infln, container, savedInstanceState);
		Bundle mBundle = getArguments();
		// getArguments must be non-null here, so the opener has to supply a Bundle.
		orderId = mBundle.getInt("orderId");
		try {
			// Bundle.getInt returns 0 for a missing key, so the initial velType of 1 is replaced.
			// The passed description, or "" when the opener passes none, is added after the "于%s"
			// prefix. If either read throws, the description becomes empty.
			velType = mBundle.getInt("velType");
			orderDesc += mBundle.getString("orderDesc", "");
		} catch (Exception e) {
			TTools.javaErr(e);
			orderDesc = "";
		}

		// Inflated without a parent, hence the InflateParams suppression on the class.
		view = infln.inflate(R.layout.f_xc_detail, null);

		// 主页info标题
		tv_info_title = (TextView) view.findViewById(R.id.tv_info_title);
		// 主页info返回按钮
		btn_head_back = (ImageButton) view.findViewById(R.id.btn_head_back);
		btn_head_back.setOnClickListener(this);
		// 拨打电话
		iv_phone_call = (Button) view.findViewById(R.id.iv_phone_call);
		iv_phone_call.setOnClickListener(this);
		// 评价
		btn_pj = (Button) view.findViewById(R.id.btn_pj);
		btn_pj.setOnClickListener(this);
		// 性别
		iv_male = (ImageView) view.findViewById(R.id.iv_male);
		// 评价
		// 一星级
		iv_star1 = (ImageView) view.findViewById(R.id.iv_star1);
		iv_star1.setOnClickListener(this);
		// 二星级
		iv_star2 = (ImageView) view.findViewById(R.id.iv_star2);
		iv_star2.setOnClickListener(this);
		// 三星级
		iv_star3 = (ImageView) view.findViewById(R.id.iv_star3);
		iv_star3.setOnClickListener(this);

		// 乘车中司机信息
		tv_driver_info = (TextView) view.findViewById(R.id.tv_driver_info);
		// 乘车中司机信息
		tv_driver_sy = (TextView) view.findViewById(R.id.tv_driver_sy);
		// 乘车中司机信息 好评率
		tv_driver_hpl = (TextView) view.findViewById(R.id.tv_driver_hpl);
		// 合计支付费用
		tv_sum_fee = (TextView) view.findViewById(R.id.tv_sum_fee);

		// 评价
		tv_nnpj = (TextView) view.findViewById(R.id.tv_nnpj);
		// 评价LinearLayout
		layout_pj = (LinearLayout) view.findViewById(R.id.layout_pj);
		// 星级LinearLayout
		layout_star = (LinearLayout) view.findViewById(R.id.layout_star);
		// 费用显示LinearLayout
		layout_zfcg = (LinearLayout) view.findViewById(R.id.layout_zfcg);

		layout_run = (LinearLayout) view.findViewById(R.id.layout_run);
		tv_run_detail = (TextView) view.findViewById(R.id.tv_run_detail);
		// Both route links open child pages built from mTHGetOrderHisRunRes.
		tv_run_detail.setOnClickListener(this);
		tv_run_his = (TextView) view.findViewById(R.id.tv_run_his);
		tv_run_his.setOnClickListener(this);

		// 电子支付
		tv_ele_pay = (TextView) view.findViewById(R.id.tv_ele_pay);
		// The main fee panel and the layout_dj panel each have an electronic-payment link, and
		// both send the same request.
		tv_ele_pay.setOnClickListener(this);

		// 电子支付
		tv_dj_ele_pay = (TextView) view.findViewById(R.id.tv_dj_ele_pay);
		tv_dj_ele_pay.setOnClickListener(this);

		layout_dj = (LinearLayout) view.findViewById(R.id.layout_dj);
		tv_djlc = (TextView) view.findViewById(R.id.tv_djlc);
		tv_dj_jbfy = (TextView) view.findViewById(R.id.tv_dj_jbfy);
		tv_dj_dhfy = (TextView) view.findViewById(R.id.tv_dj_dhfy);

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		// Runs last, so subclasses see every field bound and the arguments already read.
		dealTBaseView();

		return view;
	}

	public abstract void dealTBaseView();

	/**
	 * Sends the request only; the reply arrives later in recvData, which dismisses the progress
	 * dialog.
	 */
	private void httpGetOrderHisRun() {

		THGetOrderHisRun mTHGetOrderHisRun = new THGetOrderHisRun();
		mTHGetOrderHisRun.setOrderId(orderId);
		THttpUtils.getInstance().sendData(mTHGetOrderHisRun);

		initDialog();
	}

	private void initDialog() {

		// If neither a reply nor onTPause has dismissed the dialog within 15000 ms, the timeout
		// closes it and shows a network-failure toast. The isShowing check stops the toast when a
		// reply has already closed the dialog.
		THudProgressDialog.getInstance().setDialogTimeOut(
				new THudProgressDialog.TIProcessDialogTimeOut() {

					@Override
					public void onTimeout() {
						if (THudProgressDialog.getInstance().isShowing()) {
							THudProgressDialog.getInstance().dismiss();
							ToastUtils.getInstance().showToast("网络连接失败，请检查您的网络");
						}
					}

					@Override
					public long getTimeoutTime() {
						return 15000;// 15秒
					}
				});

		THudProgressDialog.getInstance().show();
	}

	private void httpStarrating() {
		// Level 0 means no star is chosen, so the request is refused with a toast and nothing is
		// sent.
		if (level < 1) {
			ToastUtils.getInstance().showToast("请先选择，再评价", 2);
			return;
		}

		THStarrating mTHStarrating = new THStarrating();
		mTHStarrating.setOrderId(orderId);
		mTHStarrating.setLevel(level);
		THttpUtils.getInstance().sendData(mTHStarrating);
	}

	@Override
	public void onClick(View opv) {
		switch (opv.getId()) {
		case R.id.tv_run_detail:

			TXcDetailYyFragment mTXcDetailYyFragment = new TXcDetailYyFragment();
			Bundle mBundle = new Bundle();
			mBundle.putString("orderDesc", orderDesc);
			mBundle.putSerializable("xcDetail", mTHGetOrderHisRunRes);
			mTXcDetailYyFragment.setArguments(mBundle);
			TPageCtrl.addFragment(mTXcDetailYyFragment);

			break;

		case R.id.tv_run_his:
			TXcDetailHisFragment mTXcDetailHisFragment = new TXcDetailHisFragment();
			Bundle mBundle1 = new Bundle();
			// The trip-history page gets scsj, xcsj and the car number from the last order detail,
			// plus velType.
			mBundle1.putString("scsj", mTHGetOrderHisRunRes.getScsj());
			mBundle1.putString("xcsj", mTHGetOrderHisRunRes.getXcsj());
			mBundle1.putString("carNo", mTHGetOrderHisRunRes.getCarno());
			mBundle1.putInt("velType", velType);
			mTXcDetailHisFragment.setArguments(mBundle1);
			TPageCtrl.addFragment(mTXcDetailHisFragment);
			break;

		case R.id.btn_cancel:
			dealCancelOrderInfo();
			break;

		case R.id.tv_ele_pay:
		case R.id.tv_dj_ele_pay:
			THSelfGetPay mTHSelfGetPay = new THSelfGetPay();
			// TGlobalData.sim is passed as the mobile number together with the order id; the
			// progress dialog closes when THSelfGetPayRes arrives.
			mTHSelfGetPay.setMobilenumber(TGlobalData.sim);
			mTHSelfGetPay.setOrderId(orderId);
			THttpUtils.getInstance().sendData(mTHSelfGetPay);

			THudProgressDialog.getInstance().show();

			break;

		case R.id.iv_phone_call:

			// ACTION_CALL places the call at once instead of opening the dialer, and Android
			// requires the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + mTHGetOrderHisRunRes.getTel()));
			startActivity(intent);

			break;

		case R.id.btn_head_back:
			TPageCtrl.backFragment();
			break;

		case R.id.btn_pj:
			httpStarrating();
			break;

		case R.id.iv_star1:
		case R.id.iv_star2:
		case R.id.iv_star3:
			funDealStar(opv);
			break;

		default:
			break;
		}

	}

	/**
	 * Clicking an unselected star sets level to that star's position. Clicking a selected star
	 * sets it one lower, so with stars 1 and 2 lit (level 2), tapping star 2 gives level 1 and
	 * tapping star 1 gives level 0. funStarLevel then repaints from level and resets the selected
	 * flags that the next click reads.
	 */
	protected void funDealStar(View opv) {

		if (opv.isSelected()) {
			switch (opv.getId()) {
			case R.id.iv_star1:
				level = 0;
				break;
			case R.id.iv_star2:
				level = 1;
				break;
			case R.id.iv_star3:
				level = 2;
				break;

			default:
				break;
			}

		} else {
			switch (opv.getId()) {
			case R.id.iv_star1:
				level = 1;
				break;
			case R.id.iv_star2:
				level = 2;
				break;
			case R.id.iv_star3:
				level = 3;
				break;

			default:
				break;
			}
		}

		funStarLevel();

	}

	/**
	 * Sets the text, the selected state and the images so that stars 1 to level are lit; a value
	 * outside 0 to 3 leaves the view unchanged.
	 */
	protected void funStarLevel() {
		switch (level) {
		case 0:
			tv_nnpj.setText(R.string.xc_nnpj);

			iv_star1.setSelected(false);
			iv_star2.setSelected(false);
			iv_star3.setSelected(false);

			iv_star1.setImageResource(R.mipmap.star);
			iv_star2.setImageResource(R.mipmap.star);
			iv_star3.setImageResource(R.mipmap.star);

			break;

		case 1:
			tv_nnpj.setText("评价：差评");
			iv_star1.setSelected(true);
			iv_star2.setSelected(false);
			iv_star3.setSelected(false);

			iv_star1.setImageResource(R.mipmap.star_highlight);
			iv_star2.setImageResource(R.mipmap.star);
			iv_star3.setImageResource(R.mipmap.star);
			break;

		case 2:
			tv_nnpj.setText("评价：一般");

			iv_star1.setSelected(true);
			iv_star2.setSelected(true);
			iv_star3.setSelected(false);

			iv_star1.setImageResource(R.mipmap.star_highlight);
			iv_star2.setImageResource(R.mipmap.star_highlight);
			iv_star3.setImageResource(R.mipmap.star);

			break;

		case 3:
			tv_nnpj.setText("评价：满意");

			iv_star1.setSelected(true);
			iv_star2.setSelected(true);
			iv_star3.setSelected(true);

			iv_star1.setImageResource(R.mipmap.star_highlight);
			iv_star2.setImageResource(R.mipmap.star_highlight);
			iv_star3.setImageResource(R.mipmap.star_highlight);

			break;

		default:
			break;
		}
	}

	@Override
	public void onTResume() {
		super.onTResume();

		// Refetches the order each time the page is shown, so returning from a child page
		// refreshes the data.
		httpGetOrderHisRun();

		TDataRecvManager.getInstance().addRecver(this);
	}

	@Override
	public void onTPause() {
		super.onTPause();

		// Closes any pending progress dialog and stops replies from reaching this fragment while
		// it is paused.
		THudProgressDialog.getInstance().dismiss();
		TDataRecvManager.getInstance().removeRecver(this);
	}

	@Override
	public void recvData(final Object obj) {
		if (obj == null) {
			return;
		}

		// Only the order and payment replies dismiss the progress dialog; the rating and cancel
		// paths here never show it.
		if (obj instanceof THGetOrderHisRunRes) {

			THudProgressDialog.getInstance().dismiss();
			dealGetOrderHisRunInfo((THGetOrderHisRunRes) obj);

		} else if (obj instanceof THStarratingRes) {
			dealStarrating((THStarratingRes) obj);
		} else if (obj instanceof THCancelOrderByOrderIdRes) {
			dealCancelOrderInfo((THCancelOrderByOrderIdRes) obj);
		} else if (obj instanceof THSelfGetPayRes) {
			THudProgressDialog.getInstance().dismiss();
			final THSelfGetPayRes mTHSelfGetPayRes = (THSelfGetPayRes) obj;

			// A successful payment reply is silent; only a failure shows the server message.
			if (!mTHSelfGetPayRes.isSuccess()) {
				ToastUtils.getInstance().showToast(mTHSelfGetPayRes.getMsg());
			}

		}

	}

	public abstract void dealGetOrderHisRunInfo(THGetOrderHisRunRes obj);

	private void dealStarrating(THStarratingRes obj) {
		if (obj.isSuccess()) {
			// Locks the rating once the server accepts it.
			dealPjed();

			ToastUtils.getInstance().showToast("评价成功");

		} else {
			ToastUtils.getInstance().showToast(obj.getMsg());
		}
	}

	protected void dealPjed() {
		// The stars stop responding and the submit button is hidden, so the same order cannot be
		// rated again from this page.
		iv_star1.setClickable(false);
		iv_star2.setClickable(false);
		iv_star3.setClickable(false);

		btn_pj.setVisibility(View.GONE);

	}

	/**
	 * Called by btn_cancel; it is empty here, so cancelling does nothing unless a subclass
	 * overrides it.
	 */
	protected void dealCancelOrderInfo() {
	}

	/**
	 * The server message is shown whether or not the cancel succeeded; only success closes the
	 * dialog and leaves the page.
	 */
	private void dealCancelOrderInfo(THCancelOrderByOrderIdRes obj) {
		ToastUtils.getInstance().showToast(obj.getMsg());
		if (obj.isSuccess()) {
			dialogCancel.dismiss();
			TPageCtrl.backFragment();
		}
	}

}
