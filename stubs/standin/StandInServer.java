package standin;

/**
 * Stand-in for the taxi company's servers (a plain stand-in, not the real service): one in-memory
 * program that plays the dispatch centre. It answers what the app sends, computed from the request
 * and one shared {@link State}: the web service (SOAP), the push channel (TCP), the taxi side's HTTP
 * and UDP servers and the update FTP server. Tests start it in-process; {@code main} starts it for a run.
 */
public class StandInServer {
    public final State state = new State();
    public final SoapSide soap = new SoapSide(state);
    public final PushSide push = new PushSide(state);
    public final TaxiHttpSide http = new TaxiHttpSide(state);
    public final TaxiUdpSide udp = new TaxiUdpSide(state);
    public final FtpSide ftp = new FtpSide(state);

    /** Starts every side on the given ports (0 picks a free one) on 127.0.0.1. */
    public StandInServer start(int soapPort, int pushPort, int httpPort, int udpPort, int ftpPort) throws Exception {
        soap.start(soapPort);
        push.start(pushPort);
        http.start(httpPort);
        udp.start(udpPort);
        http.udpPort = udp.port();
        ftp.start(ftpPort);
        return this;
    }

    public static StandInServer startAll() throws Exception {
        return new StandInServer().start(0, 0, 0, 0, 0);
    }

    public void stop() {
        soap.stop();
        push.stop();
        http.stop();
        udp.stop();
        ftp.stop();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer().start(8806, 8805, 8081, 12345, 2121);
        System.out.println("stand-in server on 127.0.0.1: soap " + s.soap.port() + ", push " + s.push.port()
                + ", http " + s.http.port() + ", udp " + s.udp.port() + ", ftp " + s.ftp.port());
    }
}
