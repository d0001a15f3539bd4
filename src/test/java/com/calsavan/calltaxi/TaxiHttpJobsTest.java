/*
 * Drives CallTaxiActivity under Robolectric against a local StandInServer, which serves HTTP on
 * the order and query ports plus SOAP, and against TaxiHttpAmapCloud for place search. The tests
 * check order placement, fare estimates, status polling, cancelling, paying, update checks and an
 * expired session. setUp starts the servers and grants permissions, then clears the shared
 * singletons through forgetPages. It also seeds a logged-in token, the server address and the SIM
 * phone before any activity is built. Each test opens the activity, clicks views through small
 * helpers and waits with waitFor, which advances the main looper while network threads talk to the
 * server. Assertions read either the server's State.Order fields or the visible views.
 */
package com.calsavan.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;
import com.brasania.xtxbtaxiapp.dc.wxapi.WXPayEntryActivity;
import com.calsavan.baselibs.widgets.TDaojishiDialog;
import com.calsavan.calltaxi.dialog.THudProgressDialog;
import com.calsavan.calltaxi.fragment.TCurrOrderFragment;
import com.calsavan.calltaxi.fragment.TLoginFragment;
import com.calsavan.calltaxi.fragment.TMenuFragment;
import com.calsavan.calltaxi.fragment.TPayFragment;
import com.calsavan.calltaxi.fragment.TXcDetailDjWwcFragment;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.TGetOrderStatus;
import com.calsavan.calltaxi.model.udp.server.TJPayNotice;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.calsavan.calltaxi.view.TSendOrderView;
import com.calsavan.calltaxi.widgets.TTagChooseButtons;
import com.priratix.zhclient.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.State;
import standin.TaxiHttpAmapCloud;
import standin.TaxiHttpSide;

/** The taxi side's HTTP jobs, from CallTaxiActivity against the stand-in server and the AMap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaxiHttpJobsTest {
	/**
	 * One number serves as the server's user key, as part of the token and as the FLAG_SIM
	 * preference, so all three agree.
	 */
	private static final String PHONE = "13912345678";
	private StandInServer server;
	private TaxiHttpAmapCloud amap;
	private CallTaxiActivity act;
	/**
	 * The http.proxyPort system property as it stood before TaxiHttpAmapCloud.lead() ran; tearDown
	 * writes it back.
	 */
	private String proxyPort;

	@Before
	public void setUp() throws Exception {
		// startAll brings up the server, and the two listen calls add the HTTP ports that the taxi
		// side's order and query requests use.
		server = StandInServer.startAll();
		server.http.listen(TaxiHttpSide.ORDER_PORT);
		server.http.listen(TaxiHttpSide.QUERY_PORT);
		// The property is read before lead() so that tearDown can put back this exact value.
		proxyPort = System.getProperty("http.proxyPort");
		amap = new TaxiHttpAmapCloud().lead();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Cleared so that open() can tell, by baseData turning non-null, that this test's activity
		// has loaded its own base data.
		TGlobalData.baseData = null;
		forgetPages();
		// 已登录：网页服务登录得到的 token
		server.state.user(PHONE).token = "tok-" + PHONE;
		// The client's stored token matches the server's user token; expiredSessionGoesBackToLogin
		// breaks this match by blanking the server side.
		SpUtils.getSp().write("token", "tok-" + PHONE);
		SpUtils.getSp().write("backup_data", "[{}]");
		// The app reaches the main server at localhost, on the SOAP port this run's server was
		// given.
		SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
		SpUtils.getSp().write("MainServerSoapPort", server.soap.port());
		// The passenger's phone is read from the "NJTY" preferences under FLAG_SIM.
		app.getSharedPreferences("NJTY", 0).edit().putString(TGlobalData.FLAG_SIM, PHONE).commit();
	}

	@After
	public void tearDown() throws Exception {
		// The receivers and the order poller are detached before the server stops, and forgetPages
		// in the next setUp repeats this.
		forgetPages();
		server.stop();
		amap.stop();
		System.setProperty("http.proxyPort", proxyPort);
	}

	/** Pages of an earlier test's activity stop receiving replies, and its order stops being polled. */
	private static void forgetPages() throws Exception {
		// recvers is private, so reflection reaches it; clearing the list in place leaves the
		// singleton holding the same list object.
		Field recvers = TDataRecvManager.class.getDeclaredField("recvers");
		recvers.setAccessible(true);
		((List<?>) recvers.get(TDataRecvManager.getInstance())).clear();
		// This ends the HTTP order-status polling that an earlier activity may have started on the
		// TGetOrderStatus singleton.
		TGetOrderStatus.getInstance().stopHttpGetOrderInfo();
	}

	/** Runs the main looper (100 ms a step) until cond holds; a page not yet built counts as not yet. */
	private void waitFor(Callable<Boolean> cond) throws Exception {
		// There are at most 300 rounds, each with 30 ms of real sleep and 100 ms of looper time:
		// about 9 s of real waiting and 30 s of simulated time.
		for (int i = 0; i < 300; i++) {
			try {
				if (cond.call()) {
					return;
				}
			} catch (NullPointerException e) {
				// 页面尚未建好
			}
			// The real sleep gives the network threads time to answer, and idleFor moves the fake
			// clock so that delayed posts and timers run.
			Thread.sleep(30);
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		}
		// The last check runs outside the catch, so a page that never got built fails the test
		// with its NullPointerException.
		assertTrue(cond.call());
	}

	private View page(int id) {
		// Throws NullPointerException while the top fragment has no view yet, which waitFor treats
		// as not ready.
		return TPageCtrl.getLastFragment().getView().findViewById(id);
	}

	private void open() throws Exception {
		// setup() takes the activity through create, start and resume.
		act = Robolectric.buildActivity(CallTaxiActivity.class).setup().get();
		waitFor(() -> TGlobalData.baseData != null && act.findViewById(R.id.view_sendOrderView).isShown());
	}

	private TSendOrderView orderView() {
		return (TSendOrderView) act.findViewById(R.id.view_sendOrderView);
	}

	/** Picks a place through the search page that the order form opens. */
	private void choose(int field, final String keyword) throws Exception {
		// Idling after the click lets the search fragment attach, so that page() can find its key
		// field.
		act.findViewById(field).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) page(R.id.et_poi_key)).setText(keyword);
		final ListView lv = (ListView) page(R.id.lv_list);
		// Waiting until the first row contains the keyword keeps a stale result list from being
		// picked.
		waitFor(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0).toString().contains(keyword));
		lv.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
	}

	private String money() {
		return ((TextView) act.findViewById(R.id.tvIp_money)).getText().toString();
	}

	private void route() throws Exception {
		choose(R.id.tvIso_passPlace, "海口东站");
		choose(R.id.tvIso_objPlace, "美兰国际机场");
	}

	private void bookTime() throws Exception {
		// The latest dialog implements View.OnClickListener; calling onClick(null) confirms it
		// without touching its controls.
		act.findViewById(R.id.tvIso_selecttime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((View.OnClickListener) d).onClick(null);
		ShadowLooper.idleMainLooper();
	}

	private State.Order onlyOrder() {
		// Fails on zero orders or on more than one, so callers know which order they got.
		assertEquals(1, server.state.orders.size());
		return server.state.orders.values().iterator().next();
	}

	@Test
	public void baseDataLoadsAndHomeShowsNearbyCars() throws Exception {
		// 上车点附近的一辆出租车和一辆网约车
		server.http.cars.add(new TaxiHttpSide.Car("琼B00011", "赵师傅", "13800000011", false, 19.993, 110.359));
		server.http.cars.add(new TaxiHttpSide.Car("琼B00012", "钱师傅", "13800000012", true, 19.993, 110.359));
		open();
		choose(R.id.tvIso_passPlace, "海口东站");
		final TextView tv = (TextView) act.findViewById(R.id.tvEmptyCar);
		waitFor(() -> tv.isShown());
		assertEquals("附近有1辆车", tv.getText().toString());
	}

	@Test
	public void fareEstimateForTaxiNetCarAndChauffeurAndAChauffeurOrder() throws Exception {
		open();
		route();
		// The taxi estimate takes the form "约 X.X 公里，预估 X.X 元", that is distance and fare each
		// with one decimal, as the regex below checks.
		waitFor(() -> money().startsWith("约"));
		String taxi = money();
		assertTrue(taxi, taxi.matches("约\\d+\\.\\d公里，预估\\d+\\.\\d元"));

		// Car type 2 gets its own estimate, and the wait needs text that differs from the taxi
		// estimate so the old line cannot pass.
		orderView().setCarType(2);
		waitFor(() -> money().startsWith("约") && !money().equals(taxi));

		// Car type 3 with order type 5 is the chauffeur order; once a time is booked its price
		// shows as whole yuan ("N.00元") without the "约" prefix.
		orderView().setCarType(3);
		orderView().setCurrOrderType(5);
		bookTime();
		waitFor(() -> money().endsWith("元") && !money().startsWith("约"));
		assertTrue(money(), money().matches("\\d+\\.00元"));
		// 代驾单带上预估路程
		act.findViewById(R.id.btIp_sendorder).performClick();
		waitFor(() -> server.state.orders.size() == 1);
		// The server stores calltype 5, the order type set above.
		assertEquals(5, onlyOrder().fields.get("calltype"));
		// yj arrives as a string, the estimated distance, and must be more than 1.
		assertTrue(Double.parseDouble((String) onlyOrder().fields.get("yj")) > 1);

		// 接单后打开代驾行程页；行程结束、离开该页后，状态轮询不再把它打开
		State.Order o = onlyOrder();
		// State 5 is accepted; the status poll then opens the chauffeur trip page.
		server.state.move(o, 5);
		waitFor(() -> TPageCtrl.getLastFragment() instanceof TXcDetailDjWwcFragment);
		server.state.move(o, 14);
		server.state.move(o, 9);
		page(R.id.btn_head_back).performClick();
		// This runs 10 s of looper time, so status polls after the back press get their chance to
		// reopen the page.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		}
		assertFalse(TPageCtrl.getLastFragment() instanceof TXcDetailDjWwcFragment);
	}

	@Test
	public void orderNowShowsTheCountdownAndCancelsWithItsReason() throws Exception {
		open();
		// Pressing send with no route is refused on the client, with a toast about the empty
		// passenger address.
		act.findViewById(R.id.btIp_sendorder).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("乘客地址不能为空"));

		route();
		act.findViewById(R.id.btIp_sendorder).performClick();
		// The countdown dialog shows at once on the click, before the server has received the
		// order.
		assertTrue(TDaojishiDialog.getInstance().isShowing());
		waitFor(() -> server.state.orders.size() == 1);
		State.Order o = onlyOrder();
		assertEquals(0, o.fields.get("calltype"));
		assertTrue(((String) o.fields.get("addr")).contains("海口东站"));

		ShadowLooper.idleMainLooper();
		// Cancelling from the countdown sends the default reason "点错了", which the server keeps in
		// cancelres.
		TDaojishiDialog.getInstance().findViewById(R.id.btDdjs_cancel).performClick();
		// State 6 is what a cancel leaves on the server.
		waitFor(() -> o.state == 6);
		assertEquals("点错了", o.fields.get("cancelres"));

		// 司机已接单才点取消：服务器拒绝，取消只重发一次
		act.findViewById(R.id.btIp_sendorder).performClick();
		waitFor(() -> server.state.orders.size() == 2);
		// One second of looper time lets the new countdown settle before the server moves the
		// order.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		}
		// Only the new order moves to 14, so the server refuses the cancel while the first order
		// stays cancelled.
		server.state.orders.values().forEach(x -> { if (x != o) server.state.move(x, 14); });
		TDaojishiDialog.getInstance().findViewById(R.id.btDdjs_cancel).performClick();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(30);
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		}
		// Toast text lives on the toast's shadow, so it is read by reflection; the two failures
		// counted are the first attempt and its single resend.
		assertEquals(2, shadowOf(act.getApplication()).getShownToasts().stream().filter(t -> String.valueOf(
				(Object) ReflectionHelpers.getField(Shadow.extract(t), "text")).startsWith("取消失败")).count());
	}

	@Test
	public void orderForLaterNeedsATime() throws Exception {
		open();
		((TTagChooseButtons) act.findViewById(R.id.ttcbIso_chooseTag)).chooseId(1);
		route();
		act.findViewById(R.id.btIp_sendorder).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("预约时间不能为空"));
		assertTrue(server.state.orders.isEmpty());

		bookTime();
		act.findViewById(R.id.btIp_sendorder).performClick();
		waitFor(() -> server.state.orders.size() == 1);
		State.Order o = onlyOrder();
		assertEquals(1, o.fields.get("calltype"));
		// The booked time reaches the server as twelve digits.
		assertTrue(((String) o.fields.get("ordertime")).matches("\\d{12}"));
	}

	@Test
	public void orderStatusFollowsTheServer() throws Exception {
		open();
		route();
		act.findViewById(R.id.btIp_sendorder).performClick();
		waitFor(() -> server.state.orders.size() == 1);
		State.Order o = onlyOrder();
		// Acceptance replaces the countdown with the current-order page.
		server.state.move(o, 5);
		waitFor(() -> TPageCtrl.getLastFragment() instanceof TCurrOrderFragment);
		assertFalse(TDaojishiDialog.getInstance().isShowing());
		final TextView state = (TextView) page(R.id.tvFco_state);
		waitFor(() -> "抢单成功".equals(state.getText().toString()));
		// 司机信息来自另一条应答，先后不定
		waitFor(() -> ((TextView) page(R.id.tvFco_driver)).getText().toString().contains("琼B"));
		// Each state 14, 25 and 9 must show as its description from TaxiEnums.mapOrderState.
		for (int s : new int[] {14, 25, 9}) {
			server.state.move(o, s);
			final String desc = com.calsavan.calltaxi.model.http.TaxiEnums.mapOrderState.get(s);
			waitFor(() -> desc.equals(state.getText().toString()));
		}
	}

	/** A taxi order of this passenger that the server already has, in the given state. */
	private State.Order serverOrder(int state) {
		State.Order o = new State.Order();
		// The id comes from the server's own counter, and the order goes into its map before move
		// sets the state.
		o.id = server.state.nextId();
		o.phone = PHONE;
		o.fields.put("side", "taxi");
		o.fields.put("calltype", 0);
		o.fields.put("mLatitude", "19.99");
		o.fields.put("mLongitude", "110.35");
		server.state.orders.put(o.id, o);
		server.state.move(o, state);
		return o;
	}

	/** Opens the app, which offers the running order; entering it shows the current-order page. */
	private void openCurrentOrder() throws Exception {
		open();
		// On start the app offers the running order in a dialog; its positive button enters the
		// order.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_positive).performClick();
		// The plate prefix shows that the driver details have arrived as well.
		waitFor(() -> TPageCtrl.getLastFragment() instanceof TCurrOrderFragment
				&& ((TextView) page(R.id.tvFco_driver)).getText().toString().contains("琼B"));
	}

	@Test
	public void cancelTheAcceptedOrderWithAReason() throws Exception {
		State.Order o = serverOrder(5);
		openCurrentOrder();
		page(R.id.tevFco_cancel).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The second reason is clicked and its own label is read back, so the check does not
		// depend on the wording.
		d.findViewById(R.id.dialog_cancel_yy2).performClick();
		String reason = ((TextView) d.findViewById(R.id.dialog_cancel_yy2)).getText().toString();
		d.findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> o.state == 6);
		assertEquals(reason, o.fields.get("cancelres"));
	}

	@Test
	public void currentOrderTripDetailStarRatingAndSelfPay() throws Exception {
		State.Order o = serverOrder(5);
		openCurrentOrder();

		// 行程
		TPageCtrl.addFragment(new TMenuFragment());
		ShadowLooper.idleMainLooper();
		// The trip list must hold exactly this passenger's one order, with the row ending in its
		// id.
		page(R.id.layout_xc).performClick();
		ShadowLooper.idleMainLooper();
		final ListView lv = (ListView) page(R.id.lv_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(lv.getAdapter().getItem(0).toString().endsWith(o.id));

		// The order is finished (14, then 9) before the detail page opens with orderId as an int
		// argument.
		server.state.move(o, 14);
		server.state.move(o, 9);
		TXcDetailDjWwcFragment detail = new TXcDetailDjWwcFragment();
		Bundle b = new Bundle();
		b.putInt("orderId", Integer.parseInt(o.id));
		detail.setArguments(b);
		TPageCtrl.addFragment(detail);
		ShadowLooper.idleMainLooper();
		final TextView driver = (TextView) page(R.id.tv_driver_info);
		waitFor(() -> driver.getText().toString().contains("琼B"));
		// The third star gives level 3 on the server.
		page(R.id.iv_star3).performClick();
		page(R.id.btn_pj).performClick();
		waitFor(() -> ShadowToast.showedToast("评价成功"));
		assertEquals(3, o.fields.get("level"));
		// 电子支付请求
		page(R.id.tv_ele_pay).performClick();
		// The electronic pay click counts as done once the server marks payRequested and the
		// progress HUD has closed.
		waitFor(() -> o.fields.containsKey("payRequested") && !THudProgressDialog.getInstance().isShowing());
	}

	@Test
	public void payAnswersUnpaidAndCashIsConfirmed() throws Exception {
		State.Order o = serverOrder(9);
		open();
		TJPayNotice notice = new TJPayNotice();
		// The pay notice carries the fee twice, as a string and as a double, both 25.
		notice.orderid = Integer.parseInt(o.id);
		notice.pay_fee = "25.0";
		notice.totle_fee = 25.0;
		TPayFragment pay = new TPayFragment();
		Bundle b = new Bundle();
		b.putSerializable("payInfo", notice);
		pay.setArguments(b);
		TPageCtrl.addFragment(pay);
		ShadowLooper.idleMainLooper();

		// 本版基础数据未开通微信、支付宝（按钮隐藏），直接走页面的点击处理
		final TextView fee = (TextView) page(R.id.tv_fee);
		pay.onClick(page(R.id.tv_alipay));
		waitFor(() -> "支付失败".equals(fee.getText().toString()));
		// 微信：替身打开本应用的 WXPayEntryActivity，答未支付
		fee.setText("");
		pay.onClick(page(R.id.tv_wxpay));
		final Intent[] wx = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the loop keeps taking intents
		// until the WeChat entry activity appears.
		waitFor(() -> (wx[0] = shadowOf(act.getApplication()).getNextStartedActivity()) != null
				&& wx[0].getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));
		Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).create();
		waitFor(() -> "支付失败".equals(fee.getText().toString()));
		assertFalse(o.fields.containsKey("paid"));
		// After both electronic failures no payment is stored, and the cash button records "cash".
		page(R.id.tv_xjpay).performClick();
		waitFor(() -> "cash".equals(o.fields.get("paid")));
	}

	@Test
	public void manualUpdateCheck() throws Exception {
		open();
		TPageCtrl.addFragment(new TMenuFragment());
		ShadowLooper.idleMainLooper();
		page(R.id.layout_update).performClick();
		waitFor(() -> ShadowToast.showedToast("版本最新，无需更新"));

		// Raising the server's versionCode to 3 makes the next check offer version "3.0".
		server.http.versionCode = 3;
		server.http.versionName = "3.0";
		page(R.id.layout_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("发现新版本3.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_title)).getText().toString());
		// 服务器上没有这个安装包：下载失败，不说下载完毕
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_positive).performClick();
		waitFor(() -> ShadowToast.showedToast("安装包下载失败"));
		assertFalse(ShadowToast.showedToast("安装包下载完毕，在"));
	}

	@Test
	public void progressDialogShowsOnTheCurrentScreenAndTimesOutFromItsLatestShow() throws Exception {
		// The controller is kept so that the same activity can be recreated as after a rotation.
		ActivityController<CallTaxiActivity> screen = Robolectric.buildActivity(CallTaxiActivity.class).setup();
		THudProgressDialog.getInstance().show();
		THudProgressDialog.getInstance().dismiss();
		// 旋转后重建的界面；上一次显示的计时不再关闭新的进度框
		act = screen.recreate().get();
		THudProgressDialog hud = THudProgressDialog.getInstance();
		// The singleton HUD is now bound to the recreated activity.
		assertSame(act, ((ContextThemeWrapper) hud.getContext()).getBaseContext());
		// Ten idle seconds let any timer from the first show run out before the new show.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		hud.show();
		// At 6 s after its latest show the HUD is still up, but by 16 s it has closed and shown
		// the network failure toast, so its timeout lies between those two.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertTrue(hud.isShowing());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(hud.isShowing());
		assertTrue(ShadowToast.showedToast("网络连接失败，请检查您的网络"));
	}

	@Test
	public void expiredSessionGoesBackToLogin() throws Exception {
		open();
		// A blank server token makes the next authenticated request fail, and the trip list click
		// then lands on the login page.
		server.state.user(PHONE).token = "";
		TPageCtrl.addFragment(new TMenuFragment());
		ShadowLooper.idleMainLooper();
		page(R.id.layout_xc).performClick();
		waitFor(() -> TPageCtrl.getLastFragment() instanceof TLoginFragment);
		assertTrue(ShadowToast.showedToast("您已跨城市，请重新登录"));
	}
}
