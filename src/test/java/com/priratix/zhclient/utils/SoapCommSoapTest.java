/*
 * Exercises SoapComm's request path against the SOAP service of StandInServer. pointAt writes the
 * server address and port into SpUtils, and SoapComm then connects there. call sends one request
 * and polls the main looper until the reply callback fills reply. The tests cover one accepted and
 * one refused reply, both decided by the server. They also check that a connection failure reaches
 * only local receivers, as an Intent with the exception and the request code, and that the reply
 * callback is never run.
 */
package com.priratix.zhclient.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SoapComm against the stand-in web service: the round trip, a refusal, and the failure broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SoapCommSoapTest {
    private StandInServer server;
    /**
     * Written by the reply callback; set to null before each call so that a stale reply cannot
     * satisfy the poll.
     */
    private JSONObject reply;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startAll();
        pointAt(server.soap.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Static so other tests can aim SoapComm at any port, including one with no listener.
     */
    static void pointAt(int port) {
        SpUtils.getSp().write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
        SpUtils.getSp().write("MainServerSoapPort", port);
    }

    private JSONObject call(String datatype, Map<String, Object> data) throws Exception {
        SoapComm soapComm = new SoapComm();
        reply = null;
        // toInputData wraps the datatype, the "setdata" operation and the map into the request
        // that soapQuest sends.
        soapComm.soapQuest(soapComm.toInputData(datatype, "setdata", data), jo -> reply = jo);
        // Waits at most 250 × 20 ms, about 5 s, idling the main looper in case the callback is
        // delivered there; on timeout it returns null and the caller's getInt fails the test.
        for (int i = 0; i < 250 && reply == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    @Test
    public void roundTripAndServerRefusal() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("phone", "13800000001");
        assertEquals(0, call("sendRandcode", data).getInt("code"));
        // Reads the code that the server generated for this phone number, so the test knows the
        // correct answer.
        String code = server.soap.lastCode("13800000001");
        assertTrue(code.matches("\\d{6}"));

        // Picks a six-digit code that is sure to differ from the real one, so the refusal is
        // certain.
        data.put("randcode", code.equals("000000") ? "111111" : "000000");
        JSONObject refused = call("verifyRandcode", data);
        assertEquals(1, refused.getInt("code"));
        assertEquals("验证码错误", refused.getString("desc"));

        // The same map still holds the phone number, so only randcode changes.
        data.put("randcode", code);
        assertEquals(0, call("verifyRandcode", data).getInt("code"));
    }

    @Test
    public void failureBroadcastsTheException() throws Exception {
        int closed;
        // Binding to port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so the request must fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        pointAt(closed);
        // 应用内广播：只有本应用的接收器收到
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("soap_quest_action"));
        SoapComm soapComm = new SoapComm();
        // The trailing 1 is the request code, which the failure Intent must carry back.
        soapComm.soapQuest(soapComm.toInputData("sendRandcode", "setdata", new HashMap<>()), jo -> reply = jo, 1);
        for (int i = 0; i < 250 && sent.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The Intent must not have gone out as a global broadcast through the application context.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent intent = sent.get(0);
        assertEquals("soap_quest_action", intent.getAction());
        assertNotNull(intent.getStringExtra("exception"));
        assertEquals(1, intent.getIntExtra("requestCode", 0));
        // On failure the reply callback is not called, so reply stays null.
        assertNull(reply);
    }
}
