package standin;

/** One side of the stand-in server (see {@link StandInServer}). */
public class TaxiHttpSide {
    private final State state;
    private int port;

    public TaxiHttpSide(State state) {
        this.state = state;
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
