/*
 * Shows a trip summary from the arguments: orderDesc is a format string filled with the boarding
 * time, and the serialized xcDetail supplies the times, car number and driver phone.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.model.http.server.THGetOrderHisRunRes;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 行程明细：行程详情页传来的描述（orderDesc）和行程记录（xcDetail）
 */
@SuppressLint("InflateParams")
public class TXcDetailYyFragment extends TBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_xc_detail_yy, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);

		Bundle args = getArguments();
		// May be absent; the description line is then still filled with an empty time, and the
		// detail rows keep their layout text.
		THGetOrderHisRunRes detail = (THGetOrderHisRunRes) args.getSerializable("xcDetail");
		String scsj = detail == null ? "" : detail.getScsj();
		// orderDesc 形如 "于%s..."，以上车时间填入
		setText(R.id.tv_yy_desc, String.format(args.getString("orderDesc", "%s"), scsj == null ? "" : scsj));
		if (detail != null) {
			setText(R.id.tv_yy_scsj, "上车时间：" + detail.getScsj());
			setText(R.id.tv_yy_xcsj, "下车时间：" + detail.getXcsj());
			setText(R.id.tv_yy_carno, "车牌号：" + detail.getCarno());
			setText(R.id.tv_yy_tel, "司机电话：" + detail.getTel());
		}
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
