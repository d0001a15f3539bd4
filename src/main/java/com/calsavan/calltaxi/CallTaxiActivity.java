/*
 * Entry activity for calling a taxi. onCreate initializes the shared tools and global state,
 * restores the saved phone number and token, calls TMapUtil.initHttp, creates the TUdpClientThread
 * singleton and then adds the first page. Back presses go to TPageCtrl.backFragment, and resumes
 * after the first call onTResume on the top page.
 */
package com.calsavan.calltaxi;

import android.os.Bundle;
import android.view.KeyEvent;

import com.priratix.zhclient.utils.SpUtils;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseActivity;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.fragment.TLoginFragment;
import com.calsavan.calltaxi.fragment.TMapFragmentOne;
import com.calsavan.calltaxi.fragment.TMenuFragment;
import com.calsavan.calltaxi.fragment.TYcFragment;
import com.calsavan.calltaxi.logic.TUdpClientThread;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 叫车主界面：所有 T*Fragment 页面都放在 flAm_mainLayout 中，由 TPageCtrl 管理
 */
public class CallTaxiActivity extends TBaseActivity {

	/** 本界面是否在前台 */
	public static boolean isActivityShow = false;

	private boolean isFirstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);

		TTools.init(this, TGlobalData.class);
		// 本包为 DC 版本
		TGlobalData.isDC = true;
		// 恢复上次登录的手机号和 token
		TGlobalData.sim = TTools.spGetInfo(TGlobalData.FLAG_SIM, "");
		TGlobalData.token = SpUtils.getSp().read("token", "");

		// 启动定位，加载本包内置的基础数据
		TMapUtil.getInstance().initHttp();
		// UDP 通道：下单返回交出 udpip/udpport 后登记订单，接收状态、实时费用和支付通知
		TUdpClientThread.getInstance();

		TPageCtrl.init();
		TBaseFragment first;
		// The first page is chosen by flags: TYcFragment when isShowYanche is set. Otherwise, when
		// isShowPersonInfo is set, TLoginFragment if notLogin() is true, else TMenuFragment. In
		// all other cases it is TMapFragmentOne.
		if (TGlobalData.isShowYanche) {
			first = new TYcFragment();
		} else if (TGlobalData.isShowPersonInfo) {
			first = TBaseFragment.notLogin() ? new TLoginFragment() : new TMenuFragment();
		} else {
			first = new TMapFragmentOne();
		}
		TPageCtrl.addFragment(first, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityShow = true;
		// 暂停时各页面已注销接收，回到前台时让当前页面重新注册
		if (!isFirstResume && TPageCtrl.getLastFragment() != null) {
			TPageCtrl.getLastFragment().onTResume();
		}
		isFirstResume = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityShow = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity does not finish on back here; what
		// back does depends entirely on TPageCtrl.backFragment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TPageCtrl.backFragment();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
