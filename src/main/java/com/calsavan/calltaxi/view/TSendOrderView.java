/*
 * Collects a ride request (pickup, destination, booking time, tip and carpool choice) for the
 * service kind chosen by carType, sends it, and follows the order until it is taken or no vehicle
 * answers. Pickup and destination build up in the shared sendOrder entity from three sources: map
 * camera moves, place searches and reverse geocoding. Each change also schedules a delayed fare
 * estimate. On send, sendOrder is copied into the request class matching currOrderType and a
 * countdown dialog is shown; replies arrive through recvData, which stores orderId, starts status
 * polling and routes final states to a detail page or to a handoff prompt. init must run after
 * construction and before use, because the child views, the geocoder and the fee default are set
 * up there.
 */
package com.calsavan.calltaxi.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.activity.DrawerActivity;
import com.priratix.zhclient.message.CenterMessage;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.TDaojishiDialog;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.CallTaxiActivity;
import com.calsavan.calltaxi.db.model.TDBMapSearchWords;
import com.calsavan.calltaxi.db.model.TJPlaceData;
import com.calsavan.calltaxi.fragment.TABaseMapFragment;
import com.calsavan.calltaxi.fragment.TCurrOrderFragment;
import com.calsavan.calltaxi.fragment.TLoginFragment;
import com.calsavan.calltaxi.fragment.TNetCurrOrderFragment;
import com.calsavan.calltaxi.fragment.TSearhPoiFragement;
import com.calsavan.calltaxi.fragment.TXcDetailDjWwcFragment;
import com.calsavan.calltaxi.logic.TGetOrderStatus;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.model.http.TResError;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.client.TAHCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.client.THCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.client.THGetEstimatedCost;
import com.calsavan.calltaxi.model.http.clients.THNetSendImmOrder;
import com.calsavan.calltaxi.model.http.clients.THNetSendPreOrder;
import com.calsavan.calltaxi.model.http.clients.THSendDaijiaOrder;
import com.calsavan.calltaxi.model.http.clients.THSendImmOrder;
import com.calsavan.calltaxi.model.http.clients.THSendOrder;
import com.calsavan.calltaxi.model.http.clients.THSendPreOrder;
import com.calsavan.calltaxi.model.http.netclient.THNetCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.netserver.THNetCancelOrderByOrderIdRes;
import com.calsavan.calltaxi.model.http.netserver.THNetGetEstimatedCostRes;
import com.calsavan.calltaxi.model.http.netserver.THNetSendImmOrderRes;
import com.calsavan.calltaxi.model.http.netserver.THNetSendPreOrderRes;
import com.calsavan.calltaxi.model.http.server.THCancelOrderByOrderIdRes;
import com.calsavan.calltaxi.model.http.server.THGetDaijiaMoneyRes;
import com.calsavan.calltaxi.model.http.server.THGetEstimatedCostRes;
import com.calsavan.calltaxi.model.http.server.THQueryCallCarResultByOrderIdRes;
import com.calsavan.calltaxi.model.http.server.THSendDaijiaOrderRes;
import com.calsavan.calltaxi.model.http.server.THSendImmOrderRes;
import com.calsavan.calltaxi.model.http.server.THSendPreOrderRes;
import com.calsavan.calltaxi.model.udp.server.T83NoticeOrderStatus;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.calsavan.calltaxi.utils.UmengEventUtils;
import com.calsavan.calltaxi.view.tools.GetEstimatedMoney;
import com.calsavan.calltaxi.widgets.DatePickWheelDialog;
import com.calsavan.calltaxi.widgets.TTagChooseButtons;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发单 输入view
 */
public class TSendOrderView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "TSendOrderView";

	/**
	 * Kept for the statistics calls and as the owner of the time picker dialog.
	 */
	private Context context;

	/**
	 * Root returned by inflating the layout into this view; every child lookup in init goes
	 * through it.
	 */
	private View view = null;
	// 选预约自定义view
	private TTagChooseButtons ttcbIso_chooseTag = null;
	// 预约时间区域
	private LinearLayout llISo_yuyuetime = null;
	// 选择时间控件
	private TextView tvIso_selecttime = null;
	// 支付区域
	private RelativeLayout rlIso_payLayout = null;
	// 发单按钮
	private Button btIp_sendorder = null;

	// 车种类
	private int carType = 1;
	// 当前订单类型
	private int currOrderType = 0;

	// 发单实体
	private THSendOrder sendOrder = new THSendOrder();

	/**
	 * Map whose camera is moved to a picked pickup place; while null, picking a place leaves the
	 * camera alone.
	 */
	private AMap aMap = null;

	/**
	 * Tip button; it opens the panel holding the five fixed tip choices below it.
	 */
	private ImageButton ibIp_xiaofei;
	private LinearLayout ll_xfmemo;
	/**
	 * Spacer shown only while both the tip button and the carpool toggle are visible.
	 */
	private View tmpView;
	private ImageButton ibIp_xf01;
	private ImageButton ibIp_xf02;
	private ImageButton ibIp_xf03;
	private ImageButton ibIp_xf04;
	private ImageButton ibIp_xf05;

	/**
	 * Carpool toggle, read only when taxi immediate or booking requests are built.
	 */
	private ToggleButton tbIp_hecheng;
	private TextView tvIp_money;
	/**
	 * Owning map fragment, asked for nearby empty cars when a pickup place is picked.
	 */
	private TABaseMapFragment baseFragment = null;

	// 当前小费
	private float currTip = 0;
	// 代驾单发送的预估金额
	private double currYj = 0;
	/** 被拒的取消已重发过一次 */
	private boolean isCancelResent = false;

	/**
	 * Call fee put on every request. It starts from the global base data in init and is replaced
	 * by any positive fee in an estimate reply.
	 */
	private double callFee;

	// 记录车种类 3 以外当前选中时间
	private String havePreCallTime = "";
	// 记录车种类 3 当前选中时间
	private String haveNoPreCallTime = "";

	// 当前预约时间
	private String currSelectTime = "";

	/**
	 * These texts double as the send precondition: checkBeforeSendOrder refuses while either one
	 * is empty.
	 */
	private TextView tvIso_passPlace;
	private TextView tvIso_objPlace;

	// 记录当前时间选择控件大小
	private int selTimeObjHeight = 0;
	/**
	 * Full size of the sliding time area: 51 dp converted with TGlobalData.DP. STEP_SIZE moves it
	 * 5 dp per animation step, so with DP = 2 the range is 0..102 px in steps of 10.
	 */
	private int SEL_TIME_MAX_SIZE = (int) (51 * TGlobalData.DP);
	// 控件每步长度
	private int STEP_SIZE = Math.round(5 * TGlobalData.DP);

	// 预约模式选中
	private int CHOOSE_PRE_FLAG = 1;
	// 非预约模式
	private int CHOOSE_IMMI_FLAG = 0;

	/**
	 * Animates the booking-time area one step per message by changing its bottom margin, which it
	 * keeps at minus the current size. selTimeObjHeight is the target and is only ever 0 or
	 * SEL_TIME_MAX_SIZE. Each step moves the size STEP_SIZE toward the target, clamps it to
	 * 0..SEL_TIME_MAX_SIZE, waits 20 ms and posts the next message until a stop branch holds. With
	 * DP = 2, going from 0 to 102 takes 11 steps: 10, 20 … 100, then 110 clamped to 102.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			try {
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) llISo_yuyuetime.getLayoutParams();
				int currSize = -llp.bottomMargin;
				// A target other than 0 or the maximum is only logged and ends the animation.
				if ((selTimeObjHeight != SEL_TIME_MAX_SIZE) && (selTimeObjHeight != 0)) {
					TTools.javaErr();
				} else if ((currSize >= SEL_TIME_MAX_SIZE) && (SEL_TIME_MAX_SIZE == selTimeObjHeight)) {
					; // 已经全部打开 ,啥都不用做
				} else if ((currSize <= 0) && (selTimeObjHeight == 0)) {
					; // 已经全部释放 ,啥都不用做
				} else { // 开始检索目标大小
					int objHeight = selTimeObjHeight >= currSize ? (currSize + STEP_SIZE) : (currSize - STEP_SIZE);
					if (objHeight > SEL_TIME_MAX_SIZE) {
						objHeight = SEL_TIME_MAX_SIZE;
					}
					if (objHeight < 0) {
						objHeight = 0;
					}
					llp.setMargins(llp.leftMargin, llp.topMargin, llp.rightMargin, -objHeight);
					llISo_yuyuetime.setLayoutParams(llp);
					
					// The 20 ms pause paces the steps and blocks the thread this handler runs on
					// for that time.
					Thread.sleep(20);
					change2ObjHeight();
				}
			} catch (Exception e) {
				TTools.javaErr(e);
			}
		}
	};
	/**
	 * Shared geocoder for camera moves; decodeAddress creates its own per call.
	 */
	private GeocodeSearch geocodeSearch;
	/**
	 * Timer and task for the one-second delayed estimate; both are replaced on every restart.
	 */
	private Timer timerGetEstimatedMoney;
	private TimerTask taskGetEstimatedMoney;

	/**
	 * Reverse-geocode listener for the pickup point after camera moves. When the city name appears
	 * after the start of the formatted address, everything up to and including it is removed:
	 * "ProvinceXCityYRoadZ" with city "CityY" becomes "RoadZ". If the city is at position 0 or
	 * absent, the whole address is kept. A failure code is toasted and leaves the order untouched.
	 */
	private GeocodeSearch.OnGeocodeSearchListener passerPlaceSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			if (TMapUtil.RES_SUCCESS != rCode) {
				ToastUtils.getInstance().showToast("查询地址错误：" + rCode);
				return;
			}
			String basePos = result.getRegeocodeAddress().getFormatAddress();
			String province = result.getRegeocodeAddress().getProvince();
			String city = result.getRegeocodeAddress().getCity();
			String pos = basePos;

			int index = basePos.indexOf(city);
			if (index > 0) {
				pos = basePos.substring(index + city.length());
			}

			tvIso_passPlace.setText(pos);
			sendOrder.setAddr(pos);
			sendOrder.setmCity(city);
			sendOrder.setmProvince(province);
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}
	};

	/**
	 * Inflation attaches the layout to this LinearLayout; nothing else is ready until init runs.
	 */
	public TSendOrderView(Context context) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.i_send_orderbtnlayout, this);
	}

	public TSendOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.i_send_orderbtnlayout, this);
	}

	public TSendOrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.i_send_orderbtnlayout, this);
	}

	public int getCurrOrderType() {
		return currOrderType;
	}

	public void setCurrOrderType(int typ) {
		this.currOrderType = typ;
	}

	public void setaMap(AMap map) {
		this.aMap = map;
	}

	public void setBaseFragment(TABaseMapFragment tabase) {
		this.baseFragment = tabase;
	}

	/**
	 * Switching service kind resets the tip to 0 and rebuilds the controls; before init,
	 * setOrderTypeMenu does nothing because the tag control is still null. Only ORDER_DJ gets an
	 * extra estimate here, because taxi and net kinds get one from the tag listener that
	 * setOrderTypeMenu fires again.
	 */
	public void setCarType(int type) {
		carType = type;

		// 真正设置控件 状态
		setOrderTypeMenu();

		setTip(0);

		if (TaxiEnums.ORDER_TYPE.ORDER_DJ == currOrderType) {
			// 得到预估电召费位置米表金额
			getEstimatedMoney();
		}
	}

	/**
	 * 
	 * @Description 在对应的高度渲染第一个时间控件状态
	 */
	private void change2ObjHeight() {
		// Posting a message instead of looping lets each animation step run as its own message,
		// and the handler decides when to stop.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 
	 * @Description 初始化发单view
	 */
	public void init() {
		// This geocoder is reused by onCameraChangeFinish; until init runs, that method skips both
		// geocoding and estimating.
		geocodeSearch = new GeocodeSearch(TGlobalData.context);

		// callFee stays 0 if base data has not been loaded yet.
		if (null != TGlobalData.baseData) {
			callFee = TGlobalData.baseData.getCallTaxiFee();
		}

		// 初始化 选预约TAG
		ttcbIso_chooseTag = (TTagChooseButtons) view.findViewById(R.id.ttcbIso_chooseTag);
		// Maps the chosen tag and carType to currOrderType. The booking tag calls
		// showSelTime(true) and picks ORDER_BOOKING or NET_ORDER_BOOKING; the immediate tag calls
		// showSelTime(false) and picks ORDER_REAL or NET_ORDER_REAL. For any other carType the
		// order type is left as it was, and both paths refresh the estimate.
		ttcbIso_chooseTag.setOnChooseTag(new TTagChooseButtons.TChooseTag() {

			@Override
			public void onTTagChoose(View v, int tag) {
				Log.v(TAG, String.valueOf(tag));

				if (CHOOSE_PRE_FLAG == tag) {
					showSelTime(true);

					if (TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI == carType) {
						currOrderType = TaxiEnums.ORDER_TYPE.ORDER_BOOKING;
					} else if (TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR == carType) {
						currOrderType = TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING;
					}

					getEstimatedMoney();
				} else if (CHOOSE_IMMI_FLAG == tag) {
					showSelTime(false);

					if (TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI == carType) {
						currOrderType = TaxiEnums.ORDER_TYPE.ORDER_REAL;
					} else if (carType == TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR) {
						currOrderType = TaxiEnums.ORDER_TYPE.NET_ORDER_REAL;
					}

					getEstimatedMoney();
				} else {
					TTools.javaErr();
				}
			}
		});

		// The listener is installed above, so it is already in place if choosing the default
		// immediate tag fires it.
		if (null != ttcbIso_chooseTag) {
			ttcbIso_chooseTag.chooseId(CHOOSE_IMMI_FLAG);
		}

		// 初始化时间控件
		llISo_yuyuetime = (LinearLayout) view.findViewById(R.id.llISo_yuyuetime);
		tvIso_selecttime = (TextView) view.findViewById(R.id.tvIso_selecttime);
		tvIso_selecttime.setOnClickListener(this);

		Log.v("TSendOrderView", view.toString());

		// 位置
		tvIso_passPlace = (TextView) view.findViewById(R.id.tvIso_passPlace);
		tvIso_objPlace = (TextView) view.findViewById(R.id.tvIso_objPlace);
		tvIso_passPlace.setOnClickListener(this);
		tvIso_objPlace.setOnClickListener(this);
		// 支付
		rlIso_payLayout = (RelativeLayout) view.findViewById(R.id.rlIso_payLayout);
		ibIp_xiaofei = (ImageButton) view.findViewById(R.id.ibIp_xiaofei);
		ll_xfmemo = (LinearLayout) view.findViewById(R.id.ll_xfmemo);
		tmpView = view.findViewById(R.id.tmpview);
		ibIp_xf01 = (ImageButton) view.findViewById(R.id.ibIp_xf01);
		ibIp_xf02 = (ImageButton) view.findViewById(R.id.ibIp_xf02);
		ibIp_xf03 = (ImageButton) view.findViewById(R.id.ibIp_xf03);
		ibIp_xf04 = (ImageButton) view.findViewById(R.id.ibIp_xf04);
		ibIp_xf05 = (ImageButton) view.findViewById(R.id.ibIp_xf05);
		ibIp_xiaofei.setOnClickListener(this);
		ibIp_xf01.setOnClickListener(this);
		ibIp_xf02.setOnClickListener(this);
		ibIp_xf03.setOnClickListener(this);
		ibIp_xf04.setOnClickListener(this);
		ibIp_xf05.setOnClickListener(this);

		tbIp_hecheng = (ToggleButton) view.findViewById(R.id.tbIp_hecheng);
		tvIp_money = (TextView) view.findViewById(R.id.tvIp_money);
		// 按钮事件
		btIp_sendorder = (Button) view.findViewById(R.id.btIp_sendorder);
		btIp_sendorder.setOnClickListener(this);
		
		// Hands the price text view to the estimate singleton, which writes its results into it.
		GetEstimatedMoney.getInstance().setTvIp_money(tvIp_money);
	}

	/**
	 * 
	 * @Description 改变时间空间展开状态
	 * @param isShow
	 */
	private void showSelTime(boolean isShow) {
		// True drives the area's size toward 0 (bottom margin 0); false drives it toward
		// SEL_TIME_MAX_SIZE (bottom margin −SEL_TIME_MAX_SIZE). The handler then animates the
		// change.
		if (true == isShow) {
			selTimeObjHeight = 0;
		} else {
			selTimeObjHeight = SEL_TIME_MAX_SIZE;
		}

		change2ObjHeight();
	}

	/**
	 * 
	 * @Description 根据车种类 动态设置控件状态
	 */
	private void setOrderTypeMenu() {
		// 初始化发单按钮区
		if (null != ttcbIso_chooseTag) {
			// Taxi shows both tip and carpool; net cars show the tip only. Both restore the time
			// last picked for them and fire the tag listener again with the current tag, so
			// currOrderType and the estimate follow the new carType.
			if ((TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI == carType) || (TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR == carType)) {
				if (TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI == carType) {
					ttcbIso_chooseTag.setVisibility(VISIBLE);
					setXiaoFeiHeChengVisilible(true, true);
				} else if (TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR == carType) {
					ttcbIso_chooseTag.setVisibility(VISIBLE);
					setXiaoFeiHeChengVisilible(true, false);
				}

				tvIso_selecttime.setText(havePreCallTime);
				ttcbIso_chooseTag.getOnChooseTag().onTTagChoose(ttcbIso_chooseTag, ttcbIso_chooseTag.getCurrId());
			} else if (TaxiEnums.T_FUNCTIONCAR_TYPE.DAIJIA == carType) {
				// DAIJIA hides the tag and shows neither tip nor carpool. It always uses the time
				// area and ORDER_DJ, and shows its own separately kept time.
				ttcbIso_chooseTag.setVisibility(GONE);

				// 只有预约模式
				showSelTime(true);
				setXiaoFeiHeChengVisilible(false, false);
				currOrderType = TaxiEnums.ORDER_TYPE.ORDER_DJ;
				tvIso_selecttime.setText(haveNoPreCallTime);
			}
		}
	}

	private void setXiaoFeiHeChengVisilible(boolean isShowXiaoFei, boolean isShowHeCheng) {
		// Global flags override the arguments: payFlag 1 hides the tip button and shareTaxiFlag 1
		// hides the carpool toggle whatever was asked. Nothing changes while any of the views or
		// the base data is still null.
		if (null != ibIp_xiaofei && null != tbIp_hecheng && null != tmpView && null != TGlobalData.baseData) {
			// 如果小费拼车都可以转 那么 需要显示一个占位的
			if (1 == TGlobalData.baseData.getPayFlag()) {
				ibIp_xiaofei.setVisibility(View.GONE);
			} else {
				if (true == isShowXiaoFei) {
					ibIp_xiaofei.setVisibility(View.VISIBLE);
					// Showing the button again resets its icon to the plain one, whichever amount
					// was chosen before.
					ibIp_xiaofei.setBackgroundResource(R.mipmap.xiaofei);
				} else {
					ibIp_xiaofei.setVisibility(View.GONE);
				}
			}

			if (1 == TGlobalData.baseData.getShareTaxiFlag()) {
				tbIp_hecheng.setVisibility(View.GONE);
			} else {
				if(true == isShowHeCheng) {
					tbIp_hecheng.setVisibility(View.VISIBLE);
				} else {
					tbIp_hecheng.setVisibility(View.GONE);
				}
			}

			// The spacer only makes sense between two visible buttons, so either one being gone
			// hides it.
			if ((View.GONE == tbIp_hecheng.getVisibility()) || (View.GONE == ibIp_xiaofei.getVisibility())) {
				tmpView.setVisibility(View.GONE);
			} else {
				tmpView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btIp_sendorder:
			Log.v(TAG, "开始呼叫车辆");

			// When not logged in, only the login page opens and nothing is sent.
			if (TBaseFragment.notLogin()) {
				TBaseFragment lfrag = new TLoginFragment();
				TPageCtrl.addFragment(lfrag);
			} else {
				// 发单
				sendOrder();
				try {
					// orderId is assigned only in the send-reply handlers, so unless the reply is
					// delivered during sendOrder this logs the previous order's id (0 before any).
					UmengEventUtils.toSendOrderClick(context, TGlobalData.sim, String.valueOf(orderId));
				} catch (Exception e) {
					TTools.javaErr(e);
				}

			}
			break;
		case R.id.ibIp_xiaofei:
			// Opens the tip panel. Each choice below sets the matching icon, closes the panel and
			// stores the amount: 0, 5, 10, 15 or 20.
			ll_xfmemo.setVisibility(View.VISIBLE);
			break;
		case R.id.ibIp_xf01:
			ibIp_xiaofei.setBackgroundResource(R.mipmap.xf_01);
			ll_xfmemo.setVisibility(View.GONE);
			setTip(0);
			break;
		case R.id.ibIp_xf02:
			ibIp_xiaofei.setBackgroundResource(R.mipmap.xf_51);
			ll_xfmemo.setVisibility(View.GONE);
			setTip(5);
			break;
		case R.id.ibIp_xf03:
			ibIp_xiaofei.setBackgroundResource(R.mipmap.xf_101);
			ll_xfmemo.setVisibility(View.GONE);
			setTip(10);
			break;
		case R.id.ibIp_xf04:
			ibIp_xiaofei.setBackgroundResource(R.mipmap.xf_151);
			ll_xfmemo.setVisibility(View.GONE);
			setTip(15);
			break;
		case R.id.ibIp_xf05:
			ibIp_xiaofei.setBackgroundResource(R.mipmap.xf_201);
			ll_xfmemo.setVisibility(View.GONE);
			setTip(20);
			break;

		case R.id.tvIso_objPlace: {
			// Both place fields open the same search page; the callback passes the field id so
			// onChoosePoiRes knows which end of the trip to fill.
			TSearhPoiFragement frag = new TSearhPoiFragement();
			frag.setOnSearchPoi(new TSearhPoiFragement.TISearchPoiCallBack() {

						@Override
						public void onChoosePoi(TDBMapSearchWords mapSearchWords) {
							try {
								onChoosePoiRes(R.id.tvIso_objPlace, mapSearchWords);
							} catch (Exception e) {
								TTools.javaErr(e);
							}
						}
					});
			TPageCtrl.addFragment(frag);

			break;
		}
		case R.id.tvIso_passPlace: {
			TSearhPoiFragement frag = new TSearhPoiFragement();
			frag.setOnSearchPoi(new TSearhPoiFragement.TISearchPoiCallBack() {

						@Override
						public void onChoosePoi(TDBMapSearchWords mapSearchWords) {
							try {
								onChoosePoiRes(R.id.tvIso_passPlace, mapSearchWords);
							} catch (Exception e) {
								TTools.javaErr(e);
							}
						}
					});
			TPageCtrl.addFragment(frag);
			break;
		}

		case R.id.tvIso_selecttime: {
			// 弹出时间选择器
			int addMinTime = 35;

			// 车种类 3 时缩短最小提前时间
			if (TaxiEnums.T_FUNCTIONCAR_TYPE.DAIJIA == carType) {
				// Minimum lead handed to the picker: 35 normally, 10 for DAIJIA.
				addMinTime = 10;
			}

			// The picked text is stored per service kind so setOrderTypeMenu can restore it after
			// a carType switch, and the estimate is refreshed with the new time.
			DatePickWheelDialog wheelDialog = new DatePickWheelDialog(context, R.style.common_dialog,
					new DatePickWheelDialog.DatePickWheelDialogListener() {

						@Override
						public void onDateSelectWithOK(String dateSelected) {
							try {
								tvIso_selecttime.setText(dateSelected);

								if (TaxiEnums.T_FUNCTIONCAR_TYPE.DAIJIA == carType) {
									haveNoPreCallTime = dateSelected;
								} else {
									havePreCallTime = dateSelected;
								}

								getEstimatedMoney();
							} catch (Exception e) {
								TTools.javaErr(e);
							}
						}

					}, addMinTime);
			wheelDialog.show();

			break;
		}
		default:
			break;
		}
	}

	/**
	 * @Description 选择地址之后的操作
	 * @param viewId
	 * @param mapSearchWords
	 */
	private void onChoosePoiRes(int viewId, TDBMapSearchWords mapSearchWords) throws Exception {
		// Null picks and picks without place data are ignored. For the destination, the price area
		// becomes visible, the title and coordinates go into sendOrder and the estimate is
		// refreshed. A reverse geocode with position 2 then replaces the shown title and fills the
		// destination city, province and district. The pickup path does the same with position 1,
		// and also centres the map at TMapUtil.DEF_FD zoom and asks the fragment for nearby empty
		// cars.
		switch (viewId) {
		case R.id.tvIso_objPlace:
			if (null != mapSearchWords) {
				TJPlaceData placeData = mapSearchWords.getRealData();

				if (null != placeData) {
					String sText = placeData.getTitle();
					tvIso_objPlace.setText(sText);

					// 只有选择了目的地才行
					rlIso_payLayout.setVisibility(View.VISIBLE);
					tvIp_money.setVisibility(View.VISIBLE);

					sendOrder.setDest(sText);
					sendOrder.setDestlat(placeData.getLat());
					sendOrder.setDestlng(placeData.getLon());

					// 得到预估电召费位置米表金额
					try {
						getEstimatedMoney();
					} catch (Exception e) {
						TTools.javaErr(e);
					}
					try {
						decodeAddress(placeData.getLat(), placeData.getLon(), 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		case R.id.tvIso_passPlace:

			if (null != mapSearchWords) {
				TJPlaceData placeData = mapSearchWords.getRealData();

				if (null != placeData) {
					String sText = placeData.getTitle();
					tvIso_passPlace.setText(sText);
					sendOrder.setAddr(sText);
					sendOrder.setmLatitude(placeData.getLat());
					sendOrder.setmLongitude(placeData.getLon());

					// 让地图动起来
					if (null != aMap) {
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(placeData.getLat(), placeData.getLon()), TMapUtil.DEF_FD));
					}

					if (null != baseFragment) {
						baseFragment.getNearEmptyCar(placeData.getLat(), placeData.getLon());
					}

					// 得到预估电召费位置米表金额
					try {
						getEstimatedMoney();
					} catch (Exception e) {
						TTools.javaErr(e);
					}

					try {
						decodeAddress(placeData.getLat(), placeData.getLon(), 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * @Description 设置小费
	 * @param f
	 */
	private void setTip(float f) {
		currTip = f;
	}

	/**
	 * @Description 发送订单
	 */
	private void sendOrder() {
		// The mobile number and call fee are written on the shared entity just before it is
		// copied, so each request carries the latest callFee. An order type outside the five cases
		// sends nothing.
		sendOrder.setMobilenumber(TGlobalData.sim);
		sendOrder.setCallfee(callFee);

		switch (currOrderType) {
		case TaxiEnums.ORDER_TYPE.ORDER_REAL:
			sendImmOrder();
			break;

		case TaxiEnums.ORDER_TYPE.ORDER_BOOKING:
			sendPreOrder();
			break;

		case TaxiEnums.ORDER_TYPE.ORDER_DJ:
			sendDaijiaOrder();
			break;

		case TaxiEnums.ORDER_TYPE.NET_ORDER_REAL:
			sendNetImmOrder();
			break;

		case TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING:
			sendNetProOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @Description发送实时订单
	 */
	private void sendImmOrder() {
		// Copies sendOrder into the immediate request type; a null copy sends nothing and shows no
		// dialog. When checkBeforeSendOrder passes it has already shown the countdown dialog, so
		// every later failure path closes it again.
		THSendImmOrder sendImmOrder = initSendObject(THSendImmOrder.class);

		if (null != sendImmOrder) {
			boolean res = checkBeforeSendOrder();
			if (!res ) {
				TDaojishiDialog.getInstance().dismiss();
			} else {
					try {
						// The carpool toggle becomes CAN or CAN_NOT; if reading it fails, the copy
						// keeps whatever carpool value it already had.
						boolean isHechen = tbIp_hecheng.isChecked();
						if (true == isHechen) {
							sendImmOrder.setCarpool(TaxiEnums.T_IS_HECHEN.CAN);
						} else {
							sendImmOrder.setCarpool(TaxiEnums.T_IS_HECHEN.CAN_NOT);
						}
					} catch (Exception e) {
						TTools.javaErr(e);
					}

					sendImmOrder.setTip(currTip);

					// A false return means nothing went out, so the waiting dialog is closed;
					// otherwise the reply comes back through recvData.
					if (!THttpUtils.getInstance().sendData(sendImmOrder)) {
						TDaojishiDialog.getInstance().dismiss();
					}

				}
		}

	}

	/**
	 * @Description 发送预约订单
	 */
	private void sendPreOrder() {
		// Booking requests need a time text first; an empty one is toasted before any copy or
		// check is made.
		String sTime = tvIso_selecttime.getText().toString();
		if (null != sTime && sTime.length() > 0) {
			THSendPreOrder sendPreOrder = initSendObject(THSendPreOrder.class);

			if (null != sendPreOrder) {
				boolean res = checkBeforeSendOrder();
				if (!res ) {
					TDaojishiDialog.getInstance().dismiss();
				} else {
					// Keeps only digits, '-', '+' and '.', then drops '-'. A time text made of
					// dash-separated date parts, a space and colon-separated clock parts therefore
					// becomes one run of digits.
					sTime = sTime.replaceAll("[^-+.\\d]", "");
					sTime = sTime.replace("-", "");
					sendPreOrder.setOrdertime(sTime);

					boolean isHechen = tbIp_hecheng.isChecked();
					try {
						if (true == isHechen) {
							sendPreOrder.setCarpool(TaxiEnums.T_IS_HECHEN.CAN);
						} else {
							sendPreOrder.setCarpool(TaxiEnums.T_IS_HECHEN.CAN_NOT);
						}
					} catch (Exception e) {
						TTools.javaErr(e);
					}

					sendPreOrder.setTip(currTip);

					if (!THttpUtils.getInstance().sendData(sendPreOrder)) {
						TDaojishiDialog.getInstance().dismiss();
					}
				}
			}
		} else {
			ToastUtils.getInstance().showToast("预约时间不能为空");
			TDaojishiDialog.getInstance().dismiss();
		}
	}

	/**
	 * @Description 发送网约车实时单
	 */
	private void sendNetImmOrder() {
		// Net immediate requests carry the tip but no carpool value.
		THNetSendImmOrder netSendImmOrder = initSendObject(THNetSendImmOrder.class);

		if (null != netSendImmOrder) {
			boolean res = checkBeforeSendOrder();
			if (!res ) {
				TDaojishiDialog.getInstance().dismiss();
			} else {
					netSendImmOrder.setTip(currTip);
					if (!THttpUtils.getInstance().sendData(netSendImmOrder)) {
						TDaojishiDialog.getInstance().dismiss();
					}
				}
		}
	}

	/**
	 * @Description 发送网约车预约单
	 */
	private void sendNetProOrder() {
		String sTime = tvIso_selecttime.getText().toString();
		if (null != sTime && sTime.length() > 0) {
			THNetSendPreOrder netSendPreOrder = initSendObject(THNetSendPreOrder.class);

			if (null != netSendPreOrder) {
				boolean res = checkBeforeSendOrder();
				if (!res ) {
					TDaojishiDialog.getInstance().dismiss();
				} else {
						sTime = sTime.replaceAll("[^-+.\\d]", "");
						sTime = sTime.replace("-", "");
						netSendPreOrder.setOrdertime(sTime);
						netSendPreOrder.setTip(currTip);
						if (!THttpUtils.getInstance().sendData(netSendPreOrder)) {
							TDaojishiDialog.getInstance().dismiss();
						}
					}
			}

		} else {
			ToastUtils.getInstance().showToast("预约时间不能为空");
			TDaojishiDialog.getInstance().dismiss();
		}
	}

	/**
	 * 
	 * @Description 发送代驾单
	 */
	private void sendDaijiaOrder() {
		String sTime = tvIso_selecttime.getText().toString();
		if (null != sTime && sTime.length() > 0) {
			THSendDaijiaOrder sendDaijiaOrder = initSendObject(THSendDaijiaOrder.class);

			if (null != sendDaijiaOrder) {
				boolean res = checkBeforeSendOrder();
				if (!res ) {
					TDaojishiDialog.getInstance().dismiss();
				} else {
						sTime = sTime.replaceAll("[^-+.\\d]", "");
						sTime = sTime.replace("-", "");
						sendDaijiaOrder.setOrdertime(sTime);
						// DAIJIA requests carry the estimate stored by the money reply (currYj)
						// instead of a tip.
						sendDaijiaOrder.setYj(currYj);
						if (!THttpUtils.getInstance().sendData(sendDaijiaOrder)) {
							TDaojishiDialog.getInstance().dismiss();
						}
					}
			}
		} else {
			ToastUtils.getInstance().showToast("预约时间不能为空");
			TDaojishiDialog.getInstance().dismiss();
		}
	}

	/**
	 * 
	 * @Description 发单前 的必要检查
	 */
	protected boolean checkBeforeSendOrder() {
		// Both place texts must be non-empty; otherwise the missing one is toasted and false is
		// returned without touching the dialog. On success the shared countdown dialog is
		// configured and shown as a side effect. It cannot be cancelled by back and its count is
		// set to 600. Its cancel action only closes it; a successful send reply replaces that
		// action with one that also cancels the order.
		boolean res = true;
		try {
			String passAddr = tvIso_passPlace.getText().toString();
			String objAddr = tvIso_objPlace.getText().toString();

			if (null != passAddr && passAddr.length() > 0) {

				if (null != objAddr && objAddr.length() > 0) {
					TDaojishiDialog.getInstance().setCancelable(false);
					TDaojishiDialog.getInstance().setMlCount(600);
					
					TDaojishiDialog.getInstance().setOnCancel(new TDaojishiDialog.TIOnCancel() {
						
						@Override
						public void onTCancel(Dialog dialog) {
							TDaojishiDialog.getInstance().dismiss();
						}
					});
					
					TDaojishiDialog.getInstance().setOnChronometerTickListener(new TDaojishiDialog.OnChronometerTickListener() {
						
						@Override
						public void onChronometerTick(long milliseconds) {
							// The 3-second window lets a tick land in it even when ticks are not
							// exactly on the minute. noBodyAccept checks isShowing, so for ticks
							// at 60 000 and 61 000 ms the second one finds the prompt already open
							// and adds nothing.
							if (milliseconds >= 60000 && milliseconds<=63000) {
								noBodyAccept();
							}

						}
					});
					TDaojishiDialog.getInstance().show();
				} else {
					ToastUtils.getInstance().showToast("目标地址不能为空");
					res = false;
				}
			} else {
				ToastUtils.getInstance().showToast("乘客地址不能为空");
				res = false;
			}
		} catch (Exception e) {
			TTools.javaErr(e);
			if (TDaojishiDialog.getInstance() != null) {
				TDaojishiDialog.getInstance().dismiss();
			}
		}
		return res;
	}

	// ==============业务类

	/**
	 * @Description 初始化发单所需实体
	 * @param cls
	 * @return 发单实体
	 */
	private <T> T initSendObject(Class<T> cls) {
		// Converts by writing sendOrder to JSON and reading that JSON back as cls. Only fields
		// whose JSON names match in cls are carried over, and the result is a new object that
		// later edits to sendOrder do not reach. Returns null when sendOrder or cls is null or
		// parsing fails.
		T res = null;
		if (null != sendOrder) {
			Gson gson = new Gson();
			String json = gson.toJson(sendOrder);
			if (null != json && json.length() > 0) {
				if (null != cls) {
					try {
						res = gson.fromJson(json, cls);
					} catch (JsonSyntaxException e) {
						TTools.javaErr(e);
					}
				}
			}
		}
		return res;
	}

	/**
	 * 
	 * @Description 当摄像机位置改变完成后，修改记录的当前经纬度 （乘客上车点）
	 * @param position
	 */
	public void onCameraChangeFinish(CameraPosition position) {
		// The map centre becomes the pickup coordinates at once; the address text follows later
		// through passerPlaceSearchListener. A latitude or longitude of exactly 0 makes the
		// product 0, so the lookup and the estimate are skipped and an error is logged.
		if (null != position && null != position.target) {
			sendOrder.setmLatitude(position.target.latitude);
			sendOrder.setmLongitude(position.target.longitude);

			try {
				LatLonPoint latLng = new LatLonPoint(position.target.latitude, position.target.longitude);
				if (0 == (position.target.latitude * position.target.longitude)) {
					TTools.javaErr("经纬度数据异常,无法获取预估电召费");
				} else {
					// Looks up addresses within 50 m of the centre, in the map's own coordinate
					// system.
					RegeocodeQuery query = new RegeocodeQuery(latLng, 50, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
					if (null != geocodeSearch) {
						geocodeSearch.setOnGeocodeSearchListener(passerPlaceSearchListener);
						geocodeSearch.getFromLocationAsyn(query);

						// The estimate uses the new coordinates right away instead of waiting for
						// the address.
						getEstimatedMoney();
					}
				}

			} catch (Exception e) {
				TTools.javaErr(e);
			}
		}
	}

	/**
	 * @Description 获取某时间段的电召费
	 */
	private void getEstimatedMoney() {
		// Pushes the current pickup, destination, order type, vehicle type and trimmed time text
		// into the estimate singleton. The delayed request starts only if initTvIpMoney returns
		// true. The vehicle type is 1 for the two taxi order types and 4 for every other type,
		// including ORDER_DJ.
		if (null != sendOrder) {
			
			if(null != tvIso_selecttime) {
				currSelectTime = tvIso_selecttime.getText().toString().trim();
			}
			
			int tmpVeltype = 4;

			if ((currOrderType == TaxiEnums.ORDER_TYPE.ORDER_REAL) || (currOrderType == TaxiEnums.ORDER_TYPE.ORDER_BOOKING)) {
				tmpVeltype = 1;
			}

			if ((currOrderType == TaxiEnums.ORDER_TYPE.NET_ORDER_REAL) || (currOrderType == TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING)) {
				tmpVeltype = 4;
			}
			
			GetEstimatedMoney.getInstance().setEstimatedMoneyValue(sendOrder.getmLatitude(),
					sendOrder.getmLongitude(), sendOrder.getDestlat(), sendOrder.getDestlng(), currOrderType);
			
			GetEstimatedMoney.getInstance().setVeltype(tmpVeltype);
			GetEstimatedMoney.getInstance().setOrderTime(currSelectTime);
			
			if (true == GetEstimatedMoney.getInstance().initTvIpMoney()) {
				startGetEstimatedMoney();
			}
		}
	}

	/**
	 * 延时一秒获取预估费用
	 */
	private synchronized void startGetEstimatedMoney() {
		// Cancelling the previous timer first makes this a debounce: calls less than a second
		// apart leave only the last one scheduled. Picking a pickup and then a destination 300 ms
		// later yields one request, about 1 s after the second pick. The task runs on the timer's
		// daemon thread, and synchronized keeps start and stop from interleaving on the shared
		// fields.
		stopGetEstimatedMoney();
		taskGetEstimatedMoney = new TimerTask() {

			@Override
			public void run() {
				GetEstimatedMoney.getInstance().getEstimatedMoney();
			}
		};

		timerGetEstimatedMoney = new Timer(true);
		timerGetEstimatedMoney.schedule(taskGetEstimatedMoney, 1000); // 一秒后执行
	}

	/**
	 * 停止获取预估费用
	 */
	private synchronized void stopGetEstimatedMoney() {
		// Timer.cancel discards the pending task and purge clears it from the queue; afterwards
		// both fields are null.
		if (taskGetEstimatedMoney != null) {
			taskGetEstimatedMoney = null;
		}

		if (timerGetEstimatedMoney != null) {
			timerGetEstimatedMoney.cancel();
			timerGetEstimatedMoney.purge();
		}

		timerGetEstimatedMoney = null;
	}

	/**
	 * 收到返回数据
	 */
	public void recvData(Object obj) {
		// Routes a reply or notice by its runtime class to the matching recv overload; null and
		// unmatched objects are ignored. The first matching check wins, so the order only matters
		// if a listed class extends another.
		if (null != obj ) {
			if (obj instanceof THGetEstimatedCostRes) {
				recv((THGetEstimatedCostRes) obj);
			} else if (obj instanceof THQueryCallCarResultByOrderIdRes) {
				recv((THQueryCallCarResultByOrderIdRes) obj);
			} else if (obj instanceof THCancelOrderByOrderIdRes) {
				recv((THCancelOrderByOrderIdRes) obj);
			} else if (obj instanceof T83NoticeOrderStatus) {
				recv((T83NoticeOrderStatus) obj);
			} else if (obj instanceof TResError) {
				recv((TResError) obj);
			} else if (obj instanceof THSendImmOrderRes) {
				recv((THSendImmOrderRes) obj);
			} else if (obj instanceof THSendPreOrderRes) {
				recv((THSendPreOrderRes) obj);
			} else if (obj instanceof THNetGetEstimatedCostRes) {
				recv((THNetGetEstimatedCostRes) obj);
			} else if (obj instanceof THNetCancelOrderByOrderIdRes) {
				recv((THNetCancelOrderByOrderIdRes) obj);
			} else if (obj instanceof THNetSendImmOrderRes) {
				recv((THNetSendImmOrderRes) obj);
			} else if (obj instanceof THNetSendPreOrderRes) {
				recv((THNetSendPreOrderRes) obj);
			} else if (obj instanceof THSendDaijiaOrderRes) {
				recv((THSendDaijiaOrderRes) obj);
			} else if (obj instanceof THGetDaijiaMoneyRes) {
				recv((THGetDaijiaMoneyRes) obj);
			}
		}
	}

	/**
	 * @Description收到计价器里程费用返回业务逻辑处理
	 * @param obj
	 */
	@SuppressLint("DefaultLocale")
	protected void recv(THGetEstimatedCostRes obj) {
		// A failed reply hides the price text. On success the note text is shown, and a callfee
		// string above zero replaces callFee: "12.5" becomes 12.5, while "0", blank or non-numeric
		// text keeps the previous fee.
		if (null != obj && null != tvIp_money) {
			if (!obj.isSuccess()) {
				ToastUtils.getInstance().showToast(obj.getMsg());
				tvIp_money.setVisibility(View.GONE);
			} else {
				tvIp_money.setText(obj.getNote());
				
				if (null != obj.getCallfee() && obj.getCallfee().length() > 0) {
					try {
						double tmpCallFee = Double.parseDouble(obj.getCallfee());
						if (tmpCallFee > 0) {
							callFee = tmpCallFee;
						}
					} catch (Exception e) {
						TTools.javaErr(e);
					}
				}
			}
		} else {
			TTools.javaErr();
		}
	}

	/**
	 * @Description 主动查询订单结果
	 * @param res
	 */
	private void recv(THQueryCallCarResultByOrderIdRes res) {
		if (null == res) {
			TTools.javaErr();
		} else {
			// A polled status goes through the same handling as a pushed notice.
			int status = res.getOrderstate();

			ctrlOrderStatus(status);
		}
	}

	/**
	 * @Description 收到订单状态通知
	 * @param res
	 */
	private void recv(T83NoticeOrderStatus res) {
		// A failed notice closes the waiting dialog. A successful notice is acted on only when it
		// names the current non-zero orderId, so notices for other orders, or before any send
		// reply, are dropped. Its mapped state text is toasted before it is handled.
		T83NoticeOrderStatus.T83JNoticeOrderStatus orderStatus = res.getOrderStatus();
		if (null == orderStatus) {
			TTools.javaErr();
		} else {
			if (!orderStatus.isRes()) {
				TTools.javaErr("收到订单状态失败");
				
				TDaojishiDialog.getInstance().dismiss();
			} else {
				if (0 != orderId && orderStatus.getOrderid() == orderId) {
					int status = orderStatus.getOrderstate();
					ToastUtils.getInstance().showToast(TaxiEnums.mapOrderState.get(Integer.valueOf(status)));
					ctrlOrderStatus(status);
				}
			}
		}
	}

	/**
	 * 得到信息后控制订单状态
	 * 
	 * @param status
	 */
	private void ctrlOrderStatus(int status) {
		// Statuses 5, 9, 14 and 25 close the waiting dialog and open the detail page. Statuses 0
		// and 10 close it, stop polling and offer the handoff prompt. Any other status changes
		// nothing, and waiting continues.
		if ((5 == status) || (9 == status) || (14 == status) || (25 == status)) {
			// 统一跳转到详情
			if (TDaojishiDialog.getInstance() != null) {
				TDaojishiDialog.getInstance().dismiss();
			}

			jump2Detail();
		} else if (0 == status) {
			// 无车抢单
			if (TDaojishiDialog.getInstance() != null) {
				TDaojishiDialog.getInstance().dismiss();
			}

			ToastUtils.getInstance().showToast("无车抢单");

			TGetOrderStatus.getInstance().stopHttpGetOrderInfo();

			// 提示当前无车
			noBodyAccept();
		} else if (10 == status) {
			// 搜索无车
			if (TDaojishiDialog.getInstance() != null) {
				TDaojishiDialog.getInstance().dismiss();
			}

			ToastUtils.getInstance().showToast("搜索无车");

			TGetOrderStatus.getInstance().stopHttpGetOrderInfo();

			// 提示当前无车
			noBodyAccept();
		}
	}

	/**
	 * Prompt built once, on first use, with the activity current at that moment, and reused
	 * afterwards.
	 */
	AlertDialog toWangYueCheDialog;

	/**
	 * 
	 * @Description 提示当前无车接单
	 */
	private void noBodyAccept() {
		if (null == toWangYueCheDialog) {
			toWangYueCheDialog = new AlertDialog.Builder(TSysGlobalData.activity).setTitle("提示")
					.setMessage("很抱歉,周围没有合适车辆,是否前往网约车？")
					// 是
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 取消当前订单并前往网约车
							cancelOrder("取消召车");
							// "是" cancels the current order and then passes the filled sendOrder
							// to startZHActivity; "否" only closes the prompt.
							startZHActivity(sendOrder);
						}
					})
					// 否
					.setNegativeButton("否", null).setCancelable(false).create(); // 创建
		}

		// Both the countdown tick and the status handling can reach this, so a visible prompt is
		// not shown a second time.
		if (null != toWangYueCheDialog && !toWangYueCheDialog.isShowing()) {
			toWangYueCheDialog.show();
		}
	}

	
	public void startZHActivity(THSendOrder order) {
		// Reads the stored backup data and the stored number. It stores the number with a leading
		// "0" under "TelNumber" and writes an empty value under the bare number. It then encodes
		// the prefixed number with convertStringToBCD6 for CenterMessage, logs in, and opens
		// DrawerActivity with the backup data and the order, finishing the current activity.
		// Without an activity, the storage and login steps still run but nothing opens.
		String data = SpUtils.getSp().read("backup_data", "");
		String tel = TTools.spGetInfo(TGlobalData.FLAG_SIM);
		SpUtils.getSp().write("TelNumber", "0" + tel);
		SpUtils.getSp().write(tel, "");
		byte[] bytes = CommonFunction.convertStringToBCD6("0" + tel);
		CenterMessage.initPhoneNumber(bytes);
		MyApplication.login();
		if (null != TSysGlobalData.activity ) {
			Intent intent = new Intent(TSysGlobalData.activity, DrawerActivity.class);
			intent.putExtra("data", data);
			intent.putExtra("order_str", order);
			TSysGlobalData.activity.startActivity(intent);
			TSysGlobalData.activity.finish();
		}
	}
	
	/**
	 * 跳转订单详情
	 */
	private void jump2Detail() {
		try {
			// Acts only while CallTaxiActivity is shown. The page class follows carType, and it
			// receives orderId in its arguments. If the fragment manager already holds a fragment
			// with that page's tag, the new one is dropped and logged, so a repeated status does
			// not stack a second detail page.
			if(CallTaxiActivity.isActivityShow) {
				Bundle bundle = new Bundle();
				bundle.putInt("orderId", orderId);
				
				UmengEventUtils.getOrderSuccess(context, TGlobalData.sim, String.valueOf(orderId));
				
				TBaseFragment mainFrag = null;
				if (carType == TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR) {
					mainFrag = new TNetCurrOrderFragment();
				} else if (carType == TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI) {
					mainFrag = new TCurrOrderFragment();
				} else if (carType == TaxiEnums.T_FUNCTIONCAR_TYPE.DAIJIA) {
					mainFrag = new TXcDetailDjWwcFragment();
				}
				
				if(null != mainFrag) {
					Fragment tmpFragment = TGlobalData.activity.getSupportFragmentManager()
							.findFragmentByTag(mainFrag.getSfTag());
					
					if(null == tmpFragment) {
						mainFrag.setArguments(bundle);
						TPageCtrl.addFragment(mainFrag);
					} else {
						TTools.javaErr(tmpFragment + " is exits .");
					}
				}
			}
		} catch (Exception e) {
			TTools.javaErr(e);
		}
	}

	/**
	 * Id from the latest successful send reply, 0 until then. It filters notices and is used to
	 * start polling, to cancel and to open the detail page.
	 */
	private int orderId = 0;

	/**
	 * @Description 收到返回实时单结果
	 * @param orderRes
	 */
	private void recv(THSendImmOrderRes orderRes) {
		// On success the id is stored and the dialog's cancel action is replaced so that closing
		// it also cancels the new order; polling starts only for a positive id. On failure the
		// dialog closes and the server message is toasted.
		if (null != orderRes) {
			if (true == orderRes.isSuccess()) {
				orderId = orderRes.getOrderid();
				TDaojishiDialog.getInstance().setOnCancel(new TDaojishiDialog.TIOnCancel() {
					
					@Override
					public void onTCancel(Dialog dialog) {
						TDaojishiDialog.getInstance().dismiss();
						// 点错了
						cancelOrder("点错了");
						
					}
				});
				if (orderId > 0) {
					TGetOrderStatus.getInstance().startHttpGetOrderInfo(orderId);
				}
			} else {
				TDaojishiDialog.getInstance().dismiss();
				ToastUtils.getInstance().showToast("叫车失败 : " + orderRes.getMsg());
			}
		}
	}

	/**
	 * @Description 收到返回预约单结果
	 * @param orderRes
	 */
	private void recv(THSendPreOrderRes orderRes) {
		if (true == orderRes.isSuccess()) {
			// Booking replies also store the UDP address and port in globals, the same as DAIJIA
			// replies below.
			TGlobalData.udpIp = orderRes.getUdpip();
			TGlobalData.udpPort = orderRes.getUdpport();
			orderId = orderRes.getOrderid();
			TDaojishiDialog.getInstance().setOnCancel(new TDaojishiDialog.TIOnCancel() {
				
				@Override
				public void onTCancel(Dialog dialog) {
					TDaojishiDialog.getInstance().dismiss();
					// 点错了
					cancelOrder("点错了");
					
				}
			});
			if (orderId > 0) {
				TGetOrderStatus.getInstance().startHttpGetOrderInfo(orderId);
			}
		} else {
			TDaojishiDialog.getInstance().dismiss();
			ToastUtils.getInstance().showToast("叫车失败 : " + orderRes.getMsg());
			
		}
	}
	
	/**
	 * @Description 收到返回代驾单结果
	 * @param orderRes
	 */
	private void recv(THSendDaijiaOrderRes orderRes) {
		if (true == orderRes.isSuccess()) {
			TGlobalData.udpIp = orderRes.getUdpip();
			TGlobalData.udpPort = orderRes.getUdpport();
			orderId = orderRes.getOrderid();
			TDaojishiDialog.getInstance().setOnCancel(new TDaojishiDialog.TIOnCancel() {
				
				@Override
				public void onTCancel(Dialog dialog) {
					TDaojishiDialog.getInstance().dismiss();
					// 点错了
					cancelOrder("点错了");
					
				}
			});
			if (orderId > 0) {
				TGetOrderStatus.getInstance().startHttpGetOrderInfo(orderId);
			}
		} else {
			TDaojishiDialog.getInstance().dismiss();
			ToastUtils.getInstance().showToast("叫车失败 : " + orderRes.getMsg());
			
		}
	}

	/**
	 * @Description 收到代驾费用返回业务逻辑处理
	 * @param obj
	 */
	@SuppressLint("DefaultLocale")
	private void recv(THGetDaijiaMoneyRes obj) {
		if (!obj.isSuccess()) {
			ToastUtils.getInstance().showToast(obj.getMsg());
			tvIp_money.setVisibility(View.GONE);
		} else {
			// The fee is shown with two decimals and a currency suffix, so "35" is shown as
			// "35.00元".
			String sFee = String.format("%.2f", Double.valueOf(obj.getCallfee()));
			tvIp_money.setText(sFee + "元");
			// currYj now holds the singleton's current estimate, which sendDaijiaOrder puts on the
			// next DAIJIA request.
			currYj = GetEstimatedMoney.getInstance().getCurrYj();
		}
	}

	/**
	 * @Description 取消订单
	 * @param cancelRes
	 */
	private synchronized void cancelOrder(String cancelRes) {
		TAHCancelOrderByOrderId cancelOrderByOrderId;
		// Net orders use the net cancel request and all others the standard one, both for the
		// current orderId. An empty reason falls back to "点错了", and the reply returns through
		// recvData.
		if (carType == TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR) {
			cancelOrderByOrderId = new THNetCancelOrderByOrderId();
		} else {
			cancelOrderByOrderId = new THCancelOrderByOrderId();
		}

		cancelOrderByOrderId.setOrderId(orderId);
		cancelOrderByOrderId.setCancelres(null == cancelRes || cancelRes.length() <= 0 ? "点错了" : cancelRes);
		THttpUtils.getInstance().sendData(cancelOrderByOrderId);
	}

	/**
	 * @Description 取消订单返回
	 * @param obj
	 */
	protected void recv(THCancelOrderByOrderIdRes obj) {
		boolean res = obj.isSuccess();

		if (!res) {
			// A refused cancel is sent again once; a refused resend is only shown.
			ToastUtils.getInstance().showToast("取消失败 ： " + obj.getMsg());

			// 尝试重新取消
			if (!isCancelResent) {
				cancelOrder("点错了，重发");
			}
		}
		// The first refusal resends and sets the flag to true. A second refusal does not resend
		// and sets it back to false, so a later refusal gets one resend again. A success clears
		// the flag.
		isCancelResent = !res && !isCancelResent;
	}

	/**
	 * @Description 收到异常
	 * @param res
	 */
	private void recv(TResError res) {
		// Only an error about an estimate request clears the price text; other errors are ignored
		// here.
		if (null != res && null != res.getSerializable() && res.getSerializable() instanceof THGetEstimatedCost) {
			tvIp_money.setText("");
		}
	}

	/**
	 * 获取地址名称
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void decodeAddress(double latitude, double longitude, final int postion) {
		// Each call uses its own GeocodeSearch so that the listener keeps its position argument.
		// Position 1 writes the pickup text, address, city, province and district into sendOrder;
		// position 2 writes the destination equivalents; any other value writes nothing.
		// Coordinates whose product is 0 skip the lookup. A failed lookup leaves the title picked
		// from search in place. The city prefix is removed the same way as in
		// passerPlaceSearchListener.
		try {
			LatLonPoint latLng = new LatLonPoint(latitude, longitude);

			if (0 != (latitude * longitude)) {
				RegeocodeQuery query = new RegeocodeQuery(latLng, 50, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
				GeocodeSearch geocodeSearch = new GeocodeSearch(TGlobalData.context);
				geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

					@Override
					public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
						if (TMapUtil.RES_SUCCESS == rCode) {
							String basePos = regeocodeResult.getRegeocodeAddress().getFormatAddress();
							String province = regeocodeResult.getRegeocodeAddress().getProvince();
							String city = regeocodeResult.getRegeocodeAddress().getCity();
							String distinct = regeocodeResult.getRegeocodeAddress().getDistrict();
							String pos = basePos;

							int index = basePos.indexOf(city);
							if (index > 0) {
								pos = basePos.substring(index + city.length());
							}

							if (postion == 1) {
								tvIso_passPlace.setText(pos);
								sendOrder.setAddr(pos);
								sendOrder.setmCity(city);
								sendOrder.setmProvince(province);
								sendOrder.setmDistinct(distinct);
							} else if (postion == 2) {
								tvIso_objPlace.setText(pos);
								sendOrder.setDest(pos);
								sendOrder.setDestCity(city);
								sendOrder.setDestProvince(province);
								sendOrder.setDestDistinct(distinct);
							}
						}

					}

					@Override
					public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
					}
				});
				geocodeSearch.getFromLocationAsyn(query);
			}
		} catch (Exception e) {
			TTools.javaErr(e);
		}
	}

}
