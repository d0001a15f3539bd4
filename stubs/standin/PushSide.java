package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push side of the stand-in server (see {@link StandInServer}), a plain stand-in for the dispatch
 * centre's TCP push channel. Frames are {@code 7E escape(header body xor) 7E} with a 12-byte header
 * {@code id, attributes (body length), BCD phone, serial}, as the app's {@code netty/DataLinkLayer} and
 * {@code message/CenterMessage} write them.
 * <ul>
 * <li>0x0102 authentication: body = the key (GBK) that the web service's login gave the user whose phone the
 * header carries ({@code User.profile "AKEY"}); answered 0x8001 {serial, 0x0102, 0 ok / 1 refused}. An
 * authenticated connection belongs to that phone.</li>
 * <li>Every other client frame but the 0x0001 acknowledgement (heartbeat 0x0002 and the rest) is answered
 * 0x8001 {serial, id, 0}.</li>
 * <li>When an order changes ({@link State#move}), each authenticated connection of the order's phone gets:
 * for state 0 (being dispatched) 0x6401 {length, order number (GBK), drivers notified}; for any other state
 * 0x7401 {state, order number}. The drivers notified are the cars of {@link SoapMap#FLEET} within
 * {@link SoapMap#NEAR_KM} of the departure. Order fields read: {@code Order.id} (the order number),
 * {@code .phone}, {@code .state} and {@code fields} depLat, depLong (Numbers, WGS-84, as placeOrder keeps
 * them). Moving an order to 0 again is another dispatch round.</li>
 * </ul>
 * Every frame the server sends has a fresh serial.
 */
public class PushSide {
    private static final Charset GBK = Charset.forName("GBK");
    private static final AtomicInteger SERIAL = new AtomicInteger();

    private final State state;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;
    private volatile Thread acceptor;

    /** One client connection: its socket and, once authenticated, its phone. */
    private class Conn {
        final Socket socket;
        final byte[] bcd = new byte[6];
        volatile String phone;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(int id, byte[] body) throws IOException {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            int serial = SERIAL.incrementAndGet();
            raw.write(id >> 8);
            raw.write(id);
            raw.write(body.length >> 8);
            raw.write(body.length);
            raw.write(bcd, 0, 6);
            raw.write(serial >> 8);
            raw.write(serial);
            raw.write(body, 0, body.length);
            byte xor = 0;
            for (byte b : raw.toByteArray()) xor ^= b;
            raw.write(xor);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x7E);
            for (byte b : raw.toByteArray()) {
                if (b == 0x7E || b == 0x7D) {
                    out.write(0x7D);
                    out.write(b == 0x7E ? 2 : 1);
                } else {
                    out.write(b);
                }
            }
            out.write(0x7E);
            OutputStream os = socket.getOutputStream();
            os.write(out.toByteArray());
            os.flush();
        }

        void read() {
            try (Socket s = socket) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream frame = null;
                boolean escaped = false;
                int c;
                while ((c = in.read()) != -1) {
                    if (c == 0x7E) {
                        if (frame != null && frame.size() > 0) {
                            handle(frame.toByteArray());
                            frame = null;
                        } else {
                            frame = new ByteArrayOutputStream();
                        }
                        escaped = false;
                    } else if (frame != null) {
                        if (escaped) {
                            frame.write(c == 1 ? 0x7D : 0x7E);
                            escaped = false;
                        } else if (c == 0x7D) {
                            escaped = true;
                        } else {
                            frame.write(c);
                        }
                    }
                }
            } catch (IOException e) {
                // the client or stop() closed the connection
            } finally {
                conns.remove(this);
            }
        }

        /** One unescaped frame: header, body and checksum. */
        private void handle(byte[] f) throws IOException {
            byte xor = 0;
            for (int i = 0; i < f.length - 1; i++) xor ^= f[i];
            if (f.length < 13 || xor != f[f.length - 1]) return;
            int id = ((f[0] & 0xff) << 8) | (f[1] & 0xff);
            System.arraycopy(f, 4, bcd, 0, 6);
            byte[] body = new byte[f.length - 13];
            System.arraycopy(f, 12, body, 0, body.length);
            int result = 0;
            if (id == 0x0102) {
                String p = phoneOf(bcd);
                State.User u = state.users.get(p);
                Object key = u == null ? null : u.profile.get("AKEY");
                boolean ok = key != null && key.equals(new String(body, GBK));
                phone = ok ? p : null;
                result = ok ? 0 : 1;
            } else if (id == 0x0001) {
                return;
            }
            send(0x8001, new byte[]{f[10], f[11], f[0], f[1], (byte) result});
        }
    }

    public PushSide(State state) {
        this.state = state;
        state.addListener(new State.OrderListener() {
            @Override
            public void changed(State.Order order) {
                push(order);
            }
        });
    }

    /** BCD "0" + mobile → the mobile number, as the web service keys its users. */
    private static String phoneOf(byte[] bcd) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bcd) sb.append((b >> 4) & 0xf).append(b & 0xf);
        return sb.toString().replaceFirst("^0+", "");
    }

    private static double number(State.Order order, String key) {
        Object v = order.fields.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private void push(State.Order order) {
        byte[] no = order.id.getBytes(GBK);
        byte[] body;
        int id;
        if (order.state == 0) {
            int near = 0;
            for (Object[] car : SoapMap.FLEET) {
                if (SoapMap.km(number(order, "depLat"), number(order, "depLong"), (Double) car[2], (Double) car[3])
                        <= SoapMap.NEAR_KM) near++;
            }
            body = new byte[no.length + 2];
            body[0] = (byte) no.length;
            System.arraycopy(no, 0, body, 1, no.length);
            body[no.length + 1] = (byte) near;
            id = 0x6401;
        } else {
            body = new byte[no.length + 1];
            body[0] = (byte) order.state;
            System.arraycopy(no, 0, body, 1, no.length);
            id = 0x7401;
        }
        String phone = order.phone == null ? "" : order.phone.replaceFirst("^0+", "");
        for (Conn c : conns) {
            if (phone.equals(c.phone)) {
                try {
                    c.send(id, body);
                } catch (IOException e) {
                    // a dropped client gets its pushes no more
                }
            }
        }
    }

    public void start(int port) throws Exception {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        server = ss;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Conn c = new Conn(ss.accept());
                        conns.add(c);
                        Thread r = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                c.read();
                            }
                        }, "standin-push-conn");
                        r.setDaemon(true);
                        r.start();
                    }
                } catch (IOException e) {
                    // stop() closed the server socket
                }
            }
        }, "standin-push");
        t.setDaemon(true);
        t.start();
        acceptor = t;
    }

    /** Whether an authenticated connection of this phone is open. */
    public boolean online(String phone) {
        for (Conn c : conns) if (phone.equals(c.phone)) return true;
        return false;
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Closes the server and drops every client. It waits for the accepting thread to end: only then is the
     * port free to bind again, and no client that connected meanwhile is left out of the drop.
     */
    public void stop() {
        try {
            if (server != null) server.close();
            if (acceptor != null) acceptor.join();
        } catch (IOException e) {
            // already closed
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Conn c : conns) {
            try {
                c.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
