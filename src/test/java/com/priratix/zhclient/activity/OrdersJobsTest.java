package com.priratix.zhclient.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.brasania.xtxbtaxiapp.dc.R;
import com.brasania.xtxbtaxiapp.dc.wxapi.WXPayEntryActivity;
import com.priratix.zhclient.fragment.PayFragment;
import com.priratix.zhclient.fragment.SchedulingFragment;
import com.priratix.zhclient.fragment.SubscribeFragment;
import com.priratix.zhclient.fragment.WaitingForReceivingFragment;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.SpUtils;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.SoapOrders;
import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip jobs against the stand-in server: list, order state, pay, rating, track, order menu and driver card. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private StandInServer server;
    /**
     * Shortcut to server.state: the user and order records that tests both change and assert on.
     */
    private State state;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startAll();
        state = server.state;
        // The app's SOAP client is pointed at the local server, using the port of the server just
        // started rather than a fixed number.
        SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
        SpUtils.getSp().write("MainServerSoapPort", server.soap.port());
        // The server-side user token and the token the app stores must agree. The refresh test
        // breaks this on purpose by changing the server-side token to tk0.
        State.User user = state.user("13900000001");
        user.token = "tk1";
        SpUtils.getSp().write("token", "tk1");
        // No location fix unless a test sets one. orderStateScreenFollowsTheOrder sets it before
        // the screen opens.
        PushService.mLocation = null;
    }

    @After
    public void tearDown() {
        // PayTask.paid is static and the pay test sets it true, so it is cleared here or later
        // tests would see payments succeed.
        PayTask.paid = false;
        server.stop();
    }

    /** Places an order through the web service, as the home screen does. */
    private String place(String dep) {
        // Only depDetails varies between calls, so tests tell orders apart by departure text.
        // Every order shares the same coordinates, destination and book time.
        String in = "{\"datatype\":\"placeOrder\",\"op\":\"setdata\",\"data\":[{\"token\":\"tk1\",\"depDetails\":\"" + dep
                + "\",\"depLat\":18.2985,\"depLong\":109.432,\"desDetails\":\"机场\",\"desLat\":18.31,\"desLong\":109.45,"
                + "\"bookTime\":\"2026-12-18 08:00\"}]}";
        // Returns orderNumber from the first element of the reply's data array. A reply without it
        // throws and fails the test.
        return server.soap.answer(in).getAsJsonArray("data").get(0).getAsJsonObject().get("orderNumber").getAsString();
    }

    private String placeAndDrive(int... states) {
        String id = place("酒店");
        // Each listed state is applied in order, so placeAndDrive(1, 4, 5) passes through 1 and 4
        // and leaves the order at 5, as the pay test asserts.
        for (int s : states) SoapOrders.drive(state, id, s);
        return id;
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // At most 750 checks. Before each check, main-looper tasks due within 20 ms are run; after
        // it, the thread sleeps 20 ms of real time so background work can progress.
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The condition is checked after idling, so views already reflect the latest posted
            // work.
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Intent nextStarted() throws Exception {
        // A one-slot array lets the lambda keep what it found. Each poll removes the next started
        // activity from the queue, so an earlier unclaimed start is returned before a newer one.
        Intent[] i = new Intent[1];
        until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Opens the order-state screen the way a push does (PushService.getDetailFromServer). */
    private ActivityController<ScheduleStateActivity> pushed(String id) throws Exception {
        // Calls the same entry a push uses, then builds the screen from the intent that call
        // started, so the screen gets the extras the push path gives it.
        PushService.getDetailFromServer(RuntimeEnvironment.getApplication(), id);
        return Robolectric.buildActivity(ScheduleStateActivity.class, nextStarted()).setup();
    }

    private static Fragment shown(Activity a) {
        // The fragment in the content container tells the tests which order state the screen chose
        // to show.
        return ((ScheduleStateActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static Marker car(Activity a) {
        // Returns the first Marker among the map overlays, or null before any marker is drawn.
        // Tests treat it as the car.
        for (Overlay o : ((MapView) a.findViewById(R.id.mapView)).getMap().getOverlays()) {
            if (o instanceof Marker) return (Marker) o;
        }
        return null;
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the click's handlers run, and any dialog they open appear, before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    private static void menuItem(Activity a, String text) {
        // Rows are built with the adapter's getView and matched by their tv_menu text, rather than
        // read from the popup list's children.
        a.findViewById(R.id.tv_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) menu.getContentView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (text.equals(((TextView) row.findViewById(R.id.tv_menu)).getText().toString())) {
                // The position doubles as the id, and the first row whose text matches is the one
                // clicked.
                lv.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails at once when no row carries the text, instead of skipping the click.
        throw new AssertionError("no menu item " + text);
    }

    @Test
    public void tripListPagesRefreshesAndCancelsWithReason() throws Exception {
        ScheduleActivity a = Robolectric.setupActivity(ScheduleActivity.class);
        ListView lv = a.findViewById(R.id.lv_schedule);
        View empty = a.findViewById(R.id.tv_empty);
        // With no orders yet, the empty view must show before any are placed.
        until(() -> empty.getVisibility() == View.VISIBLE);
        // Twelve orders exceed one page: a refresh shows ten rows plus the footer row, which is
        // why the counts below read 10 + 1 and later 12 + 1.
        for (int i = 0; i < 12; i++) place("起点" + i);
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        until(() -> lv.getAdapter().getCount() == 10 + 1);
        assertEquals(View.GONE, empty.getVisibility());
        // a refused refresh keeps the rows and their page
        state.user("13900000001").token = "tk0";
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        // The wait ends only once the app has shown the expired-login toast for the rejected
        // token.
        until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The token is restored so the page load below is accepted.
        state.user("13900000001").token = "tk1";
        // scrolled to the end: the footer is on screen; stopping there twice loads the next page once
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        // State 0 equals SCROLL_STATE_IDLE, the state a list reports when scrolling stops.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
        until(() -> lv.getAdapter().getCount() >= 12 + 1);
        // The pause and the extra idle give a second page load time to arrive. The exact count of
        // 13 then shows that only one load happened.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(12 + 1, lv.getAdapter().getCount());
        // With all twelve orders loaded, the footer text switches to the no_more string.
        assertEquals(a.getString(R.string.no_more), ((TextView) a.findViewById(R.id.tv_loading)).getText().toString());

        // A refresh goes back to the first page, and the order placed last is expected in row 0,
        // so the list runs newest first.
        String newest = place("新起点");
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        until(() -> lv.getAdapter().getCount() == 10 + 1);
        TextView dep = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_dep);
        assertEquals("新起点", dep.getText().toString());

        // Tapping the newest order opens a dialog. Pressing its negative button, then the positive
        // button of the latest dialog, ends with the order cancelled.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        // State 7 is the cancelled state here. The reason stored on the server must be entry 0 of
        // the cancel reason array.
        until(() -> state.orders.get(newest).state == 7);
        assertEquals(a.getResources().getStringArray(R.array.cancel_schedule_reason)[0], state.orders.get(newest).fields.get("reason"));
        until(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappedOrdersOpenRatingOrTheWaitingScreen() throws Exception {
        // Two orders: one stops after states 1 and 3, the other is driven on to 6. Newest first
        // puts the second one in row 0.
        placeAndDrive(1, 3);
        String paid = placeAndDrive(1, 4, 5, 6);
        ScheduleActivity list = Robolectric.setupActivity(ScheduleActivity.class);
        ListView lv = list.findViewById(R.id.lv_schedule);
        // Two orders plus the footer row.
        until(() -> lv.getAdapter().getCount() == 2 + 1);
        // Row 0, the order at state 6, starts a screen carrying its number in num. Row 1, stopped
        // at 3, opens the order-state screen on the waiting fragment.
        lv.performItemClick(null, 0, 0);
        assertEquals(paid, nextStarted().getStringExtra("num"));
        lv.performItemClick(null, 1, 1);
        Activity a = Robolectric.buildActivity(ScheduleStateActivity.class, nextStarted()).setup().get();
        assertTrue(shown(a) instanceof WaitingForReceivingFragment);
    }

    @Test
    public void orderStateScreenFollowsTheOrder() throws Exception {
        String id = placeAndDrive(1);
        // The fix sits on the departure coordinates that place sends, and is set before the screen
        // opens.
        BDLocation fix = new BDLocation();
        fix.setLatitude(18.2985);
        fix.setLongitude(109.432);
        PushService.mLocation = fix;
        ActivityController<ScheduleStateActivity> c = pushed(id);
        Activity a = c.get();
        assertTrue(shown(a) instanceof WaitingForReceivingFragment);
        TextView name = a.findViewById(R.id.tv_name);
        // The name row begins with the server's driverName field.
        assertTrue(name.getText().toString().startsWith((String) state.orders.get(id).fields.get("driverName")));
        // the car comes closer poll by poll
        until(() -> car(a) != null && car(a).getPosition().latitude == (Double) state.orders.get(id).fields.get("drvLat")
                && state.orders.get(id).fields.get("drvLat").equals(18.2985));

        // Driving to state 4 and repeating the push delivers a new intent to the same activity
        // through newIntent. That intent must swap in the scheduling fragment.
        SoapOrders.drive(state, id, 4);
        PushService.getDetailFromServer(a, id);
        c.newIntent(nextStarted());
        until(() -> shown(a) instanceof SchedulingFragment);
        // now the car drives on towards the destination
        until(() -> car(a).getPosition().latitude > 18.2985
                && car(a).getPosition().latitude == (Double) state.orders.get(id).fields.get("drvLat"));
        // The map camera follows the car: its target latitude equals the marker's to within 1e-9.
        assertEquals(car(a).getPosition().latitude, ((MapView) a.findViewById(R.id.mapView)).getMap().getMapStatus().target.latitude, 1e-9);

        // State 13 gives a booked order, shown with the subscribe fragment and the book time that
        // place sent.
        String booked = placeAndDrive(13);
        ActivityController<ScheduleStateActivity> b = pushed(booked);
        assertTrue(shown(b.get()) instanceof SubscribeFragment);
        assertEquals("2026-12-18 08:00", ((TextView) b.get().findViewById(R.id.tv_bookTime)).getText().toString());
    }

    @Test
    public void payFailsWithTheStandInsAndPaidMovesToRating() throws Exception {
        // States 1, 4 and 5 leave the order awaiting payment, so the pay fragment shows
        // actualMoney followed by 元.
        String id = placeAndDrive(1, 4, 5);
        ActivityController<ScheduleStateActivity> c = pushed(id);
        Activity a = c.get();
        assertTrue(shown(a) instanceof PayFragment);
        assertEquals(state.orders.get(id).fields.get("actualMoney") + "元", ((TextView) a.findViewById(R.id.tv_fare)).getText().toString());
        ListView modes = a.findViewById(R.id.lv_pay_mode);
        // While PayTask.paid is false, mode 0 fails and its toast starts with 支付失败:4000.
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        a.findViewById(R.id.btn_pay).performClick();
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败:4000"));

        modes.performItemClick(modes.getChildAt(1), 1, 1);
        a.findViewById(R.id.btn_pay).performClick();
        // Mode 1 starts an activity, which the test builds as WXPayEntryActivity. The failure
        // toast with code -1 follows.
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup();
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败:-1"));
        // Neither failure moves the order past state 5.
        assertEquals(5, state.orders.get(id).state);

        // With paid set, mode 0 succeeds: the rating screen opens for this order, the server
        // records state 6 and the pay screen finishes.
        PayTask.paid = true;
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        a.findViewById(R.id.btn_pay).performClick();
        Intent next = nextStarted();
        assertEquals(AssessOrDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("num"));
        until(() -> state.orders.get(id).state == 6);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateTheDriverWithScoreAndRemark() throws Exception {
        String id = placeAndDrive(1, 4, 5, 6);
        Activity a = Robolectric.buildActivity(AssessOrDetailActivity.class,
                new Intent().putExtra("num", id)).setup().get();
        // The rating panel is visible only once the order's data has loaded.
        until(() -> a.findViewById(R.id.ll_assess).getVisibility() == View.VISIBLE);
        View bar = a.findViewById(R.id.crb_score);
        // A 500 px wide bar gives 100 px per star if there are five, as the remaining-score checks
        // imply: x 0 hits the first star (1 point) and x 250 the third (3 points).
        bar.layout(0, 0, 500, 50);
        // One ACTION_DOWN is enough to set the score. Down time and event time are the same
        // instant.
        long t = SystemClock.uptimeMillis();
        // 打开时亮着预设的 5 颗星，点最左边改为 1 分
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 25, 0));
        assertEquals("非常不满，糟糕透了", ((TextView) a.findViewById(R.id.tv_score_desc)).getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 25, 0));
        assertEquals("一般，没什么特别的", ((TextView) a.findViewById(R.id.tv_score_desc)).getText().toString());
        ((TextView) a.findViewById(R.id.et_remark)).setText("准时");
        a.findViewById(R.id.btn_submit).performClick();
        until(() -> a.findViewById(R.id.ll_detail).getVisibility() == View.VISIBLE);
        // The server keeps the grade as a double, 3.0 for the third star, and keeps the remark as
        // content.
        assertEquals(3.0, (Double) state.orders.get(id).fields.get("orderGrade"), 0);
        assertEquals("准时", state.orders.get(id).fields.get("content"));
    }

    @Test
    public void tripTrackIsDrawnAndTooShortTrackIsRefused() throws Exception {
        String id = placeAndDrive(1, 4, 5, 6);
        Activity a = Robolectric.buildActivity(AssessOrDetailActivity.class, new Intent().putExtra("num", id)).setup().get();
        // The track item starts an activity, which the test builds as ScheduleTrackActivity.
        menuItem(a, "行程轨迹");
        Activity track = Robolectric.buildActivity(ScheduleTrackActivity.class, nextStarted()).setup().get();
        // A drawn track for this order leaves exactly three overlays on the map.
        assertEquals(3, ((MapView) track.findViewById(R.id.mapView)).getMap().getOverlays().size());

        // An empty JSON array in data has fewer than two points, so nothing is drawn and a toast
        // gives the reason.
        Activity none = Robolectric.buildActivity(ScheduleTrackActivity.class, new Intent().putExtra("data", "[]")).setup().get();
        assertEquals(0, ((MapView) none.findViewById(R.id.mapView)).getMap().getOverlays().size());
        assertEquals("轨迹点少于2个,无法绘制轨迹", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderMenuAndDriverCard() throws Exception {
        String id = placeAndDrive(1);
        // a colour code the app has no name for
        state.orders.get(id).fields.put("vehicleColor", 9.0);
        // The car row starts with 其他 for the colour code the app has no name for.
        Activity a = pushed(id).get();
        assertTrue(((TextView) a.findViewById(R.id.tv_car)).getText().toString().startsWith("其他 · "));
        String phone = (String) state.orders.get(id).fields.get("driverPhone");
        // The phone icon starts a dial intent whose data is tel: plus the driver's phone, and the
        // message icon opens SendMessageActivity.
        a.findViewById(R.id.iv_tel).performClick();
        assertEquals("tel:" + phone, nextStarted().getData().toString());
        a.findViewById(R.id.iv_msg).performClick();
        assertEquals(SendMessageActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Menu items are found by their string resources, so the test follows any wording change
        // there.
        menuItem(a, a.getString(R.string.complain));
        assertEquals(ComplainActivity.class.getName(), nextStarted().getComponent().getClassName());
        menuItem(a, a.getString(R.string.custom_service));
        assertEquals("tel:" + a.getString(R.string.custom_service_phone_number), nextStarted().getData().toString());
        // Cancelling from the menu needs only the positive button. The screen then finishes and
        // returns state 7 in its result intent.
        menuItem(a, a.getString(R.string.cancel_the_schedule));
        button(DialogInterface.BUTTON_POSITIVE);
        until(() -> state.orders.get(id).state == 7 && a.isFinishing());
        assertEquals(7, shadowOf(a).getResultIntent().getIntExtra("state", -1));
    }
}
