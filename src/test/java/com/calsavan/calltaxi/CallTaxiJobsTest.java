/*
 * Each test runs against a fresh local server that setUp starts and points the app at. The test
 * then drives CallTaxiActivity through helpers: open goes through the splash, click and back act
 * on the top page of TPageCtrl's stack, and idle and until move the looper while the GPS shadow
 * keeps reporting one point. storedLogin has to run before open, since the first page depends on
 * it: the map with a login, the login page without. Static stores survive between tests, so setUp
 * clears them first.
 */
package com.calsavan.calltaxi;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.db.TDatabaseTools;
import com.calsavan.calltaxi.db.model.TDBMapSearchWords;
import com.calsavan.calltaxi.db.model.TJPlaceData;
import com.calsavan.calltaxi.fragment.*;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.priratix.zhclient.MainActivity;
import com.priratix.zhclient.activity.BaseActivity;
import com.priratix.zhclient.activity.DrawerActivity;
import com.priratix.zhclient.activity.ScanActivity;
import com.priratix.zhclient.activity.ScheduleActivity;
import com.priratix.zhclient.fragment.DrawerFragment;
import com.priratix.zhclient.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.State;
import standin.TaxiHttpSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of CallTaxiActivity and its pages, from the app's start (MainActivity with no stored login)
 * against the stand-in server; the device's GPS fix comes through Robolectric's location shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTaxiJobsTest {
	/**
	 * The one phone every test logs in with; storedLogin, the SMS login and the server-side order
	 * all key on it.
	 */
	private static final String PHONE = "13900000009";
	private StandInServer server;
	private Application app;
	private ShadowLocationManager gps;
	/**
	 * One Location object that idle reuses for every GPS report.
	 */
	private final Location fix = new Location(LocationManager.GPS_PROVIDER);
	private CallTaxiActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAll();
		server.http.listen(TaxiHttpSide.ORDER_PORT);
		server.http.listen(TaxiHttpSide.QUERY_PORT);
		app = RuntimeEnvironment.getApplication();
		// 静态状态在同一沙箱的各测试间保留：SpUtils 的存储和 TGlobalData 的开关
		SpUtils.getSp().removeAll();
		// Points the app at this test's server; the ports come from the server started above, so
		// they differ from test to test.
		SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
		SpUtils.getSp().write("MainServerSoapPort", server.soap.port());
		SpUtils.getSp().write(SpUtils.SpKey.MainServerTCPPort, server.push.port());
		// TMapUtil 单例的定位客户端和位置留在上一个测试的应用上：每个测试重新建
		TGlobalData.context = app;
		// If the field is renamed, getDeclaredField throws and every test fails here.
		Field ins = TMapUtil.class.getDeclaredField("ins");
		ins.setAccessible(true);
		ins.set(null, null);
		// With baseData null, each test waits for base data from its own server. Both flags are
		// set false because tests that set isShowPersonInfo would otherwise leave it set for the
		// next one.
		TGlobalData.baseData = null;
		TGlobalData.isShowYanche = TGlobalData.isShowPersonInfo = false;
		// Grants every permission listed in BaseActivity.permissions, so checks on them succeed
		// without a request.
		shadowOf(app).grantPermissions(BaseActivity.permissions);
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// homeShowsTheMapTheFixAndHidesOrderingUntilBaseData checks that TMapUtil reports this
		// point within 0.01 degrees.
		fix.setLatitude(20.03);
		fix.setLongitude(110.33);
		fix.setAccuracy(5);
		// 真机的 GPS 定位带卫星数和海拔，高德据此把它当作真实定位
		fix.setAltitude(12);
		Bundle extras = new Bundle();
		extras.putInt("satellites", 8);
		fix.setExtras(extras);
	}

	@After
	public void tearDown() {
		// Each test starts its own server in setUp, so each one must be stopped here.
		server.stop();
	}

	/** A login as the login page leaves it: the web service's token, its data and the phone. */
	private void storedLogin() {
		// The server's user and the app's storage get the same token. backup_data is what the
		// back-stack test expects in DrawerActivity's data extra. commit writes the phone
		// synchronously, so it is stored before open.
		server.state.user(PHONE).token = "tok9";
		SpUtils.getSp().write("token", "tok9");
		SpUtils.getSp().write("backup_data", "[{\"token\":\"tok9\"}]");
		app.getSharedPreferences("NJTY", 0).edit().putString(TGlobalData.FLAG_SIM, PHONE).commit();
	}

	/** MainActivity's splash routes a user without a stored login to CallTaxiActivity. */
	private CallTaxiActivity open() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Three seconds of looper time let the splash finish. Robolectric only records the started
		// intent, so the activity is then built from that intent here.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CallTaxiActivity.class.getName(), next.getComponent().getClassName());
		activity = Robolectric.buildActivity(CallTaxiActivity.class, next).setup().get();
		idle();
		return activity;
	}

	/** Runs the looper a while; the GPS keeps reporting the fix as a device would. */
	private void idle() {
		// Restamps the location with the current wall and boot times, so each report is new rather
		// than a copy of the first.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(fix);
		// Each call moves the main looper on by 100 ms.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private void until(Callable<Boolean> cond) throws Exception {
		// Runs at most 300 rounds of a 20 ms sleep plus an idle, at least six seconds of real
		// time, which gives the server threads time to answer; the final check fails the test if
		// the condition never held.
		for (int i = 0; i < 300 && !cond.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(cond.call());
	}

	private static TBaseFragment top() {
		return TPageCtrl.getLastFragment();
	}

	private static boolean shown(Class<?> page) {
		// instanceof alone is true as soon as the page is pushed; a non-null view means the page's
		// view has been created.
		return page.isInstance(top()) && top().getView() != null;
	}

	private View find(int id) {
		// Searches only the top page's view; ids that live in dialogs or on other pages are not
		// found.
		return top().getView().findViewById(id);
	}

	private void click(int id) {
		find(id).performClick();
		idle();
	}

	private void back() {
		// Calls onKeyDown directly with a back key-down event; this is the path whose page and
		// exit handling these tests check.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void homeShowsTheMapTheFixAndHidesOrderingUntilBaseData() throws Exception {
		storedLogin();
		open();
		// With a stored login the first page is the map; the until below waits for the GPS point
		// to reach TMapUtil.
		assertTrue(top() instanceof TMapFragmentOne);
		assertTrue(find(R.id.map) != null);
		until(() -> Math.abs(TMapUtil.getInstance().getLat() - 20.03) < 0.01);
		assertEquals(110.33, TMapUtil.getInstance().getLon(), 0.01);
		assertEquals(View.VISIBLE, find(R.id.view_sendOrderView).getVisibility());
		// servicetel comes from the base data the server sent when the screen opened.
		assertEquals("089896789", TGlobalData.baseData.getServicetel());

		// 没有基础数据时首页隐藏下单控件，基础数据到达后重新显示
		TGlobalData.baseData = null;
		// The new map page is built while baseData is null, so it starts with ordering hidden; the
		// until below waits for base data to arrive again.
		TPageCtrl.addFragment(new TMapFragmentOne(), false);
		idle();
		assertEquals(View.GONE, find(R.id.view_sendOrderView).getVisibility());
		assertEquals(View.GONE, find(R.id.ibtImt_rightMenu).getVisibility());
		until(() -> find(R.id.view_sendOrderView).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, find(R.id.ibtImt_rightMenu).getVisibility());
	}

	@Test
	public void loginWithAnSmsCodeShowsTheMapScreenInside() throws Exception {
		open();
		// Without a stored login the first page shown is the login page.
		until(() -> shown(TLoginFragment.class));
		((EditText) find(R.id.edt_phoneNum)).setText(PHONE);
		click(R.id.tv_vcode);
		// Clicking the code button makes the server record a code for the phone; the test reads
		// that code back from the server and types it in.
		until(() -> server.http.code(PHONE) != null);
		((EditText) find(R.id.edt_vcode)).setText(server.http.code(PHONE));
		click(R.id.btn_login);
		until(() -> shown(DrawerFragment.class));
		// After login the phone is in TGlobalData.sim and the server's token is stored, and the
		// map screen shows inside the same activity rather than a new one.
		assertEquals(PHONE, TGlobalData.sim);
		assertEquals(server.state.user(PHONE).token, SpUtils.getSp().read("token", ""));
		assertTrue(TPageCtrl.getLastFragment().getActivity() == activity);
	}

	@Test
	public void registerPageOpensFromTheLoginPage() throws Exception {
		// DrawerActivity 打开的个人资料页面只有登录页一页：注册页替换它，不离开本界面
		TGlobalData.isShowPersonInfo = true;
		activity = Robolectric.buildActivity(CallTaxiActivity.class).setup().get();
		idle();
		assertTrue(top() instanceof TLoginFragment);
		click(R.id.tv_reg);
		until(() -> shown(TRegisterFragment.class));
		// Back from the register page finishes the activity, since the login page it replaced was
		// the only page.
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());

		// The same link also works on the login page reached from the splash.
		open();
		until(() -> shown(TLoginFragment.class));
		click(R.id.tv_reg);
		until(() -> shown(TRegisterFragment.class));
	}

	@Test
	public void menuRowsDoTheirJobs() throws Exception {
		storedLogin();
		// A history search record for one place; it is inserted after open and is row 0 of the
		// home-place list picked below.
		TJPlaceData place = new TJPlaceData();
		place.setTitle("海口东站");
		place.setLat(19.98);
		place.setLon(110.37);
		TDBMapSearchWords history = new TDBMapSearchWords();
		history.setRealData(place);
		history.setType(TSearhPoiFragement.TYPE_HISTORY);
		open();
		TDatabaseTools.getInstance().insData(history);
		click(R.id.ibtImt_rightMenu);
		assertTrue(top() instanceof TMenuFragment);
		assertEquals(PHONE, ((TextView) find(R.id.tv_phoneNum)).getText().toString());
		// With this login the menu hides the layout_share and layout_yhq rows.
		assertEquals(View.GONE, find(R.id.layout_share).getVisibility());
		assertEquals(View.GONE, find(R.id.layout_yhq).getVisibility());

		click(R.id.layout_xc);
		// With no orders on the server, the trip list shows its empty text.
		until(() -> shown(TXcFragment.class) && "暂无进行中的行程".equals(((TextView) find(R.id.tv_empty)).getText().toString()));
		assertEquals(View.VISIBLE, find(R.id.tv_empty).getVisibility());
		back();
		click(R.id.layout_zh);
		// The layout_zh row leaves this activity and starts ScheduleActivity.
		Intent zh = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScheduleActivity.class.getName(), zh.getComponent().getClassName());

		click(R.id.layout_common);
		// Setting home goes through the place list; picking row 0 returns to TCommonFragment,
		// which shows that place's title.
		click(R.id.layout_home);
		until(() -> shown(TSetUseablePoiFragement.class));
		ListView list = (ListView) find(R.id.lv_list);
		shadowOf(list).performItemClick(0);
		until(() -> shown(TCommonFragment.class));
		assertEquals("海口东站", ((TextView) find(R.id.tv_home_desc)).getText().toString());
		back();

		click(R.id.layout_update);
		// 定位 SDK 的失败提示随时会来，可能盖过这条，故查所有显示过的提示
		until(() -> ShadowToast.showedToast("版本最新，无需更新"));
		click(R.id.layout_feedback);
		assertTrue(top() instanceof TFeedBackFragment);
		back();
		click(R.id.layout_about);
		assertEquals("版本号：1.0(1)", ((TextView) find(R.id.tv_version)).getText().toString());
		back();
		click(R.id.layout_customerservice);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service row dials the same number that the home test reads from base data.
		assertEquals("tel:089896789", dial.getDataString());

		click(R.id.layout_exit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		((android.app.AlertDialog) confirm).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button of the exit confirm keeps the login, so notLogin stays false.
		assertFalse(TBaseFragment.notLogin());
	}

	@Test
	public void homeOffersTheRunningOrderAndOpensIt() throws Exception {
		storedLogin();
		// An order already running for this phone is put in the server state before open, so the
		// home page offers it at start.
		State.Order order = new State.Order();
		order.id = server.state.nextId();
		order.phone = PHONE;
		order.state = 5;
		order.fields.put("side", "taxi");
		order.fields.put("calltype", 0);
		server.state.orders.put(order.id, order);
		open();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您有订单正在执行，是否进入",
				((TextView) offer.findViewById(R.id.tv_custom_message)).getText().toString());
		// The positive button opens the current-order page; until waits for the state text from
		// the server, and the cancel control must then be visible.
		offer.findViewById(R.id.btn_custom_positive).performClick();
		until(() -> shown(TCurrOrderFragment.class)
				&& "抢单成功".equals(((TextView) find(R.id.tvFco_state)).getText().toString()));
		assertEquals(View.VISIBLE, find(R.id.tevFco_cancel).getVisibility());
	}

	@Test
	public void carpoolScanShowsOwnCodesAndRefusesForeignOnes() throws Exception {
		storedLogin();
		open();
		// A code from the app's own server host under the path the app accepts: its plate and name
		// show, and the same URL loads in the web view.
		String own = "http://127.0.0.1/wxpt/pcyw?a=0&devId=D7&yyid=Y7&sjdm=S7&plate=琼B12345&t=0&name=王师傅";
		click(R.id.ibtImt_rightMenu);
		scanFromMenu(own);
		assertEquals("琼B12345", ((TextView) find(R.id.txt_plate)).getText().toString());
		assertEquals("王师傅", ((TextView) find(R.id.txt_name)).getText().toString());
		assertEquals(own, shadowOf((WebView) find(R.id.webView)).getLastLoadedUrl());

		back(); // 扫码页面已被结果页替换，返回到菜单
		// A different path on the same host is refused with a toast and loads nothing.
		scanFromMenu("http://127.0.0.1/other");
		assertEquals("友情提醒：非本系统生成二维码!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) find(R.id.webView)).getLastLoadedUrl());

		// 别的主机上同样路径的码也不打开；空的参数值显示为空
		back();
		// Clears earlier toasts, so showedToast below sees only this scan's toast.
		ShadowToast.reset();
		// A code from another host still has its fields parsed, so the empty yyid shows as empty
		// text, yet it is refused like the code above.
		scanFromMenu("http://127.0.0.2/wxpt/pcyw?a=0&devId=D8&yyid=&sjdm=S8&plate=琼B54321&t=0&name=李师傅");
		assertEquals("", ((TextView) find(R.id.txt_yyid)).getText().toString());
		assertTrue(ShadowToast.showedToast("友情提醒：非本系统生成二维码!"));
		assertNull(shadowOf((WebView) find(R.id.webView)).getLastLoadedUrl());
	}

	private void scanFromMenu(String scanned) throws Exception {
		click(R.id.layout_pinche);
		click(R.id.btn_pinche_scan);
		// The scan button starts ScanActivity for a result; the result sent back carries the
		// scanned text in the extra named phone.
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("phone", scanned));
		until(() -> shown(TPinCheResultFragment.class));
	}

	@Test
	public void backWalksThePageStackThenAsksBeforeExiting() throws Exception {
		storedLogin();
		open();
		click(R.id.ibtImt_rightMenu);
		click(R.id.layout_about);
		// Each back pops one page; on the map page, the last one, back only shows a toast asking
		// for a second press.
		back();
		assertTrue(top() instanceof TMenuFragment);
		back();
		assertTrue(top() instanceof TMapFragmentOne);
		back();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// DrawerActivity 打开的个人资料页面：返回回到 DrawerActivity
		TGlobalData.isShowPersonInfo = true;
		activity = Robolectric.buildActivity(CallTaxiActivity.class).setup().get();
		idle();
		// With isShowPersonInfo set, the activity opens straight on the menu. Back then starts
		// DrawerActivity with the backup_data stored by storedLogin and finishes this activity.
		assertTrue(top() instanceof TMenuFragment);
		back();
		Intent drawer = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrawerActivity.class.getName(), drawer.getComponent().getClassName());
		assertEquals("[{\"token\":\"tok9\"}]", drawer.getStringExtra("data"));
		assertTrue(activity.isFinishing());
	}
}
