/*
 * Shows a trip's vehicle and its boarding and drop-off times, all taken from the fragment
 * arguments, with a back button that leaves the page.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 行程轨迹：车辆 carNo 在上车（scsj）到下车（xcsj）之间的行程；本系统没有查询轨迹点的请求，
 * 所以只列出这段行程的车辆和起止时间
 */
@SuppressLint("InflateParams")
public class TXcDetailHisFragment extends TBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_xc_detail_his, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);

		// Arguments must be set before showing: the bundle is used without a null check, and
		// velType, carNo, scsj and xcsj are read from it.
		Bundle args = getArguments();
		// A velType with no entry in the map gives null, and the label is then just the car number
		// without a prefix; a missing velType reads as 0.
		String carType = TaxiEnums.mapCarType.get(args.getInt("velType"));
		setText(R.id.tv_his_carno, (carType == null ? "" : carType + " ") + args.getString("carNo"));
		setText(R.id.tv_his_scsj, "上车时间：" + args.getString("scsj"));
		setText(R.id.tv_his_xcsj, "下车时间：" + args.getString("xcsj"));
		return view;
	}

	private void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
