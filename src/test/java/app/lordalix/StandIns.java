package app.lordalix;

import java.nio.file.Path;

import stubs.PortalServer;
import stubs.SubtitleServers;
import stubs.XtreamServer;

/**
 * The stand-ins of stubs/ for the tests and the start command, started once per JVM: the Xtream
 * server on 127.0.0.1 (a free port, see {@link #xtreamUrl()}), the portal and the subtitle
 * services on port 443 of the loopback addresses the run's hosts file (-Djdk.net.hosts.file,
 * stubs/tls/hosts) gives their host names.
 */
public final class StandIns {
    public static XtreamServer xtream;
    public static PortalServer portal;
    public static SubtitleServers subtitles;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (xtream == null) xtream = new XtreamServer(Integer.getInteger("stubs.xtream.port", 0), Path.of("stubs/xtream"));
        // The portal and subtitle stand-ins listen on fixed addresses, once a JVM: a test under another Robolectric
        // sandbox (@GraphicsMode NATIVE), which has its own copy of this class, uses those of the copy that started them.
        Object owner = System.getProperties().putIfAbsent(OWNER, sandbox());
        if (owner != null && !owner.equals(sandbox())) return;
        if (portal == null) portal = new PortalServer(address("portal.example"), 443);
        if (subtitles == null) {
            subtitles = new SubtitleServers(Path.of("stubs/subtitles"), address("api.opensubtitles.com"),
                    address("api.subdl.com"), address("api.anthropic.com"), 443);
        }
    }

    /** Stops the fixed-address stand-ins if this copy started them: the end of a test under another sandbox. */
    public static synchronized void releaseFixedHosts() {
        if (!sandbox().equals(System.getProperty(OWNER))) return;
        portal.stop();
        subtitles.stop();
        portal = null;
        subtitles = null;
        System.getProperties().remove(OWNER);
    }

    private static final String OWNER = "stubs.fixedHostsOwner";

    private static String sandbox() {
        return String.valueOf(System.identityHashCode(StandIns.class));
    }

    private static String address(String host) throws java.net.UnknownHostException {
        return java.net.InetAddress.getByName(host).getHostAddress();
    }

    /** A copy of the Xtream stand-in's data folder, for a private server whose data a test changes. */
    public static Path xtreamDataCopy() throws java.io.IOException {
        Path from = Path.of("stubs/xtream"), data = java.nio.file.Files.createTempDirectory("xtream");
        try (java.util.stream.Stream<Path> files = java.nio.file.Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(f).toString());
                if (!java.nio.file.Files.exists(to)) java.nio.file.Files.copy(f, to);
            }
        }
        return data;
    }

    /** The Xtream stand-in's base URL, as a user types it into the playlist form. */
    public static String xtreamUrl() {
        return "http://127.0.0.1:" + xtream.port();
    }
}
