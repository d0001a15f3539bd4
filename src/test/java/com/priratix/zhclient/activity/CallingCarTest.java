/*
 * Drives the screen that waits for a car once a call is placed, through three jobs: cancelling
 * with a picked reason, the 30 s offer of other car types, and a cancel the server refuses. Each
 * test reaches the calling screen from a map page that pickBoth has priced. It then checks the
 * single order the server holds, works the dialogs the screen shows, and reads back the order's
 * state and fields. The map page comes either from the drawer screen that open() starts or from
 * the taxi side's page that taxiPage() adds in host.
 */
package com.priratix.zhclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: call a car, wait, cancel with a reason; after 30 s with no driver, other car types are retried. */
@RunWith(RobolectricTestRunner.class)
public class CallingCarTest extends MapTestBase {

    /**
     * Checks that the started intent names the calling screen before building it, then waits for
     * the calling title, so callers get a screen that has finished starting.
     */
    private CallingCarActivity calling(Intent started) throws InterruptedException {
        assertEquals(CallingCarActivity.class.getName(), started.getComponent().getClassName());
        CallingCarActivity c = Robolectric.buildActivity(CallingCarActivity.class, started).setup().get();
        waitFor(() -> c.getString(R.string.calling_car).equals(text(c, R.id.tv_title)));
        return c;
    }

    /**
     * Fails unless the server holds exactly one order, so a duplicate call placed by one tap shows
     * up here; returns that order for later checks.
     */
    private State.Order only() {
        assertEquals(1, server.state.orders.size());
        return server.state.orders.values().iterator().next();
    }

    /** Picks both ends on the map page shown in host and waits until the call is priced. */
    private static void pickBoth(Activity host, View page) throws InterruptedException {
        pick(host, page.findViewById(R.id.tv_dep), place("三亚汽车总站", 18.25633, 109.51446));
        pick(host, page.findViewById(R.id.tv_des), place("三亚市人民医院", 18.26205, 109.51737));
        waitFor(() -> page.findViewById(R.id.btn_call).getVisibility() == View.VISIBLE && page.findViewById(R.id.btn_call).isClickable());
    }

    @Test
    public void placedOrderWaitsAndIsCancelledWithAReason() throws Exception {
        DrawerActivity a = open();
        pickBoth(a, a.getWindow().getDecorView());
        a.findViewById(R.id.btn_call).performClick();
        CallingCarActivity c = calling(shadowOf(a).getNextStartedActivity());
        State.Order order = only();
        // The new order starts in state 0, with the logged-in phone and the destination picked in
        // pickBoth.
        assertEquals(0, order.state);
        assertEquals(PHONE, order.phone);
        assertEquals("三亚市人民医院", order.fields.get("des"));

        c.findViewById(R.id.btn_cancel).performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second reason; its text is checked at the end against entry 1 of
        // cancel_schedule_reason.
        shadowOf(reasons).clickOnItem(1);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by confirming, so the cancel goes out before the test waits for the
        // screen to close.
        ShadowLooper.idleMainLooper();
        waitFor(c::isFinishing);
        assertEquals(7, order.state);
        assertEquals(c.getResources().getStringArray(R.array.cancel_schedule_reason)[1], order.fields.get("reason"));
    }

    @Test
    public void after30sWithNoDriverAnotherCarTypeIsRetried() throws Exception {
        View page = taxiPage();
        TextView kinds = page.findViewById(R.id.tv_cartype);
        pickBoth(host, page);
        page.findViewById(R.id.btn_call).performClick();
        CallingCarActivity c = calling(shadowOf(host).getNextStartedActivity());
        State.Order first = only();
        // a device tells the clock its window is shown; Robolectric does not
        c.findViewById(R.id.timer).dispatchWindowVisibilityChanged(View.VISIBLE);
        // Moves the main looper clock past the 30 s wait, which brings up the prompt offering
        // other car types.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView others = picker.findViewById(R.id.list);
        // Two other types are offered, and choosing the first leaves the page showing both kinds,
        // as the kinds text checked after confirming shows.
        assertEquals(2, others.getCount());
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(c::isFinishing);
        // The first order ends in state 7 with the try-other-types reason, and a new order is
        // started whose callVehicleLevel lists 1 and 2.
        assertEquals(7, first.state);
        assertEquals("试试其他车型", first.fields.get("reason"));
        assertEquals("快车，专车", kinds.getText().toString());
        JSONObject again = new JSONObject(shadowOf(host).getNextStartedActivity().getStringExtra("order_str"));
        assertEquals("[\"1\",\"2\"]", again.getJSONArray("data").getJSONObject(0).getJSONArray("callVehicleLevel").toString());
        // moving the map keeps the kinds checked
        pick(host, page.findViewById(R.id.tv_dep), place("三亚汽车总站", 18.25633, 109.51446));
        idle(1000);
        assertEquals("快车，专车", kinds.getText().toString());
    }

    @Test
    public void aRefusedTaxiCancelIsSentAgainOnlyOnce() throws Exception {
        View page = taxiPage();
        pickBoth(host, page);
        page.findViewById(R.id.tv_cartype).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView kinds = picker.findViewById(R.id.list);
        // 只叫出租车
        kinds.performItemClick(null, 0, 0);
        kinds.performItemClick(null, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.btn_call).performClick();
        CallingCarActivity c = Robolectric.buildActivity(CallingCarActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> server.state.orders.size() == 1);
        // Lets the order request settle before the server moves the order to state 14.
        idle(500);
        // the order is already under way: the server refuses to cancel it
        server.state.move(only(), 14);
        c.findViewById(R.id.btn_cancel).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives any further resends time to arrive, so sending the cancel again more than once
        // would push the count above 1.
        idle(1500);
        // Counts only the requests carrying the retry text; exactly 1 means the refused cancel was
        // repeated once, neither skipped nor looped.
        assertEquals(1, server.http.cancelsAsked.stream().filter("取消出租车订单失败，重试"::equals).count());
    }
}
