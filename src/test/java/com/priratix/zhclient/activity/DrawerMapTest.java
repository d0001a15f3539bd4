/*
 * Checks the drawer map screen that open() starts: where it centres and zooms for a location fix
 * and what it shows there, booking a later ride with a chosen time and car level, and the drawer
 * with its menu pages and the back key. The location and the server's answers are set before the
 * screen opens, since it reads them while starting. Each test then taps views and answers the
 * dialogs and place pickers they open. Finally it reads back the started intents, the map state
 * and the order JSON handed to the calling screen.
 */
package com.priratix.zhclient.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.brasania.xtxbtaxiapp.dc.R;
import com.priratix.zhclient.service.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 5 and 8: the map screen with its fix, address, cars and car types; booking; the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMapTest extends MapTestBase {

    @Test
    public void mapShowsTheFixItsAddressNearCarsAndCarTypes() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.2510);
        fix.setLongitude(109.5035);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed to the location service before the screen opens, so the screen's first
        // locate finds it.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        DrawerActivity a = open();
        // Creates the push service, whose static mLocation the map centre is compared against
        // below; tearDown clears that field so it does not carry into the next test.
        Robolectric.buildService(PushService.class).create();
        // Ready once the departure text ends with the nearby suffix and the map holds at least two
        // overlays.
        waitFor(() -> text(a, R.id.tv_dep).endsWith("附近)") && overlays(a).size() >= 2);
        BaiduMap map = ((MapView) a.findViewById(R.id.mapView)).getMap();
        LatLng centre = map.getMapStatus().target;
        assertEquals(PushService.mLocation.getLatitude(), centre.latitude, 1e-9);
        assertEquals(PushService.mLocation.getLongitude(), centre.longitude, 1e-9);
        // Zoom must be exactly 18, and the location accuracy must carry the fix's 15 m.
        assertEquals(18, map.getMapStatus().zoom, 0);
        assertEquals(15, map.getLocationData().accuracy, 0);
        assertEquals("三亚市", text(a, R.id.tvImt_AppTitle));
        // Every overlay must be a marker with the car icon; a failed cast here means some other
        // overlay was drawn.
        for (Overlay o : overlays(a)) assertEquals(R.mipmap.ic_car, ((Marker) o).getIcon().resourceId);
    }

    @Test
    public void bookForLaterWithATimeCarKindAndLevel() throws Exception {
        DrawerActivity a = open();
        a.findViewById(R.id.rb_appointed).performClick();
        TextView time = a.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        time.performClick();
        // Confirms the picker's default time; the pattern then requires a 20xx date, minutes
        // ending in 0 and zero seconds.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(time.getText().toString().matches("20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d0:00"));

        pick(a, a.findViewById(R.id.tv_dep), place("三亚汽车总站", 18.25633, 109.51446));
        waitFor(() -> text(a, R.id.tv_dep).endsWith("附近)"));
        pick(a, a.findViewById(R.id.tv_des), place("三亚市人民医院", 18.26205, 109.51737));
        // The default kind prices the trip at about 8 yuan; choosing the second item reprices it
        // to about 15.
        waitFor(() -> "约8元".equals(text(a, R.id.tv_price)));
        a.findViewById(R.id.tv_cartype).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("专车", text(a, R.id.tv_cartype));
        waitFor(() -> "约15元".equals(text(a, R.id.tv_price)));
        // moving the map keeps the level picked
        pick(a, a.findViewById(R.id.tv_dep), place("三亚汽车总站", 18.25633, 109.51446));
        idle(1000);
        assertEquals("专车", text(a, R.id.tv_cartype));
        // Switching to taxi hides the kind field, yet the order below still carries level 2 from
        // the earlier pick.
        a.findViewById(R.id.rb_taxt).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_cartype).getVisibility());

        a.findViewById(R.id.btn_call).performClick();
        Intent calling = shadowOf(a).getNextStartedActivity();
        assertEquals(CallingCarActivity.class.getName(), calling.getComponent().getClassName());
        // The order is the first element of data in the order_str extra; bookTime must equal the
        // shown time, and token the logged-in token.
        JSONObject order = new JSONObject(calling.getStringExtra("order_str")).getJSONArray("data").getJSONObject(0);
        assertEquals(time.getText().toString(), order.getString("bookTime"));
        assertEquals("2", order.getString("callVehicleLevel"));
        assertEquals(1, order.getInt("callVehicleOpType"));
        assertEquals("tok1", order.getString("token"));
    }

    /** The drawer slides as the screen is drawn: let it settle. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give the drawer one second of looper time, with computeScroll
        // advancing its slide after each step.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOffersTheOpenTripOpensItsPagesAndBackTwiceLogsOut() throws Exception {
        // The queued answer makes the server report one placed order, so on opening the screen
        // asks about that trip; confirming leads to the schedule screen.
        server.soap.answer("{\"datatype\":\"placeOrder\",\"op\":\"setdata\",\"data\":[{\"token\":\"tok1\","
                + "\"depLat\":18.25,\"depLong\":109.5,\"desLat\":18.26,\"desLong\":109.51,\"depDetails\":\"甲\",\"desDetails\":\"乙\"}]}");
        DrawerActivity a = open();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ScheduleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        a.findViewById(R.id.iv_drawer).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        NavigationView nav = a.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(R.id.nav_schedule, 0);
        assertEquals(ScheduleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_custom_service, 0);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + a.getString(R.string.custom_service_phone_number), dial.getDataString());
        a.findViewById(R.id.sdv_pic).performClick();
        // The avatar opens the profile screen for a result, with request code 7.
        ShadowActivity.IntentForResult profile = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(7, profile.requestCode);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back closes the open drawer without finishing, the second still leaves the
        // screen running, and the third finishes it and stops the push service.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle(drawer);
        assertTrue(!drawer.isDrawerOpen(Gravity.START) && !a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
