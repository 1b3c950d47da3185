// Replacement for this product's own config server, which can't be had here: a small HTTP server
// on loopback that answers the v3 and v4 config requests that Config.requestConfig makes, from a
// data file that holds each app's secret and configs (config-server.json beside this file).
// Start: java -cp <classes>:<android-all.jar> server.ConfigServer <port> [data file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServer {
    public static final String DATA_FILE = "stubs/server/config-server.json";
    /** Requests answered so far, good or bad. */
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer mServer;
    private final JSONObject mApps;

    public ConfigServer(int port, String dataFile) throws IOException, JSONException {
        mApps = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/gi2api/public/index.php/api/getcountryordercfg", exchange -> answer(exchange, true));
        mServer.createContext("/gi2api/public/index.php/api/getv4ordercfg", exchange -> answer(exchange, false));
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange, boolean v3) throws IOException {
        requests.incrementAndGet();
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = reply(request, exchange.getRequestURI().getQuery(), v3).toString();
        } catch (JSONException e) {
            reply = "{\"code\":400,\"msg\":\"bad request\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject reply(JSONObject request, String query, boolean v3) throws JSONException {
        String appId = request.getString("app_id");
        JSONObject app = mApps.optJSONObject(appId);
        if (app == null) {
            return new JSONObject().put("code", 1).put("msg", "unknown app");
        }
        String signed = appId + "android" + (v3 ? request.getString("version") : "")
                + request.getLong("timestramp") + app.getString("secret");
        if (query == null || !query.equals("sign=" + md5(md5(signed)))) {
            return new JSONObject().put("code", 2).put("msg", "wrong sign");
        }
        JSONObject config = new JSONObject(app.getJSONObject(v3 ? "v3" : "v4").toString());
        return config.put("code", 0);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        new ConfigServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("config server on 127.0.0.1:" + args[0]);
    }
}
