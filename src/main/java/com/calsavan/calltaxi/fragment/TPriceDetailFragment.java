/*
 * Static page that shows the call-taxi service fee from TGlobalData.baseData with one decimal
 * place. The only click listener is the back button, which calls TPageCtrl.backFragment.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 计价方式页面：当前城市的电召服务费（基础数据）和计价规则
 */
@SuppressLint("InflateParams")
public class TPriceDetailFragment extends TBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_price_detail, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);

		// If base data is not loaded yet, the fee line keeps its layout text. Example: a fee of 2
		// shows as 2.0元.
		if (TGlobalData.baseData != null) {
			((TextView) view.findViewById(R.id.tv_price_fee)).setText(
					String.format("电召服务费：%.1f元", TGlobalData.baseData.getCallTaxiFee()));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
