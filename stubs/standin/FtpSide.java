package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * A small working replacement for the app-update FTP server: Apache FtpServer serving a copy of the folder
 * {@code stubs/ftp} (its {@code update/} holds {@code version_passenger.xml} and the package it names) on
 * 127.0.0.1, to the account the client logs in with. Active and passive data connections both work.
 */
public class FtpSide {
    /** The account UpdateServiceNew logs in with. */
    public static final String USER = "<FTP_USERNAME>";
    public static final String PASSWORD = "<FTP_PASSWORD>";

    private final State state;
    private FtpServer server;
    private File root;
    private int port;

    public FtpSide(State state) {
        this.state = state;
    }

    public void start(int port) throws Exception {
        root = Files.createTempDirectory("standin-ftp").toFile();
        File from = new File("stubs/ftp"); // runs and tests start in the project folder
        try (java.util.stream.Stream<Path> files = Files.walk(from.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        Listener l = factory.getListener("default");
        this.port = l.getPort();
    }

    /** The operator call: publishes a new version file naming {@code name} (a package already in update/). */
    public void publish(int version, String name) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n    <version>" + version
                + "</version>\n    <name>" + name + "</name>\n    <log>version " + version + "</log>\n</update>\n";
        Files.write(new File(root, "update/version_passenger.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    public int port() {
        return port;
    }

    public void stop() {
        if (server != null) server.stop();
    }
}
