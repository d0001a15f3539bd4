package com.priratix.zhclient.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.brasania.xtxbtaxiapp.dc.R;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.CallTaxiActivity;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.fragment.DrawerFragment;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.TaxiHttpSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the map-screen job tests share: the stand-in server, a logged-in user, and the map screen as the app opens it. */
public abstract class MapTestBase {
    static final String PHONE = "13800000001";
    static final String LOGIN = "[{\"AKEY\":\"ak1\",\"token\":\"tok1\",\"nickName\":\"乘客\",\"headUrl\":\"\"}]";
    StandInServer server;
    Application app;
    CallTaxiActivity host;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startAll();
        app = RuntimeEnvironment.getApplication();
        server.state.user(PHONE).token = "tok1";
        // the app keeps its preferences across tests: start from a fresh install
        SpUtils.getSp().removeAll();
        SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
        SpUtils.getSp().write("MainServerSoapPort", server.soap.port());
        SpUtils.getSp().write(SpUtils.SpKey.MainServerTCPPort, server.push.port());
        SpUtils.getSp().write("TelNumber", "0" + PHONE);
        SpUtils.getSp().write("backup_data", LOGIN);
        shadowOf(app).grantPermissions(BaseActivity.permissions);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        PushService.mLocation = null;
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lets the replies to what the app has sent come in, for a change that must not happen: a task
     * at a time, so that an app that keeps sending cannot hold it.
     */
    static void idle(int ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(5);
            else main.runOneTask();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The map screen as MainActivity opens it with the stored login. */
    DrawerActivity open() throws InterruptedException {
        Intent i = new Intent(app, DrawerActivity.class).putExtra("data", LOGIN);
        DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class, i).setup().get();
        waitFor(() -> "快车".equals(text(a, R.id.tv_cartype)));
        return a;
    }

    /** The map page as the taxi side shows it (in {@link #host}) once its login has added it. */
    View taxiPage() throws Exception {
        server.http.listen(TaxiHttpSide.ORDER_PORT);
        server.http.listen(TaxiHttpSide.QUERY_PORT);
        // the taxi side's singletons outlive a test's application
        Field ins = TMapUtil.class.getDeclaredField("ins");
        ins.setAccessible(true);
        ins.set(null, null);
        Field recvers = TDataRecvManager.class.getDeclaredField("recvers");
        recvers.setAccessible(true);
        ((List<?>) recvers.get(TDataRecvManager.getInstance())).clear();
        TGlobalData.isShowYanche = TGlobalData.isShowPersonInfo = false;
        host = Robolectric.buildActivity(CallTaxiActivity.class).setup().get();
        // as the taxi page's login leaves it
        TTools.spSetInfo(TGlobalData.FLAG_SIM, PHONE);
        TGlobalData.sim = PHONE;
        SpUtils.getSp().write("token", "tok1");
        TPageCtrl.addFragment(new DrawerFragment(), false);
        ShadowLooper.idleMainLooper();
        View page = TPageCtrl.getLastFragment().getView();
        waitFor(() -> "快车".equals(((TextView) page.findViewById(R.id.tv_cartype)).getText().toString()));
        return page;
    }

    static AddressInfo place(String name, double lat, double lng) {
        AddressInfo info = new AddressInfo();
        info.setAddress(name);
        info.setDetails(name);
        info.setProvince("海南省");
        info.setCity("三亚市");
        info.setCounty("吉阳区");
        info.setLatitude(lat);
        info.setLongitude(lng);
        return info;
    }

    /** Taps a start/destination field and answers for the place picker it opens. */
    static void pick(Activity host, View field, AddressInfo info) {
        field.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PoiActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("addr", info));
    }

    static List<Overlay> overlays(Activity a) {
        return ((MapView) a.findViewById(R.id.mapView)).getMap().getOverlays();
    }
}
