/*
 * Robolectric tests of PoiActivity and CommonAddressActivity against the local server from
 * StandInServer.startAll, with a stored token and a location fix whose only field is the city 三亚市.
 * waitFor polls a condition while running the main looper. picker opens PoiActivity with a request
 * type, shown lists the place names after the header rows, and result waits for the picker to
 * finish with RESULT_OK and returns its addr extra. The tests chain these: they pick a place,
 * store it as an address on the server, then check that a later screen offers it again.
 */
package com.priratix.zhclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.view.stickylistview.StickyListHeadersListView;
import com.brasania.xtxbtaxiapp.dc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the place picker (keyword, lettered city list, home from the header) and common addresses. */
@RunWith(RobolectricTestRunner.class)
public class PoiPickerTest {
    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startAll();
        SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
        SpUtils.getSp().write("MainServerSoapPort", server.soap.port());
        server.state.user("13800000007").token = "tok7";
        SpUtils.getSp().write("token", "tok7");
        // Only the city is set on the fix, and the first list of places is that city's.
        // PushService.mLocation is static, so tearDown clears it.
        BDLocation fix = new BDLocation();
        fix.setCity("三亚市");
        PushService.mLocation = fix;
    }

    @After
    public void tearDown() {
        PushService.mLocation = null;
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep and a looper idle. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static PoiActivity picker(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PoiActivity.class).putExtra("request_type", type);
        return Robolectric.buildActivity(PoiActivity.class, i).setup().get();
    }

    /** The names of the places the list shows, after its header rows. */
    static String shown(PoiActivity a) {
        ListView lv = a.findViewById(R.id.lv_poi);
        StringBuilder sb = new StringBuilder();
        // A list with no adapter yet counts as empty.
        if (lv.getAdapter() == null) return "";
        // Starting at getHeaderViewsCount skips the header rows, so only place items are listed.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            AddressInfo info = (AddressInfo) lv.getAdapter().getItem(i);
            sb.append(info.getAddress()).append(';');
        }
        return sb.toString();
    }

    static AddressInfo result(PoiActivity a) throws InterruptedException {
        // Waits until the picker finishes, then requires RESULT_OK and reads the addr extra as an
        // AddressInfo.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (AddressInfo) shadowOf(a).getResultIntent().getSerializableExtra("addr");
    }

    @Test
    public void pickByKeywordFromTheLetteredCityListAndHomeFromTheHeader() throws Exception {
        PoiActivity a = picker(PoiActivity.Type.DESTINATION);
        // With no keyword the list shows the city's default places, and typing 机场 narrows it to
        // one.
        waitFor(() -> shown(a).equals("三亚站;三亚汽车总站;"));
        a.et_search.setText("机场");
        waitFor(() -> shown(a).equals("三亚凤凰国际机场;"));

        // The city field takes focus before typing, and the pinyin hai then matches two entries in
        // the lettered city list.
        a.et_city.requestFocus();
        ShadowLooper.idleMainLooper();
        a.et_city.setText("hai");
        StickyListHeadersListView cities = a.findViewById(R.id.stickyListView);
        waitFor(() -> cities.getAdapter().getCount() == 2);
        cities.getWrappedList().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Picking the first city sets the city field to 海口 and reloads the places there.
        assertEquals("海口", a.getEtCity());
        waitFor(() -> shown(a).equals("海口美兰国际机场;"));

        ListView lv = a.findViewById(R.id.lv_poi);
        // Position 1 is past the header row, on the only place shown.
        lv.performItemClick(null, 1, 0);
        AddressInfo picked = result(a);
        assertEquals("美兰区美兰机场路1号(海口美兰国际机场附近)", picked.getDetails());
        assertEquals("海口市", picked.getCity());

        // home, once stored on the server, is offered in the header and returned as it is
        picked.setLabel(0);
        // Label 0 marks home. The address is stored by sending editAddress to the server directly,
        // with the picked coordinates and details.
        server.soap.answer("{\"datatype\":\"editAddress\",\"data\":[{\"token\":\"tok7\",\"label\":0,\"lat\":"
                + picked.getLatitude() + ",\"long\":" + picked.getLongitude() + ",\"details\":\"" + picked.getDetails() + "\"}]}");
        PoiActivity b = picker(PoiActivity.Type.DEPARTURE);
        waitFor(() -> ((TextView) b.findViewById(R.id.tv_home)).getText().toString().equals(picked.getDetails()));
        b.findViewById(R.id.ll_home).performClick();
        // The header returns the stored home unchanged, checked by its latitude.
        assertEquals(picked.getLatitude(), result(b).getLatitude(), 1e-9);
    }

    @Test
    public void commonAddressesAreStoredOnTheServerAndShownAgain() throws Exception {
        CommonAddressActivity c = Robolectric.buildActivity(CommonAddressActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Tapping the company field starts the picker with request type 3.
        c.findViewById(R.id.et_company).performClick();
        Intent open = shadowOf(c).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("request_type", -1));

        PoiActivity p = Robolectric.buildActivity(PoiActivity.class, open).setup().get();
        waitFor(() -> shown(p).equals("三亚站;三亚汽车总站;"));
        ((ListView) p.findViewById(R.id.lv_poi)).performItemClick(null, 1, 0);
        result(p);
        // The picker's result is handed back to the address screen by hand. The screen then saves
        // it and toasts 修改成功.
        shadowOf(c).receiveResult(open, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String details = "吉阳区解放二路261号(三亚汽车总站附近)";

        // A fresh screen loads the saved company address from the server. Its label shows for the
        // company and stays hidden for home, which was never set.
        CommonAddressActivity again = Robolectric.buildActivity(CommonAddressActivity.class).setup().get();
        waitFor(() -> ((TextView) again.findViewById(R.id.et_company)).getText().toString().equals(details));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_company).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_home).getVisibility());
    }
}
