/*
 * Checks the shared dispatch in TDataRecvManager, how THandlerHttp turns reply JSON into reply
 * objects, and how PayResult parses an Alipay result string. Each test that registers the recver
 * removes it afterwards. Whenever the recver is handed a THGetHttpInfo, it records
 * TGlobalData.baseData instead, so the list shows the base data as it stood at delivery. The first
 * test posts from a worker thread and shows that delivery waits for the main looper. The second
 * feeds one JSON body under two request classes and shows that the reply class follows the request
 * class.
 */
package com.calsavan.calltaxi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.calsavan.calltaxi.model.http.client.THGetEstimatedCost;
import com.calsavan.calltaxi.model.http.netclient.THNetGetEstimatedCost;
import com.calsavan.calltaxi.model.http.netserver.THNetGetEstimatedCostRes;
import com.calsavan.calltaxi.model.http.server.THGetBaseData;
import com.calsavan.calltaxi.model.http.server.THGetEstimatedCostRes;
import com.calsavan.calltaxi.model.http.server.THGetHttpInfo;
import com.calsavan.calltaxi.utils.PayResult;
import com.calsavan.calltaxi.utils.TGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Rules the taxi HTTP jobs rest on: reply dispatch, reply classes, base data, Alipay results. */
@RunWith(RobolectricTestRunner.class)
public class TaxiHttpBasicsTest {

	private final List<Object> got = new ArrayList<>();
	/**
	 * got is an instance field, and JUnit makes a new instance per test, so each test starts with
	 * an empty list.
	 */
	private final TIRecvData recver = new TIRecvData() {
		@Override
		public void recvData(Object obj) {
			// 基础数据在通知到达前已设好
			got.add(obj instanceof THGetHttpInfo ? TGlobalData.baseData : obj);
		}
	};

	@Test
	public void noticeReachesEachReceiverOnceOnTheMainLooperOnly() throws Exception {
		TDataRecvManager.getInstance().addRecver(recver);
		TDataRecvManager.getInstance().addRecver(recver);
		Thread t = new Thread(() -> TDataRecvManager.getInstance().noticeView("x"));
		t.start();
		t.join();
		// noticeView ran on another thread; nothing is delivered until the main looper runs, so
		// the list is still empty here.
		assertTrue(got.isEmpty());
		ShadowLooper.idleMainLooper();
		// The recver was added twice, yet it gets one delivery, so a duplicate registration is
		// ignored.
		assertEquals(1, got.size());
		TDataRecvManager.getInstance().removeRecver(recver);
		TDataRecvManager.getInstance().noticeView("y");
		ShadowLooper.idleMainLooper();
		assertEquals(1, got.size());
	}

	@Test
	public void repliesTakeTheRequestsNameAndBaseDataIsDecoded() throws Exception {
		TDataRecvManager.getInstance().addRecver(recver);
		String json = "{\"success\":true,\"msg\":\"\",\"note\":\"n\",\"callfee\":\"12.5\"}";
		// The net request class yields THNetGetEstimatedCostRes, a subclass of
		// THGetEstimatedCostRes, as the casts below require.
		THandlerHttp.getInstance().handleJson(json, THNetGetEstimatedCost.class);
		THandlerHttp.getInstance().handleJson(json, THGetEstimatedCost.class);
		String base = Base64.encodeToString("{\"site\":\"s\",\"callTaxiFee\":\"5.0\",\"netCar\":1}".getBytes("UTF-8"), Base64.NO_WRAP);
		// The result is Base64 of the base-data JSON; this one call gives two deliveries (indices
		// 2 and 3), each of which resolves to the same baseData object.
		THandlerHttp.getInstance().handleJsonRes("{\"msg\":\"t0011\",\"result\":\"" + base + "\",\"success\":true}", THGetHttpInfo.class);
		ShadowLooper.idleMainLooper();
		TDataRecvManager.getInstance().removeRecver(recver);

		assertTrue(got.get(0) instanceof THNetGetEstimatedCostRes);
		assertEquals("12.5", ((THGetEstimatedCostRes) got.get(0)).getCallfee());
		assertEquals(THGetEstimatedCostRes.class, got.get(1).getClass());
		THGetBaseData data = TGlobalData.baseData;
		assertSame(data, got.get(2));
		assertSame(data, got.get(3));
		assertEquals("s", data.getSite());
		// The string "5.0" in the JSON is read as the double 5.0.
		assertEquals(5.0, data.getCallTaxiFee(), 0);
		assertEquals(1, data.getNetCar());
	}

	@Test
	public void alipayResultKeepsBracesAndSemicolonsOfItsParts() {
		// The result part holds ';' and nested braces inside its own braces; parsing must split
		// only at the top-level separators to return it whole.
		PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=\"12\"&sign=\"a;b={c}\"}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("处理成功", r.getMemo());
		assertEquals("out_trade_no=\"12\"&sign=\"a;b={c}\"", r.getResult());
		// An empty string leaves every part unset, so the status is null.
		assertNull(new PayResult("").getResultStatus());
	}
}
