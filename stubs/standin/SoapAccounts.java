package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account commands of the stand-in web service (see {@link SoapSide}): users and passwords (kept in
 * {@link State#users}; a user with an empty password is not registered), the SMS codes the server
 * issues (read back with {@link SoapSide#lastCode}), tokens, the push key {@code AKEY} (kept in the
 * user's profile), profiles and head images, complaints, fare rules and bills.
 */
class SoapAccounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PROFILE = {"headUrl", "nickName", "sex", "age", "sign", "industry", "company", "occupation"};
    /** editType 1..8 of editPersonalInfo → profile field. */
    private static final String[] EDIT_TYPES = {null, "headUrl", "nickName", "sex", "age", "sign", "industry", "company", "occupation"};

    private final State state;
    private final SoapSide soap;
    final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    final Map<String, byte[]> heads = new ConcurrentHashMap<>();
    final List<JsonObject> complaints = new CopyOnWriteArrayList<>();

    private SoapAccounts(SoapSide soap, State state) {
        this.soap = soap;
        this.state = state;
    }

    static void register(SoapSide soap, State state) {
        SoapAccounts a = new SoapAccounts(soap, state);
        soap.accounts = a;
        soap.on("passengerLogin", a::login);
        soap.on("passengerautoLogin", a::autoLogin);
        soap.on("sendRandcode", a::sendCode);
        soap.on("verifyRandcode", a::verifyCode);
        soap.on("passengerRegister", a::register);
        soap.on("forgetPassword", a::forgetPassword);
        soap.on("editPassword", a::editPassword);
        soap.on("replacePhone", a::replacePhone);
        soap.on("passengerUnregister", a::unregister);
        soap.on("editPersonalInfo", a::editInfo);
        soap.on("complaint", a::complaint);
        soap.on("queryRulesDetail", a::rules);
        soap.on("passengerBill", a::bill);
        state.addListener(a::tripMeter);
    }

    private static String str(JsonObject d, String key) {
        JsonElement e = d.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private State.User registered(String phone) {
        State.User u = state.users.get(phone);
        return u == null || u.password.isEmpty() ? null : u;
    }

    private boolean codeMatches(JsonObject d) {
        String code = codes.get(str(d, "phone"));
        return code != null && code.equals(str(d, "randcode"));
    }

    /** Starts a session: a new token and push key; replies data[0] = token, AKEY and the profile. */
    private JsonObject session(State.User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.profile.put("AKEY", Long.toHexString(RANDOM.nextLong()));
        JsonObject row = new JsonObject();
        row.addProperty("token", u.token);
        row.addProperty("AKEY", (String) u.profile.get("AKEY"));
        for (String k : PROFILE) {
            Object v = u.profile.get(k);
            if (k.equals("sex") || k.equals("age") || k.equals("industry")) row.addProperty(k, v == null ? 0 : (Number) v);
            else row.addProperty(k, v == null ? "" : v.toString());
        }
        return SoapSide.okRow(row);
    }

    JsonObject login(JsonObject d) {
        State.User u = registered(str(d, "phone"));
        if (u == null) return SoapSide.fail("该手机号尚未注册");
        if (!u.password.equals(str(d, "password"))) return SoapSide.fail("手机号或密码错误");
        return session(u);
    }

    /** Login after the taxi side checked the phone by SMS: the phone is the account. */
    JsonObject autoLogin(JsonObject d) {
        String phone = str(d, "phone");
        if (phone.isEmpty()) return SoapSide.fail("手机号不能为空");
        return session(state.user(phone));
    }

    JsonObject sendCode(JsonObject d) {
        String phone = str(d, "phone");
        if (!phone.matches("1\\d{10}")) return SoapSide.fail("手机号格式不正确");
        codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        verified.remove(phone);
        return SoapSide.ok(null);
    }

    JsonObject verifyCode(JsonObject d) {
        if (!codeMatches(d)) return SoapSide.fail("验证码错误");
        if (registered(str(d, "phone")) != null) return SoapSide.fail("该手机号已注册");
        verified.add(str(d, "phone"));
        return SoapSide.ok(null);
    }

    JsonObject register(JsonObject d) {
        String phone = str(d, "phone");
        if (registered(phone) != null) return SoapSide.fail("该手机号已注册");
        if (!verified.remove(phone)) return SoapSide.fail("请先验证手机号");
        if (str(d, "password").isEmpty()) return SoapSide.fail("密码不能为空");
        codes.remove(phone);
        state.user(phone).password = str(d, "password");
        return SoapSide.ok(null);
    }

    JsonObject forgetPassword(JsonObject d) {
        State.User u = registered(str(d, "phone"));
        if (u == null) return SoapSide.fail("该手机号尚未注册");
        if (!codeMatches(d)) return SoapSide.fail("验证码错误");
        codes.remove(u.phone);
        u.password = str(d, "password");
        u.token = "";
        return SoapSide.ok(null);
    }

    JsonObject editPassword(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        if (!u.password.equals(str(d, "oldPassword"))) return SoapSide.fail("原密码错误");
        u.password = str(d, "newPassword");
        return SoapSide.ok(null);
    }

    JsonObject replacePhone(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        String phone = str(d, "phone");
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        if (!codeMatches(d)) return SoapSide.fail("验证码错误");
        if (state.users.containsKey(phone)) return SoapSide.fail("该手机号已被使用");
        codes.remove(phone);
        state.users.remove(u.phone);
        u.phone = phone;
        u.token = "";
        state.users.put(phone, u);
        return SoapSide.ok(null);
    }

    JsonObject unregister(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        state.users.remove(u.phone);
        return SoapSide.ok(null);
    }

    JsonObject editInfo(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        JsonArray info = d.has("info") ? d.getAsJsonArray("info") : new JsonArray();
        for (JsonElement e : info) {
            JsonObject o = e.getAsJsonObject();
            int type = o.get("editType").getAsInt();
            if (type < 1 || type >= EDIT_TYPES.length) return SoapSide.fail("未知的修改类型: " + type);
            JsonElement v = o.get("editData");
            if (type == 1) {
                String id = UUID.randomUUID().toString().replace("-", "");
                heads.put(id, Base64.getMimeDecoder().decode(v.getAsString()));
                u.profile.put("headUrl", "http://127.0.0.1:" + soap.port() + "/head/" + id + ".jpg");
            } else if (type == 3 || type == 4 || type == 6) {
                u.profile.put(EDIT_TYPES[type], v.getAsInt());
            } else {
                u.profile.put(EDIT_TYPES[type], v.getAsString());
            }
        }
        return SoapSide.ok(null);
    }

    JsonObject complaint(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        State.Order o = state.orders.get(str(d, "orderNumber"));
        if (o == null || !u.phone.equals(o.phone)) return SoapSide.fail("订单不存在");
        if (str(d, "content").isEmpty()) return SoapSide.fail("请选择投诉内容");
        JsonObject c = d.deepCopy();
        c.remove("token");
        complaints.add(c);
        return SoapSide.ok(null);
    }

    /** The fare the dispatch centre charges: the first car type's start fee (covering START_KM) and per-km fee. */
    private static final Object[] TARIFF = SoapMap.CAR_TYPES[0];
    static final double START_KM = 3;

    JsonObject rules(JsonObject d) {
        if (state.userByToken(str(d, "token")) == null) return SoapSide.fail("登录已失效,请重新登录");
        double start = (Double) TARIFF[2], perKm = (Double) TARIFF[3];
        JsonArray a = new JsonArray();
        a.add(rule(0, money(start), "含" + (int) START_KM + "公里"));
        a.add(rule(1, money(0) + "/分钟", "不按时长计费"));
        a.add(rule(2, money(perKm) + "/公里", "超过" + (int) START_KM + "公里的部分按里程计费"));
        a.add(rule(3, money(start), "车费不足最低消费时按最低消费收取"));
        a.add(rule(4, "不收取", "无远途费"));
        a.add(rule(5, "不收取", "无夜间加价"));
        a.add(rule(6, "", "高速费、路桥费、停车费按实际发生收取"));
        return SoapSide.ok(a);
    }

    private static JsonObject rule(int type, String desc, String remark) {
        JsonObject r = new JsonObject();
        r.addProperty("feeType", type);
        r.addProperty("feeDesc", desc);
        r.addProperty("feeRemark", remark);
        return r;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.1f元", v);
    }

    private static double num(State.Order o, String key) {
        Object v = o.fields.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
    }

    /** Keeps each order's trip length and time: picked up at state 4, arrived at state 5. */
    private void tripMeter(State.Order o) {
        if (o.state == 4) o.fields.putIfAbsent("pickupTime", System.currentTimeMillis());
        if (o.state == 5 && o.fields.containsKey("pickupTime")) {
            Object t = o.fields.get("track");
            double km = 0;
            if (t instanceof List) {
                List<?> pts = (List<?>) t;
                for (int i = 1; i < pts.size(); i++) {
                    double[] p = (double[]) pts.get(i - 1), q = (double[]) pts.get(i);
                    km += SoapMap.km(p[0], p[1], q[0], q[1]);
                }
            }
            o.fields.put("mileage", Math.round(km * 10) / 10.0);
            o.fields.put("duration", (int) Math.max(1, (System.currentTimeMillis() - (Long) o.fields.get("pickupTime")) / 60000));
        }
    }

    /**
     * The bill of an order from its fields {@code mileage (km), duration (min), taximeterFee, highwayFee,
     * bridgeFee, parkFee, others}, priced by the tariff as the order's actualMoney is.
     */
    static JsonObject billOf(State.Order o) {
        double km = num(o, "mileage"), perKm = (Double) TARIFF[3];
        int min = (int) num(o, "duration");
        JsonArray items = new JsonArray();
        item(items, "起步费", 1, "次", (Double) TARIFF[2]);
        item(items, "里程费", Math.max(0, km - START_KM), "公里", Math.max(0, km - START_KM) * perKm);
        item(items, "时长费", min, "分钟", 0);
        double trip = SoapMap.price(TARIFF, km);
        JsonObject tripFee = new JsonObject();
        tripFee.addProperty("price", trip);
        tripFee.add("items", items);
        JsonObject b = new JsonObject();
        b.addProperty("orderNumber", o.id);
        double extras = 0;
        for (String k : new String[]{"highwayFee", "bridgeFee", "parkFee", "others"}) {
            b.addProperty(k, num(o, k));
            extras += num(o, k);
        }
        Object meter = o.fields.get("taximeterFee");
        b.addProperty("taximeterFee", meter == null ? "" : meter.toString());
        b.addProperty("totalFee", (meter == null ? trip : num(o, "taximeterFee")) + extras);
        b.addProperty("mileage", km);
        b.addProperty("duration", min);
        b.add("tripFee", tripFee);
        return b;
    }

    private static void item(JsonArray items, String desc, double count, String unit, double price) {
        JsonObject i = new JsonObject();
        i.addProperty("desc", desc);
        i.addProperty("count", Math.round(count * 10) / 10.0);
        i.addProperty("unit", unit);
        i.addProperty("price", Math.round(price * 10) / 10.0);
        items.add(i);
    }

    JsonObject bill(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        State.Order o = state.orders.get(str(d, "orderNumber"));
        if (o == null || !u.phone.equals(o.phone)) return SoapSide.fail("订单不存在");
        return SoapSide.okRow(billOf(o));
    }
}
