// Stand-in for the Tap for Tap ad server: not the real service; a plain in-process HTTP server on a free
// localhost port, started by tests. GET /ad/interstitial answers {"html": ...} when the test gave it an ad
// with setInterstitial, else 204 (no ad); any other path answers the bytes the test put there with putFile.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private volatile String interstitialHtml;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL, ending in "/". */
    public String getUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + server.getAddress().getPort() + "/";
    }

    /** The interstitial ad to give; null for none. */
    public void setInterstitial(String html) {
        interstitialHtml = html;
    }

    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/ad/interstitial")) {
            String html = interstitialHtml;
            if (html != null) {
                body = ("{\"html\": " + org.json.JSONObject.quote(html) + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
        } else {
            body = files.get(path);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
