/*
 * Shows a coupon page that is always empty: the shared list layout is inflated and titled, and
 * only its empty text is set. No adapter or data source is attached to the list.
 */
package com.calsavan.calltaxi.fragment;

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
 * 优惠券页面：本系统没有查询优惠券的请求，所以只显示空列表（菜单中此项默认隐藏）
 */
@SuppressLint("InflateParams")
public class TYhqFragment extends TBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_list, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.txt_info_title)).setText("优惠券");
		TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		tvEmpty.setText("暂无优惠券");
		// Shown unconditionally because the list never gets rows.
		tvEmpty.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
