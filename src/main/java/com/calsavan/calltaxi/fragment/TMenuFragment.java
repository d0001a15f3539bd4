/*
 * Builds the main menu screen and sends each menu row to its page. onCreateView inflates the
 * layout, and init binds each row to this fragment as its click listener and hides some rows
 * according to global flags. onClick then opens the matching fragment through TPageCtrl, and most
 * rows open TLoginFragment instead when notLogin() reports no login. The phone number saved under
 * TGlobalData.FLAG_SIM acts as the login record: the menu shows it, one row checks it directly,
 * and logout blanks it. While resumed, the fragment is registered with TDataRecvManager, so the
 * reply to an update check arrives in recvData.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.activity.ScheduleActivity;
import com.priratix.zhclient.message.CenterMessage;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.SpUtils;
import com.google.gson.Gson;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.fragment.delivery.TDeliveryListFragment;
import com.calsavan.calltaxi.logic.TAppUpdate;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.server.THGetUpdRes;
import com.calsavan.calltaxi.model.http.server.TSoftVersion;
import com.calsavan.calltaxi.utils.TBase64Utils;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

import java.io.UnsupportedEncodingException;

/**
 * 主菜单碎片类
 * 
 */
@SuppressLint("InflateParams")
public class TMenuFragment extends TBaseFragment implements TIRecvData,
		View.OnClickListener {

	private static final String TAG = "TMenuFragment";

	private RelativeLayout layout_xc;

	private RelativeLayout layout_zh;

	private RelativeLayout layout_baoguo;

	private RelativeLayout layout_yhq;

	private RelativeLayout layout_common; // 常用地址

	private RelativeLayout layout_share;

	private RelativeLayout layout_update;

	private RelativeLayout layout_customerservice;

	private RelativeLayout layout_feedback;

	private RelativeLayout layout_pinche;

	private RelativeLayout layout_jjfs;

	private RelativeLayout layout_about;

	private RelativeLayout layout_yanche;

	/**
	 * Kept as a plain View because this row is only clicked, never treated as a layout.
	 */
	private View layout_exit;

	private ImageButton btn_head_back;

	// 显示手机号
	private TextView tv_phoneNum;

	/**
	 * 初始化函数
	 */
	private void init() {
		// Every lookup goes through the inherited view field, so onCreateView must assign it
		// before calling init.
		layout_xc = (RelativeLayout) view.findViewById(R.id.layout_xc);
		layout_xc.setOnClickListener(this);

		layout_zh = (RelativeLayout) view.findViewById(R.id.layout_zh);
		layout_zh.setOnClickListener(this);

		layout_baoguo = (RelativeLayout) view.findViewById(R.id.layout_baoguo);
		layout_baoguo.setOnClickListener(this);

		// The parcel row is shown only while TGlobalData.IS_DELIVERY is true.
		if (true == TGlobalData.IS_DELIVERY) {
			layout_baoguo.setVisibility(View.VISIBLE);
		} else {
			layout_baoguo.setVisibility(View.GONE);
		}

		layout_yhq = (RelativeLayout) view.findViewById(R.id.layout_yhq);
		layout_yhq.setOnClickListener(this);
		// This row is hidden whenever TGlobalData.isHaveYh is false.
		if (TGlobalData.isHaveYh == false) {
			layout_yhq.setVisibility(View.GONE);
		} else {
			layout_yhq.setVisibility(View.VISIBLE);
		}

		layout_common = (RelativeLayout) view.findViewById(R.id.layout_common);
		layout_common.setOnClickListener(this);

		layout_share = (RelativeLayout) view.findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);
		// 畅想邀请码
		if (true == TGlobalData.isDC) {
			layout_share.setVisibility(View.GONE);
		}

		layout_update = (RelativeLayout) view.findViewById(R.id.layout_update);
		layout_update.setOnClickListener(this);
		layout_feedback = (RelativeLayout) view
				.findViewById(R.id.layout_feedback);
		layout_feedback.setOnClickListener(this);
		layout_pinche = (RelativeLayout) view.findViewById(R.id.layout_pinche);
		layout_pinche.setOnClickListener(this);
		layout_customerservice = (RelativeLayout) view
				.findViewById(R.id.layout_customerservice);
		layout_customerservice.setOnClickListener(this);
		layout_about = (RelativeLayout) view.findViewById(R.id.layout_about);
		layout_about.setOnClickListener(this);
		layout_exit = view.findViewById(R.id.layout_exit);
		layout_exit.setOnClickListener(this);
		btn_head_back = (ImageButton) view.findViewById(R.id.btn_head_back);
		btn_head_back.setOnClickListener(this);

		tv_phoneNum = (TextView) view.findViewById(R.id.tv_phoneNum);
		// The number is read again in onTResume, so a login made after the view was created still
		// appears.
		tv_phoneNum.setText(TTools.spGetInfo(TGlobalData.FLAG_SIM));

		layout_jjfs = (RelativeLayout) view.findViewById(R.id.layout_jjfs);
		layout_jjfs.setOnClickListener(this);

		layout_yanche = (RelativeLayout) view.findViewById(R.id.layout_yanche);
		layout_yanche.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.f_menu, container, false);
		init();
		// Runs on every view creation, so ShareSDK is initialised before shareInfo can build a
		// share.
		ShareSDK.initSDK(TGlobalData.context);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each page opens by pushing a new fragment onto TPageCtrl, and the back button pops it.
		// Rows that need an account open a login page instead.
		switch (v.getId()) {

		case R.id.layout_yhq:
			TBaseFragment yhqFrag = null;
			if (true == notLogin()) {
				yhqFrag = new TLoginFragment();
			} else {
				yhqFrag = new TYhqFragment();
			}
			TPageCtrl.addFragment(yhqFrag);
			break;

		case R.id.layout_zh:
			// Unlike the other rows, this one checks the stored phone number rather than
			// notLogin(). A null or empty number leads to login.
			String tel = TTools.spGetInfo(TGlobalData.FLAG_SIM);
			if (null == tel || tel.length() <= 0) {
				Log.v(TAG, "goto login");
				TBaseFragment zhFrag = new TLoginFragment();
				TPageCtrl.addFragment(zhFrag);
			} else {
				startZHActivity();
			}
			break;

		case R.id.layout_baoguo:
			TBaseFragment baoguoFrag = null;
			if (true == notLogin()) {
				baoguoFrag = new TLoginFragment();
			} else {
				baoguoFrag = new TDeliveryListFragment();
			}
			TPageCtrl.addFragment(baoguoFrag);
			break;

		case R.id.layout_pinche:
			TBaseFragment pincheFrag = null;
			if (true == notLogin()) {
				pincheFrag = new TLoginFragment();
			} else {
				pincheFrag = new TPincheFragment();
			}
			TPageCtrl.addFragment(pincheFrag);
			break;
		// This row, and the common-address, price and about rows, open without any login check.
		case R.id.layout_yanche:
			TBaseFragment ycfrag = new TYcFragment();
			TPageCtrl.addFragment(ycfrag);
			break;
		case R.id.layout_xc:
			TBaseFragment xcFrag = null;
			if (true == notLogin()) {
				xcFrag = new TLoginFragment();
			} else {
				xcFrag = new TXcFragment();
			}
			TPageCtrl.addFragment(xcFrag);
			break;

		case R.id.layout_common:

			TBaseFragment commonFrag = new TCommonFragment();
			TPageCtrl.addFragment(commonFrag);
			break;
		case R.id.layout_share:
			shareInfo();
			break;

		case R.id.layout_update:
			// This only sends the version request. The reply is handled later in recvData, and
			// only if this fragment is still registered as a receiver.
			TAppUpdate.getInstance().getAppVersion();
			break;
		case R.id.layout_customerservice:
			contactCustomerService();
			break;
		case R.id.layout_feedback:
			TBaseFragment feedbackFrag = null;
			if (true == notLogin()) {
				feedbackFrag = new TLoginFragment();
			} else {
				feedbackFrag = new TFeedBackFragment();
			}
			TPageCtrl.addFragment(feedbackFrag);
			break;
		case R.id.layout_jjfs:
			TBaseFragment priceFrag = new TPriceDetailFragment();
			TPageCtrl.addFragment(priceFrag);
			break;
		case R.id.layout_about:
			TBaseFragment aboutFrag = new TAboutFragment();
			TPageCtrl.addFragment(aboutFrag);
			break;
		case R.id.btn_head_back:
			TPageCtrl.backFragment();
			break;
		case R.id.layout_exit:

			// Choosing "否" passes a null listener, so the dialog just closes.
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("是否退出登录?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes the saved backup data and token and blanks the phone
									// number, so later checks treat the user as logged out. It
									// then finishes the activity and quits the process.
									SpUtils.getSp().remove("backup_data");
									SpUtils.getSp().remove("token");
									TTools.spSetInfo(TGlobalData.FLAG_SIM, "");
									TGlobalData.activity.finish();
									TTools.quitPro();
								}
							})
					.setNegativeButton("否", null).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing at all when baseData has not been loaded. ACTION_DIAL only opens the dialer
	 * with "tel:" plus the number filled in; it does not place the call.
	 */
	private void contactCustomerService() {
		if (null != TGlobalData.baseData) {
			String sPhoneNum = TGlobalData.baseData.getServicetel();
			if ((null != sPhoneNum) && (sPhoneNum.length() > 0)) {
				// 弹出拨打电话对话框
				Log.i(TAG, "tel: " + sPhoneNum);
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + sPhoneNum));
				startActivity(intent);
			} else {
				ToastUtils.getInstance().showToast("电话信息有误");
			}
		}
	}

	/**
	 * 分享相关信息
	 */
	private void shareInfo() {
		// Sharing needs both a login and loaded baseData. Either gap ends with a toast and no
		// share sheet.
		if (true == notLogin()) {
			ToastUtils.getInstance().showToast("未登录，暂不能进行分享操作");
		} else if (null == TGlobalData.baseData) {
			ToastUtils.getInstance().showToast("未获取分享信息，暂不能进行分享操作");
		} else {
			String yqmText = "";
			// When getYqm() returns 0, a new line with the code saved under UNIQUE_CODE is
			// appended, or an empty string if none is saved. Any other value leaves the text as
			// the title alone.
			if (0 == TGlobalData.baseData.getYqm()) {
				yqmText = "\n邀请码："
						+ TTools.spGetInfo(TGlobalData.UNIQUE_CODE, "");
			}

			// 初始化分享集成接口
			OnekeyShare oks = new OnekeyShare();

			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 标题
			oks.setTitle(TGlobalData.baseData.getShareTitle());

			// The same share URL also serves as the link and the site URL below.
			oks.setTitleUrl(TGlobalData.baseData.getShareUrl());

			// text是分享文本
			oks.setText(TGlobalData.baseData.getShareTitle() + yqmText);

			// 分享网络图片
			if (null != TGlobalData.baseData.getSharePic()) {
				// The image URL is set only when the server sent one.
				oks.setImageUrl(TGlobalData.baseData.getSharePic());
			}

			// 分享网络链接
			oks.setUrl(TGlobalData.baseData.getShareUrl());

			// 评论内容
			oks.setComment(TGlobalData.baseData.getShareContent());

			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));

			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(TGlobalData.baseData.getShareUrl());

			// 启动分享GUI
			oks.show(getActivity());

		}
	}

	@Override
	public void onTResume() {
		super.onTResume();
		// Paired with removeRecver in onTPause, so update replies reach this fragment only while
		// it is resumed.
		TDataRecvManager.getInstance().addRecver(this);
		tv_phoneNum.setText(TTools.spGetInfo(TGlobalData.FLAG_SIM));
	}

	@Override
	public void onTPause() {
		super.onTPause();
		TDataRecvManager.getInstance().removeRecver(this);
	}

	@Override
	public void recvData(Object obj) {
		if (obj == null)
			return;

		if (obj instanceof THGetUpdRes) {
			THGetUpdRes res = (THGetUpdRes) obj;
			String json = res.getResult();
			try {
				// The result field holds Base64 of UTF-8 JSON. If decoding throws, the error goes
				// to TTools.javaErr and json keeps its undecoded value.
				json = new String(TBase64Utils.decode(json), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				TTools.javaErr(e);
			} catch (Exception e) {
				TTools.javaErr(e);
			}
			TSoftVersion topversion = new Gson().fromJson(json,
					TSoftVersion.class);

			// A toast appears only when checkAppVersion returns false. The true case is left to
			// TAppUpdate.
			if (false == TAppUpdate.getInstance().checkAppVersion(topversion)) {
				ToastUtils.getInstance().showToast("版本最新，无需更新");
			}
		}
	}

	/**
	 * Passes the saved backup_data to ScheduleActivity as the "data" extra. It stores the number
	 * with a leading zero under TelNumber, so "1234" becomes "01234", and writes an empty value
	 * under a key equal to the number itself. The bytes from convertStringToBCD6 for that prefixed
	 * number go to CenterMessage, and MyApplication.login runs before the activity starts.
	 */
	public void startZHActivity() {
		String tel = TTools.spGetInfo(TGlobalData.FLAG_SIM);
		Intent intent = new Intent(getActivity(), ScheduleActivity.class);
		String data = SpUtils.getSp().read("backup_data", "");
		intent.putExtra("data", data);
		SpUtils.getSp().write("TelNumber", "0" + tel);
		SpUtils.getSp().write(tel, "");
		byte[] bytes = CommonFunction.convertStringToBCD6("0" + tel);
		CenterMessage.initPhoneNumber(bytes);
		MyApplication.login();
		Log.v(TAG, "启动中慧历史行程界面");
		startActivity(intent);
	}

}
