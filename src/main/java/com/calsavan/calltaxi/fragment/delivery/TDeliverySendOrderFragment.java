/*
 * Shows the send-parcel page on the shared list layout; it only fills a not-available message when
 * TDeliveryListFragment.isDeliveryOpen is false.
 */
package com.calsavan.calltaxi.fragment.delivery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 寄包裹页面：本城市未开通包裹业务（基础数据 deliveryUrl 为空）时只给出提示
 */
@SuppressLint("InflateParams")
public class TDeliverySendOrderFragment extends TBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_list, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.txt_info_title)).setText("寄包裹");
		TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		// When service is open, the text is empty but still visible, so the page shows only its
		// title.
		tvEmpty.setText(TDeliveryListFragment.isDeliveryOpen() ? "" : "本城市暂未开通包裹业务");
		tvEmpty.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
