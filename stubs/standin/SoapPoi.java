package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Common-address commands of the stand-in web service (see {@link SoapSide}): each user's home (label 0)
 * and company (label 1) address, kept per phone. {@code addressQuery} lists them, {@code editAddress}
 * sets one.
 */
class SoapPoi {
    private static final String[] FIELDS = {"province", "city", "county", "details"};

    private final State state;
    /** phone → label → address row. */
    private final Map<String, Map<Integer, JsonObject>> addresses = new ConcurrentHashMap<>();

    private SoapPoi(State state) {
        this.state = state;
    }

    static void register(SoapSide soap, State state) {
        SoapPoi p = new SoapPoi(state);
        soap.on("addressQuery", p::query);
        soap.on("editAddress", p::edit);
    }

    private static String str(JsonObject d, String key) {
        JsonElement e = d.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonObject query(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        JsonArray rows = new JsonArray();
        Map<Integer, JsonObject> mine = addresses.get(u.phone);
        if (mine != null) for (JsonObject row : new TreeMap<>(mine).values()) rows.add(row);
        return SoapSide.ok(rows);
    }

    JsonObject edit(JsonObject d) {
        State.User u = state.userByToken(str(d, "token"));
        if (u == null) return SoapSide.fail("登录已失效,请重新登录");
        int label;
        double lat, lng;
        try {
            label = d.get("label").getAsInt();
            lat = d.get("lat").getAsDouble();
            lng = d.get("long").getAsDouble();
        } catch (RuntimeException e) {
            return SoapSide.fail("地址信息不完整");
        }
        if (label != 0 && label != 1) return SoapSide.fail("地址标签错误");
        if (str(d, "details").isEmpty()) return SoapSide.fail("地址详情不能为空");
        JsonObject row = new JsonObject();
        row.addProperty("label", label);
        row.addProperty("lat", lat);
        row.addProperty("long", lng);
        for (String k : FIELDS) row.addProperty(k, str(d, k));
        addresses.computeIfAbsent(u.phone, k -> new ConcurrentHashMap<>()).put(label, row);
        return SoapSide.ok(null);
    }
}
