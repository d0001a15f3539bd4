/*
 * Robolectric tests of the push channel that MyApplication.login starts. PushService is created by
 * hand from the started intent, connects to the local push server, authenticates with the stored
 * akey and then turns pushes into started screens. waitFor polls with 50 ms sleeps and looper
 * idles while connection, authentication and pushes go on over the channel. Heartbeats are forced
 * by firing a writer-idle event into the live channel's pipeline, and NettyClientHandler.count, a
 * static miss counter, is set and read directly. tearDown stops the server and clears the static
 * location listener and location so tests do not affect one another.
 */
package com.priratix.zhclient.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brasania.xtxbtaxiapp.dc.R;
import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.activity.CallingCarActivity;
import com.priratix.zhclient.activity.ScheduleStateActivity;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.fragment.WaitingForReceivingFragment;
import com.priratix.zhclient.message.CenterMessage;
import com.priratix.zhclient.message.CenterMessageOp;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import io.netty.handler.timeout.IdleStateEvent;
import standin.SoapOrders;
import standin.StandInServer;
import standin.State;

/** The push channel as login starts it, against the stand-in server, and the screens its pushes reach. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    /**
     * The server's user and the BCD phone number in CenterMessage both use this number.
     */
    static final String PHONE = "13812345678";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startAll();
        State.User user = server.state.user(PHONE);
        // The server knows key-1 as this user's AKEY. A login with any other akey fails to bring
        // the user online, as the stale-key test shows.
        user.profile.put("AKEY", "key-1");
        user.token = "token-1";
        app = RuntimeEnvironment.getApplication();
        SpUtils.SpDecorator sp = SpUtils.getSp();
        sp.write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
        sp.write(SpUtils.SpKey.MainServerTCPPort, server.push.port());
        sp.write("MainServerSoapPort", server.soap.port());
        sp.write("token", "token-1");
        // A leading 0 turns the eleven digits of PHONE into twelve, which pack into six BCD bytes.
        CenterMessage.initPhoneNumber(CommonFunction.convertStringToBCD6("0" + PHONE));
    }

    @After
    public void tearDown() {
        server.stop();
        PushService.setOnLocationListener(null);
        PushService.mLocation = null;
    }

    /** Login starts PushService; the system creates it (Robolectric leaves that to the test). */
    private ServiceController<PushService> login(String akey) {
        // The akey is written before login so that authentication uses it. Robolectric only
        // records the service start, so the test creates the service from the recorded intent.
        SpUtils.getSp().write("akey", akey);
        MyApplication.login();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(PushService.class, started).create();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 50 ms, about 20 seconds, before the final assert fails.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    private Callable<Boolean> online(final boolean on) {
        return () -> server.push.online(PHONE) == on;
    }

    private Intent started(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // Started intents for other screens are removed from the queue and skipped while
            // searching.
            if (i != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private static void writerIdle() {
        // Firing the event makes the client act as if its write-idle timer had run, without
        // waiting for the real timeout.
        PushClient.getBootstrap().socketChannel.pipeline().fireUserEventTriggered(IdleStateEvent.WRITER_IDLE_STATE_EVENT);
    }

    /** An order of this user as placeOrder keeps it, departing by two cars of the stand-in fleet. */
    private State.Order order() {
        // The order goes straight into the server's state, not through placeOrder, and gets the
        // next id.
        State.Order o = new State.Order();
        o.id = server.state.nextId();
        o.phone = PHONE;
        o.fields.put("depLat", 18.2560);
        o.fields.put("depLong", 109.5050);
        o.fields.put("desLat", 18.2300);
        o.fields.put("desLong", 109.5300);
        server.state.orders.put(o.id, o);
        return o;
    }

    @Test
    public void loginConnectsAuthenticatesLocatesKeepsAliveReconnectsAndLogoutCloses() throws Exception {
        // A recent GPS fix with the permission granted lets the service find a location and hand
        // it to the listener.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.2525);
        fix.setLongitude(109.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final BDLocation[] heard = new BDLocation[1];
        PushService.setOnLocationListener(location -> heard[0] = location);

        ServiceController<PushService> service = login("key-1");
        waitFor(online(true));
        // the client has handled the server's answer to its authentication, which clears its miss count
        waitFor(() -> ShadowLog.getLogsForTag("CenterCommonResponseMsg").stream().anyMatch(log -> log.msg.endsWith("鉴权成功")));
        waitFor(() -> heard[0] != null);
        // The listener receives the same object stored in PushService.mLocation, and that object's
        // city reads 三亚市.
        assertTrue(heard[0] == PushService.mLocation && "三亚市".equals(heard[0].getCity()));

        // four unanswered heartbeats: the client drops the link and connects again
        Object first = PushClient.getBootstrap().socketChannel;
        // With the count at four, the wait requires a new channel object, the user back online and
        // the count reset to 0.
        NettyClientHandler.count = 4;
        writerIdle();
        waitFor(() -> PushClient.getBootstrap().socketChannel != first && server.push.online(PHONE)
                && NettyClientHandler.count == 0);

        // a heartbeat after two unanswered ones: the server's answer clears the miss count
        NettyClientHandler.count = 2;
        writerIdle();
        waitFor(() -> NettyClientHandler.count == 0);

        // the server goes away and comes back on its port: the client retries until it is in again
        int port = server.push.port();
        server.push.stop();
        waitFor(online(false));
        server.push.start(port);
        waitFor(online(true));

        // logout stops the service, but Robolectric only records the stop, so destroy is called to
        // close the channel.
        MyApplication.logout();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        waitFor(online(false));
        assertFalse(PushClient.isOpen());
    }

    @Test
    public void untilAuthenticatedEveryMessageIsReplacedByAuthentication() throws Exception {
        // With a stale key the socket opens, yet the user never shows online. The 300 ms pause
        // gives that outcome time to settle before the check.
        ServiceController<PushService> service = login("stale-key");
        waitFor(PushClient::isOpen);
        Thread.sleep(300);
        assertFalse(server.push.online(PHONE));

        // the next heartbeat goes out as an authentication with the key stored meanwhile
        SpUtils.getSp().write("akey", "key-1");
        // With the miss count at 0, the forced idle sends a message instead of reconnecting.
        NettyClientHandler.count = 0;
        writerIdle();
        waitFor(online(true));
        service.destroy();
    }

    @Test
    public void dispatchProgressUpdatesTheCallingScreenAndNoCarEndsIt() throws Exception {
        ServiceController<PushService> service = login("key-1");
        waitFor(online(true));
        // Type 2 opens the calling screen. Its notice text is kept so it can be compared after the
        // first push.
        ActivityController<CallingCarActivity> calling = Robolectric.buildActivity(CallingCarActivity.class,
                new Intent(app, CallingCarActivity.class).putExtra("type", 2)).setup();
        TextView notify = calling.get().findViewById(R.id.tv_notify);
        String label = notify.getText().toString();

        State.Order order = order();
        // Moving the order to state 0 pushes dispatch progress, delivered as a new intent, and the
        // notice's last character becomes 2.
        server.state.move(order, 0);
        calling.newIntent(started(CallingCarActivity.class));
        assertEquals(label.substring(0, label.length() - 1) + "2", notify.getText().toString());

        // State 11 means no car was found, and the screen shows an alert with that message.
        server.state.move(order, 11);
        calling.newIntent(started(CallingCarActivity.class));
        assertEquals("很抱歉，周围没有合适车辆，本次派单结束。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        calling.destroy();
        service.destroy();
    }

    @Test
    public void orderStatePushFetchesTheDetailAndOpensTheOrderScreen() throws Exception {
        ServiceController<PushService> service = login("key-1");
        waitFor(online(true));
        State.Order order = order();
        // A push for state 1 makes the service fetch the order detail and start
        // ScheduleStateActivity with it in a bundle.
        SoapOrders.drive(server.state, order.id, 1);

        Intent intent = started(ScheduleStateActivity.class);
        ScheduleDetailInfo info = (ScheduleDetailInfo) intent.getBundleExtra("bundle").getSerializable("schedule_detail_info");
        assertEquals(order.id, info.getOrderNumber());
        assertEquals(order.fields.get("driverName"), info.getDriverInfo().getDriverName());
        ActivityController<ScheduleStateActivity> screen = Robolectric.buildActivity(ScheduleStateActivity.class, intent).setup();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof WaitingForReceivingFragment);
        screen.destroy();
        service.destroy();
    }

    @Test
    public void aRepeatedSerialIsIgnored() {
        PushClient.create();
        // 0x7401 state 11 for order "D1", serial 0x0321, then the same again, then a new serial
        byte[] frame = {0x74, 0x01, 0, 3, 1, 0x38, 0x12, 0x34, 0x56, 0x78, 3, 0x21, 11, 'D', '1'};
        CenterMessageOp.analyzeMessage(frame, app);
        // The first frame starts an activity whose num extra is -1. The identical second frame
        // starts nothing.
        assertEquals(-1, shadowOf(app).getNextStartedActivity().getIntExtra("num", 0));
        CenterMessageOp.analyzeMessage(frame, app);
        assertNull(shadowOf(app).getNextStartedActivity());
        // With only byte 11 changed, the frame is no longer a repeat. It is handled and starts an
        // activity with order_number D1.
        frame[11] = 0x22;
        CenterMessageOp.analyzeMessage(frame, app);
        assertEquals("D1", shadowOf(app).getNextStartedActivity().getStringExtra("order_number"));
    }
}
