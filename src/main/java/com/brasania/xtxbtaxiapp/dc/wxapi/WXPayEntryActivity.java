/*
 * Receives the WeChat SDK's payment callback. Each incoming intent goes to IWXAPI.handleIntent,
 * which calls onReq or onResp on this activity. For a pay response, the error code and text go to
 * ScheduleStateActivity.payResult, and the code, wrapped in TWxPayRes, goes to
 * TDataRecvManager.noticeView. The activity then finishes whatever the response type.
 */
package com.brasania.xtxbtaxiapp.dc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.model.http.server.TWxPayRes;
import com.priratix.zhclient.activity.ScheduleStateActivity;
import com.priratix.zhclient.bean.WXPayResult;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面：把结果交给订单状态页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);
		// If the SDK does not handle the launching intent, no callback will follow, so the
		// activity closes at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			ScheduleStateActivity.payResult(this, new WXPayResult(resp.errCode, resp.errStr));
			TDataRecvManager.getInstance().noticeView(new TWxPayRes(resp.errCode));
		}
		finish();
	}
}
