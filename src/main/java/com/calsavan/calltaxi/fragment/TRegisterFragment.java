/*
 * Registration page. A valid phone number requests an SMS code and starts a 60-second countdown on
 * the code button, and submitting the phone and code sends a login request. While resumed, the
 * page is registered with TDataRecvManager. Replies trigger toasts and can reset the countdown; on
 * success they save the phone and unique code and replace this page with TLoginFragment.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.client.THAppLogin;
import com.calsavan.calltaxi.model.http.client.THGetVerCode;
import com.calsavan.calltaxi.model.http.server.THAppLoginRes;
import com.calsavan.calltaxi.model.http.server.THGetVerCodeRes;
import com.calsavan.calltaxi.utils.StringUtil;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 注册页面：手机号通过短信验证码验证后即注册成功，回到登录页面并填好手机号
 */
@SuppressLint("InflateParams")
public class TRegisterFragment extends TBaseFragment implements View.OnClickListener, TIRecvData {

	private EditText edtPhone, edtCode;
	private TextView tvVcode;
	/**
	 * Seconds left before the code can be requested again; at 0 the next tick re-enables the
	 * button.
	 */
	private int tvCounter = 0;
	private final Handler handler = new Handler();

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			// Each tick lowers the count and reschedules itself one second later, and at 0 the
			// button becomes clickable again. Example: starting at 60 the label goes from 剩59秒
			// down to 剩0秒, and the tick after that restores the label, about 61 seconds after the
			// click.
			if (tvCounter > 0) {
				tvCounter--;
				tvVcode.setText("剩" + tvCounter + "秒");
				handler.postDelayed(this, 1000);
			} else {
				tvVcode.setClickable(true);
				tvVcode.setText("获取验证码");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_register, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		view.findViewById(R.id.btn_reg).setOnClickListener(this);
		edtPhone = (EditText) view.findViewById(R.id.edt_reg_phone);
		edtCode = (EditText) view.findViewById(R.id.edt_reg_vcode);
		tvVcode = (TextView) view.findViewById(R.id.tv_reg_vcode);
		tvVcode.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String phone = edtPhone.getText().toString();
		switch (v.getId()) {
		case R.id.tv_reg_vcode:
			if (StringUtil.isPhoneNum(phone)) {
				// The countdown starts before any reply arrives. StringUtil.isPhoneNum gates both
				// this request and the login below.
				tvCounter = 60;
				tvVcode.setClickable(false);
				handler.postDelayed(task, 1000);
				THGetVerCode getVerCode = new THGetVerCode();
				getVerCode.setMobilenumber(phone);
				THttpUtils.getInstance().sendData(getVerCode);
			}
			break;
		case R.id.btn_reg:
			if (StringUtil.isPhoneNum(phone) && !isNull(edtCode, "短信验证码")) {
				// Registration reuses the login request with phone and SMS code, and a successful
				// reply counts as registered.
				THAppLogin appLogin = new THAppLogin();
				appLogin.setMobilenumber(phone);
				appLogin.setCheckcode(edtCode.getText().toString());
				THttpUtils.getInstance().sendData(appLogin);
			}
			break;
		default:
			TPageCtrl.backFragment();
			break;
		}
	}

	@Override
	public void onTResume() {
		super.onTResume();
		TDataRecvManager.getInstance().addRecver(this);
	}

	@Override
	public void onTPause() {
		super.onTPause();
		TDataRecvManager.getInstance().removeRecver(this);
	}

	@Override
	public void recvData(Object obj) {
		if (obj instanceof THGetVerCodeRes) {
			if (((THGetVerCodeRes) obj).isSuccess()) {
				ToastUtils.getInstance().showToast("请查收短信！");
			} else {
				// Ends the running countdown at its next tick instead of waiting out the 60
				// seconds.
				tvCounter = 0;
				ToastUtils.getInstance().showToast("获取短信验证码失败！");
			}
		} else if (obj instanceof THAppLoginRes) {
			THAppLoginRes res = (THAppLoginRes) obj;
			if (res.isSuccess()) {
				// 登录页面从 FLAG_SIM 读出手机号
				TTools.spSetInfo(TGlobalData.FLAG_SIM, edtPhone.getText().toString());
				// The unique code from the reply is stored with TTools.spSetInfo under
				// UNIQUE_CODE, next to the phone.
				TTools.spSetInfo(TGlobalData.UNIQUE_CODE, res.getUnique_code());
				ToastUtils.getInstance().showToast("注册成功，请登录");
				TPageCtrl.replaceFragment(new TLoginFragment());
			} else {
				ToastUtils.getInstance().showToast(res.getMsg());
			}
		}
	}
}
