/*
 * Stand-in for the Cabbage server (the sign-in and order service the SDK module talks to, which
 * can't be had here). It runs on this machine over HTTP: POST form fields, JSON answers with
 * "code" 0 on success or 1 and "msg" when a field is missing.
 *   /login/verify  game_id, openid, access_token -> data {channel_openid, user_id, sign, token}
 *   /order/create  channel_openid, goods_id, amount, server_id, role_id -> data {jh_trade_no}
 *   /role/report   event_type, role_id, server_id -> recorded
 * Start: java cabbage.server.CabbageServer [port] (the app's CABBAGE_SERVER meta-data points at it).
 */
package cabbage.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CabbageServer {
    public static final int DEFAULT_PORT = 18601;

    private final HttpServer http;
    private final Map<String, Integer> userIds = new HashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1024);
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    /** Every role report received, as its form fields. */
    public final List<Map<String, String>> roleReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Cabbage server stand-in on http://localhost:" + port);
    }

    public static CabbageServer start(int port) throws IOException {
        return new CabbageServer(port);
    }

    private CabbageServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        if (path.equals("/login/verify")) {
            body = refusal(form, "game_id", "openid", "access_token");
            if (body == null) {
                body = verify(form);
            }
        } else if (path.equals("/order/create")) {
            body = refusal(form, "channel_openid", "goods_id", "amount", "server_id", "role_id");
            if (body == null) {
                body = ok("{\"jh_trade_no\":\"JH" + System.currentTimeMillis() + "_" + nextOrder.getAndIncrement() + "\"}");
            }
        } else if (path.equals("/role/report")) {
            body = refusal(form, "event_type", "role_id", "server_id");
            if (body == null) {
                roleReports.add(form);
                body = ok("{}");
            }
        } else {
            status = 404;
            body = "{\"code\":1,\"msg\":\"no such service\"}";
        }
        System.out.println("CabbageServer " + path + " " + form + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String verify(Map<String, String> form) {
        String openid = form.get("openid");
        Integer userId = userIds.get(openid);
        if (userId == null) {
            userId = nextUserId.getAndIncrement();
            userIds.put(openid, userId);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String sign = md5(form.get("game_id") + openid + userId + token);
        return ok("{\"channel_openid\":\"" + escape(openid) + "\",\"user_id\":" + userId
                + ",\"sign\":\"" + sign + "\",\"token\":\"" + token + "\"}");
    }

    private static String refusal(Map<String, String> form, String... required) {
        for (String name : required) {
            String value = form.get(name);
            if (value == null || value.isEmpty() || value.equals("null")) {
                return "{\"code\":1,\"msg\":\"missing " + name + "\"}";
            }
        }
        return null;
    }

    private static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
