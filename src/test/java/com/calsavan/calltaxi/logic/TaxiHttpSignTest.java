/*
 * Checks how TSign builds a signed request and what THttpUtils does when no reply comes. The first
 * test rebuilds sn independently. It takes the query pairs other than sn, sorted by key, prefixes
 * them with GET and URL-encodes the result with spaces as %20. It then appends
 * THttpUtils.keyString and compares the uppercase hex MD5 of that string. The second test aims
 * TEST_IP at a port where nothing listens and sends from a worker thread. Receivers must then get
 * a TResError that wraps the same request object, and a toast must show.
 */
package com.calsavan.calltaxi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.model.http.TResError;
import com.calsavan.calltaxi.model.http.client.THGetEstimatedCost;
import com.calsavan.calltaxi.model.http.client.THGetUpd;
import com.calsavan.calltaxi.model.http.client.THGetVerCode;
import com.calsavan.calltaxi.model.http.server.THGetBaseData;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TSign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** Signing of the taxi HTTP requests, and a request that gets no reply. */
@RunWith(RobolectricTestRunner.class)
public class TaxiHttpSignTest {

	/**
	 * Keeps each value as it was encoded and splits a pair only at its first '='; the TreeMap
	 * sorts keys, which gives the order the signature is computed over.
	 */
	private static Map<String, String> query(String parm) {
		Map<String, String> q = new TreeMap<>();
		for (String pair : parm.substring(parm.indexOf('?') + 1).split("&")) {
			q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return q;
	}

	@Test
	public void snIsTheMd5OfTheEncodedSortedPairsAndKey() throws Exception {
		TTools.init(RuntimeEnvironment.getApplication(), TGlobalData.class);
		// The space in the token shows the encoding rule: params must contain %20, not '+'.
		TGlobalData.token = "T 1";
		THGetVerCode code = new THGetVerCode();
		code.setMobilenumber("13900000000");
		String parm = TSign.getInstance().getParm(code);
		assertTrue(parm.startsWith("getVerCode?"));

		Map<String, String> q = query(parm);
		// The token is written before the request's own field.
		assertEquals("{\"token\":\"T 1\",\"mobilenumber\":\"13900000000\"}", URLDecoder.decode(q.get("params"), "utf-8"));
		assertTrue(q.get("params").contains("%20"));
		String sn = q.remove("sn");
		StringBuilder s = new StringBuilder("GET");
		for (Map.Entry<String, String> e : q.entrySet()) {
			s.append(e.getKey()).append('=').append(e.getValue());
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				(URLEncoder.encode(s.toString(), "utf-8").replace("+", "%20") + THttpUtils.keyString).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			// For a Byte argument, %X prints the unsigned value, so a negative byte gives two
			// digits such as FF rather than a sign.
			hex.append(String.format("%02X", b));
		}
		assertEquals(hex.toString(), sn);

		// 空对象不加 token
		assertEquals("%7B%7D", query(TSign.getInstance().getParm(new THGetUpd())).get("params"));
	}

	@Test
	public void aRequestWithoutReplyComesBackAsTResErrorWithItsDesc() throws Exception {
		TTools.init(RuntimeEnvironment.getApplication(), TGlobalData.class);
		TGlobalData.baseData = new THGetBaseData();
		// 没有服务在监听的端口
		TGlobalData.TEST_IP = "http://127.0.0.1:1";
		final Object[] got = {null};
		TDataRecvManager.getInstance().addRecver(new TIRecvData() {
			@Override
			public void recvData(Object obj) {
				got[0] = obj;
			}
		});
		final THGetEstimatedCost cost = new THGetEstimatedCost();
		THttpUtils.getInstance();
		Thread t = new Thread(() -> THttpUtils.getInstance().sendData(cost));
		t.start();
		t.join();
		// The TResError and the toast are posted to the main looper and only appear once it runs.
		ShadowLooper.idleMainLooper();
		// Resets TEST_IP so that later tests in the same JVM do not aim at port 1.
		TGlobalData.TEST_IP = "http://127.0.0.1:";

		assertSame(cost, ((TResError) got[0]).getSerializable());
		assertEquals("预估费用错误,请检查您的网络", ShadowToast.getTextOfLatestToast());
	}
}
