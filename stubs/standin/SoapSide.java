package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web service side of the stand-in server (see {@link StandInServer}): SOAP operation
 * {@code communicate} with one string parameter {@code input} holding {@code {"datatype","op","data":[{...}]}};
 * the reply is {@code {code, desc, data}} as JSON text in the result. Each command is answered by the
 * {@link Handler} registered under its {@code datatype}.
 */
public class SoapSide {

    /** Answers one command: {@code data} is the request's {@code data[0]}; returns the reply {@code {code, desc, data}}. */
    public interface Handler {
        JsonObject answer(JsonObject data);
    }

    private final State state;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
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

    public void start(int port) throws Exception {
        this.port = port;
    }

    public int port() {
        return port;
    }

    public void stop() {
    }
}
