/*
 * Drives the UDP notice path of the taxi side. MainActivity launches CallTaxiActivity, a booked
 * net-car order is placed, and the client registers at the UDP port named in the server's reply;
 * server state moves must then reach the current-order and pay pages. setUp matches the HTTP
 * test's, except that it registers TUdpClientThread again after clearing the receivers and stores
 * the push port. The waitFor here takes a step size, and a step of 0 runs only tasks already due,
 * so the main clock stays where it is. acceptedOrder is the shared start, leaving the order at
 * state 5 with its page open.
 */
package com.calsavan.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;
import com.calsavan.baselibs.widgets.TDaojishiDialog;
import com.calsavan.calltaxi.fragment.TNetCurrOrderFragment;
import com.calsavan.calltaxi.fragment.TPayFragment;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.TGetOrderStatus;
import com.calsavan.calltaxi.logic.TUdpClientThread;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.calsavan.calltaxi.view.TSendOrderView;
import com.calsavan.calltaxi.widgets.TTagChooseButtons;
import com.priratix.zhclient.MainActivity;
import com.priratix.zhclient.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.State;
import standin.TaxiHttpAmapCloud;
import standin.TaxiHttpSide;

/**
 * The taxi side's UDP notices (issue 9, jobs 1-3): a booked net-car order placed from the home page registers on
 * the UDP address its reply names; the stand-in's operator call then moves it. While a notice is awaited the
 * main looper's clock stands still, so the status polling (every 5 s) cannot stand in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiUdpJobsTest {
	private static final String PHONE = "13912345670";
	private StandInServer server;
	private TaxiHttpAmapCloud amap;
	private String proxyPort;
	private CallTaxiActivity act;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAll();
		server.http.listen(TaxiHttpSide.ORDER_PORT);
		server.http.listen(TaxiHttpSide.QUERY_PORT);
		proxyPort = System.getProperty("http.proxyPort");
		amap = new TaxiHttpAmapCloud().lead();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TGlobalData.baseData = null;
		// 上一个测试的页面不再收通知；UDP 客户端单例留在本沙箱里，重新登记
		Field recvers = TDataRecvManager.class.getDeclaredField("recvers");
		recvers.setAccessible(true);
		((List<?>) recvers.get(TDataRecvManager.getInstance())).clear();
		TGetOrderStatus.getInstance().stopHttpGetOrderInfo();
		TDataRecvManager.getInstance().addRecver(TUdpClientThread.getInstance());
		server.state.user(PHONE).token = "tok-" + PHONE;
		SpUtils.getSp().write("token", "tok-" + PHONE);
		SpUtils.getSp().write("backup_data", "[{}]");
		SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
		SpUtils.getSp().write("MainServerSoapPort", server.soap.port());
		// Only this test writes the TCP push port, which the UDP path's server connection reads.
		SpUtils.getSp().write(SpUtils.SpKey.MainServerTCPPort, server.push.port());
		app.getSharedPreferences("NJTY", 0).edit().putString(TGlobalData.FLAG_SIM, PHONE).commit();
	}

	@After
	public void tearDown() throws Exception {
		// Only the poller is stopped here; the next setUp clears the receivers.
		TGetOrderStatus.getInstance().stopHttpGetOrderInfo();
		server.stop();
		amap.stop();
		System.setProperty("http.proxyPort", proxyPort);
	}

	private void waitFor(Callable<Boolean> cond) throws Exception {
		// The default step is 100 ms of looper time, as in TaxiHttpJobsTest.
		waitFor(cond, 100);
	}

	/** Runs the main looper (ms a step; 0: only what is due) until cond holds; a page not yet built counts as not yet. */
	private void waitFor(Callable<Boolean> cond, long ms) throws Exception {
		// There are 300 rounds of 30 ms real sleep, about 9 s of real time; with a step of 0 the
		// looper clock does not move at all.
		for (int i = 0; i < 300; i++) {
			try {
				if (cond.call()) {
					return;
				}
			} catch (NullPointerException e) {
				// 页面尚未建好
			}
			Thread.sleep(30);
			ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		}
		assertTrue(cond.call());
	}

	private View page(int id) {
		return TPageCtrl.getLastFragment().getView().findViewById(id);
	}

	private void choose(int field, final String keyword) throws Exception {
		act.findViewById(field).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) page(R.id.et_poi_key)).setText(keyword);
		final ListView lv = (ListView) page(R.id.lv_list);
		waitFor(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0).toString().contains(keyword));
		lv.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
	}

	/** From the app's start: a booked net-car order, accepted (5); its current-order page is open. */
	private State.Order acceptedOrder() throws Exception {
		// MainActivity needs 3 s of looper time before it starts the next activity, and that
		// intent is used to build CallTaxiActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(main).getNextStartedActivity();
		act = Robolectric.buildActivity(CallTaxiActivity.class, next).setup().get();
		waitFor(() -> TGlobalData.baseData != null && act.findViewById(R.id.view_sendOrderView).isShown());

		((TSendOrderView) act.findViewById(R.id.view_sendOrderView)).setCarType(2);
		((TTagChooseButtons) act.findViewById(R.id.ttcbIso_chooseTag)).chooseId(1);
		choose(R.id.tvIso_passPlace, "海口东站");
		choose(R.id.tvIso_objPlace, "美兰国际机场");
		act.findViewById(R.id.tvIso_selecttime).performClick();
		((View.OnClickListener) ShadowDialog.getLatestDialog()).onClick(null);
		ShadowLooper.idleMainLooper();
		act.findViewById(R.id.btIp_sendorder).performClick();
		waitFor(() -> server.state.orders.size() == 1);
		State.Order o = server.state.orders.values().iterator().next();
		assertEquals(7, o.fields.get("calltype"));
		// 订单登记到应答给出的 UDP 地址，服务器以当前状态应答
		waitFor(() -> TGlobalData.udpPort == server.udp.port()
				&& ShadowToast.showedToast(TaxiEnums.mapOrderState.get(1)));

		server.state.move(o, 5);
		// A step of 0 keeps the clock still, so only a notice can open this page.
		waitFor(() -> TPageCtrl.getLastFragment() instanceof TNetCurrOrderFragment, 0);
		assertFalse(TDaojishiDialog.getInstance().isShowing());
		// 页面打开时查询一次状态；此后的查询要等 5 秒，时钟不走
		waitFor(() -> TaxiEnums.mapOrderState.get(5).equals(((TextView) page(R.id.tvFco_state)).getText().toString()), 0);
		return o;
	}

	@Test
	public void statusNoticeMovesTheOrderPage() throws Exception {
		State.Order o = acceptedOrder();
		final TextView state = (TextView) page(R.id.tvFco_state);
		// State 14 must show on the page while the clock stays still.
		server.state.move(o, 14);
		waitFor(() -> TaxiEnums.mapOrderState.get(14).equals(state.getText().toString()), 0);
	}

	@Test
	public void realCostNoticeShowsTheRunningFare() throws Exception {
		State.Order o = acceptedOrder();
		final TextView money = (TextView) page(R.id.tvDynamicDisplayMoney);
		waitFor(() -> money.isShown(), 0);
		server.state.move(o, 25);
		// The running fare reads "金额:" followed by an amount with no leading zero and two
		// decimals, then "元".
		waitFor(() -> money.getText().toString().matches("金额:[1-9]\\d*\\.\\d\\d元"), 0);
	}

	@Test
	public void payNoticeOpensThePayPageWithTheAmount() throws Exception {
		State.Order o = acceptedOrder();
		server.state.move(o, 25);
		final TextView money = (TextView) page(R.id.tvDynamicDisplayMoney);
		waitFor(() -> money.getText().toString().startsWith("金额:"), 0);
		server.state.move(o, 9);
		waitFor(() -> TPageCtrl.getLastFragment() instanceof TPayFragment, 0);
		// Stripping everything but digits and dots turns, for example, "金额:12.50元" into "12.50",
		// which the pay page must show as "12.50元".
		String fare = money.getText().toString().replaceAll("[^\\d.]", "");
		assertEquals(fare + "元", ((TextView) page(R.id.tv_fee)).getText().toString());
	}
}
