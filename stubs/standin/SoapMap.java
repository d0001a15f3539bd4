package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Commands of the stand-in web service (see {@link SoapSide}) behind the map screen and the calling
 * screen: queryCarType, queryNearVehicle, priceEstimate, placeOrder, cancelOrder. Coordinates in
 * requests and replies are WGS-84; distances are kilometres.
 *
 * An order placed here goes into {@link State#orders} with state 0 (waiting for a driver) and these
 * {@link State.Order#fields} keys: every field of the request as sent (depProvince, depCity,
 * depCounty, depDetails, depLong, depLat, des* likewise, passengerNumber, addtime, price,
 * callVehicleLevel, callVehicleOpType, driverCode, codetime, bookTime, orderSource, orderMethod --
 * those the app sent), and the row keys the trip screens read: orderTime (= addtime), dep (=
 * depDetails), des (= desDetails), receivableMoney (= price or the estimate), actualMoney ("0").
 * cancelOrder adds reason and moves the order to 7.
 */
class SoapMap {

    /** Car kinds the dispatch centre runs: name, value, start fee (yuan, first 3 km), per km after. */
    static final Object[][] CAR_TYPES = {
            {"快车", "1", 8.0, 2.0},
            {"专车", "2", 15.0, 3.5},
            {"出租车", "3", 10.0, 2.3},
    };

    /** The fleet on the road (WGS-84): plate, car type value, latitude, longitude. */
    static final Object[][] FLEET = {
            {"琼B12345", "1", 18.29840, 109.43170},
            {"琼B23456", "1", 18.25100, 109.50350},
            {"琼B34567", "2", 18.25650, 109.50650},
            {"琼B45678", "3", 18.26900, 109.47520},
            {"琼B56789", "1", 18.22250, 109.51900},
            {"京A10001", "1", 39.90350, 116.42100},
    };

    /** Cars this close to the passenger count as near even when the visible box is smaller. */
    static final double NEAR_KM = 3;

    static void register(SoapSide soap, final State state) {
        soap.on("queryCarType", data -> {
            JsonArray rows = new JsonArray();
            for (Object[] t : CAR_TYPES) {
                JsonObject row = new JsonObject();
                row.addProperty("carTypeName", (String) t[0]);
                row.addProperty("carType", (String) t[1]);
                rows.add(row);
            }
            return SoapSide.ok(rows);
        });
        soap.on("queryNearVehicle", data -> {
            double lat = num(data, "currLat"), lng = num(data, "currLong");
            double top = num(data, "letfTopLat"), left = num(data, "leftTopLong");
            double bottom = num(data, "rightDownLat"), right = num(data, "rightDownLong");
            JsonArray rows = new JsonArray();
            for (Object[] car : FLEET) {
                double cLat = (Double) car[2], cLng = (Double) car[3];
                boolean inBox = cLat <= top && cLat >= bottom && cLng >= left && cLng <= right;
                if (inBox || km(lat, lng, cLat, cLng) <= NEAR_KM) {
                    JsonObject row = new JsonObject();
                    row.addProperty("lat", cLat);
                    row.addProperty("long", cLng);
                    rows.add(row);
                }
            }
            return SoapSide.ok(rows);
        });
        soap.on("priceEstimate", data -> {
            double km = data.has("estimateTralvelDistance") ? num(data, "estimateTralvelDistance")
                    : km(num(data, "depLat"), num(data, "depLong"), num(data, "desLat"), num(data, "desLong"));
            String only = data.has("cartype") ? data.get("cartype").getAsString() : "0";
            JsonArray rows = new JsonArray();
            for (Object[] t : CAR_TYPES) {
                if (!"0".equals(only) && !only.equals(t[1])) continue;
                JsonObject row = new JsonObject();
                row.addProperty("cartype", (String) t[1]);
                row.addProperty("price", price(t, km));
                rows.add(row);
            }
            if (rows.size() == 0) return SoapSide.fail("未知的车型: " + only);
            return SoapSide.ok(rows);
        });
        soap.on("placeOrder", data -> {
            State.User user = state.userByToken(str(data, "token"));
            if (user == null) return SoapSide.fail("登录已失效，请重新登录");
            if (!data.has("depLat") || !data.has("desLat")) return SoapSide.fail("请选择起点和终点");
            State.Order order = new State.Order();
            order.id = state.nextId();
            order.phone = user.phone;
            order.state = 0;
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                if ("token".equals(e.getKey()) || e.getValue().isJsonNull()) continue;
                JsonElement v = e.getValue();
                order.fields.put(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                        ? (Object) v.getAsDouble() : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            order.fields.put("orderTime", data.has("addtime") ? str(data, "addtime") : now);
            order.fields.put("dep", str(data, "depDetails"));
            order.fields.put("des", str(data, "desDetails"));
            String price = str(data, "price");
            if (price.isEmpty()) {
                price = String.valueOf(price(CAR_TYPES[0], km(num(data, "depLat"), num(data, "depLong"),
                        num(data, "desLat"), num(data, "desLong"))));
            }
            order.fields.put("receivableMoney", price);
            order.fields.put("actualMoney", "0");
            state.orders.put(order.id, order);
            JsonObject row = new JsonObject();
            row.addProperty("orderNumber", order.id);
            return SoapSide.okRow(row);
        });
        soap.on("cancelOrder", data -> {
            State.User user = state.userByToken(str(data, "token"));
            if (user == null) return SoapSide.fail("登录已失效，请重新登录");
            State.Order order = state.orders.get(str(data, "orderNumber"));
            if (order == null || !user.phone.equals(order.phone)) return SoapSide.fail("订单不存在");
            // 0 waiting, 1/2/3 driver on the way or waiting, 13 booked: the passenger may still cancel.
            if (order.state > 3 && order.state != 13) return SoapSide.fail("订单当前状态不能撤销");
            order.fields.put("reason", str(data, "reason"));
            state.move(order, 7);
            return SoapSide.ok(null);
        });
    }

    /** The fare: the start fee covers 3 km, then the per-km rate; rounded to 0.1 yuan. */
    static double price(Object[] type, double km) {
        double fare = (Double) type[2] + Math.max(0, km - 3) * (Double) type[3];
        return Math.round(fare * 10) / 10.0;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
