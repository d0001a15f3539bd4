/*
 * Drives the app's start path through Robolectric. MainActivity first asks PermissionsActivity for
 * a result, and gate plays the user's answer to it. After 3 s the splash finishes and opens
 * CallTaxiActivity when no login is stored, or DrawerActivity when backup_data holds one. setUp
 * starts StandInServer and writes its address and ports into the preferences the app reads;
 * tearDown stops it.
 */
package com.priratix.zhclient;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;
import com.calsavan.calltaxi.CallTaxiActivity;
import com.priratix.zhclient.activity.BaseActivity;
import com.priratix.zhclient.activity.DrawerActivity;
import com.priratix.zhclient.activity.PermissionsActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start (also the README's start command): splash, the permission gate, then routing by
 * the stored login. Prints the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class MapStartTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startAll();
        app = RuntimeEnvironment.getApplication();
        // the app keeps its preferences across tests: start from a fresh install
        SpUtils.getSp().removeAll();
        SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
        SpUtils.getSp().write("MainServerSoapPort", server.soap.port());
        SpUtils.getSp().write(SpUtils.SpKey.MainServerTCPPort, server.push.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The gate's answer to MainActivity: the user grants (or denies) every permission asked for. */
    private int gate(ActivityController<MainActivity> main, boolean grant) {
        // MainActivity must already have started the gate for a result, or this intent is missing.
        ShadowActivity.IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Main is paused while the gate is on top, as on a device.
        main.pause();
        PermissionsActivity p = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
        // Granting in the shadow application as well makes later permission checks see the grant.
        if (grant) shadowOf(app).grantPermissions(BaseActivity.permissions);
        int[] results = new int[BaseActivity.permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        p.onRequestPermissionsResult(0, BaseActivity.permissions, results);
        assertTrue(p.isFinishing());
        // This code is handed back to MainActivity; the tests expect 0 when granted and
        // PERMISSIONS_DENIED when denied.
        int code = shadowOf(p).getResultCode();
        shadowOf(main.get()).receiveResult(asked.intent, code, null);
        return code;
    }

    /** Runs the splash: after its 3 s the next screen opens and the splash closes. */
    private Intent splash(ActivityController<MainActivity> main) {
        // Advances the main looper's clock by the splash's 3 s so its delayed routing runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(main.get().isFinishing());
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void startGoesThroughTheGateAndRoutesByTheStoredLogin() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, gate(main, true));
        // The splash timing starts only once main resumes after the gate.
        main.resume();
        Intent next = splash(main);
        assertEquals(CallTaxiActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("start: MainActivity -> PermissionsActivity -> CallTaxiActivity");

        String login = "[{\"AKEY\":\"ak1\",\"token\":\"tok1\",\"nickName\":\"乘客\"}]";
        // A stored login array and a phone number with a leading 0 make the next start route to
        // DrawerActivity.
        SpUtils.getSp().write("backup_data", login);
        SpUtils.getSp().write("TelNumber", "013800000001");
        // Drops the intents recorded for the first run, so the checks below see only the second
        // start's.
        shadowOf(app).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // left and back within the 3 s: one routing only
        main.pause().resume();
        next = splash(main);
        // No second started intent means pausing and resuming inside the 3 s did not route twice.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        // The stored login string is passed on unchanged as the "data" extra.
        assertEquals(login, next.getStringExtra("data"));
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, next).setup().get();
        TextView carType = drawer.findViewById(R.id.tv_cartype);
        // Polls up to 250 times at 20 ms, running the looper each time, until the car-type label
        // is filled from the server's reply.
        for (int i = 0; i < 250 && carType.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("快车", carType.getText().toString());
        System.out.println("start: MainActivity -> DrawerActivity (car types: " + carType.getText() + ")");
    }

    @Test
    public void denyingThePermissionsClosesTheApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Denial sends PERMISSIONS_DENIED back, and main then finishes itself.
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, gate(main, false));
        assertTrue(main.get().isFinishing());
    }
}
