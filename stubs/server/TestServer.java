// Replacement for this product's own test-mode server, which can't be had here: a small HTTP
// server on loopback that answers TestUtil's simulated loads by the fill rule and records the
// events it is sent.
// Start: java -cp <classes>:<android-all.jar> server.TestServer <port>
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestServer {
    private static final String LOAD = "/apis/v1/load/";
    private static final String EVENT = "/apis/v1/event/";
    /** Position of the placement id among the load's segments, as the test controllers send them. */
    private static final int PLACEMENT_SEGMENT = 9;
    /** Each event's decoded segments, in arrival order. */
    public final List<List<String>> events = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer mServer;

    public TestServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(LOAD, exchange -> answer(exchange, load(decode(exchange, LOAD))));
        mServer.createContext(EVENT, exchange -> {
            events.add(decode(exchange, EVENT));
            answer(exchange, "{\"code\":0}");
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static List<String> decode(HttpExchange exchange, String prefix) {
        List<String> segments = new ArrayList<>();
        for (String segment : exchange.getRequestURI().getRawPath().substring(prefix.length()).split("/")) {
            segments.add(new String(Base64.getUrlDecoder().decode(segment), StandardCharsets.UTF_8));
        }
        return segments;
    }

    /** A placement id that starts with "nofill" fails (a numeric suffix is the code); any other non-empty id fills. */
    private static String load(List<String> segments) {
        try {
            if (segments.size() <= PLACEMENT_SEGMENT) {
                return new JSONObject().put("code", 1).toString();
            }
            String placementId = segments.get(PLACEMENT_SEGMENT);
            boolean fill = !placementId.isEmpty() && !placementId.startsWith("nofill");
            String code = "0";
            String message = "";
            if (!fill) {
                code = placementId.matches("nofill-\\d+") ? placementId.substring(7) : "204";
                message = "no fill for " + placementId;
            }
            return new JSONObject().put("code", 0).put("timeout", false).put("success", fill)
                    .put("error_code", code).put("error_message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, String reply) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("test server on " + new TestServer(Integer.parseInt(args[0])).url());
    }
}
