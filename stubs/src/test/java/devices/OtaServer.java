// Stand-in for the CH lock vendor's OTA server (a server the module posts to), on 127.0.0.1:
// checkota.html answers the newest firmware it has for a device type (to a caller that names its
// app id and key), and the firmware file is served in the layout KitLockOta reads: bytes 12..15
// D1 D2 D3 D4, a 16-byte header, then the image.
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class OtaServer {

    /** The firmware it offers: for the CH lock's device type 0x51, version 1.24. */
    public static final int DEVICE_TYPE = 0x51;
    public static final int FIRMWARE = 0x0124;
    static final String PATH = "firmware/lockfw_0124.bin";

    private final HttpServer server;
    /** The firmware file it serves; a test may give it a broken one. */
    public volatile byte[] served = firmware();

    public OtaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/chapi/checkota.html", this::check);
        server.createContext("/" + PATH, this::file);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The firmware file: 32 bytes of head (D1 D2 D3 D4 at 12, the image header at 16), the image. */
    static byte[] firmware() {
        byte[] file = new byte[32 + 300];
        file[12] = (byte) 0xD1;
        file[13] = (byte) 0xD2;
        file[14] = (byte) 0xD3;
        file[15] = (byte) 0xD4;
        for (int i = 16; i < file.length; i++) {
            file[i] = (byte) (i * 7 + 3);
        }
        return file;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return values;
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> request = form(exchange);
        JSONObject answer = new JSONObject();
        try {
            if (request.getOrDefault("appid", "").isEmpty() || request.getOrDefault("appak", "").isEmpty()) {
                answer.put("error_code", 40001).put("msg", "appid and appak are needed");
            } else {
                JSONArray data = new JSONArray();
                if (String.valueOf(DEVICE_TYPE).equals(request.get("devtype"))) {
                    data.put(new JSONObject().put("fwver", FIRMWARE).put("devtype", DEVICE_TYPE).put("status", 1)
                            .put("fmpth", PATH).put("devname", "xiaolan").put("verlog", "door sensor fixes")
                            .put("gentime", "2026-12-01 10:00:00"));
                }
                answer.put("error_code", 0).put("data", data);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        send(exchange, served);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
