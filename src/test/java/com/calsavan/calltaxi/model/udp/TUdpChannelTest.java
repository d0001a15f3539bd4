/*
 * Tests the UDP protocol: TCon2Server frames, TEndString fields, the TResendMessage retry queue,
 * and a full order run against StandInServer. body fills a message's private data field with a
 * JSON TEndString, and decode parses a frame back into its message body. A frame lies between 0x7E
 * bytes; inside, 0x7D escapes the two delimiter values, and a check byte makes the XOR of the
 * unescaped bytes 0. A frame with a wrong check byte or a bad escape decodes to null. The resend
 * test calls disposeMessage by reflection and receives each datagram on a local socket. The last
 * test follows an order from the pre-order reply through the status, fare and payment notices.
 */
package com.calsavan.calltaxi.model.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.logic.TUdpClientThread;
import com.calsavan.calltaxi.model.http.server.THSendPreOrderRes;
import com.calsavan.calltaxi.model.udp.client.T01Register;
import com.calsavan.calltaxi.model.udp.dataType.TEndString;
import com.calsavan.calltaxi.model.udp.gen.TCon2Server;
import com.calsavan.calltaxi.model.udp.resendmessage.TResendMessage;
import com.calsavan.calltaxi.model.udp.server.T83NoticeOrderStatus;
import com.calsavan.calltaxi.model.udp.server.T88RealCost;
import com.calsavan.calltaxi.model.udp.server.T89PayNotice;
import com.calsavan.calltaxi.model.udp.server.TJPayNotice;
import com.calsavan.calltaxi.model.udp.server.TJRealCost;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class TUdpChannelTest {

    /**
     * newInstance needs a no-argument constructor, and getDeclaredField finds data only when cls
     * declares it itself, not when a superclass does.
     */
    private static <T extends TAProtocolItem> T body(Class<T> cls, String json) throws Exception {
        T item = cls.newInstance();
        Field f = cls.getDeclaredField("data");
        f.setAccessible(true);
        f.set(item, new TEndString(json));
        return item;
    }

    /**
     * getMsgBody is null when byte2proto rejected the frame, which the checks in
     * frameIsEscapedAndChecked rely on.
     */
    private static TAProtocolItem decode(byte[] frame) {
        TCon2Server con = new TCon2Server();
        con.byte2proto(frame, 0);
        return con.getMsgBody();
    }

    @Test
    public void everyMessageRoundTripsThroughTheFrame() throws Exception {
        // Each body is encoded and then decoded; the cast succeeds only if the message id in the
        // frame selected the right class.
        T83NoticeOrderStatus t83 = (T83NoticeOrderStatus) decode(new TCon2Server(body(T83NoticeOrderStatus.class,
                "{\"res\":true,\"orderid\":42,\"orderstate\":5}")).proto2byte());
        assertTrue(t83.getOrderStatus().isRes());
        assertEquals(42, t83.getOrderStatus().getOrderid());
        assertEquals(5, t83.getOrderStatus().getOrderstate());
        T88RealCost t88 = (T88RealCost) decode(new TCon2Server(body(T88RealCost.class, "{\"tran_fee\":12.5}")).proto2byte());
        assertEquals(12.5, new Gson().fromJson(t88.getData(), TJRealCost.class).tran_fee, 1e-9);
        T89PayNotice t89 = (T89PayNotice) decode(new TCon2Server(body(T89PayNotice.class,
                "{\"pay_fee\":\"23.00\",\"totle_fee\":23.0,\"orderid\":42,\"cph\":\"苏A12345\"}")).proto2byte());
        assertEquals("苏A12345", t89.getPayNotice().cph);
        assertEquals(23.0, t89.getPayNotice().totle_fee, 1e-9);
        // A T01Register made from a phone and an order id carries them as JSON with those two
        // keys.
        T01Register t01 = (T01Register) decode(new TCon2Server(new T01Register("13812345678", 42)).proto2byte());
        assertEquals("{\"mobilenumber\":\"13812345678\",\"orderid\":42}", t01.getData());
    }

    @Test
    public void frameIsEscapedAndChecked() throws Exception {
        TCon2Server con = new TCon2Server(body(T88RealCost.class, "{\"a\":\"~\"}"));
        byte[] frame = con.proto2byte();
        assertEquals(0x7E, frame[0]);
        assertEquals(0x7E, frame[frame.length - 1]);
        // x is the XOR of every unescaped byte between the delimiters, check byte included.
        byte x = 0;
        int escapes = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            assertTrue(frame[i] != 0x7E);
            if (frame[i] == 0x7D) {
                escapes++;
                // The test reads 7D 01 as 7D and any other following byte as 7E.
                x ^= frame[++i] == 0x01 ? 0x7D : 0x7E;
            } else {
                x ^= frame[i];
            }
        }
        // '~' is 7E and '}' is 7D; the xor over id..body and the check byte itself is 0
        assertEquals(2, escapes);
        assertEquals(0, x);
        // The first byte after the opening delimiter is the message id, 0x88 for T88RealCost.
        assertEquals((byte) 0x88, frame[1]);
        byte[] bad = frame.clone();
        // Flips one bit of the byte just before the closing delimiter, so the XOR no longer comes
        // to 0.
        bad[bad.length - 2] ^= 1;
        assertNull(decode(bad));
        byte[] badEscape = frame.clone();
        // 0x03 is neither escape code, so each escape pair becomes invalid.
        for (int i = 1; i < badEscape.length - 1; i++) if (badEscape[i] == 0x7D) badEscape[i + 1] = 0x03;
        assertNull(decode(badEscape));
    }

    @Test
    public void endStringIsZeroTerminatedAndKeepsItsValueWhenTooLong() {
        // A capacity of 3 includes the zero terminator: "ab" fits, but "abc" would need 4 bytes,
        // so setStr keeps the earlier "ab".
        TEndString s = new TEndString(3);
        s.setStr("ab");
        assertArrayEquals(new byte[]{'a', 'b', 0}, s.proto2byte());
        s.setStr("abc");
        assertEquals("ab", s.getStr());
        assertArrayEquals(new byte[]{'a', 'b', 0}, s.proto2byte());
        TEndString back = new TEndString();
        // Parsing starts at offset 1 and stops at the zero; the 9 before it and the 5 after it are
        // ignored, and the length of 3 counts two characters plus the terminator.
        back.byte2proto(new byte[]{9, 'x', 'y', 0, 5}, 1);
        assertEquals("xy", back.getStr());
        assertEquals(3, back.getProtoItemLen());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void registerIsResentUntilAnsweredOrUsedUp() throws Exception {
        // Port 0 picks a free port; the 3 s timeout makes receive fail instead of hanging if no
        // datagram comes.
        DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        peer.setSoTimeout(3000);
        TGlobalData.udpIp = "127.0.0.1";
        TGlobalData.udpPort = peer.getLocalPort();
        TUdpClientThread.getInstance();
        Thread.sleep(300); // the resend worker's first pass is over; the next one is 20 s away
        TResendMessage resend = TResendMessage.getInstance();
        Field f = TResendMessage.class.getDeclaredField("resenders");
        f.setAccessible(true);
        // The internal list is read by reflection so that the test can see the queue size;
        // clearing it drops anything earlier tests left behind.
        List<TCon2Server> queue = (List<TCon2Server>) f.get(resend);
        queue.clear();
        // Calling disposeMessage directly runs one resend pass now instead of waiting for the
        // worker.
        Method dispose = TResendMessage.class.getDeclaredMethod("disposeMessage");
        dispose.setAccessible(true);

        TCon2Server reg = new TCon2Server(new T01Register("13812345678", 7));
        T01Register body = (T01Register) reg.getMsgBody();
        resend.addResender(reg);
        dispose.invoke(resend);
        byte[] buf = new byte[512];
        // Blocks until the register datagram arrives, which shows the first pass sent it.
        peer.receive(new DatagramPacket(buf, buf.length));
        assertEquals(1, body.getResendMsg().getSendCount());
        dispose.invoke(resend); // within the time span: no resend
        assertEquals(1, body.getResendMsg().getSendCount());

        // a notice for another order is no answer; one for this order answers both of its registers
        resend.addResender(new TCon2Server(new T01Register("13812345678", 7)));
        // Order 8 is not the queued order 7, so both registers stay queued.
        resend.handlerMessage(new TCon2Server(body(T83NoticeOrderStatus.class, "{\"res\":true,\"orderid\":8,\"orderstate\":1}")));
        assertEquals(2, queue.size());
        resend.handlerMessage(new TCon2Server(body(T83NoticeOrderStatus.class, "{\"res\":true,\"orderid\":7,\"orderstate\":1}")));
        assertEquals(0, queue.size());

        // unanswered: sent again after the span, dropped once the total is used
        TCon2Server lost = new TCon2Server(new T01Register("13812345678", 9));
        T01Register lostBody = (T01Register) lost.getMsgBody();
        resend.addResender(lost);
        for (int i = 0; i < T01Register.RESEND_COUNT; i++) {
            // Backdating lastTime by more than RESEND_SPAN makes the next pass send again; after
            // RESEND_COUNT passes the send count equals RESEND_COUNT and the entry is gone.
            lostBody.getResendMsg().setLastTime(System.currentTimeMillis() - T01Register.RESEND_SPAN - 1);
            dispose.invoke(resend);
            peer.receive(new DatagramPacket(buf, buf.length));
        }
        assertEquals(T01Register.RESEND_COUNT, lostBody.getResendMsg().getSendCount());
        assertEquals(0, queue.size());
        peer.close();
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s, and runs the main looper each time so posted
     * notices reach got. It removes and returns the first object of cls, or returns null on
     * timeout.
     */
    private static <T> T await(List<Object> got, Class<T> cls) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            for (Object o : got) if (cls.isInstance(o)) { got.remove(o); return cls.cast(o); }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void orderRepliesUdpAddressThenNoticesArrive() throws Exception {
        StandInServer server = StandInServer.startAll();
        final List<Object> got = new CopyOnWriteArrayList<>();
        TIRecvData collector = new TIRecvData() {
            @Override
            public void recvData(Object obj) {
                got.add(obj);
            }
        };
        try {
            State.Order o = new State.Order();
            // Seeds an order with pickup and destination coordinates in the server state, then
            // moves it to state 1 so the first notice reports state 1.
            o.id = server.state.nextId();
            o.phone = "13812345678";
            o.fields.put("mLatitude", "32.0");
            o.fields.put("mLongitude", "118.8");
            o.fields.put("destlat", "32.1");
            o.fields.put("destlng", "118.8");
            server.state.orders.put(o.id, o);
            server.state.move(o, 1);

            TDataRecvManager.getInstance().addRecver(collector);
            TGlobalData.udpIp = "127.0.0.1";
            // the client is a singleton: another test may have cleared the receivers it joined
            TDataRecvManager.getInstance().addRecver(TUdpClientThread.getInstance());
            // the pre-order reply hands over the UDP address: the client registers the order there
            TDataRecvManager.getInstance().noticeView(new Gson().fromJson("{\"success\":true,\"orderid\":" + o.id
                    + ",\"udpip\":\"127.0.0.1\",\"udpport\":" + server.udp.port() + "}", THSendPreOrderRes.class));
            T83NoticeOrderStatus first = await(got, T83NoticeOrderStatus.class);
            assertNotNull(first);
            // The order id is a string on the server and an int in the notice.
            assertEquals(Integer.parseInt(o.id), first.getOrderStatus().getOrderid());
            assertEquals(1, first.getOrderStatus().getOrderstate());

            server.state.move(o, 5);
            assertEquals(5, await(got, T83NoticeOrderStatus.class).getOrderStatus().getOrderstate());
            server.state.move(o, 25);
            TJRealCost cost = new Gson().fromJson(await(got, T88RealCost.class).getData(), TJRealCost.class);
            assertTrue(cost.tran_fee > 10); // 11 km: more than the start fare
            server.state.move(o, 9);
            TJPayNotice pay = await(got, T89PayNotice.class).getPayNotice();
            assertEquals(Integer.parseInt(o.id), pay.orderid);
            // The payment notice carries the fare as a string with two decimals, matching the
            // real-cost notice's tran_fee.
            assertEquals(String.format("%.2f", cost.tran_fee), pay.pay_fee);
            assertFalse(TGlobalData.udpIp.startsWith("192.168."));
        } finally {
            // Runs even when an assertion fails, so the collector and the server do not carry over
            // into later tests.
            TDataRecvManager.getInstance().removeRecver(collector);
            server.stop();
        }
    }
}
