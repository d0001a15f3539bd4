/*
 * Makes each activity register itself in TSysGlobalData as the current context and activity, on
 * create and again on resume, so shared helpers build their views on the screen in front. On pause
 * it shows a toast when PhoneUtils reports that the app went to the background.
 */
package com.calsavan.baselibs.widgets;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.utils.PhoneUtils;
import com.brasania.xtxbtaxiapp.dc.R;

public class TBaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TSysGlobalData.context = this;
		TSysGlobalData.activity = this;
	}
	@Override
	protected void onResume() {
		super.onResume();
		TTools.javaDeb("--------onResume");
		TSysGlobalData.context = this;
		TSysGlobalData.activity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		TTools.javaDeb("--------onPause");
		if (PhoneUtils.isAppToBackground(this)) {
			ToastUtils.getInstance().showToast(String.format("%s已进入后台！", getString(R.string.app_name)));
		}
	}
}
