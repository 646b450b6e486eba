/*
 * STAND-IN for the version server of the android app (com.fendetra.android.view.IntroActivity.VersionCheckTask):
 * GET /crs/Android_Version.cnf answers the text "UNISIGNVER|<version>|<update message>|", the form that
 * IntroActivity.fetchVersionInfo reads (fields split on '|' after the "UNISIGNVER" marker: 1 is the dotted version,
 * 2 the text of the update dialog). The version and message are those given with setVersion; none is set, none is
 * answered (404). Listens on 127.0.0.1 only, on a free port. The app is pointed here by the system property
 * "fendetra.versionServer" (see VersionCheckTask), e.g. System.setProperty("fendetra.versionServer", server.url()).
 */
package versionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {
    private static final String PATH = "/crs/Android_Version.cnf";

    private final HttpServer server;
    private String version;
    private String message;

    public VersionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The version the vendor publishes (dotted, e.g. "2.4.2.4") and the text shown when it is newer. */
    public synchronized void setVersion(String version, String message) {
        this.version = version;
        this.message = message;
    }

    public synchronized String version() {
        return version;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        synchronized (this) {
            if (PATH.equals(exchange.getRequestURI().getPath()) && version != null) {
                body = ("UNISIGNVER|" + version + "|" + (message == null ? "" : message) + "|").getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
