package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Commands of the stand-in web service (see {@link SoapSide}) behind the trip screens: travelQuery,
 * pTraveldetailQuery, queryDriverPosition, passengerPay, paySuccess, evaluation, queryTrack (cancelOrder is
 * {@link SoapMap}'s). And the operator call {@link #drive}: it moves an order along its states as the driver
 * and dispatcher would (1 accepted, 2/3 at the pickup, 4 picked up, 5 arrived, 6 paid); the push side tells
 * the app through {@link State#move}.
 *
 * Keys this adds to {@link State.Order#fields}: the driver's (driverName, driverPhone, licensePlate,
 * vehicleModel, vehicleBrand, vehicleColor, driverGrade, orderCount, headUrl), drvLat/drvLong (where the car
 * is, WGS-84, as the map side keeps them), track (the points driven with the passenger), orderGrade, content.
 */
public class SoapOrders {

    /** Drivers of the fleet, in the order of {@link SoapMap#FLEET}: name, phone, model, brand, colour, grade, orders. */
    static final Object[][] DRIVERS = {
            {"王师傅", "13800000001", "轩逸", "日产", 0, 4.8, 1203},
            {"李师傅", "13800000002", "卡罗拉", "丰田", 2, 4.6, 860},
            {"张师傅", "13800000003", "帕萨特", "大众", 1, 4.9, 2310},
            {"刘师傅", "13800000004", "伊兰特", "现代", 5, 4.5, 512},
            {"陈师傅", "13800000005", "朗逸", "大众", 0, 4.7, 978},
            {"赵师傅", "13800000006", "速腾", "大众", 4, 4.4, 301},
    };

    /** How far the car gets between two position queries (5 s apart: 36 km/h). */
    static final double STEP_KM = 0.05;

    static void register(SoapSide soap, final State state) {
        soap.on("travelQuery", data -> {
            State.User user = state.userByToken(str(data, "token"));
            if (user == null) return SoapSide.fail("登录已失效，请重新登录");
            int page = (int) num(data, "page"), size = (int) num(data, "pageSize");
            List<State.Order> list = state.ordersOf(user.phone);
            JsonArray rows = new JsonArray();
            for (int i = page * size; i < list.size() && i < (page + 1) * size; i++) {
                State.Order o = list.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("orderNumber", o.id);
                for (String k : new String[]{"orderTime", "dep", "des", "actualMoney", "receivableMoney"}) {
                    row.addProperty(k, field(o, k));
                }
                row.addProperty("state", o.state);
                rows.add(row);
            }
            return SoapSide.ok(rows);
        });
        soap.on("pTraveldetailQuery", data -> {
            State.Order o = own(state, data);
            if (o == null) return SoapSide.fail("订单不存在");
            JsonObject row = new JsonObject();
            for (String k : new String[]{"receivableMoney", "actualMoney", "content", "driverName", "headUrl",
                    "licensePlate", "vehicleModel", "vehicleBrand", "driverPhone", "bookTime"}) {
                row.addProperty(k, field(o, k));
            }
            row.addProperty("orderGrade", dbl(o, "orderGrade"));
            row.addProperty("state", o.state);
            row.addProperty("vehicleColor", (int) dbl(o, "vehicleColor"));
            row.addProperty("driverGrade", dbl(o, "driverGrade"));
            row.addProperty("orderCount", (int) dbl(o, "orderCount"));
            row.addProperty("driverLat", dbl(o, "drvLat"));
            row.addProperty("driverLong", dbl(o, "drvLong"));
            return SoapSide.okRow(row);
        });
        soap.on("queryDriverPosition", data -> {
            State.Order o = own(state, data);
            if (o == null) return SoapSide.fail("订单不存在");
            if (!o.fields.containsKey("drvLat")) return SoapSide.fail("尚未派车");
            double lat = dbl(o, "drvLat"), lng = dbl(o, "drvLong");
            // 接驾时驶向起点，行程中驶向终点
            String to = o.state == 4 ? "des" : "dep";
            double tLat = dbl(o, to + "Lat"), tLng = dbl(o, to + "Long");
            double left = SoapMap.km(lat, lng, tLat, tLng);
            double f = left <= STEP_KM ? 1 : STEP_KM / left;
            double nLat = lat + (tLat - lat) * f, nLng = lng + (tLng - lng) * f;
            moveCar(o, nLat, nLng);
            JsonObject row = new JsonObject();
            row.addProperty("lat", nLat);
            row.addProperty("long", nLng);
            row.addProperty("speed", left > 0 ? SoapMap.km(lat, lng, nLat, nLng) * 720 : 0); // km/h over the 5 s poll
            row.addProperty("direction", bearing(lat, lng, nLat, nLng));
            return SoapSide.okRow(row);
        });
        soap.on("passengerPay", data -> {
            State.Order o = own(state, data);
            if (o == null) return SoapSide.fail("订单不存在");
            if (o.state != 5) return SoapSide.fail("订单当前不需要支付");
            String money = field(o, "actualMoney");
            long now = System.currentTimeMillis() / 1000;
            String orderStr;
            if ("zfb".equals(str(data, "payType"))) {
                // Alipay's app payment order string also carries app_id, method, charset,
                // sign_type, version and biz_content, and it is signed with the merchant key. This
                // string has none of those fields and no sign, so the Alipay SDK would refuse it
                // rather than open a payment.
                orderStr = "out_trade_no=" + o.id + "&subject=车费&total_amount=" + money + "&timestamp=" + now;
            } else if ("wx".equals(str(data, "payType"))) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "YOUR_WX_APP_ID");
                wx.addProperty("partnerid", "stand-in");
                wx.addProperty("prepayid", "wx" + now + o.id);
                wx.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
                wx.addProperty("timestamp", String.valueOf(now));
                wx.addProperty("package", "Sign=WXPay");
                // WeChat Pay signs the APP payment fields by sorting them as key=value pairs,
                // appending the merchant API key and hashing the result. This stub instead hashes
                // the JSON text with the fare appended. Its appid is a placeholder and its
                // prepayid comes from no WeChat order, so the WeChat SDK would not accept these
                // parameters.
                wx.addProperty("sign", md5(wx.toString() + money));
                orderStr = wx.toString();
            } else {
                return SoapSide.fail("不支持的支付方式");
            }
            JsonObject row = new JsonObject();
            row.addProperty("orderStr", orderStr);
            return SoapSide.okRow(row);
        });
        soap.on("paySuccess", data -> {
            State.Order o = own(state, data);
            if (o == null) return SoapSide.fail("订单不存在");
            if (o.state != 5) return SoapSide.fail("订单当前不需要支付");
            state.move(o, 6);
            return SoapSide.ok(null);
        });
        soap.on("evaluation", data -> {
            State.Order o = own(state, data);
            if (o == null) return SoapSide.fail("订单不存在");
            if (o.state != 6) return SoapSide.fail("订单当前不能评价");
            double grade = num(data, "grade");
            if (grade < 1 || grade > 5) return SoapSide.fail("评分应为1~5分");
            o.fields.put("orderGrade", grade);
            o.fields.put("content", str(data, "content"));
            return SoapSide.ok(null);
        });
        soap.on("queryTrack", data -> {
            State.Order o = own(state, data);
            if (o == null) return SoapSide.fail("订单不存在");
            JsonArray rows = new JsonArray();
            for (double[] p : track(o)) {
                JsonObject row = new JsonObject();
                row.addProperty("lat", p[0]);
                row.addProperty("long", p[1]);
                rows.add(row);
            }
            return SoapSide.ok(rows);
        });
    }

    /**
     * The operator call: the order's driver moves it to {@code newState} (1 accepted, or 13 a booking
     * accepted: the nearest car of the fleet is sent; 2/3 waiting at the pickup; 4 passenger on board; 5 arrived: the fare is counted from the
     * driven track; 6 paid), then every side is told through {@link State#move}.
     */
    public static void drive(State state, String orderNumber, int newState) {
        State.Order o = state.orders.get(orderNumber);
        if (o == null) throw new IllegalArgumentException("no order " + orderNumber);
        double depLat = dbl(o, "depLat"), depLng = dbl(o, "depLong");
        if ((newState >= 1 && newState <= 6 || newState == 13) && !o.fields.containsKey("driverName")) {
            int best = 0;
            for (int i = 1; i < SoapMap.FLEET.length; i++) {
                if (SoapMap.km(depLat, depLng, (Double) SoapMap.FLEET[i][2], (Double) SoapMap.FLEET[i][3])
                        < SoapMap.km(depLat, depLng, (Double) SoapMap.FLEET[best][2], (Double) SoapMap.FLEET[best][3])) {
                    best = i;
                }
            }
            Object[] car = SoapMap.FLEET[best], d = DRIVERS[best % DRIVERS.length];
            String[] keys = {"driverName", "driverPhone", "vehicleModel", "vehicleBrand", "vehicleColor", "driverGrade", "orderCount"};
            for (int i = 0; i < keys.length; i++) {
                o.fields.put(keys[i], d[i] instanceof Number ? (Object) ((Number) d[i]).doubleValue() : d[i]);
            }
            o.fields.put("licensePlate", car[0]);
            o.fields.put("headUrl", "0");
            moveCar(o, (Double) car[2], (Double) car[3]);
        }
        if (newState == 2 || newState == 3 || newState == 4) {
            moveCar(o, depLat, depLng);
        }
        if (newState == 5) {
            moveCar(o, dbl(o, "desLat"), dbl(o, "desLong"));
            o.fields.put("actualMoney", String.valueOf(SoapMap.price(SoapMap.CAR_TYPES[0], km(track(o)))));
        }
        state.move(o, newState);
    }

    /** The car is now here; while the passenger is on board (state 4, up to the arrival) the point joins the track. */
    private static synchronized void moveCar(State.Order o, double lat, double lng) {
        o.fields.put("drvLat", lat);
        o.fields.put("drvLong", lng);
        if (o.state == 4) {
            List<double[]> t = track(o);
            // 上车点为轨迹起点
            if (t.isEmpty()) t.add(new double[]{dbl(o, "depLat"), dbl(o, "depLong")});
            t.add(new double[]{lat, lng});
        }
    }

    @SuppressWarnings("unchecked")
    private static List<double[]> track(State.Order o) {
        return (List<double[]>) o.fields.computeIfAbsent("track", k -> new ArrayList<double[]>());
    }

    private static double km(List<double[]> t) {
        double sum = 0;
        for (int i = 1; i < t.size(); i++) sum += SoapMap.km(t.get(i - 1)[0], t.get(i - 1)[1], t.get(i)[0], t.get(i)[1]);
        return sum;
    }

    /** Degrees clockwise from north. */
    private static int bearing(double lat1, double lng1, double lat2, double lng2) {
        if (lat1 == lat2 && lng1 == lng2) return 0;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (int) Math.round((b + 360) % 360);
    }

    /** The order named in the request, if it belongs to the token's user. */
    private static State.Order own(State state, JsonObject data) {
        State.User user = state.userByToken(str(data, "token"));
        State.Order o = state.orders.get(str(data, "orderNumber"));
        return user == null || o == null || !user.phone.equals(o.phone) ? null : o;
    }

    private static String field(State.Order o, String key) {
        Object v = o.fields.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static double dbl(State.Order o, String key) {
        Object v = o.fields.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : v == null || "".equals(v) ? 0 : Double.parseDouble(v.toString());
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format(Locale.ROOT, "%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
