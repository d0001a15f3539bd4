package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The taxi HTTP side of the stand-in server (a plain stand-in for the taxi company's order server, see
 * {@link StandInServer}). It answers the signed GETs that {@code THttpUtils}/{@code TSign} send:
 * {@code <site>/<reqType>?ak&av&iv&ts&st&params&sn}, where the sites are {@code /OrderSrv/passengerApp},
 * {@code /OrderSrv/netCar} and the version query site {@code /McuAppQuery/HttpMCU}, and {@code reqType} is the
 * one the request classes name in their {@code @THttpAnno}. It checks {@code sn} the way the app computes it,
 * takes the session from the web service's login token, and computes each reply from the request and the
 * shared {@link State}: SMS codes (read back with {@link #code}), logins, nearby cars from its fleet, fares from
 * the distance, orders in {@link State#orders} and their states (moved with {@link State#move}), trip details,
 * ratings, pay info (payment itself stays unpaid) and the newest version, whose package it serves from
 * {@code stubs/ftp/update}.
 */
public class TaxiHttpSide {
    /** The ports the app's test-server setting ({@code TGlobalData.TEST_IP}) names: order sites and version query. */
    public static final int ORDER_PORT = 5911, QUERY_PORT = 8444;
    /** The signing key both sides share ({@code THttpUtils.keyString}). */
    static final String KEY = "YOUR_SIGN_KEY";
    static final String EXPIRED = "session失效,请重新登陆";
    /** Update packages are served from the update FTP server's folder. */
    private static final String UPDATE = "/McuAppQuery/update/";
    private static final File UPDATE_DIR = new File("stubs/ftp/update");
    /** Requests answered without a session. */
    private static final List<String> PUBLIC = Arrays.asList("getVerCode", "appLogin", "getNearCar",
            "getEstimatedCost", "getDaijiaMoney", "getUpd");
    /** Order states in which an order is still running for its passenger. */
    private static final List<Integer> RUNNING = Arrays.asList(1, 2, 3, 5, 13, 14, 25);

    /** A car of the fleet; the dispatcher gives the nearest free one to an accepted order. */
    public static class Car {
        public final String carno, driver, tel;
        public final boolean netCar;
        public double lat, lon;

        public Car(String carno, String driver, String tel, boolean netCar, double lat, double lon) {
            this.carno = carno;
            this.driver = driver;
            this.tel = tel;
            this.netCar = netCar;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private final State state;
    private final List<HttpServer> servers = new CopyOnWriteArrayList<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    public final List<Car> cars = new CopyOnWriteArrayList<>();
    /** The UDP endpoint that order replies tell the app. */
    public String udpIp = "127.0.0.1";
    public int udpPort = 12345;
    /** The newest app version the version query reports. */
    public int versionCode = 1;
    public String versionName = "1.0", versionDesc = "";
    /** The reason of each cancel asked for, refused or not, oldest first. */
    public final List<String> cancelsAsked = new CopyOnWriteArrayList<>();

    public TaxiHttpSide(State state) {
        this.state = state;
        cars.add(new Car("琼B10001", "王师傅", "13800000001", false, 20.0300, 110.3300));
        cars.add(new Car("琼B10002", "李师傅", "13800000002", false, 20.0350, 110.3400));
        cars.add(new Car("琼BD0003", "陈师傅", "13800000003", true, 20.0280, 110.3250));
        state.addListener(this::dispatch);
    }

    /** Starts on {@code port} (0 picks a free one); a fixed port also brings up the app's own ports. */
    public void start(int port) throws Exception {
        listen(port);
        if (port != 0) {
            for (int p : new int[] {ORDER_PORT, QUERY_PORT}) if (p != port) listen(p);
        }
    }

    /** Listens on one more port of 127.0.0.1, waiting a while if another run still holds it. */
    public void listen(int port) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", this::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "taxi-http");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                servers.add(s);
                return;
            } catch (BindException e) {
                if (port == 0 || tries >= 100) throw e;
                Thread.sleep(300);
            }
        }
    }

    public int port() {
        return servers.isEmpty() ? 0 : servers.get(0).getAddress().getPort();
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    /** Operator call: the SMS code last sent to {@code phone}. */
    public String code(String phone) {
        return codes.get(phone);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(UPDATE)) {
                File apk = new File(UPDATE_DIR, path.substring(UPDATE.length()));
                if (!apk.isFile() || path.contains("..")) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] b = Files.readAllBytes(apk.toPath());
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                return;
            }
            String site = path.substring(0, path.lastIndexOf('/'));
            String reqType = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = new TreeMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            JsonObject reply;
            if (!signed(query)) {
                reply = fail("签名错误");
            } else {
                JsonObject p = JsonParser.parseString(URLDecoder.decode(query.get("params"), "utf-8")).getAsJsonObject();
                reply = answer(site, reqType, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** {@code sn} = MD5 of the URL-encoded "GET" + sorted name=value pairs (all but sn) + the key, as the app signs. */
    static boolean signed(Map<String, String> query) throws Exception {
        String sn = query.get("sn");
        if (sn == null || query.get("params") == null) return false;
        StringBuilder b = new StringBuilder("GET");
        for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
            if (!e.getKey().equals("sn")) b.append(e.getKey()).append('=').append(e.getValue());
        }
        String basic = URLEncoder.encode(b.toString(), "utf-8").replace("+", "%20");
        return sn.equalsIgnoreCase(md5(basic + KEY));
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", x));
        }
        return hex.toString();
    }

    // ---------------------------------------------------------------- requests

    private JsonObject answer(String site, String reqType, JsonObject p, String base) throws Exception {
        boolean net = site.endsWith("/netCar");
        State.User user = state.userByToken(str(p, "token"));
        if (user == null && !PUBLIC.contains(reqType)) return fail(EXPIRED);
        switch (reqType) {
            case "getVerCode": return verCode(str(p, "mobilenumber"));
            case "appLogin": return login(str(p, "mobilenumber"), str(p, "checkcode"));
            case "getNearCar": return nearCars(p, net);
            case "getEstimatedCost": return estimate(p, net);
            case "getDaijiaMoney": return daijiaMoney(num(p, "yj"));
            case "getUpd": return version(base);
            case "getCurrOrder": return currOrder(user);
            case "sendImmOrder": return sendOrder(user, p, net ? 6 : 0);
            case "sendPreOrder": return sendOrder(user, p, net ? 7 : 1);
            case "sendDaijiaOrder": return sendOrder(user, p, 5);
            default: break;
        }
        State.Order o = state.orders.get(String.valueOf((long) num(p, "orderId")));
        if (o == null || !user.phone.equals(o.phone)) return fail("订单不存在");
        switch (reqType) {
            case "queryCallCarResultByOrderId": {
                JsonObject r = ok("");
                r.addProperty("orderid", Integer.parseInt(o.id));
                r.addProperty("orderstate", o.state);
                return r;
            }
            case "cancelOrderByOrderId": return cancel(o, str(p, "cancelres"));
            case "getOrderHisRun": return detail(o);
            case "starrating": return rate(o, (int) num(p, "level"));
            case "selfGetPay": {
                JsonObject r = payStep(o, "已通知司机，请等待支付信息");
                if (r.get("success").getAsBoolean()) o.fields.put("payRequested", true);
                return r;
            }
            case "surePay": {
                JsonObject r = payStep(o, "现金支付已确认");
                if (r.get("success").getAsBoolean()) o.fields.put("paid", "cash");
                return r;
            }
            case "getWxPayInfo": return wxPayInfo(o, p);
            case "getZfbPayInfo": return zfbPayInfo(o, p);
            default: return fail("错误操作,请升级APP");
        }
    }

    private JsonObject verCode(String phone) {
        if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送");
    }

    private JsonObject login(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return fail("验证码错误");
        codes.remove(phone);
        State.User u = state.user(phone);
        JsonObject r = ok("登录成功");
        r.addProperty("unique_code", (String) u.profile.computeIfAbsent("unique_code",
                k -> Integer.toString(Math.abs(phone.hashCode()) % 1679616 + 46656, 36).toUpperCase()));
        return r;
    }

    private JsonObject nearCars(JsonObject p, boolean net) {
        double lat = num(p, "mLatitude"), lon = num(p, "mLongitude"), radius = num(p, "findRadius");
        List<Car> near = new ArrayList<>();
        for (Car c : cars) {
            if (c.netCar == net && !busy(c) && metres(lat, lon, c.lat, c.lon) <= radius) near.add(c);
        }
        near.sort((a, b) -> Double.compare(metres(lat, lon, a.lat, a.lon), metres(lat, lon, b.lat, b.lon)));
        JsonArray rows = new JsonArray();
        for (Car c : near) {
            JsonObject row = new JsonObject();
            row.addProperty("latitude", c.lat);
            row.addProperty("longitude", c.lon);
            row.addProperty("carno", c.carno);
            rows.add(row);
        }
        JsonObject r = ok("");
        r.add("rows", rows);
        return r;
    }

    /** Taxi: 10 for the first 3 km, then 2 a km; net car: 12, then 2.5 a km; 23:00-05:00 costs 20% more. */
    static double fare(double km, boolean net, String time) {
        double f = net ? 12 + 2.5 * Math.max(0, km - 3) : 10 + 2 * Math.max(0, km - 3);
        int hour = time.length() >= 10 ? Integer.parseInt(time.substring(8, 10)) : 12;
        return (hour >= 23 || hour < 5) ? f * 1.2 : f;
    }

    private JsonObject estimate(JsonObject p, boolean net) {
        double m = num(p, "distance");
        if (m <= 0) return fail("距离错误,无法预估费用");
        double fee = fare(m / 1000, net, str(p, "ordertime"));
        JsonObject r = ok("");
        r.addProperty("note", String.format("约%.1f公里，预估%.1f元", m / 1000, fee));
        r.addProperty("callfee", String.format("%.1f", fee));
        return r;
    }

    /** Chauffeur: 39 up to 10 km, then 10 for each 5 km begun. */
    static double daijiaFare(double km) {
        return 39 + 10 * Math.ceil(Math.max(0, km - 10) / 5);
    }

    private JsonObject daijiaMoney(double km) {
        if (km <= 0) return fail("距离错误,无法预估费用");
        JsonObject r = ok("");
        r.addProperty("callfee", String.format("%.1f", daijiaFare(km)));
        return r;
    }

    private JsonObject version(String base) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("versionDesc", versionDesc);
        v.addProperty("download", base + UPDATE + "zhclient_" + versionCode + ".apk");
        JsonObject r = ok("");
        r.addProperty("result", Base64.getEncoder().encodeToString(v.toString().getBytes(StandardCharsets.UTF_8)));
        return r;
    }

    private State.Order running(String phone) {
        for (State.Order o : state.ordersOf(phone)) {
            if ("taxi".equals(o.fields.get("side")) && RUNNING.contains(o.state)) return o;
        }
        return null;
    }

    private JsonObject currOrder(State.User user) {
        State.Order o = running(user.phone);
        if (o == null) return fail("没有正在执行的订单");
        JsonObject r = ok("");
        r.addProperty("calltype", (Integer) o.fields.get("calltype"));
        r.addProperty("orderid", Integer.parseInt(o.id));
        return r;
    }

    private JsonObject sendOrder(State.User user, JsonObject p, int calltype) {
        if (running(user.phone) != null) return fail("您有订单正在执行");
        if (str(p, "dest").isEmpty() || num(p, "mLatitude") * num(p, "destlat") == 0) return fail("上车地点或目的地错误");
        if (calltype != 0 && calltype != 6 && !str(p, "ordertime").matches("\\d{12}")) return fail("预约时间错误");
        State.Order o = new State.Order();
        o.id = state.nextId();
        o.phone = user.phone;
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!e.getKey().equals("token") && e.getValue().isJsonPrimitive()) {
                o.fields.put(e.getKey(), e.getValue().getAsString());
            }
        }
        o.fields.put("side", "taxi");
        o.fields.put("calltype", calltype);
        state.orders.put(o.id, o);
        state.move(o, 1);
        JsonObject r = ok("叫车成功");
        r.addProperty("orderid", Integer.parseInt(o.id));
        r.addProperty("udpip", udpIp);
        r.addProperty("udpport", udpPort);
        return r;
    }

    private JsonObject cancel(State.Order o, String reason) {
        cancelsAsked.add(reason);
        if (o.state == 6) return ok("订单已取消");
        if (!RUNNING.contains(o.state) || o.state == 14 || o.state == 25) return fail("订单已在执行或已结束，不能取消");
        o.fields.put("cancelres", reason);
        state.move(o, 6);
        return ok("订单已取消");
    }

    private JsonObject detail(State.Order o) {
        JsonObject r = ok("");
        for (String k : new String[] {"scsj", "xcsj", "carno", "tel"}) {
            r.addProperty(k, (String) o.fields.getOrDefault(k, ""));
        }
        return r;
    }

    private static boolean finished(State.Order o) {
        return o.state == 8 || o.state == 9;
    }

    private JsonObject rate(State.Order o, int level) {
        if (!finished(o)) return fail("行程未结束,不能评价");
        if (o.fields.containsKey("level")) return fail("该行程已评价");
        if (level < 1 || level > 3) return fail("评价等级错误");
        o.fields.put("level", level);
        return ok("评价成功");
    }

    private JsonObject payStep(State.Order o, String msg) {
        if (!finished(o)) return fail("行程未结束,不能支付");
        if (o.fields.containsKey("paid")) return fail("该行程已支付");
        return ok(msg);
    }

    private JsonObject wxPayInfo(State.Order o, JsonObject p) throws Exception {
        JsonObject r = payStep(o, "");
        if (!r.get("success").getAsBoolean()) return r;
        Map<String, String> rv = new TreeMap<>();
        rv.put("appid", "wx-standin");
        rv.put("partnerid", "standin");
        rv.put("prepayid", "wx" + o.id + System.currentTimeMillis());
        rv.put("packageName", "Sign=WXPay");
        rv.put("noncestr", Long.toHexString(random.nextLong()));
        rv.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        rv.put("sign", md5(rv.toString() + str(p, "pay_fee") + KEY));
        JsonObject j = new JsonObject();
        for (Map.Entry<String, String> e : rv.entrySet()) j.addProperty(e.getKey(), e.getValue());
        r.addProperty("payType", str(p, "payType"));
        r.add("rv", j);
        return r;
    }

    private JsonObject zfbPayInfo(State.Order o, JsonObject p) throws Exception {
        JsonObject r = payStep(o, "");
        if (!r.get("success").getAsBoolean()) return r;
        String order = "partner=\"standin\"&out_trade_no=\"" + o.id + "\"&subject=\"车费 " + o.fields.getOrDefault("carno", "")
                + "\"&total_fee=\"" + str(p, "pay_fee") + "\"";
        r.addProperty("rv", order + "&sign=\"" + md5(order + KEY) + "\"");
        return r;
    }

    // ---------------------------------------------------------------- dispatcher

    private boolean busy(Car c) {
        for (State.Order o : state.orders.values()) {
            if (c.carno.equals(o.fields.get("carno")) && RUNNING.contains(o.state)) return true;
        }
        return false;
    }

    /** Fills in what a driver brings when an order moves: the nearest free car on acceptance, the boarding and alighting times. */
    private void dispatch(State.Order o) {
        if (!"taxi".equals(o.fields.get("side"))) return;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        double lat = Double.parseDouble((String) o.fields.getOrDefault("mLatitude", "0"));
        double lon = Double.parseDouble((String) o.fields.getOrDefault("mLongitude", "0"));
        if (o.state == 5 && !o.fields.containsKey("carno")) {
            boolean net = (Integer) o.fields.get("calltype") >= 6;
            Car best = null;
            for (Car c : cars) {
                if (c.netCar == net && !busy(c) && (best == null
                        || metres(lat, lon, c.lat, c.lon) < metres(lat, lon, best.lat, best.lon))) best = c;
            }
            if (best != null) {
                o.fields.put("carno", best.carno);
                o.fields.put("tel", best.tel);
                o.fields.put("driver", best.driver);
            }
        } else if (o.state == 14 && !o.fields.containsKey("scsj")) {
            o.fields.put("scsj", now);
        } else if (finished(o) && !o.fields.containsKey("xcsj")) {
            o.fields.put("xcsj", now);
        }
    }

    // ---------------------------------------------------------------- helpers

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("msg", msg);
        return r;
    }
}
