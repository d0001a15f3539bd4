package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The web service side of the stand-in server (see {@link StandInServer}): SOAP operation
 * {@code communicate} with one string parameter {@code input} holding {@code {"datatype","op","data":[{...}]}};
 * the reply is {@code {code, desc, data}} as JSON text in the result. Each command is answered by the
 * {@link Handler} registered under its {@code datatype}. SOAP 1.2 over HTTP on 127.0.0.1, any path.
 */
public class SoapSide {

    /** Answers one command: {@code data} is the request's {@code data[0]}; returns the reply {@code {code, desc, data}}. */
    public interface Handler {
        JsonObject answer(JsonObject data);
    }

    private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

    private final State state;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    SoapAccounts accounts;
    private HttpServer server;
    private int port;

    public SoapSide(State state) {
        this.state = state;
        SoapAccounts.register(this, state);
        SoapMap.register(this, state);
        SoapPoi.register(this, state);
        SoapOrders.register(this, state);
    }

    public void on(String datatype, Handler handler) {
        handlers.put(datatype, handler);
    }

    /** A success reply: code 0 with {@code data} (an empty array when null). */
    public static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("desc", "成功");
        r.add("data", data == null ? new JsonArray() : data);
        return r;
    }

    /** A reply with {@code data} = [row]. */
    public static JsonObject okRow(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return ok(a);
    }

    /** A refusal: code 1 and the reason the app shows. */
    public static JsonObject fail(String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("desc", desc);
        return r;
    }

    /** The operator call: the last SMS code the server sent to this phone, as the phone would show it. */
    public String lastCode(String phone) {
        return accounts.codes.get(phone);
    }

    /** The complaints the server received, oldest first (each the request's data without the token). */
    public List<JsonObject> complaints() {
        return accounts.complaints;
    }

    /** Answers one request JSON text (the {@code input} parameter) with the reply JSON. */
    public JsonObject answer(String input) {
        JsonObject req = JsonParser.parseString(input).getAsJsonObject();
        String datatype = req.has("datatype") ? req.get("datatype").getAsString() : "";
        Handler h = handlers.get(datatype);
        if (h == null) return fail("未知的请求: " + datatype);
        JsonArray data = req.has("data") && req.get("data").isJsonArray() ? req.getAsJsonArray("data") : new JsonArray();
        return h.answer(data.size() > 0 ? data.get(0).getAsJsonObject() : new JsonObject());
    }

    public void start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) {
        if ("GET".equals(ex.getRequestMethod())) {
            serveHead(ex);
            return;
        }
        int status = 200;
        String body;
        try {
            Element e = parse(ex.getRequestBody());
            Element b = child(child(e, "Body"), null);
            Element input = child(b, "input");
            if (input == null) throw new IllegalArgumentException("no input parameter");
            String reply = answer(input.getTextContent()).toString();
            body = "<soap:Body><" + b.getLocalName() + "Response xmlns=\"" + (b.getNamespaceURI() == null ? "" : b.getNamespaceURI()) + "\"><"
                    + b.getLocalName() + "Result>" + escape(reply) + "</" + b.getLocalName() + "Result></"
                    + b.getLocalName() + "Response></soap:Body>";
        } catch (Exception err) {
            status = 500;
            body = "<soap:Body><soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">" + escape(String.valueOf(err)) + "</soap:Text></soap:Reason>"
                    + "</soap:Fault></soap:Body>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\">" + body
                + "</soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        try {
            ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    /** GET /head/<id>.jpg: a head image a user uploaded with editPersonalInfo. */
    private void serveHead(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        byte[] img = path.startsWith("/head/") ? accounts.heads.get(path.substring(6).replace(".jpg", "")) : null;
        try {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(img == null ? 404 : 200, img == null ? -1 : img.length);
            if (img != null) ex.getResponseBody().write(img);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static Element parse(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(bos.toByteArray())).getDocumentElement();
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) throw new IllegalArgumentException("not a SOAP request");
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public int port() {
        return port;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }
}
