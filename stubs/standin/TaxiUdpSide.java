package standin;

/** One side of the stand-in server (see {@link StandInServer}). */
public class TaxiUdpSide {
    private final State state;
    private int port;

    public TaxiUdpSide(State state) {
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
