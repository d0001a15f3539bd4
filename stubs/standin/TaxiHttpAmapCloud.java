package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working replacement for AMap's web service (its cloud is not here), for the taxi side's AMap search
 * SDK: drive routes ({@code /v3/direction/driving}: one path whose distance is the straight line between the
 * two points times 1.3) and reverse geocoding ({@code /v3/geocode/regeo}: the nearest place of the stand-in
 * place list, {@link Places}) and place search ({@code /v3/place/text}: the places whose name holds the keywords).
 * The SDK sends plain HTTP to its host; {@link #lead()} points this JVM's HTTP
 * proxy setting here, so its requests arrive with their absolute URLs, while 127.0.0.1 stays direct (the JDK's
 * default {@code http.nonProxyHosts}). Other paths get AMap's "failed" status.
 */
public class TaxiHttpAmapCloud {
    private final HttpServer server;

    public TaxiHttpAmapCloud() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Leads this JVM's plain-HTTP traffic to other hosts (the AMap SDK's) here. */
    public TaxiHttpAmapCloud lead() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String all = (raw == null ? "" : raw) + "&" + body.toString("UTF-8");
            for (String pair : all.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String path = ex.getRequestURI().getPath();
            JsonObject r;
            if (path.endsWith("/direction/driving")) r = route(point(q.get("origin")), point(q.get("destination")));
            else if (path.endsWith("/geocode/regeo")) r = regeo(point(q.get("location")));
            else if (path.endsWith("/place/text")) r = search(q.get("keywords"));
            else r = status("0", "UNKNOWN_ERROR", "10000");
            byte[] b = r.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** "lon,lat" as the SDK sends it. */
    private static LatLng point(String lonLat) {
        String[] p = lonLat.split(",");
        return new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
    }

    private static JsonObject status(String status, String info, String infocode) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("info", info);
        r.addProperty("infocode", infocode);
        return r;
    }

    private static JsonObject route(LatLng from, LatLng to) {
        double metres = Places.metres(from, to) * 1.3;
        JsonObject path = new JsonObject();
        path.addProperty("distance", String.valueOf(Math.round(metres)));
        path.addProperty("duration", String.valueOf(Math.round(metres / 8)));
        path.addProperty("strategy", "速度最快");
        path.addProperty("tolls", "0");
        path.addProperty("toll_distance", "0");
        path.add("steps", new JsonArray());
        JsonArray paths = new JsonArray();
        paths.add(path);
        JsonObject route = new JsonObject();
        route.addProperty("origin", from.longitude + "," + from.latitude);
        route.addProperty("destination", to.longitude + "," + to.latitude);
        route.add("paths", paths);
        JsonObject r = status("1", "OK", "10000");
        r.addProperty("count", "1");
        r.add("route", route);
        return r;
    }

    private static JsonObject search(String keywords) {
        JsonArray pois = new JsonArray();
        for (Places.Place p : Places.ALL) {
            if (keywords == null || !p.name.contains(keywords)) continue;
            JsonObject poi = new JsonObject();
            poi.addProperty("id", "P" + Integer.toHexString(p.name.hashCode()));
            poi.addProperty("name", p.name);
            poi.addProperty("address", p.street + p.number);
            poi.addProperty("location", p.location.longitude + "," + p.location.latitude);
            poi.addProperty("pname", p.province);
            poi.addProperty("cityname", p.city);
            poi.addProperty("adname", p.district);
            pois.add(poi);
        }
        JsonObject r = status("1", "OK", "10000");
        r.addProperty("count", String.valueOf(pois.size()));
        r.add("pois", pois);
        return r;
    }

    private static JsonObject regeo(LatLng at) {
        List<Places.Place> near = Places.near(at);
        JsonObject c = new JsonObject();
        JsonObject code = new JsonObject();
        if (near.isEmpty()) {
            code.addProperty("formatted_address", "");
        } else {
            Places.Place p = near.get(0);
            code.addProperty("formatted_address", p.province + p.city + p.district + p.street + p.number + p.name);
            c.addProperty("province", p.province);
            c.addProperty("city", p.city);
            c.addProperty("district", p.district);
            JsonObject street = new JsonObject();
            street.addProperty("street", p.street);
            street.addProperty("number", p.number);
            c.add("streetNumber", street);
        }
        code.add("addressComponent", c);
        JsonObject r = status("1", "OK", "10000");
        r.add("regeocode", code);
        return r;
    }
}
