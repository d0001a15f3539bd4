/*
 * Main map screen of the app: it builds a bar of car-type buttons and round side icons, shapes
 * them from the brand flags and base data in TGlobalData, and shows nearby cars and any running
 * order. Between onTResume and onTPause it is registered with TDataRecvManager. recvData turns
 * server replies (HTTP info, base data, nearby cars, current order, map changes) into view updates
 * and then hands each object to sendOrderView. Clicks open the login page, the dialer or other
 * fragments, or pass stored backup data to DrawerActivity. When a token is stored, a version check
 * runs once the activity is created.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.activity.DrawerActivity;
import com.priratix.zhclient.message.CenterMessage;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.dialog.CustomDialog;
import com.calsavan.calltaxi.fragment.delivery.TDeliverySendOrderFragment;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.client.THGetCurrOrder;
import com.calsavan.calltaxi.model.http.netserver.THNetGetNearCarRes;
import com.calsavan.calltaxi.model.http.server.THGetBaseData;
import com.calsavan.calltaxi.model.http.server.THGetCurrOrderRes;
import com.calsavan.calltaxi.model.http.server.THGetHttpInfo;
import com.calsavan.calltaxi.model.http.server.THGetNearCarRes;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.calsavan.calltaxi.view.TSendOrderView;
import com.calsavan.calltaxi.widgets.RoundImageView;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Acts as the click listener for its own buttons and icons, and as a data receiver fed by
 * TDataRecvManager.
 */
public class TMapFragmentOne extends TABaseMapFragment implements TIRecvData,
		View.OnClickListener {

	/** 日志标识符 */
	private final static String TAG = "TMapFragmentOne";
	/** 出租车按钮 */
	private Button btnTaxi = null;
	private Button btnNetAboutCar = null;
	/** 调招 */
	private Button btnDiaozhaoBtn = null;
	private Button btnYanche = null;
	/** kf */
	private RoundImageView rivFM_kf = null;
	private RoundImageView rivFM_yanche = null;
	private RoundImageView rivFM_taxi = null;
	private RoundImageView rivFM_onlinetaxi = null;

	/**
	 * Filled in defineView in the order taxi, net car, phone call, yanche; used to count visible
	 * buttons and to recolor the selected one.
	 */
	private List<Button> btnList = new ArrayList<Button>();

	private TSendOrderView sendOrderView = null;

	private TextView tvImtAppTitle = null;
	
	/**
	 * Holds -1 before any selection; setNavigationBar ignores a call whose type equals this value.
	 */
	private int lastNavigationBarChoose = -1;

	/**
	 * Set after the first MapChange so the camera jumps to the current place only once for this
	 * fragment.
	 */
	private boolean isMoved2CurrPlace = false;
	
	/**
	 * Kept so intoOrder does not open a second dialog while one is still showing.
	 */
	private CustomDialog customDialog = null;

	@Override
	@SuppressLint("InflateParams")
	public View getTBaseView(LayoutInflater inflater) {

		// Inflated with no parent; defineView, initView and the rest look up their views in this
		// field.
		view = inflater.inflate(R.layout.f_map_one, null);
		return view;
	}
	
	@Override
	protected void defineView() {
		super.defineView();

		ivImt_logo.setImageResource(R.mipmap.ydapp);
		ivImt_logo.setOnClickListener(null);

		tvImtAppTitle = (TextView) view.findViewById(R.id.tvImt_AppTitle);
		btnTaxi = (Button) view.findViewById(R.id.btn_taxi);
		btnNetAboutCar = (Button) view.findViewById(R.id.btn_huitong);
		btnDiaozhaoBtn = (Button) view.findViewById(R.id.btn_taxi_phone);
		btnYanche = (Button) view.findViewById(R.id.btn_yanche);

		btnList.add(btnTaxi);
		btnList.add(btnNetAboutCar);
		btnList.add(btnDiaozhaoBtn);
		btnList.add(btnYanche);
		
		btnTaxi.setOnClickListener(this);
		btnNetAboutCar.setOnClickListener(this);
		btnDiaozhaoBtn.setOnClickListener(this);
		btnYanche.setOnClickListener(this);

		rivFM_kf = (RoundImageView) view.findViewById(R.id.rivFM_kf);
		rivFM_kf.setOnClickListener(this);
		rivFM_yanche = (RoundImageView) view.findViewById(R.id.rivFM_yanche);
		rivFM_yanche.setOnClickListener(this);
		rivFM_taxi = (RoundImageView) view.findViewById(R.id.rivFM_taxi);
		rivFM_taxi.setOnClickListener(null);
		rivFM_onlinetaxi = (RoundImageView) view
				.findViewById(R.id.rivFM_onlinetaxi);
		rivFM_onlinetaxi.setOnClickListener(this);

		sendOrderView = (TSendOrderView) view
				.findViewById(R.id.view_sendOrderView);
		// sendOrderView is set up before initView because initView changes its visibility and
		// setMenu may call setCurrOrderType on it.
		sendOrderView.init();
		sendOrderView.setBaseFragment(this);
		initView();
	}

	private void initView() {
		Log.v(TAG, "init dichuang start View");
		// Runs again when THGetBaseData arrives, so it first makes everything visible and then
		// hides by flags; any exception is logged through TTools.javaErr and not rethrown.
		try {
			view.findViewById(R.id.navigation_bar).setVisibility(View.VISIBLE);
			sendOrderView.setVisibility(View.VISIBLE);
			// Bottom margin is 180 dp scaled by TGlobalData.DP, e.g. DP 3.0 gives 540 px, which
			// leaves room for sendOrderView under the map.
			ibtImt_rightMenu.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) view.findViewById(R.id.base_map)
					.getLayoutParams()).setMargins(0, 0, 0,
					(int) (180 * TGlobalData.DP));

			// The brand flags are tested in this order and only the first true one applies; with
			// none set, the default branch shows rivFM_kf.
			if (true == TGlobalData.isHQ) {
				view.findViewById(R.id.navigation_bar).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.rivFM_yanche).setBackgroundResource(
						R.drawable.kf_bg_btn_selector);
				rivFM_kf.setVisibility(View.GONE);
			} else if (true == TGlobalData.isDC) {
				ivImt_logo.setImageResource(R.mipmap.ic_logo);
				ivImt_logo.setOnClickListener(null);
				rivFM_kf.setBackgroundResource(R.drawable.dhzc_bg_btn_selector);
			} else if (true == TGlobalData.isHL) {
				ivImt_logo.setImageResource(R.mipmap.hlapp);
				view.findViewById(R.id.navigation_bar).setVisibility(
						View.VISIBLE);
				rivFM_kf.setBackgroundResource(R.drawable.kf_bg_btn_selector);
			} else {
				view.findViewById(R.id.navigation_bar).setVisibility(
						View.VISIBLE);
				rivFM_kf.setVisibility(View.VISIBLE);
				rivFM_kf.setBackgroundResource(R.drawable.kf_bg_btn_selector);
			}
			
			setMenu();
			
			// 上面是正常相关显示，如果服务器数据没有拿到的情况下，全部隐藏
			if (!baseDataStatusUseful()) {
				// Runs after setMenu, so it overrides every visibility set above, and the zero
				// margin lets the map fill the screen.
				sendOrderView.setVisibility(View.GONE);
				view.findViewById(R.id.navigation_bar).setVisibility(
						View.GONE);
				rivFM_kf.setVisibility(View.GONE);
				rivFM_yanche.setVisibility(View.GONE);
				rivFM_onlinetaxi.setVisibility(View.GONE);
				ibtImt_rightMenu.setVisibility(View.GONE);
				((RelativeLayout.LayoutParams) view.findViewById(R.id.base_map)
						.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
		} catch (Exception e) {
			TTools.javaErr(e);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Version check happens once per activity creation, not on every resume.
		checkUpdate();
	}

	/**
	 * 设置显示菜单
	 */
	private void setMenu() {
		// Without base data the menu keeps its layout state.
		if(TGlobalData.baseData == null)
			return;
		// 说明显示上面的全显示.不受此界面控制
		if (false == TGlobalData.IS_CONTROL) {
			// With IS_CONTROL off, the valet driver and net car flags in the shared base data are
			// reset to 0.
			TGlobalData.baseData.setValetDriver(0);
			TGlobalData.baseData.setNetCar(0);
		} else {
			// A Taxsup of 1 hides the taxi button; the default then becomes net car if NetCar is
			// 0, else valet driving if ValetDriver is 0, and otherwise fuctionCarType keeps its
			// previous value.
			if (1 != TGlobalData.baseData.getTaxsup()) {
				btnTaxi.setVisibility(View.VISIBLE);
				fuctionCarType = TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI;
			} else {
				btnTaxi.setVisibility(View.GONE);
				// 如果出租车没有显示，设置默认第一个为约车
				if (TGlobalData.baseData.getNetCar() == 0) {
					fuctionCarType = TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR;
					sendOrderView
							.setCurrOrderType(TaxiEnums.ORDER_TYPE.NET_ORDER_REAL);
				} else if (TGlobalData.baseData.getValetDriver() == 0) {
					fuctionCarType = TaxiEnums.T_FUNCTIONCAR_TYPE.DAIJIA;
					sendOrderView
							.setCurrOrderType(TaxiEnums.ORDER_TYPE.ORDER_DJ);
				}
			}

			// Counts the buttons still visible; one or no choice needs no switch, so all four are
			// hidden, e.g. only btnTaxi visible gives a count of 1 and hides the bar's buttons.
			int visibleBtnCount = 0;
			for (Button btn : btnList) {
				if (btn != null && btn.getVisibility() == View.VISIBLE) {
					visibleBtnCount += 1;
				}
			}

			if (visibleBtnCount <= 1) {
				btnTaxi.setVisibility(View.GONE);
				btnNetAboutCar.setVisibility(View.GONE);
				btnDiaozhaoBtn.setVisibility(View.GONE);
				btnYanche.setVisibility(View.GONE);
			}
			
			setNavigationBar(fuctionCarType);

		}
	}

	/**
	 * 把顶端的选择按钮改变颜色
	 */
	private void setNavigationBar(int functionCarTypeNum) {
		// Picking the type already selected only logs and returns, so nearby cars are not fetched
		// again.
		if(lastNavigationBarChoose == functionCarTypeNum){
			TTools.javaErr("重复选择");
			return;
		}else{
			fuctionCarType = functionCarTypeNum;
			lastNavigationBarChoose = functionCarTypeNum;
		}
		try {
			// Nearby cars are requested at the camera center, and only once the map and its camera
			// position exist.
			if (aMap != null && aMap.getCameraPosition() != null
					&& aMap.getCameraPosition().target != null) {
				getNearEmptyCar(aMap.getCameraPosition().target.latitude,
						aMap.getCameraPosition().target.longitude);
			}

			// Only the taxi type recolors its button and tells sendOrderView the car type here.
			if (fuctionCarType == TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI) {
				changeNavigationBarTextColor(btnTaxi);
				if (sendOrderView != null) {
					sendOrderView.setCarType(TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI);
				}
			}
		} catch (Exception e) {
			TTools.javaErr(e);
		}
	}

	private void changeNavigationBarTextColor(Button btn) {
		if (btnList == null || btn == null) {
			return;
		}
		
		// Every button is reset to dark grey and the one equal to btn is then set to the main
		// color, so exactly the chosen button stands out.
		for (int i = 0; i < btnList.size(); i++) {
			btnList.get(i).setTextColor(
					getResources().getColor(R.color.dark_grey));
			if (btnList.get(i).equals(btn)) {
				btnList.get(i).setTextColor(
						getResources().getColor(R.color.main_color));
			}
		}		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == null)
			return;

		switch (v.getId()) {
		case R.id.btn_taxi:// 出租车
			// The selection changes before the login check, so it is kept even when the login page
			// opens.
			setNavigationBar(TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI);
			if (notLogin()) {
				jump2Reg();
			}
			break;
		case R.id.btn_net_about_car:// 网络约车
			setNavigationBar(TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR);
			if (notLogin()) {
				jump2Reg();
			}
			break;
		case R.id.btn_huitong:
		case R.id.rivFM_onlinetaxi:
			// Both a stored SIM number and non-empty backup_data are needed to go on to
			// startZHActivity; if either is missing the login page opens instead.
			String tel = TTools.spGetInfo(TGlobalData.FLAG_SIM);
			if(tel == null || tel.length() <= 0){
				jump2Reg();
				return;
			}
			
			String data = SpUtils.getSp().read("backup_data", "");
			if(!TextUtils.isEmpty(data)){
				startZHActivity(data);
			}else{
				jump2Reg();
			}
			break;
		case R.id.btn_taxi_phone:// 调招
		case R.id.rivFM_kf:
			callKf();
			break;
		case R.id.btn_yanche:// 约车
		case R.id.rivFM_yanche:
			if (notLogin()) {
				jump2Reg();
			} else {
				TPageCtrl.addFragment(new TYcFragment());
			}
			break;
		case R.id.btn_daijia:// 代驾
			setNavigationBar(TaxiEnums.T_FUNCTIONCAR_TYPE.DAIJIA);
			if (notLogin()) {
				jump2Reg();
			}
			break;
		case R.id.rivFM_delivery:
			TPageCtrl.addFragment(new TDeliverySendOrderFragment());
			break;
		default:
			break;
		}
	}

	private void callKf() {
		if (TGlobalData.baseData != null) {
			String sPhoneNum = TGlobalData.baseData.getServicetel();
			// An empty number only shows a toast; otherwise ACTION_DIAL opens the dialer with the
			// number filled in. Nothing happens when base data is null.
			if (TextUtils.isEmpty(sPhoneNum)) {
				ToastUtils.getInstance().showToast("电话号码有误");
			} else {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + sPhoneNum));
				startActivity(intent);
			}
		}
	}

	private void jump2Reg() {
		TBaseFragment fragment = new TLoginFragment();
		TPageCtrl.addFragment(fragment);
	}

	@Override
	protected void init() {
		super.init();

		// Nearby cars and the current order are requested only once base data exists; otherwise
		// recvData requests the order later, when THGetHttpInfo arrives.
		if (TGlobalData.baseData != null) {
			getNearEmptyCar(TMapUtil.getInstance().getLat(), TMapUtil
					.getInstance().getLon());
			getCurrOrder();
		}

		if (aMap != null) {
			sendOrderView.setaMap(aMap);
		}
	}

	private void getCurrOrder() {
		// Logged-in users get a current-order request, whose reply comes back to recvData as
		// THGetCurrOrderRes; others get the login page.
		if (!notLogin()) {
			THGetCurrOrder currOrder = new THGetCurrOrder(TGlobalData.sim);
			THttpUtils.getInstance().sendData(currOrder);
		} else {
			jump2Reg();
		}
	}

	@Override
	public void onTResume() {
		super.onTResume();
		// Registering on resume and removing on pause keeps server data from updating this screen
		// while it is hidden.
		TDataRecvManager.getInstance().addRecver(this);
		setAppTitle();
	}

	@Override
	public void onTPause() {
		super.onTPause();
		TDataRecvManager.getInstance().removeRecver(this);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		super.onCameraChangeFinish(position);
		// A null position is dropped; otherwise the finished camera position goes to
		// sendOrderView.
		if (position == null)
			return;

		if (sendOrderView != null) {
			sendOrderView.onCameraChangeFinish(position);
		}
	}

	@Override
	public void recvData(Object obj) {
		if(obj == null)
			return;
		
		if (obj instanceof THGetHttpInfo) {
			// HTTP info is acted on only while the base data status is usable; it then moves to
			// the current place and asks for the running order.
			if(!baseDataStatusUseful())
				return;
			move2CurrPlace();
			getCurrOrder();
		} else if (obj instanceof THGetNearCarRes) {
			showScanTaxiInMap((THGetNearCarRes) obj);
		} else if (obj instanceof THGetBaseData) {
			// New base data rebuilds the visible layout and menu and reinitializes sendOrderView.
			initView();

			if (sendOrderView == null) {
				TTools.javaErr();
			}

			if (sendOrderView != null) {
				sendOrderView.init();
			}
		} else if (obj instanceof THGetCurrOrderRes) {
			intoOrder((THGetCurrOrderRes) obj);
		} else if(obj instanceof THNetGetNearCarRes){
			showScanTaxiInMap((THNetGetNearCarRes) obj);
		} else if(obj instanceof TMapUtil.MapChange){
			TMapUtil.MapChange mapChange = (TMapUtil.MapChange)obj;
			int locationsState = mapChange.getIsChanged();
			// The title is refreshed only for CURRENT_LOCATION_CHANGE, but the one-time move to
			// the current place happens for any map change.
			if(locationsState == TaxiEnums.CURRENT_LOCATIONSTATE.CURRENT_LOCATION_CHANGE){
				setAppTitle();
			}
			if(!isMoved2CurrPlace){
				move2CurrPlace();
				isMoved2CurrPlace = true;
			}
		}

		if (sendOrderView != null) {// 需要给sendOrderView分发消息
			// Every non-null object reaches sendOrderView after the handling above, including
			// types this method does not recognize.
			sendOrderView.recvData(obj);
		}
	}
	
	public void setAppTitle(){
		String cityName = TMapUtil.getInstance().getCityName();
		// A null or empty city name leaves the previous title in place.
		if(cityName != null && cityName.length() > 0){
			tvImtAppTitle.setText(cityName);
		}
	}

	private void intoOrder(final THGetCurrOrderRes res) {

		if (res == null) {
			TTools.javaErr();
			return;
		}

		// A reply that is not a success shows nothing.
		if (res.isSuccess()) {

			// A new dialog is built only when none exists or the previous one is no longer
			// showing.
			if (customDialog == null || !customDialog.isShowing()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						TGlobalData.activity);
				builder.setMessage("您有订单正在执行，是否进入");
				builder.setTitle("进入订单");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								
								// 执行确定
								TBaseFragment fragment = null;
								Bundle bundle = new Bundle();
								
								// Taxi real-time and booked orders open TCurrOrderFragment, and
								// net-car real-time and booked orders open TNetCurrOrderFragment;
								// other call types only close the dialog.
								if (res.getCalltype() == TaxiEnums.ORDER_TYPE.ORDER_REAL || res.getCalltype() == TaxiEnums.ORDER_TYPE.ORDER_BOOKING) {
									fragment = new TCurrOrderFragment();
								} else if (res.getCalltype() == TaxiEnums.ORDER_TYPE.NET_ORDER_REAL || res.getCalltype() == TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING) {
									fragment = new TNetCurrOrderFragment();
								} else {// 其它情况，不显示
									return;
								}
								
								// The target fragment gets the order id under the key "orderId".
								bundle.putInt("orderId", res.getOrderid());
								fragment.setArguments(bundle);
								TPageCtrl.addFragment(fragment);
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 执行取消
							}
						});

				customDialog = builder.create();
				customDialog.show();
			}
		}
	}
	
	/**
	 * Stores "0" plus the SIM number as TelNumber, e.g. "123" becomes "0123", clears the value
	 * stored under the bare number as key, gives the BCD form of the same "0"-prefixed number to
	 * CenterMessage and calls MyApplication.login before starting DrawerActivity with the data.
	 */
	public void startZHActivity(String data){
		String tel  = TTools.spGetInfo(TGlobalData.FLAG_SIM);
		Intent intent = null;
		
		intent = new Intent(getActivity(), DrawerActivity.class);
		intent.putExtra("data", data);
		
		SpUtils.getSp().write("TelNumber", "0" + tel);
		SpUtils.getSp().write(tel, "");
		byte[] phoneBcd = CommonFunction.convertStringToBCD6("0"+tel);
		CenterMessage.initPhoneNumber(phoneBcd);
		
		MyApplication.login();
		
		startActivity(intent);
		// Finishing the host activity keeps back navigation from returning to this screen.
		getActivity().finish();
	}

	private void checkUpdate(){
		// With no stored token the version check is skipped.
		String token =  SpUtils.getSp().read("token", "");
		if(!TextUtils.isEmpty(token)){
			doCheckUpdate(token);
		}
	}
	
	private void doCheckUpdate(String token){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		// userType and clientOS are sent as fixed zeros together with the token.
		map.put("userType", 0);
		map.put("clientOS", 0);
		
		SoapComm soapComm = new SoapComm();
		// The reply JSON is handled in the Action1 callback passed to soapQuest.
		soapComm.soapQuest(soapComm.toInputData("getRequiredVersion", "getdata", map), new Action1<JSONObject>() {
			@Override
			public void call(JSONObject jsonObject) {
				try {
					int versionCodeLocal = MyApplication.getVersionCode(getActivity());
					String code = jsonObject.optString("code");
					// Only code "0" counts as success; the version details are read from the first
					// element of the data array.
					if("0".equals(code)){
						JSONObject json = (JSONObject) jsonObject.optJSONArray("data").get(0);
						int versionCode = json.optInt("versionCode");
						String versionName = json.optString("versionName");
						String versionDesc = json.optString("versionDesc");
						final String download = json.optString("download");
						// The dialog appears only when the server version code is higher, e.g.
						// local 12 and server 13; "更新" opens the download address with ACTION_VIEW
						// if it is non-empty, and "忽略" just closes the dialog.
						if(versionCodeLocal < versionCode){
							new AlertDialog.Builder(getActivity())
							.setTitle("发现新版本")
							.setMessage(String.format("最新版本号:%s\n\n%s", versionName, versionDesc))
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									if(!TextUtils.isEmpty(download)){
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download));
										startActivity(intent);
									}
								}
							}).setNegativeButton("忽略", null).show();
						}
					}
				} catch (Exception e) {
					// Failures such as a missing data array, for which optJSONArray returns null,
					// end here and are only printed.
					e.printStackTrace();
				}
			}
		});
	}
}
