/*
 * Parses JSON responses and hands the results to TDataRecvManager. The response class is found by
 * name from the request class, and a base data reply is decoded a second time and stored globally
 * before pages are notified.
 */
package com.calsavan.calltaxi.logic;

import com.calsavan.calltaxi.model.http.server.TAHttpJsonRes;
import com.calsavan.calltaxi.model.http.server.THGetBaseData;
import com.calsavan.calltaxi.model.http.server.THGetHttpInfo;
import com.calsavan.calltaxi.utils.TBase64Utils;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.google.gson.Gson;

/**
 * 应答处理：请求类 THXxx 的应答为 model.http.server.THXxxRes，THNetXxx 的为 model.http.netserver.THNetXxxRes；
 * 解析后通知页面
 */
public class THandlerHttp {
	private static final String RES_PKG = "com.calsavan.calltaxi.model.http.";

	private static THandlerHttp ins = new THandlerHttp();

	public static THandlerHttp getInstance() {
		return ins;
	}

	public void handleJson(String json, Class<?> reqCls) throws Exception {
		String name = reqCls.getSimpleName();
		String pkg = name.startsWith("THNet") ? "netserver." : "server.";
		// For example, request THNetFoo maps to the netserver package class THNetFooRes, and
		// THGetUpd maps to server.THGetUpdRes; a missing class throws ClassNotFoundException to
		// the caller.
		handleJsonRes(json, Class.forName(RES_PKG + pkg + name + "Res"));
	}

	public void handleJsonRes(String json, Class<?> resCls) throws Exception {
		// The response class needs an accessible no-argument constructor and must extend
		// TAHttpJsonRes, or this throws.
		Object res = ((TAHttpJsonRes) resCls.newInstance()).json2Obj(json);

		if (res instanceof THGetHttpInfo) {
			// 先设好基础数据，再通知页面
			THGetHttpInfo info = (THGetHttpInfo) res;
			// A failed base data reply notifies nobody.
			if (info.isSuccess()) {
				// The result field holds Base64 of UTF-8 JSON.
				String data = new String(TBase64Utils.decode(info.getResult()), "UTF-8");
				TGlobalData.baseData = new Gson().fromJson(data, THGetBaseData.class);
				TDataRecvManager.getInstance().noticeView(res);
				TDataRecvManager.getInstance().noticeView(TGlobalData.baseData);
			}
		}
		else {
			TDataRecvManager.getInstance().noticeView(res);
		}
	}
}
