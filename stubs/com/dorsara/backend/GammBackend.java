/*
 * Stand-in for the app's own servers, which cannot be had here: one HTTP server on this machine
 * that answers the app's API paths from state it keeps in memory. Every request is checked as the
 * real servers would: its "sign" must be the md5 of its parameters with the key that /common/init
 * gave the device. Start it, then point the app at it with -Dgamm.api.host=<url()>.
 */
package com.dorsara.backend;

import com.dorsara.assistlib.common.SecretHelper;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GammBackend {
    /** Code of a request whose sign does not match its parameters. */
    public static final int SIGN_ERROR = 1001;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private String latestVersion = "";

    /** What the server knows of one device. */
    static class Device {
        final String id;
        final String signKey;
        final Map<String, String> info = new ConcurrentHashMap<>();

        Device(String id, String signKey) {
            this.id = id;
            this.signKey = signKey;
        }
    }

    /** The answer to one request of a known, correctly signed device: the data object. */
    interface Handler {
        Object handle(Device device, Map<String, String> params);
    }

    private GammBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        handlers.put("/device/info", (device, params) -> {
            device.info.putAll(params);
            return new HashMap<String, Object>();
        });
        handlers.put("/client-config/index", (device, params) -> map("data_collect", "0", "welcome_page", ""));
        handlers.put("/common/dorratec-time", (device, params) -> {
            long now = System.currentTimeMillis() / 1000;
            return map("server_time", now, "dorratec_time", now);
        });
        // no skin has been published: an empty list
        handlers.put("/skin/get", (device, params) -> new Object[0]);
    }

    /** Starts the server on the port (0 for any free one). */
    public static GammBackend start(int port) throws IOException {
        GammBackend backend = new GammBackend(port);
        backend.server.start();
        return backend;
    }

    /** The value for the app's gamm.api.host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The version that /common/init offers as the newest; by default the device's own. */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange);
        Map<String, Object> reply;
        String deviceId = params.getOrDefault("device_id", "");
        Device device = devices.get(deviceId);
        if (!signed(params, device == null ? "" : device.signKey)) {
            reply = map("code", SIGN_ERROR, "msg", "sign error");
        } else if (path.equals("/common/init")) {
            reply = map("code", 0, "msg", "success", "data", init(device, params));
        } else if (device == null) {
            reply = map("code", SIGN_ERROR, "msg", "unknown device");
        } else if (handlers.containsKey(path)) {
            reply = map("code", 0, "msg", "success", "data", handlers.get(path).handle(device, params));
        } else {
            send(exchange, 404, "{}");
            return;
        }
        reply.put("systime", System.currentTimeMillis() / 1000);
        send(exchange, 200, gson.toJson(reply));
    }

    /** A new device gets its id and sign key; a known one keeps them. */
    private Map<String, Object> init(Device device, Map<String, String> params) {
        if (device == null) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                hex.append(String.format("%02x", b & 0xff));
            }
            device = new Device(UUID.randomUUID().toString(), hex.toString());
            devices.put(device.id, device);
        }
        String appVersion = params.getOrDefault("app_version", "");
        String newest = latestVersion.isEmpty() ? appVersion : latestVersion;
        return map("device_id", device.id, "md5_key", device.signKey,
                "version", map("force_upgrade", 0, "number", newest, "url", ""),
                "ext", map("enable_data_collect", 0));
    }

    private static boolean signed(Map<String, String> params, String key) {
        Map<String, String> unsigned = new HashMap<>(params);
        String sign = unsigned.remove("sign");
        return sign != null && sign.equals(SecretHelper.md5Java(unsigned, key));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        String text = body.toString("UTF-8");
        if (text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
