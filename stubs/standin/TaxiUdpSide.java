package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The taxi UDP side of the stand-in server (a plain stand-in for the dispatch centre's notice channel, see
 * {@link StandInServer}). Frames are the ones the app's {@code TCon2Server} writes:
 * {@code 7E | escape(id, seq(2), body, xor of id..body) | 7E}, escaping 7E as 7D 02 and 7D as 7D 01; every body is
 * one zero-terminated UTF-8 JSON string. The app registers an order (0x01 {@code {mobilenumber, orderid}}); the side
 * answers with the order's state (0x83) and then, each time {@link State#move} changes that order, sends
 * 0x83 {@code {res, orderid, orderstate}}, while the trip runs (14, 25) 0x88 {@code {tran_fee}}, and when it ends
 * (8, 9) the 0x89 pay notice.
 */
public class TaxiUdpSide {
    private final State state;
    private DatagramSocket socket;
    /** Where each registered order's notices go. */
    private final Map<String, SocketAddress> clients = new ConcurrentHashMap<>();
    private int seq;

    public TaxiUdpSide(State state) {
        this.state = state;
    }

    public void start(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        state.addListener(this::changed);
        Thread t = new Thread(this::receive, "stand-in udp");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        if (socket != null) socket.close();
    }

    private void receive() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] f = unframe(Arrays.copyOf(p.getData(), p.getLength()));
                if (f == null || f[0] != 0x01) continue;
                JsonObject j = JsonParser.parseString(body(f)).getAsJsonObject();
                String id = j.get("orderid").getAsString();
                State.Order o = state.orders.get(id);
                if (o == null) {
                    send(p.getSocketAddress(), 0x83, status(id, false, 0));
                } else {
                    clients.put(id, p.getSocketAddress());
                    send(p.getSocketAddress(), 0x83, status(id, true, o.state));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void changed(State.Order o) {
        SocketAddress to = clients.get(o.id);
        if (to == null) return;
        send(to, 0x83, status(o.id, true, o.state));
        if (o.state == 14 || o.state == 25) {
            JsonObject j = new JsonObject();
            j.addProperty("tran_fee", fee(o, o.state == 25));
            send(to, 0x88, j);
        } else if (o.state == 8 || o.state == 9) {
            double fee = fee(o, true);
            JsonObject j = new JsonObject();
            j.addProperty("pay_fee", String.format("%.2f", fee));
            j.addProperty("note", "");
            j.addProperty("color", "");
            j.addProperty("totle_fee", fee);
            j.addProperty("orderid", Integer.parseInt(o.id));
            j.addProperty("cph", (String) o.fields.getOrDefault("carno", ""));
            j.addProperty("devId", Math.abs((long) o.fields.getOrDefault("carno", "").hashCode()));
            j.addProperty("empCode", (String) o.fields.getOrDefault("driver", ""));
            j.addProperty("tradeTime", (String) o.fields.getOrDefault("xcsj", ""));
            j.addProperty("tripTicketNo", o.id);
            j.addProperty("minus", 0);
            send(to, 0x89, j);
            clients.remove(o.id);
        } else if (o.state == 6 || o.state == 7 || o.state == 0 || o.state == 10) {
            clients.remove(o.id);
        }
    }

    private static JsonObject status(String id, boolean res, int orderState) {
        JsonObject j = new JsonObject();
        j.addProperty("res", res);
        j.addProperty("orderid", Integer.parseInt(id));
        j.addProperty("orderstate", orderState);
        return j;
    }

    /** The fare so far: the start fare on boarding, the whole way from pick-up to destination after that. */
    private static double fee(State.Order o, boolean whole) {
        double km = whole ? TaxiHttpSide.metres(num(o, "mLatitude"), num(o, "mLongitude"), num(o, "destlat"),
                num(o, "destlng")) / 1000 : 0;
        Object calltype = o.fields.getOrDefault("calltype", 0);
        return TaxiHttpSide.fare(km, calltype instanceof Integer && (Integer) calltype >= 6,
                (String) o.fields.getOrDefault("ordertime", ""));
    }

    private static double num(State.Order o, String k) {
        return Double.parseDouble(String.valueOf(o.fields.getOrDefault(k, "0")));
    }

    private synchronized void send(SocketAddress to, int id, JsonObject body) {
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[json.length + 5];
        f[0] = (byte) id;
        f[1] = (byte) (seq >> 8);
        f[2] = (byte) seq++;
        System.arraycopy(json, 0, f, 3, json.length);
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        for (byte b : f) {
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                out.write(b == 0x7E ? 0x02 : 0x01);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        byte[] data = out.toByteArray();
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Unescapes one frame and checks it: id, seq, body and the xor byte, or null when it is broken. */
    static byte[] unframe(byte[] d) {
        if (d.length < 2 || d[0] != 0x7E || d[d.length - 1] != 0x7E) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < d.length - 1; i++) {
            if (d[i] == 0x7D && i + 2 < d.length && (d[i + 1] == 0x01 || d[i + 1] == 0x02)) {
                out.write(d[++i] == 0x01 ? 0x7D : 0x7E);
            } else if (d[i] == 0x7D || d[i] == 0x7E) {
                return null;
            } else {
                out.write(d[i]);
            }
        }
        byte[] f = out.toByteArray();
        if (f.length < 4) return null;
        byte x = 0;
        for (int i = 0; i < f.length - 1; i++) x ^= f[i];
        return x == f[f.length - 1] ? f : null;
    }

    /** The body's zero-terminated JSON text. */
    private static String body(byte[] f) {
        int end = 3;
        while (end < f.length - 1 && f[end] != 0) end++;
        return new String(f, 3, end - 3, StandardCharsets.UTF_8);
    }
}
