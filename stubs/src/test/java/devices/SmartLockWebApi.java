// Stand-in for the smart lock's web API (a server the module posts to), on 127.0.0.1: every
// intelligent-index-* endpoint that APIModuleSmartlock posts, keeping users, locks, cards and
// history in memory. Bodies wrapped as {"data": Base64(DES(json))} are read and answered the same
// way under the key that the app sets with setkey, KEY below.
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SmartLockWebApi {

    public static final String KEY = "lockkey8";
    private static final String PREFIX = "/intelligent-index-";

    private final HttpServer server;
    /** user_id -> the password that user signed in with first. */
    private final Map<String, String> users = new HashMap<>();
    /** lock_id -> {user_id, type, card_enable, otp, cards, state}. */
    private final Map<String, JSONObject> locks = new HashMap<>();
    public final JSONArray cardHistory = new JSONArray();
    public final JSONArray lockHistory = new JSONArray();
    /** The path of each request, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    public SmartLockWebApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** What sethost takes to reach this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            JSONObject request = new JSONObject(body);
            boolean wrapped = request.length() == 1 && request.has("data");
            if (wrapped) {
                request = new JSONObject(new String(des(Cipher.DECRYPT_MODE,
                        Base64.getMimeDecoder().decode(request.getString("data"))), StandardCharsets.UTF_8));
            }
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            JSONObject answer = answer(name.replaceAll("\\..*$", ""), request);
            reply = answer.toString();
            if (wrapped) {
                reply = new JSONObject().put("data", Base64.getEncoder().encodeToString(
                        des(Cipher.ENCRYPT_MODE, reply.getBytes(StandardCharsets.UTF_8)))).toString();
            }
        } catch (JSONException | GeneralSecurityException | RuntimeException e) {
            reply = "{\"status\":\"fail\",\"err\":\"bad request\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static byte[] des(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher.doFinal(data);
    }

    private static JSONObject status(boolean ok, String err) throws JSONException {
        return new JSONObject().put("status", ok ? "" : "fail").put("err", ok ? "" : err);
    }

    private synchronized JSONObject answer(String name, JSONObject request) throws JSONException {
        String user = request.optString("user_id");
        JSONObject lock = locks.get(request.optString("lock_id"));
        boolean owned = lock != null && lock.getString("user_id").equals(user);
        switch (name) {
            case "addlock":
                if (lock != null) {
                    return status(false, "lock already added");
                }
                locks.put(request.getString("lock_id"), new JSONObject().put("user_id", user)
                        .put("type", request.optInt("type")).put("card_enable", request.optString("card_enable"))
                        .put("cards", new JSONArray()).put("state", 0));
                return status(true, "");
            case "dellock":
                if (!owned) {
                    return status(false, "no such lock");
                }
                locks.remove(request.getString("lock_id"));
                return status(true, "");
            case "requestlockinfo":
                if (!owned) {
                    return status(false, "no such lock");
                }
                users.putIfAbsent(user, request.optString("password"));
                lock.put("otp", String.format("%06d", random.nextInt(1000000)));
                return status(true, "").put("opentype", lock.getInt("type")).put("otp_second", 60)
                        .put("otp", lock.getString("otp")).put("password", lock.getString("otp"))
                        .put("user_password", users.get(user));
            case "lockstatus":
                if (!owned) {
                    return status(false, "no such lock");
                }
                lock.put("state", request.optInt("openclose"));
                return status(true, "");
            case "addcard":
            case "delcard": {
                if (!owned) {
                    return status(false, "no such lock");
                }
                JSONArray cards = lock.getJSONArray("cards");
                String card = request.getString("card");
                for (int i = 0; i < cards.length(); i++) {
                    if (cards.getString(i).equals(card)) {
                        if (name.equals("delcard")) {
                            cards.remove(i);
                            return status(true, "").put("card", card);
                        }
                        return status(false, "card already added");
                    }
                }
                if (name.equals("delcard")) {
                    return status(false, "no such card");
                }
                cards.put(card);
                return status(true, "").put("card", card);
            }
            case "cardhistory":
            case "lockhistory":
                if (!locks.containsKey(request.optString("lock_id"))) {
                    return status(false, "no such lock");
                }
                (name.equals("cardhistory") ? cardHistory : lockHistory).put(request);
                return status(true, "");
            default:
                return status(false, "no such endpoint");
        }
    }
}
