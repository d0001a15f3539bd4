/*
 * Shows the invitation rules page with the invitation code stored in shared preferences under
 * TGlobalData.UNIQUE_CODE, read once when the view is built.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 邀车规则页面：显示邀请规则和登录时得到的邀请码
 */
@SuppressLint("InflateParams")
public class TYcFragment extends TBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_yc, null);
		// The back button is the only control with a listener; it pops this page.
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);

		// A missing or empty stored code shows a login hint instead of a blank code.
		String code = TTools.spGetInfo(TGlobalData.UNIQUE_CODE, "");
		((TextView) view.findViewById(R.id.tv_yc_code)).setText(
				TextUtils.isEmpty(code) ? "登录后可获得邀请码" : "我的邀请码：" + code);
		return view;
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
