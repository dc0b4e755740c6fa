// Stand-in for the QoS test servers: not the real services; in-process servers on localhost, started by tests.
// UDP server-response server on localhost:10050 (the port UdpQosTester sends to): echoes each packet back,
// except the packet numbers (first byte) the test asked it to drop. HTTP server on a free localhost port:
// GET /download/testfile_<bytes>.bin answers that many bytes, POST /uploadfile reads the body and answers 200.
// writePreferences points the SDK's preferences "ServerResponseURL", "DownloadURL", "UploadURL" at them.
package backend;

import android.content.Context;

import com.pritavex.utilities.TUConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QosTestServer {
    /** The server-response port, fixed in UdpQosTester. */
    public static final int UDP_PORT = 10050;
    private static final Pattern SIZE = Pattern.compile("_(\\d+)\\.bin$");

    private final DatagramSocket udp;
    private final Thread echo;
    private final HttpServer http;
    private final Set<Integer> dropped = ConcurrentHashMap.newKeySet();
    private volatile boolean dropAll;
    public final AtomicInteger packetsReceived = new AtomicInteger();
    public final AtomicLong bytesDownloaded = new AtomicLong();
    public final AtomicLong bytesUploaded = new AtomicLong();

    public QosTestServer() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("localhost"), UDP_PORT));
        echo = new Thread(this::echo, "qos-udp-echo");
        echo.setDaemon(true);
        echo.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        http.createContext("/download/", this::download);
        http.createContext("/uploadfile", this::upload);
        http.start();
    }

    /** Writes the SDK's test server preferences so they point at these servers. */
    public void writePreferences(Context context) {
        String base = "http://localhost:" + http.getAddress().getPort();
        TUConfiguration.setValueFromPreferenceKey(context, "ServerResponseURL", "localhost");
        TUConfiguration.setValueFromPreferenceKey(context, "DownloadURL", base + "/download/testfile");
        TUConfiguration.setValueFromPreferenceKey(context, "UploadURL", base + "/uploadfile");
    }

    /** Drops the packets with these packet numbers (replaces the previous list). */
    public void drop(Integer... packetNumbers) {
        dropped.clear();
        dropped.addAll(java.util.Arrays.asList(packetNumbers));
    }

    /** Drops every packet while true. */
    public void dropAll(boolean all) {
        dropAll = all;
    }

    /** Closes both servers; the UDP port is free again when this returns. */
    public void close() {
        udp.close();
        http.stop(0);
        try {
            echo.join(5000); // a receive in progress finishes the socket's close
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void echo() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                udp.receive(p);
                packetsReceived.incrementAndGet();
                if (!dropAll && !dropped.contains((int) buffer[0])) {
                    udp.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        Matcher m = SIZE.matcher(exchange.getRequestURI().getPath());
        if (!m.find()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long size = Long.parseLong(m.group(1));
        exchange.sendResponseHeaders(200, size);
        byte[] chunk = new byte[8192];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= chunk.length) {
                int n = (int) Math.min(chunk.length, left);
                out.write(chunk, 0, n);
                bytesDownloaded.addAndGet(n);
            }
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] chunk = new byte[8192];
        try (InputStream in = exchange.getRequestBody()) {
            int n;
            while ((n = in.read(chunk)) != -1) {
                bytesUploaded.addAndGet(n);
            }
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
