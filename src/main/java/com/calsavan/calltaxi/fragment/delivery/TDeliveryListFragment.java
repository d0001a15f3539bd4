/*
 * Shows the parcel order page, which holds no rows. Its empty text says whether parcel service is
 * available, judged by isDeliveryOpen from the loaded base data.
 */
package com.calsavan.calltaxi.fragment.delivery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 包裹订单列表：包裹业务走基础数据的 deliveryUrl，为空时本城市未开通
 */
@SuppressLint("InflateParams")
public class TDeliveryListFragment extends TBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_list, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.txt_info_title)).setText("我的包裹");
		TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		// Both messages are shown in the empty view because no adapter fills the list.
		tvEmpty.setText(isDeliveryOpen() ? "暂无包裹订单" : "本城市暂未开通包裹业务");
		tvEmpty.setVisibility(View.VISIBLE);
		return view;
	}

	/** 基础数据中有包裹地址才表示开通 */
	public static boolean isDeliveryOpen() {
		// Returns false both when base data has not loaded yet and when it has no delivery URL, so
		// before loading the city reads as not open. The send-parcel page uses the same check.
		return TGlobalData.baseData != null && !TextUtils.isEmpty(TGlobalData.baseData.getDeliveryUrl());
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
