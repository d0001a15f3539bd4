/*
 * Page with a scan button that starts ScanActivity for a result. An OK result carrying a phone
 * extra opens TPinCheResultFragment with that text as its weburl argument, replacing this page.
 * Any other click, which here can only be the back button, goes back.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priratix.zhclient.activity.ScanActivity;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 扫码拼车：用扫码界面扫描车内二维码，扫到的内容交给 TPinCheResultFragment 显示
 */
@SuppressLint("InflateParams")
public class TPincheFragment extends TBaseFragment implements View.OnClickListener {

	/**
	 * Request code that ties onActivityResult to the scan started here; other results are ignored.
	 */
	private static final int REQUEST_SCAN = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_pinche, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		view.findViewById(R.id.btn_pinche_scan).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pinche_scan) {
			// Started from the fragment, so the result is delivered to this fragment's
			// onActivityResult.
			startActivityForResult(new Intent(getActivity(), ScanActivity.class), REQUEST_SCAN);
		} else {
			TPageCtrl.backFragment();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫码界面把扫到的内容放在 phone 中返回
		if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("phone")) {
			Bundle bundle = new Bundle();
			// The scanned content is passed on unchanged under the key weburl.
			bundle.putString("weburl", data.getStringExtra("phone"));
			TPinCheResultFragment fragment = new TPinCheResultFragment();
			fragment.setArguments(bundle);
			TPageCtrl.replaceFragment(fragment);
		}
	}
}
