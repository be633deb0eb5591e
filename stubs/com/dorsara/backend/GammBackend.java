/*
 * Stand-in for the app's own servers, which cannot be had here: one HTTP server on this machine
 * that answers the app's API paths from state it keeps in memory. Every request is checked as the
 * real servers would: its "sign" must be the md5 of its parameters with the key that /common/init
 * gave the device. Its websocket (/ws) takes the devices' registrations and heartbeats and tells a
 * device when a game client asks to log in with its accounts. Start it, then point the app at it
 * with -Dgamm.api.host=<url()>.
 */
package com.dorsara.backend;

import com.dorsara.assistlib.common.SecretHelper;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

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
    /** Code of a request the server refuses, such as one for an account not on the device. */
    public static final int REFUSED = 1002;
    /**
     * The verify-type codes (the app's ErrorCodes): none needed, an SMS code, an e-mail code, the
     * security card's cells, the old card's password, the ID card.
     */
    /** Code of an answer for an account that must pass its check again (the app's 1078 page). */
    public static final int RECHECK = 1078;
    public static final int VERIFY_NONE = 0, VERIFY_BY_SMS = 1, VERIFY_BY_EMAIL = 2, VERIFY_BY_CARD = 3, VERIFY_BY_OLD_CARD = 4,
            VERIFY_BY_IDCARD = 5;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private String latestVersion = "";
    private volatile long clockOffset;
    private final Map<String, Object> skin = new ConcurrentHashMap<>();
    /** Files the server hands out by path, such as a skin's images. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone (the messages themselves cannot be sent from here). */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The last code sent to each e-mail address, and the login QR codes shown by games (their game and address). */
    private final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    private final Map<String, String[]> qrCodes = new ConcurrentHashMap<>();
    /** Each game's zones (zid, zone) by game id, and the pay orders not yet paid by their number. */
    private final Map<String, java.util.List<Map<String, Object>>> zones = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    /** The pay tiers: from this many yuan on, this per cent of the points. */
    private static final int[][] PAY_TIERS = {{500, 105}, {1000, 110}};
    private final java.util.List<Map<String, Object>> games = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Account> passports = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger nextTrustId = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.List<Map<String, Object>> trusteeships = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The login codes given to other apps, each as "appId:uid". */
    public final Map<String, String> authCodes = new ConcurrentHashMap<>();
    /** The game zones taken offline, as "gameId:zoneId". */
    public final java.util.List<String> punished = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final java.util.List<String> systemMessages = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** What the server knows of one device. */
    static class Device {
        final String id;
        final String signKey;
        final Map<String, String> info = new ConcurrentHashMap<>();
        /** The game accounts bound to this device; the first is the current one. */
        final java.util.List<Account> accounts = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The messages of the feedback chat. */
        final java.util.List<Map<String, Object>> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The game client waiting for the user to let it log in (time, client_ip, game_type), or null. */
        volatile Map<String, Object> loginRequest;
        /** The user's answer to the last such request: the uid chosen, or "refused". */
        volatile String loginAnswer;

        Device(String id, String signKey) {
            this.id = id;
            this.signKey = signKey;
        }
    }

    /** A game account as the server keeps it. */
    public static class Account {
        public final long uid;
        public final String account;
        public String phone;
        public boolean locked;
        public boolean dorratecOn;
        public String email = "";
        public String realname = "";
        public String idcard = "";
        /** The security card's cells by coordinate ("A1" to "J9"), or null without a card. */
        public Map<String, String> card;
        /** The password of the old security card, "" without one. */
        public String oldCardPassword = "";
        public int points;
        /** Whether the account must pass its check again (the 1078 scene) before its lists are given. */
        public boolean recheck;
        /** The account's logins (time, ip, addr, game) and trades (as /pay/log lists them), oldest first. */
        final java.util.List<Map<String, Object>> logins = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.util.List<Map<String, Object>> trades = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The account's roles in the games (game, zid, zone, charid, charname). */
        final java.util.List<Map<String, Object>> roles = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The last verify-type asked of the account, its card cells, and the scene it last passed. */
        volatile int asked = -1;
        volatile String cells = "";
        volatile String verified = "";
        /** The changes that take effect once the account passes their scene, by scene. */
        final Map<String, Runnable> pending = new ConcurrentHashMap<>();

        Account(long uid, String account, String phone) {
            this.uid = uid;
            this.account = account;
            this.phone = phone;
        }

        Map<String, Object> info() {
            return map("uid", uid, "account", account, "real_account", account, "show_name", account,
                    "phonenum", phone, "is_locked", locked ? 1 : 0, "is_dorratec_on", dorratecOn ? 1 : 0,
                    "email", email, "realname", realname, "idcard", idcard, "point", String.valueOf(points));
        }

        /** The account as /account/lists gives it. */
        Map<String, Object> listItem() {
            return map("uid", uid, "account", account, "real_account", account, "show_name", account, "phone_num", phone,
                    "is_locked", locked ? 1 : 0, "is_dorratec_on", dorratecOn ? 1 : 0, "email", email, "tname", realname,
                    "idcard", idcard, "point", String.valueOf(points), "show_icon", "");
        }

        /** The kind of proof the account's state calls for: its card, phone, e-mail, old card or ID card. */
        int verifyKind() {
            return card != null ? VERIFY_BY_CARD : !phone.isEmpty() ? VERIFY_BY_SMS : !email.isEmpty() ? VERIFY_BY_EMAIL
                    : !oldCardPassword.isEmpty() ? VERIFY_BY_OLD_CARD : !idcard.isEmpty() ? VERIFY_BY_IDCARD : VERIFY_NONE;
        }
    }

    /** An answer with a code of its own instead of 0 (success). */
    static class Coded {
        final int code;
        final String msg;
        final Object data;

        Coded(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** The login SDK's accounts by their current token: the device and way they log in with, and the open id. */
    private final Map<String, Map<String, String>> gupAccounts = new ConcurrentHashMap<>();

    /** The image captchas given and not yet used, by id; the login codes texted, by phone. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    public final Map<String, String> gupSmsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> gupPassports = new ConcurrentHashMap<>();

    /** Opens a passport of the login SDK with its password. */
    public void registerGupPassport(String passport, String password) {
        gupPassports.put(passport, password);
    }

    /** A passport and its password, or a phone and the code texted to it: that account with a new token. */
    private Map<String, Object> gupLogin(Map<String, String> params) {
        String key;
        if (params.containsKey("passport")) {
            if (!params.getOrDefault("password", "").equals(gupPassports.get(params.get("passport")))) {
                return map("code", 1, "msg", "通行证或密码错误");
            }
            key = "passport:" + params.get("passport");
        } else {
            String code = gupSmsCodes.get(params.getOrDefault("phone", ""));
            if (code == null || !code.equals(params.get("sms_code"))) return map("code", 2, "msg", "短信验证码错误");
            gupSmsCodes.remove(params.get("phone"));
            key = "phone:" + params.get("phone");
        }
        return gupToken(key);
    }

    /** The account of the key (a new one the first time) with a new token; its old token stops working. */
    private Map<String, Object> gupToken(String key) {
        Map<String, String> account = gupAccounts.values().stream().filter(a -> key.equals(a.get("key"))).findFirst().orElse(null);
        if (account != null) gupAccounts.values().remove(account);
        else account = new HashMap<>(Map.of("key", key, "openid", "gup" + (100000 + gupAccounts.size())));
        String token = randomHex();
        gupAccounts.put(token, account);
        return map("code", 0, "msg", "success", "token", token, "account", map("openid", account.get("openid")));
    }

    /** The answer of the last image captcha given, as the player reads it from the image. */
    public volatile String lastCaptcha;

    /** The digits as seven-segment figures, black on white, as a PNG in Base64. */
    private static String captchaImage(String digits) {
        // the segments a b c d e f g of each digit
        String[] lit = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
        int[][] segments = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16 * digits.length() + 4, 26, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < digits.length(); i++) {
            for (char segment : lit[digits.charAt(i) - '0'].toCharArray()) {
                int[] r = segments[segment - 'a'];
                g.fillRect(4 + 16 * i + r[0], 2 + r[1], r[2], r[3]);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /**
     * Opens one-key login for the app at the carrier ("mobile", "unicom", "telecom") with new
     * credentials; switchCarrier "1" or "0" sends the app's mobile users to telecom or the reverse.
     */
    public Map<String, String> registerLoginApp(String packageName, String carrier, String switchCarrier) {
        Map<String, String> app = new HashMap<>();
        app.put("appId", randomHex());
        app.put("appKey", randomHex());
        app.put("appSecret", randomHex());
        app.put("switchCarrier", switchCarrier);
        loginApps.put(packageName + "/" + carrier, app);
        return app;
    }

    /** The answer to one request to the game SDK's servers, which sign nothing: the whole reply. */
    interface SdkHandler {
        Map<String, Object> handle(Map<String, String> params);
    }

    private final Map<String, SdkHandler> sdkHandlers = new HashMap<>();
    /** The push server's devices by their XG token: what they registered, their open id and tags. */
    public final Map<String, Map<String, String>> pushDevices = new ConcurrentHashMap<>();
    /** The one-key login's config server: each app's credentials at each carrier, by package and carrier. */
    private final Map<String, Map<String, String>> loginApps = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> pushKeys = new ConcurrentHashMap<>();
    /** The anti-addiction server's play time and bound ID cards, by open id. */
    public final Map<String, Long> playedMillis = new ConcurrentHashMap<>();
    public final Map<String, String> idCards = new ConcurrentHashMap<>();
    private static final long GUEST_MILLIS = 60 * 60 * 1000;
    /** What init's ext.enable_data_collect tells the app (1 turns the data SDK's collection on). */
    public volatile int dataCollect = 0;
    /** The data SDK's records that reached the collector, one JSON object each. */
    public final java.util.List<String> dataRecords = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The installed-app reports the game SDK sent. */
    public final java.util.List<Map<String, String>> appReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The answer to one request of a known, correctly signed device: the data object. */
    interface Handler {
        Object handle(Device device, Map<String, String> params);
    }

    /**
     * The app's websocket (/ws) is served by a websocket server of its own, the rest by the HTTP
     * server; one port takes both and hands each connection on by its first line.
     */
    private final WebSocketServer sockets;
    private final java.net.ServerSocket front;
    private final java.util.concurrent.CountDownLatch socketsStarted = new java.util.concurrent.CountDownLatch(1);
    /** The devices' open websockets by their dynamic password serial, as they register (cmd 2). */
    private final Map<String, WebSocket> deviceSockets = new ConcurrentHashMap<>();

    private GammBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        front = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        sockets = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
            }

            // each command is answered with its cmd and code "0"; a registration (cmd 2) names
            // the device by its serial, and a login request waiting for that device follows it
            @Override
            public void onMessage(WebSocket socket, String message) {
                Map<?, ?> command = gson.fromJson(message, Map.class);
                int cmd = ((Number) command.get("cmd")).intValue();
                socket.send(gson.toJson(map("cmd", cmd, "code", "0", "seq", command.get("seq"))));
                if (cmd == 2 && command.get("data") instanceof Map) {
                    String sn = String.valueOf(((Number) ((Map<?, ?>) command.get("data")).get("sn_id")).longValue());
                    deviceSockets.put(sn, socket);
                    devices.values().stream().filter(d -> sn.equals(d.info.get("sn"))).forEach(GammBackend.this::pushLoginRequest);
                }
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                deviceSockets.values().remove(socket);
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
            }

            @Override
            public void onStart() {
                socketsStarted.countDown();
            }
        };
        handlers.put("/device/info", (device, params) -> {
            device.info.putAll(params);
            return new HashMap<String, Object>();
        });
        handlers.put("/client-config/index", (device, params) -> map("data_collect", "0", "welcome_page", ""));
        // the server's clock and the published skin are given to a device not known yet too, as
        // the app asks for them at its start, before /common/init
        handlers.put("/common/dorratec-time", (device, params) -> {
            long now = System.currentTimeMillis() / 1000 + clockOffset;
            return map("server_time", now, "dorratec_time", now);
        });
        // the published skin; none gives an empty list
        handlers.put("/skin/get", (device, params) -> skin.isEmpty() ? new Object[0] : skin);
        handlers.put("/game/list", (device, params) -> map("lists", games));
        // the device's current account; with none bound the request is refused
        handlers.put("/account/info", (device, params) -> {
            if (device.accounts.isEmpty()) {
                throw new IllegalArgumentException("no account on this device");
            }
            return device.accounts.get(0).info();
        });
        // a game client's request to log in with this device's accounts: the accounts it may use,
        // none while no client waits
        handlers.put("/auto-login/accounts", (device, params) -> device.loginRequest == null ? map("lists", new Object[0])
                : map("lists", loginAccounts(device), "client_info", device.loginRequest));
        handlers.put("/auto-login/agree", (device, params) -> {
            if (device.loginRequest == null) throw new IllegalArgumentException("登录请求已失效");
            loginAccount(device, params.get("uid"));
            device.loginRequest = null;
            device.loginAnswer = params.get("uid");
            return new HashMap<String, Object>();
        });
        handlers.put("/auto-login/refuse", (device, params) -> {
            device.loginRequest = null;
            device.loginAnswer = "refused";
            return new HashMap<String, Object>();
        });
        // another app's login: the accounts the user may choose, then a code for the chosen one
        handlers.put("/user/auth-accounts", (device, params) -> map("lists", loginAccounts(device)));
        handlers.put("/login23/code", (device, params) -> {
            loginAccount(device, params.get("uid"));
            String code = randomHex();
            authCodes.put(code, params.get("app_id") + ":" + params.get("uid"));
            String redirect = params.getOrDefault("redirect_uri", "");
            return map("code", code, "app_id", params.get("app_id"),
                    "return_url", redirect.isEmpty() ? "" : redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        });
        handlers.put("/user/grade", (device, params) -> {
            Account current = current(device);
            // one point for each protection: the dynamic password, an e-mail, a real name and
            // each lock the client reports (voice, fingerprint, gesture bits)
            int grade = Integer.bitCount(Integer.parseInt(params.getOrDefault("client_options", "0")));
            if (current != null) {
                grade += (current.dorratecOn ? 1 : 0) + (current.email.isEmpty() ? 0 : 1) + (current.idcard.isEmpty() ? 0 : 1);
            }
            return map("account_safe_grade", Math.min(grade, 5), "game_2passwd", 0, "computer_bind", 0);
        });
        handlers.put("/system-msg/unread-num", (device, params) -> {
            int read = Integer.parseInt(params.getOrDefault("local_max_system_msg_id", "0"));
            return map("unread_num", Math.max(0, systemMessages.size() - read));
        });
        handlers.put("/account/lock", (device, params) -> {
            Account account = account(device, params.get("uid"));
            account.locked = "on".equals(params.get("op"));
            return new HashMap<String, Object>();
        });
        handlers.put("/account/switch-dorratec", (device, params) -> {
            current(device).dorratecOn = "on".equals(params.get("option"));
            return new HashMap<String, Object>();
        });
        handlers.put("/account/unbind", (device, params) -> {
            device.accounts.remove(account(device, params.get("uid")));
            return new HashMap<String, Object>();
        });
        // an SMS code to the phone, checked by verify-exec
        handlers.put("/device/send-mpcode", (device, params) -> {
            smsCodes.put(params.get("phone"), String.format("%06d", random.nextInt(1000000)));
            return new HashMap<String, Object>();
        });
        // what the user must give to pass the scene, by what the account has: three cells of its
        // security card, an SMS code to its phone, a code to its e-mail, its old card's password,
        // its ID card, or nothing
        handlers.put("/v1_2_6/account/verify-type", (device, params) -> {
            Account account = account(device, params.get("uid"));
            account.asked = account.verifyKind();
            switch (account.asked) {
                case VERIFY_BY_CARD:
                    java.util.List<String> coordinates = new java.util.ArrayList<>(account.card.keySet());
                    java.util.Collections.shuffle(coordinates, random);
                    account.cells = String.join("", coordinates.subList(0, 3));
                    return new Coded(VERIFY_BY_CARD, "请输入密保卡对应坐标的数字", map("verify_tips", "请输入密保卡坐标对应的数字", "coordinate", account.cells));
                case VERIFY_BY_SMS:
                    return new Coded(VERIFY_BY_SMS, "验证码已发送至%s", map("verify_tips", "请输入短信验证码", "mobile", account.phone));
                case VERIFY_BY_EMAIL:
                    return new Coded(VERIFY_BY_EMAIL, "验证码已发送至%s", map("verify_tips", "请输入邮箱验证码", "email", account.email));
                case VERIFY_BY_OLD_CARD:
                    return new Coded(VERIFY_BY_OLD_CARD, "请输入旧密保卡密码", map("verify_tips", "请输入旧密保卡密码"));
                case VERIFY_BY_IDCARD:
                    return new Coded(VERIFY_BY_IDCARD, "请输入实名认证的证件号码", map("verify_tips", "请输入证件号码"));
                default:
                    return new Coded(VERIFY_NONE, "无需验证", map("verify_tips", ""));
            }
        });
        // the answer to what verify-type asked; the account has then passed the scene
        Handler verifyExec = (device, params) -> {
            Account account = account(device, params.get("uid"));
            boolean passed;
            switch (account.asked) {
                case VERIFY_BY_CARD:
                    StringBuilder cells = new StringBuilder();
                    for (int i = 0; i < account.cells.length(); i += 2) cells.append(account.card.get(account.cells.substring(i, i + 2)));
                    passed = cells.toString().equals(params.get("mt_passwd"));
                    break;
                case VERIFY_BY_SMS:
                    passed = params.getOrDefault("mpcode", "").equals(smsCodes.get(account.phone));
                    break;
                case VERIFY_BY_EMAIL:
                    passed = params.getOrDefault("code", "").equals(emailCodes.get(account.email));
                    break;
                case VERIFY_BY_OLD_CARD:
                    passed = account.oldCardPassword.equals(params.get("old_passwd"));
                    break;
                case VERIFY_BY_IDCARD:
                    passed = account.idcard.equalsIgnoreCase(params.getOrDefault("idcard", ""));
                    break;
                default:
                    passed = account.asked == VERIFY_NONE;
            }
            if (!passed) throw new IllegalArgumentException("验证码错误");
            smsCodes.remove(account.phone);
            emailCodes.remove(account.email);
            account.asked = -1;
            account.verified = params.getOrDefault("verify_scene", "");
            Runnable change = account.pending.remove(account.verified);
            if (change != null) change.run();
            account.recheck &= !account.verified.equals("account_1078");
            return map("uid", account.uid);
        };
        handlers.put("/v1_2_6/account/verify-exec", verifyExec);
        handlers.put("/pre_verify/account/verify-exec", verifyExec);
        // the account's new password, once it has passed the password scene
        handlers.put("/account/reset-password", (device, params) -> {
            Account account = account(device, params.get("uid"));
            String password = params.getOrDefault("password", "");
            if (!account.verified.equals("account_passwd") || password.isEmpty()) throw new IllegalArgumentException("请先完成安全验证");
            account.verified = "";
            passwords.put(account.account, password);
            return new HashMap<String, Object>();
        });
        // a code to the e-mail address, checked by update-email and verify-exec
        handlers.put("/email/send", (device, params) -> {
            String email = params.getOrDefault("email", "");
            if (!email.contains("@")) throw new IllegalArgumentException("邮箱无效");
            emailCodes.put(email, String.format("%06d", random.nextInt(1000000)));
            return new HashMap<String, Object>();
        });
        // the current account's new phone, proven by its SMS code; it is the account's once the
        // account passes the phone scene (the app's AccountConstants.phoneKey)
        handlers.put("/user/auth-phone", (device, params) -> {
            String phone = params.getOrDefault("new_phone", "");
            if (!params.getOrDefault("mpcode", "").equals(smsCodes.remove(phone))) throw new IllegalArgumentException("验证码错误");
            Account account = current(device);
            account.pending.put("account_auth_phone", () -> account.phone = phone);
            return new HashMap<String, Object>();
        });
        handlers.put("/user/update-email", (device, params) -> {
            String email = params.getOrDefault("email", "");
            if (!params.getOrDefault("code", "").equals(emailCodes.remove(email))) throw new IllegalArgumentException("验证码错误");
            Account account = account(device, params.get("uid"));
            account.pending.put("account_auth_email", () -> account.email = email);
            return new HashMap<String, Object>();
        });
        // the e-mails of the device's accounts, to pick from
        handlers.put("/user/history-email", (device, params) ->
                map("lists", device.accounts.stream().map(a -> a.email).filter(e -> !e.isEmpty()).distinct().toArray()));
        // the account's real name: a name and a valid ID card, or those of a passport account
        // from the history; it is the account's once the account passes the ID card scene
        handlers.put("/user/update-idcard", (device, params) -> {
            Account account = account(device, params.get("uid"));
            String name = params.getOrDefault("tname", "");
            String idCard = params.getOrDefault("idcard", "").toUpperCase(java.util.Locale.ROOT);
            for (Account known : passports.values()) {
                if (String.valueOf(known.uid).equals(params.get("history_uid"))) {
                    name = known.realname;
                    idCard = known.idcard;
                }
            }
            if (name.isEmpty() || !idCard.matches("\\d{17}[\\dX]") || idCard.charAt(17) != idCheck(idCard)) {
                throw new IllegalArgumentException("身份证号码有误");
            }
            String realname = name, checked = idCard;
            account.pending.put("account_auth_idcard", () -> {
                account.realname = realname;
                account.idcard = checked;
            });
            int age = java.time.Period.between(java.time.LocalDate.parse(idCard.substring(6, 14),
                    java.time.format.DateTimeFormatter.BASIC_ISO_DATE), java.time.LocalDate.now()).getYears();
            return map("show_name", "*" + name.substring(1), "show_idcard", idCard.substring(0, 3) + "***********" + idCard.substring(14),
                    "show_age", String.valueOf(age));
        });
        // the device's accounts, the current one first; switching makes one current
        handlers.put("/account/lists", (device, params) -> current(device) != null && current(device).recheck
                ? new Coded(RECHECK, "账号存在风险，请重新验证", map("uid", current(device).uid))
                : map("lists", device.accounts.stream().map(Account::listItem).toArray()));
        handlers.put("/account/switch", (device, params) -> {
            Account account = account(device, params.get("to_uid"));
            device.accounts.remove(account);
            device.accounts.add(0, account);
            return map("uid", account.uid, "redirect_url", "");
        });
        // the current account's logins in the game ("0": every game), newest first, ten a page
        // from page 1
        handlers.put("/user/login-record", (device, params) -> {
            String game = params.getOrDefault("game", "0");
            java.util.List<Map<String, Object>> logins = new java.util.ArrayList<>();
            for (Map<String, Object> login : current(device).logins) {
                if (game.equals("0") || game.equals(login.get("game"))) logins.add(0, login);
            }
            int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * 10;
            return map("list", logins.subList(Math.min(from, logins.size()), Math.min(from + 10, logins.size())));
        });
        // the current account's trades of a type (0: all) in a time range (0 a day, 1 a week, 2 a
        // month, 3 a year), newest first, ten a page from page 0
        handlers.put("/pay/log", (device, params) -> {
            int type = Integer.parseInt(params.getOrDefault("type", "0"));
            long[] ranges = {86400, 7 * 86400, 30 * 86400, 365 * 86400};
            long since = System.currentTimeMillis() / 1000 - ranges[Integer.parseInt(params.getOrDefault("time_range", "1"))];
            java.util.List<Map<String, Object>> trades = new java.util.ArrayList<>();
            for (Map<String, Object> trade : current(device).trades) {
                if ((type == 0 || type == (int) trade.get("type")) && (long) trade.get("time") >= since) trades.add(0, trade);
            }
            int from = Integer.parseInt(params.getOrDefault("page", "0")) * 10;
            return map("is_end", from + 10 >= trades.size() ? 1 : 0,
                    "lists", trades.subList(Math.min(from, trades.size()), Math.min(from + 10, trades.size())));
        });
        // a login QR code that a game shows: the scanning device's account logs in there
        handlers.put("/qrcode/login", (device, params) -> {
            String[] shown = qrCodes.remove(params.getOrDefault("qrcode", ""));
            if (shown == null) throw new IllegalArgumentException("二维码已失效");
            gameLogin(account(device, params.get("uid")), shown[0], shown[1]);
            return map("result", 3, "newkey", randomHex());
        });
        // the feedback chat: the device's messages, oldest first, a page of "size" before id "last"
        handlers.put("/feedback-im/list", (device, params) -> {
            int last = Integer.parseInt(params.getOrDefault("last", "0"));
            java.util.List<Map<String, Object>> page = new java.util.ArrayList<>();
            for (Map<String, Object> message : device.feedback) {
                if (last == 0 || (int) message.get("feedback_im_detail_id") < last) page.add(message);
            }
            int size = Integer.parseInt(params.getOrDefault("size", "10"));
            return map("list", page.subList(Math.max(0, page.size() - size), page.size()));
        });
        handlers.put("/feedback-im/save", (device, params) -> {
            if (params.getOrDefault("content", "").trim().isEmpty()) throw new IllegalArgumentException("内容为空");
            device.feedback.add(map("feedback_im_detail_id", device.feedback.size() + 1, "creator", 0,
                    "content", params.get("content"), "is_show_time", 0, "created_at", ""));
            return map("list", new java.util.ArrayList<>());
        });
        // system messages, newest first, a page of "size" older than id "last"
        handlers.put("/system-msg/list", (device, params) -> {
            int last = Integer.parseInt(params.getOrDefault("last", "0"));
            java.util.List<Map<String, Object>> page = new java.util.ArrayList<>();
            for (int id = systemMessages.size(); id >= 1 && page.size() < Integer.parseInt(params.getOrDefault("size", "10")); id--) {
                if (last == 0 || id < last) {
                    page.add(map("system_msg_id", id, "title", systemMessages.get(id - 1), "content", systemMessages.get(id - 1),
                            "thumb", "", "jump_target", "", "created_at", ""));
                }
            }
            return map("lists", page);
        });
        // entrusting one of the device's accounts to another account
        handlers.put("/trusteeship/offer", (device, params) -> {
            Account from = account(device, params.get("from_uid"));
            String to = params.getOrDefault("to_account", "");
            if (to.isEmpty() || to.equals(from.account)) throw new IllegalArgumentException("账号无效");
            trusteeships.add(map("id", nextTrustId.incrementAndGet(), "from_uid", String.valueOf(from.uid), "from_account", from.account,
                    "from_device", device.id, "to_uid", "",
                    "to_account", to, "create_time", String.valueOf(System.currentTimeMillis() / 1000), "status", "created",
                    "icon", url() + "/avatar/" + to + ".png"));
            return new HashMap<String, Object>();
        });
        handlers.put("/trusteeship/query-from", (device, params) -> {
            java.util.List<Map<String, Object>> lists = new java.util.ArrayList<>();
            for (Account account : device.accounts) {
                java.util.List<Map<String, Object>> given = new java.util.ArrayList<>();
                for (Map<String, Object> t : trusteeships) {
                    if (t.get("from_uid").equals(String.valueOf(account.uid))) given.add(t);
                }
                lists.add(map("uid", String.valueOf(account.uid), "show_account", account.account, "show_name", account.account,
                        "trusteeshipList", given));
            }
            return map("lists", lists);
        });
        // the trusteeships offered to the device's accounts, pending ("created") or "accepted"; an
        // accepted one carries the giving device's serial and token for its dynamic password
        handlers.put("/trusteeship/query-to", (device, params) -> {
            java.util.List<Map<String, Object>> lists = new java.util.ArrayList<>();
            for (Account account : device.accounts) {
                java.util.List<Map<String, Object>> offered = new java.util.ArrayList<>();
                for (Map<String, Object> t : trusteeships) {
                    if (t.get("to_account").equals(account.account) && t.get("status").equals(params.get("status"))) {
                        Device from = devices.get(String.valueOf(t.get("from_device")));
                        Map<String, Object> item = new LinkedHashMap<>(t);
                        boolean accepted = "accepted".equals(t.get("status"));
                        item.put("dorratec_sn", accepted ? from.info.getOrDefault("sn", "") : "");
                        item.put("dorratec_token", accepted ? from.info.getOrDefault("token", "") : "");
                        offered.add(item);
                    }
                }
                lists.add(map("uid", String.valueOf(account.uid), "show_account", account.account, "trusteeshipList", offered));
            }
            return map("lists", lists);
        });
        handlers.put("/trusteeship/accept", (device, params) -> {
            for (Map<String, Object> t : trusteeships) {
                if (String.valueOf(t.get("id")).equals(params.get("trust_id"))) {
                    for (Account account : device.accounts) {
                        if (account.account.equals(t.get("to_account"))) {
                            t.put("status", "accepted");
                            return new HashMap<String, Object>();
                        }
                    }
                }
            }
            throw new IllegalArgumentException("托管不存在");
        });
        handlers.put("/trusteeship/drop", (device, params) -> {
            if (!trusteeships.removeIf(t -> String.valueOf(t.get("id")).equals(params.get("trust_id")))) {
                throw new IllegalArgumentException("托管不存在");
            }
            return new HashMap<String, Object>();
        });
        // a game's zones, and the current account's roles in one of them
        handlers.put("/game/zone", (device, params) -> map("lists", zones.getOrDefault(params.getOrDefault("game_id", ""), new java.util.ArrayList<>())));
        handlers.put("/game/query-char", (device, params) -> map("lists", current(device).roles.stream()
                .filter(r -> r.get("game").equals(params.get("game_id")) && r.get("zid").equals(params.get("zone_id"))).toArray()));
        // the pay tiers (from "point" yuan on, "fee" per cent of the points), and the points a sum buys
        handlers.put("/pay/fill-continuously-ratio", (device, params) -> {
            java.util.List<Map<String, Object>> tiers = new java.util.ArrayList<>();
            for (int[] tier : PAY_TIERS) tiers.add(map("point", tier[0], "fee", tier[1]));
            return map("list", tiers);
        });
        handlers.put("/pay/get-points-by-rmb", (device, params) -> map("points", points(Integer.parseInt(params.getOrDefault("RMB", "0")))));
        // an order of points for one of the device's accounts, to be paid at Alipay (its order
        // string) or on the WeChat page (its address); Alipay's notice of the payment fills them
        Handler order = (device, params) -> {
            Account account = account(device, params.get("uid"));
            int money = Integer.parseInt(params.getOrDefault("money", "0"));
            if (money <= 0) throw new IllegalArgumentException("金额无效");
            String id = "GM" + System.currentTimeMillis() + orders.size();
            orders.put(id, map("account", account, "money", money, "points", points(money), "game", params.getOrDefault("gameid", ""),
                    "zone", params.getOrDefault("zoneid", ""), "role", params.getOrDefault("charid", "")));
            return map("query", "out_trade_no=" + id + "&total_amount=" + money + "&subject=" + points(money) + "点",
                    "pay_url", url() + "/pay/h5?out_trade_no=" + id);
        };
        handlers.put("/pay/create-order", order);
        handlers.put("/pay/wap-pay", order);
        sdkHandlers.put("/pay/alipay-notify", params -> {
            Map<String, Object> paid = orders.remove(params.getOrDefault("out_trade_no", ""));
            if (paid == null || !"TRADE_SUCCESS".equals(params.get("trade_status"))) return map("code", 1, "msg", "fail");
            trade((Account) paid.get("account"), 1, (int) paid.get("points"), 0);
            return map("code", 0, "msg", "success");
        });
        // taking game zones offline: what the user asked for is recorded
        handlers.put("/game/punish", (device, params) -> {
            for (String zone : params.get("zone_id").split(",")) {
                punished.add(params.get("game_id") + ":" + Integer.parseInt(zone));
            }
            return new HashMap<String, Object>();
        });
        // logging in with a passport account binds it to the device
        handlers.put("/account/bind", (device, params) -> {
            Account account = passports.get(params.getOrDefault("username", ""));
            if (account == null || !passwords.get(account.account).equals(params.get("password"))) {
                throw new IllegalArgumentException("账号或密码错误");
            }
            if (!device.accounts.contains(account)) device.accounts.add(account);
            return map("uid", account.uid, "redirect_url", "");
        });
        // registering a passport account: the phone's SMS code proves the phone
        handlers.put("/user/reg", (device, params) -> {
            String phone = params.getOrDefault("phone", "");
            String code = smsCodes.remove(phone);
            if (code == null || !code.equals(params.get("mpcode"))) throw new IllegalArgumentException("验证码错误");
            String name = params.getOrDefault("account", "");
            if (name.isEmpty() || passports.containsKey(name)) throw new IllegalArgumentException("该账号已注册");
            Account account = register(10000 + passports.size(), name, params.get("password"), phone);
            account.realname = params.getOrDefault("tname", "");
            account.idcard = params.getOrDefault("idcard", "");
            return new HashMap<String, Object>();
        });
        // the real names and id cards already used on passport accounts, to pick from
        handlers.put("/user/history-idcard", (device, params) -> {
            java.util.List<Map<String, Object>> lists = new java.util.ArrayList<>();
            for (Account account : passports.values()) {
                if (!account.idcard.isEmpty()) lists.add(map("uid", String.valueOf(account.uid), "tname", account.realname, "idcard", account.idcard));
            }
            return map("lists", lists);
        });
        // a passport account by name, with its phone partly hidden; none when no passport has it
        handlers.put("/user/exist", (device, params) -> {
            Account account = passports.get(params.getOrDefault("account", ""));
            if (account == null) return new java.util.ArrayList<>();
            String hidden = account.phone.length() < 7 ? account.phone : account.phone.substring(0, 3) + "****" + account.phone.substring(7);
            return map("account", account.account, "uid", String.valueOf(account.uid), "phone", account.phone, "show_phone", hidden);
        });
        // a phone proven by its SMS code may set a new password for its passport accounts
        handlers.put("/device/verify-mpcode", (device, params) -> {
            String phone = params.getOrDefault("phone", "");
            String code = smsCodes.remove(phone);
            if (code == null || !code.equals(params.get("mpcode"))) throw new IllegalArgumentException("验证码错误");
            device.info.put("verified_phone", phone);
            return new HashMap<String, Object>();
        });
        handlers.put("/user/update-password", (device, params) -> {
            for (Account account : passports.values()) {
                if (String.valueOf(account.uid).equals(params.get("uid")) && account.phone.equals(device.info.get("verified_phone"))) {
                    passwords.put(account.account, params.get("password"));
                    device.info.remove("verified_phone");
                    return new HashMap<String, Object>();
                }
            }
            throw new IllegalArgumentException("请先验证手机");
        });
        // binding the device to a phone: the SMS code proves the phone, the key the request's
        // minute; the device gets its dynamic password serial and token
        handlers.put("/device/bind-phone", (device, params) -> {
            String phone = params.getOrDefault("phone", "");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(params.get("mpcode"))) throw new IllegalArgumentException("验证码错误");
            smsCodes.remove(phone);
            if (!minuteKey(params.getOrDefault("ip", ""), params.getOrDefault("key", ""))) throw new IllegalArgumentException("请求已过期");
            device.info.put("phone", phone);
            // the dynamic password's serials begin with 3
            device.info.put("sn", String.format("3%08d", random.nextInt(100000000)));
            device.info.put("token", randomHex());
            String defaultUid = device.accounts.isEmpty() ? "" : String.valueOf(device.accounts.get(0).uid);
            return map("dorratec_sn", device.info.get("sn"), "dorratec_token", device.info.get("token"), "bind_phone", phone, "default_uid", defaultUid);
        });
        // the passport accounts of the device's phone that are not on the device yet
        handlers.put("/account/unbounded-lists", (device, params) -> {
            java.util.List<Map<String, Object>> lists = new java.util.ArrayList<>();
            for (Account account : passports.values()) {
                if (account.phone.equals(device.info.get("phone")) && !device.accounts.contains(account)) {
                    lists.add(map("account", account.account, "uid", String.valueOf(account.uid), "show_name", account.account, "show_icon", ""));
                }
            }
            return map("limit_nums", 5, "lists", lists);
        });
        handlers.put("/account/bind-list-phone", (device, params) -> {
            for (String uid : params.getOrDefault("uids", "").split(",")) {
                for (Account account : passports.values()) {
                    if (String.valueOf(account.uid).equals(uid) && account.phone.equals(device.info.get("phone"))
                            && !device.accounts.contains(account)) device.accounts.add(account);
                }
            }
            return new HashMap<String, Object>();
        });
        // the id of the device's voiceprint at the speech service, made once per device
        handlers.put("/voice-lock/auth-id", (device, params) ->
                map("iflytek_auth_id", device.info.computeIfAbsent("voice_auth_id", k -> "gamm" + device.id.replace("-", ""))));
        // no account migration is running
        handlers.put("/migrate/is-start", (device, params) -> map("is_start", 0, "url", ""));
        // the device forgets its accounts
        // the app's push account: the open id the game SDK's push binds the device's token to
        handlers.put("/pusher/save", (device, params) -> {
            if (device.accounts.isEmpty()) throw new IllegalArgumentException("no account on this device");
            return map("opend_id", String.valueOf(device.accounts.get(0).uid));
        });
        // the game SDK's push server: a game's phone-maker keys, then each device's registration,
        // open id and tags under its XG token
        sdkHandlers.put("/gapush/api/conf", params -> {
            String game = params.getOrDefault("game_id", "0");
            if (game.equals("0") || params.getOrDefault("channel_id", "0").equals("0") || params.getOrDefault("package", "").isEmpty()) {
                return map("code", 1, "msg", "game_id, channel_id and package are needed");
            }
            return map("code", 0, "msg", "success", "push_key", pushKeys.computeIfAbsent(game, g -> map(
                    "xm_app_id", randomHex(), "xm_app_key", randomHex(), "mz_app_id", randomHex(),
                    "mz_app_key", randomHex(), "oppo_app_id", randomHex(), "oppo_app_key", randomHex())));
        });
        // the login SDK's account server: a device's account for each way of logging in, known
        // again by the token it last got; the channel's answer for a logged-in account
        sdkHandlers.put("/auth", params -> {
            if ("login".equals(params.get("type"))) return gupLogin(params);
            if ("0".equals(params.getOrDefault("channel_id", "0"))) {
                return map("http_status", 412, "text", "该渠道暂未开放登录，请联系客服");
            }
            String token = params.get("Token");
            Map<String, String> account = token == null ? null : gupAccounts.get(token);
            if (token != null && account == null) return map("http_status", 401, "text", "token expired");
            return gupToken(account != null ? account.get("key") : params.get("Device-Udid") + "/" + params.get("Login-Type"));
        });
        // a login code for a phone, once the image captcha is answered
        sdkHandlers.put("/sms/send", params -> {
            String answer = captchas.remove(params.getOrDefault("captcha_id", ""));
            if (answer == null || !answer.equals(params.get("captcha_code"))) return map("code", 1, "msg", "图形验证码错误");
            gupSmsCodes.put(params.get("phone"), String.format("%06d", random.nextInt(1000000)));
            return map("code", 0, "msg", "success");
        });
        sdkHandlers.put("/channel/info", params -> {
            Map<String, String> account = gupAccounts.get(params.getOrDefault("token", ""));
            if (account == null || !account.get("openid").equals(params.get("openid"))) return map("http_status", 401, "text", "token expired");
            return map("code", 0, "msg", "success", "openid", account.get("openid"), "entity", account.get("openid"),
                    "sign", SecretHelper.md5Simple(account.get("openid") + params.get("game_id")));
        });
        // the account server's image captcha: four digits drawn as seven-segment figures; the
        // client checks the answer against md5(captcha_id + answer)
        sdkHandlers.put("/captcha/image", params -> {
            String code = String.format("%04d", random.nextInt(10000));
            String id = randomHex();
            lastCaptcha = code;
            captchas.put(id, code);
            return map("code", 0, "msg", "success", "data", map("captcha_id", id,
                    "valid_hash", SecretHelper.md5Simple(id + code), "image_data", "data:image/png;base64," + captchaImage(code)));
        });
        // the one-key login's config server: the app's credentials at the carrier asked for
        sdkHandlers.put("/ytx-api/v1.0.0/loginToken/getApp", params -> {
            Map<String, String> app = loginApps.get(params.get("packageName") + "/" + params.get("carrier"));
            return app == null ? map("code", 1001, "msg", "one-key login is not open for this app at " + params.get("carrier"))
                    : map("code", 0, "msg", "success", "data", app);
        });
        sdkHandlers.put("/gapush/api/reg", params -> pushDevice(params, device -> device.putAll(params)));
        sdkHandlers.put("/gapush/api/bind-openid", params -> pushDevice(params, device -> device.put("openid", params.get("openid"))));
        sdkHandlers.put("/gapush/api/tag", params -> pushDevice(params, device -> device.merge("tags", params.get("tag"), (a, b) -> a + "," + b)));
        // the game SDK's anti-addiction server: heartbeats add to an account's play time, and an
        // account without a bound ID card is stopped after the guest hour; a bound one needs no more
        sdkHandlers.put("/certification/active", params -> {
            java.util.TreeMap<String, String> signed = new java.util.TreeMap<>(params);
            signed.remove("sign");
            String values = String.join("", signed.values());
            if (!SecretHelper.md5Simple(values + values).equals(params.get("sign"))) return map("code", SIGN_ERROR, "msg", "sign error");
            String openid = params.getOrDefault("openid", "");
            long played = playedMillis.merge(openid, Long.parseLong(params.get("time_end")) - Long.parseLong(params.get("time_begin")), Long::sum);
            if (idCards.containsKey(openid)) return map("code", 0, "data", map("stop", 1));
            return map("code", 0, "data", map("stop", 0, "reject", played >= GUEST_MILLIS ? 3 : 0));
        });
        // binds an ID card (18 characters with a valid check character) to the entity's account
        sdkHandlers.put("/service/bind-idcard", params -> {
            String idCard = params.getOrDefault("idcard", "").toUpperCase(java.util.Locale.ROOT);
            if (!idCard.matches("\\d{17}[\\dX]") || idCard.charAt(17) != idCheck(idCard)) return map("code", 1, "error", "身份证号码有误");
            Map<?, ?> entity = gson.fromJson(params.getOrDefault("entity", ""), Map.class);
            if (entity == null || entity.get("openid") == null) return map("code", 2, "error", "未登录");
            idCards.put(String.valueOf(entity.get("openid")), idCard);
            return map("code", 0, "msg", "success");
        });
        // the data SDK's single events: "data" is the AES (CBC, PKCS5, Base64) of their query string
        sdkHandlers.put("/dm/collectV3", params -> {
            try {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec("gadc-collect-key".getBytes(StandardCharsets.UTF_8), "AES"),
                        new javax.crypto.spec.IvParameterSpec("gadc-collect-ivv".getBytes(StandardCharsets.UTF_8)));
                String plain = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(params.getOrDefault("data", ""))), StandardCharsets.UTF_8);
                dataRecords.add(gson.toJson(query(plain)));
                return map("code", 0, "msg", "success");
            } catch (Exception e) {
                return map("code", 1, "msg", "data cannot be read: " + e);
            }
        });
        // the game SDK's report of the device's installed apps for a game
        sdkHandlers.put("/data-collect.php", params -> {
            if (params.getOrDefault("product_id", "").isEmpty()) return map("code", 1, "msg", "product_id is needed");
            appReports.add(params);
            return map("code", 0, "msg", "success");
        });
        handlers.put("/device/logout", (device, params) -> {
            device.accounts.clear();
            return new HashMap<String, Object>();
        });
    }

    /** Starts the server on the port (0 for any free one). */
    public static GammBackend start(int port) throws IOException {
        GammBackend backend = new GammBackend(port);
        backend.server.start();
        backend.sockets.start();
        try {
            backend.socketsStarted.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        daemon(() -> {
            while (!backend.front.isClosed()) {
                try {
                    java.net.Socket client = backend.front.accept();
                    daemon(() -> backend.route(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return backend;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Joins the connection to the websocket server when it asks for /ws, else to the HTTP server. */
    private void route(java.net.Socket client) {
        try (java.net.Socket from = client) {
            InputStream in = from.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0 && b != '\n'; ) line.write(b);
            line.write('\n');
            int port = line.toString("ISO-8859-1").startsWith("GET /ws ") ? sockets.getPort() : server.getAddress().getPort();
            try (java.net.Socket to = new java.net.Socket("127.0.0.1", port)) {
                to.getOutputStream().write(line.toByteArray());
                daemon(() -> pipe(in, to));
                pipe(to.getInputStream(), from);
            }
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static void pipe(InputStream in, java.net.Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either end closed
        }
    }

    /** Tells the device's open websocket that a game client waits to log in (cmd 3). */
    private void pushLoginRequest(Device device) {
        WebSocket socket = deviceSockets.get(device.info.getOrDefault("sn", ""));
        if (socket != null && socket.isOpen() && device.loginRequest != null) {
            socket.send(gson.toJson(map("cmd", 3, "code", "0", "seq", "", "data", map("msg", "auto-login"))));
        }
    }

    /** The value for the app's gamm.api.host setting. */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** The version that /common/init offers as the newest, with its package; by default the device's own. */
    public void setLatestVersion(String version) {
        latestVersion = version;
        files.put("/download/gamm-" + version + ".apk", ("gamm " + version).getBytes(StandardCharsets.UTF_8));
    }

    /** Binds a game account to the device, as logging in on it does. */
    public Account bindAccount(String deviceId, long uid, String account, String phone) {
        Account bound = new Account(uid, account, phone);
        devices.get(deviceId).accounts.add(bound);
        return bound;
    }

    /** The trusteeships offered, each with its from_uid, to_account and status. */
    public java.util.List<Map<String, Object>> trusteeships() {
        return trusteeships;
    }

    /** The feedback chat's messages of the device. */
    public java.util.List<Map<String, Object>> feedback(String deviceId) {
        return devices.get(deviceId).feedback;
    }

    /** Registers a passport account that can log in with its password on any device. */
    public Account register(long uid, String account, String password, String phone) {
        Account registered = new Account(uid, account, phone);
        passports.put(account, registered);
        passwords.put(account, password);
        return registered;
    }

    /** The accounts bound to the device now. */
    public java.util.List<Account> accounts(String deviceId) {
        return devices.get(deviceId).accounts;
    }

    /** Sets the server's clock this many seconds off the machine's, as a device's clock may be. */
    public void setClockOffset(long seconds) {
        clockOffset = seconds;
    }

    /** The SMS code last sent to the phone, as its owner would read it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Serves the bytes at the path (GET), as the server's image host does. */
    public String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return url() + path;
    }

    /** Publishes a skin: its image addresses and colours under the names /skin/get gives them. */
    public void publishSkin(Map<String, String> fields) {
        skin.clear();
        skin.putAll(fields);
    }

    /** Publishes a game in the game list, with the addresses of its icon and banner. */
    public void addGame(int id, String name, String website, String icon, String banner) {
        games.add(map("id", id, "name", name, "website", website, "icon", icon, "banner", banner, "intro", "", "sort", games.size()));
    }

    /** The code last sent to the e-mail address, as its owner would read it. */
    public String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** A game at the address shows a login QR code; its text, as the app scans it. */
    public String showLoginQr(int gameId, String ip) {
        String code = randomHex();
        qrCodes.put(code, new String[]{String.valueOf(gameId), ip});
        return "https://service.example/qrcode/login?qrcode=" + code;
    }

    /** The account logs in to the game from the address, as the game's servers report it. */
    public void gameLogin(Account account, String gameId, String ip) {
        account.logins.add(map("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
                "ip", ip, "addr", ip.startsWith("10.") || ip.startsWith("192.168.") ? "局域网" : "未知", "game", gameId));
    }

    /**
     * A trade of the account the given seconds ago, as the pay servers record it: type 1 fills the
     * points, 2 spends them, 3 pays a game directly.
     */
    public void trade(Account account, int type, int points, long secondsAgo) {
        account.points += type == 1 ? points : type == 2 ? -points : 0;
        long time = System.currentTimeMillis() / 1000 - secondsAgo;
        account.trades.add(map("id", account.trades.size() + 1, "tid", "T" + time + account.trades.size(), "type", type,
                "fillpoint", type == 1 ? points : 0, "consumepoint", type == 2 ? points : 0, "thispoint", account.points,
                "opertime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time * 1000)), "time", time));
    }

    /** Opens a zone of the game, and gives the account a role there. */
    public void addZone(int gameId, String zid, String zone) {
        zones.computeIfAbsent(String.valueOf(gameId), g -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(map("zid", zid, "zone", zone));
    }

    public void addRole(Account account, int gameId, String zid, String charid, String charname) {
        for (Map<String, Object> zone : zones.get(String.valueOf(gameId))) {
            if (zone.get("zid").equals(zid)) {
                account.roles.add(map("game", String.valueOf(gameId), "zid", zid, "zone", zone.get("zone"), "charid", charid, "charname", charname));
            }
        }
    }

    /** The points that a sum in yuan buys: a hundred a yuan, more from each pay tier on. */
    private static int points(int yuan) {
        int fee = 100;
        for (int[] tier : PAY_TIERS) if (yuan >= tier[0]) fee = tier[1];
        return yuan * fee;
    }

    /** Sends a system message to every device. */
    public void addSystemMessage(String text) {
        systemMessages.add(text);
    }

    /** A game client asks to log in with the device's accounts, as it does from another machine. */
    public void requestAutoLogin(String deviceId, String clientIp, String gameType) {
        devices.get(deviceId).loginRequest = map("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
                "client_ip", clientIp, "game_type", gameType);
        pushLoginRequest(devices.get(deviceId));
    }

    /** The user's answer to the device's last login request: the uid chosen, "refused", or null. */
    public String autoLoginAnswer(String deviceId) {
        return devices.get(deviceId).loginAnswer;
    }

    /** The device's accounts, each with the accepted trusteeships it may log in too. */
    private java.util.List<Map<String, Object>> loginAccounts(Device device) {
        java.util.List<Map<String, Object>> lists = new java.util.ArrayList<>();
        for (Account account : device.accounts) {
            java.util.List<Map<String, Object>> trusted = new java.util.ArrayList<>();
            for (Map<String, Object> t : trusteeships) {
                if (t.get("to_account").equals(account.account) && "accepted".equals(t.get("status"))) {
                    trusted.add(map("from_uid", t.get("from_uid"), "icon", t.get("icon"), "show_account", t.get("from_account")));
                }
            }
            lists.add(map("uid", account.uid, "show_account", account.account, "show_icon", url() + "/avatar/" + account.account + ".png",
                    "trusteeshipList", trusted));
        }
        return lists;
    }

    /** Checks that the device may log in the uid: one of its accounts, or one entrusted to them. */
    private void loginAccount(Device device, String uid) {
        for (Map<String, Object> account : loginAccounts(device)) {
            if (String.valueOf(account.get("uid")).equals(uid)) return;
            for (Object t : (java.util.List<?>) account.get("trusteeshipList")) {
                if (String.valueOf(((Map<?, ?>) t).get("from_uid")).equals(uid)) return;
            }
        }
        throw new IllegalArgumentException("no account " + uid + " on this device");
    }

    /** Changes the push server's record of the token's device; a request without a token is refused. */
    private Map<String, Object> pushDevice(Map<String, String> params, java.util.function.Consumer<Map<String, String>> change) {
        String token = params.getOrDefault("token", "");
        if (token.isEmpty()) return map("code", REFUSED, "msg", "token is needed");
        change.accept(pushDevices.computeIfAbsent(token, t -> new ConcurrentHashMap<>()));
        return map("code", 0, "msg", "success");
    }

    /** The check character of an 18-character ID card number, from its first 17 digits. */
    private static char idCheck(String idCard) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idCard.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11);
    }

    private static Account current(Device device) {
        return device.accounts.isEmpty() ? null : device.accounts.get(0);
    }

    /** The device's account of the uid; an unknown uid is refused as an IllegalArgumentException. */
    private static Account account(Device device, String uid) {
        for (Account account : device.accounts) {
            if (String.valueOf(account.uid).equals(uid)) {
                return account;
            }
        }
        throw new IllegalArgumentException("no account " + uid + " on this device");
    }

    public void stop() throws IOException, InterruptedException {
        server.stop(0);
        sockets.stop();
        front.close();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/dm/multiCollect")) {
            // the data SDK's zip of records, one JSON object a line, as the multipart part "dmfile"
            byte[] zip = multipartFile(exchange, "dmfile");
            if (zip == null) {
                send(exchange, 200, gson.toJson(map("code", 1, "msg", "dmfile is needed")));
                return;
            }
            try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
                while (in.getNextEntry() != null) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        if (!line.isEmpty()) dataRecords.add(line);
                    }
                }
            }
            send(exchange, 200, gson.toJson(map("code", 0, "msg", "success")));
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && files.containsKey(path)) {
            byte[] bytes = files.get(path);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Map<String, String> params = form(exchange);
        Map<String, Object> reply;
        if (sdkHandlers.containsKey(path)) {
            // the login SDK names the way of logging in, the device and the account's token in headers
            for (String header : new String[]{"Login-Type", "Device-Udid", "Token"}) {
                String value = exchange.getRequestHeaders().getFirst(header);
                if (value != null) params.put(header, value);
            }
            Map<String, Object> answer = sdkHandlers.get(path).handle(params);
            if (answer.containsKey("http_status")) {
                byte[] text = String.valueOf(answer.get("text")).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders((Integer) answer.get("http_status"), text.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(text);
                }
                return;
            }
            send(exchange, 200, gson.toJson(answer));
            return;
        }
        String deviceId = params.getOrDefault("device_id", "");
        Device device = devices.get(deviceId);
        if (!signed(params, device == null ? "" : device.signKey)) {
            reply = map("code", SIGN_ERROR, "msg", "sign error");
        } else if (path.equals("/common/init")) {
            reply = map("code", 0, "msg", "success", "data", init(device, params));
        } else if (device == null && !path.equals("/common/dorratec-time") && !path.equals("/skin/get")) {
            reply = map("code", SIGN_ERROR, "msg", "unknown device");
        } else if (handlers.containsKey(path)) {
            try {
                Object data = handlers.get(path).handle(device, params);
                reply = data instanceof Coded
                        ? map("code", ((Coded) data).code, "msg", ((Coded) data).msg, "data", ((Coded) data).data)
                        : map("code", 0, "msg", "success", "data", data);
            } catch (IllegalArgumentException | NullPointerException e) {
                reply = map("code", REFUSED, "msg", String.valueOf(e.getMessage()));
            }
        } else {
            send(exchange, 404, "{}");
            return;
        }
        reply.put("systime", System.currentTimeMillis() / 1000);
        send(exchange, 200, gson.toJson(reply));
    }

    /** 16 random bytes in hex, as sign keys and dynamic password tokens are. */
    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A new device gets its id and sign key; a known one keeps them. */
    private Map<String, Object> init(Device device, Map<String, String> params) {
        if (device == null) {
            device = new Device(UUID.randomUUID().toString(), randomHex());
            devices.put(device.id, device);
        }
        String appVersion = params.getOrDefault("app_version", "");
        String newest = latestVersion.isEmpty() ? appVersion : latestVersion;
        return map("device_id", device.id, "md5_key", device.signKey,
                "version", map("force_upgrade", 0, "number", newest, "url", latestVersion.isEmpty() ? "" : url() + "/download/gamm-" + newest + ".apk"),
                "ext", map("enable_data_collect", dataCollect));
    }

    /** Whether the key is the md5 of the address and a minute of the server's clock in the last five. */
    private boolean minuteKey(String ip, String key) {
        java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("yyyyMMddHHmm");
        minute.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        long now = System.currentTimeMillis() + clockOffset * 1000;
        for (int ago = 0; ago <= 5; ago++) {
            if (SecretHelper.md5Simple(ip + minute.format(new java.util.Date(now - ago * 60000L))).equals(key)) return true;
        }
        return false;
    }

    private static boolean signed(Map<String, String> params, String key) {
        Map<String, String> unsigned = new HashMap<>(params);
        String sign = unsigned.remove("sign");
        return sign != null && sign.equals(SecretHelper.md5Java(unsigned, key));
    }

    /** The bytes of the named part of a multipart body; null when it has none. */
    private static byte[] multipartFile(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"" + name + "\"");
        if (part < 0) return null;
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf(boundary, start);
        return end < 0 ? null : java.util.Arrays.copyOfRange(body, start, end);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (body.toString("UTF-8").startsWith("{")) {
            // a JSON body's fields, as the one-key login sends them
            return new Gson().fromJson(body.toString("UTF-8"), new com.google.gson.reflect.TypeToken<LinkedHashMap<String, String>>() { }.getType());
        }
        return query(body.toString("UTF-8") + (query == null ? "" : (body.size() > 0 ? "&" : "") + query));
    }

    /** The pairs of a form or query string, decoded. */
    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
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
