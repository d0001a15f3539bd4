/*
 * Shows an about page with the app's version name and code, the current city name and code from
 * TMapUtil, and a logo picked by the isDC and isHL flags. Only the back button has a click
 * listener, and it returns to the previous page.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

@SuppressLint("InflateParams")
public class TAboutFragment extends TBaseFragment implements View.OnClickListener {

	private ImageButton btn_head_back;
	private TextView tv_version;
	private TextView tvCityAndCityCode;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_about, null);

		btn_head_back = (ImageButton) view.findViewById(R.id.btn_head_back);
		btn_head_back.setOnClickListener(this);

		tv_version = (TextView) view.findViewById(R.id.tv_version);
		tvCityAndCityCode = (TextView) view.findViewById(R.id.tv_city_cityCode);
		try {
			PackageManager pm = TGlobalData.activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(
					TGlobalData.activity.getPackageName(), 0);
			// For versionName "2.1" and versionCode 7, this reads 版本号：2.1(7). The city line is in
			// the same try block, so a failed package lookup also leaves the city text unset.
			tv_version.setText("版本号：" + pi.versionName + "(" + pi.versionCode
					+ ")");
			tvCityAndCityCode.setText(TMapUtil.getInstance().getCityName()+"--"+ TMapUtil.getInstance().getCityCode());
		} catch (Exception e) {
			TTools.javaErr(e);
		}

		if (true == TGlobalData.isDC) {
			try {
				ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_about);
				ivLogo.setImageResource(R.mipmap.dc_about_head);
			} catch (Exception e) {
				TTools.javaErr(e);
			}
		}
		// Checked after isDC, so if both flags are set, the isHL logo is the one shown.
		if (true == TGlobalData.isHL) {
			try {
				ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_about);
				ivLogo.setImageResource(R.mipmap.hl_about_head);
			} catch (Exception e) {
				TTools.javaErr(e);
			}
		}
		return view;
	}

	@Override
	public void onClick(View opv) {
		// Any click goes back, because only btn_head_back has this listener.
		TPageCtrl.backFragment();
	}

}
