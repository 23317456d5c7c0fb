/*
 * Each request body is read as a form, decoded into a map, logged in the requests list, and then
 * answered. Paths under /page/ get a small HTML page, and every other path is answered by one
 * synchronized dispatch, so the accounts, orders, mails and nextId counter change one request at a
 * time. The router, event, logstash and two password-recovery paths are answered before any
 * signature is checked, and every remaining path must carry a signature matching SignUtils.sign
 * over its signed parameters. Each login gives the account a fresh token that later session checks
 * compare against, and a thrown Failure becomes the reply's code and msg with no data.
 */
package com.sylavik.games.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sylavik.games.sdk.util.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server (a game server, not rebuilt here): a small HTTP server on
 * loopback that answers the paths the SDK calls in the {"code","msg","data"} form. It keeps
 * devices, accounts, tokens, bind codes, orders, mails and everything it is sent in memory, and
 * answers from that with the codes of ErrorCodes. Its public fields are the switches and records a
 * test or a run reads and sets.
 */
public class GameServer {
    /**
     * Parameters that are sent beside the signature but not covered by it.
     */
    private static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList(
            "signature", "af_id", "canRegister", "password", "extra"));

    private final HttpServer http;
    private final String secret;
    private final String root;
    /**
     * The gateway's config object; change it to set maintenance or close a channel.
     */
    public final JSONObject config = new JSONObject();
    public final Set<String> products = new HashSet<>(Arrays.asList("gem_60", "gem_300", "gem_980"));
    /**
     * Each request as its path and its decoded parameters, in the order received.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Codes the next purchase confirmations answer with, before the normal answer.
     */
    public final List<Integer> completeCodes = new CopyOnWriteArrayList<>();
    /**
     * Errors the event batch URL lists in its answers.
     */
    public final JSONArray eventErrors = new JSONArray();
    /**
     * Verification codes sent by mail, by email.
     */
    public final Map<String, String> mails = new HashMap<>();
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private int nextId = 10000;

    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public static class Account {
        public final String openId;
        public String token;
        public String email;
        public String password;
        public String googleId;
        public String twitterId;
        public String bindCode;

        public Account(String openId) {
            this.openId = openId;
        }
    }

    public static class Order {
        public final String orderId;
        public final Map<String, String> params;
        public String state = "created";

        Order(String orderId, Map<String, String> params) {
            this.orderId = orderId;
            this.params = params;
        }
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Listens on 127.0.0.1 at port; secret is the game's key (gameKey) that signs requests.
     */
    public GameServer(int port, String secret) throws IOException {
        this.secret = secret;
        root = "http://127.0.0.1:" + port;
        try {
            config.put("domain", root).put("apiVersion", "v2").put("collection", root + "/v1/event")
                    .put("logstash", root + "/v1/logstash").put("MAINTENANCE_STATUS", 0)
                    .put("MAINTENANCE_NOTICE", "").put("DEFAULT_CUSTOMER_SERVICE_CHANNEL", "helpshift")
                    .put("urlUserAgreement", root + "/page/agreement").put("urlPrivacyPolicy", root + "/page/privacy");
            for (String list : new String[]{"LOGIN", "PAY", "SHARE", "COMMUNITY", "AD"}) {
                config.put("CLOSE_" + list + "_CHANNEL", new JSONArray());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.endsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> params = parse(read(exchange.getRequestBody()));
            requests.add(new Request(path, params));
            if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                out = ("<html><head><title>" + path.substring(6) + "</title></head><body>"
                        + path.substring(6) + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("code", 0).put("msg", "ok").put("data", answer(path, params));
                } catch (Failure f) {
                    reply.put("code", f.code).put("msg", f.getMessage());
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private synchronized Object answer(String path, Map<String, String> p) throws Failure, JSONException {
        switch (path) {
            case "/v1/router":
                return config;
            case "/v1/event":
            case "/v1/logstash":
                return new JSONObject();
            case "/v1/events":
                return new JSONObject().put("errors", eventErrors);
            case "/v2/user/forgetMail": {
                if (findBy("email", p.get("email")) == null) {
                    throw new Failure(20008, "email not exist");
                }
                mails.put(p.get("email"), String.valueOf(100000 + nextId++ % 900000));
                return new JSONObject();
            }
            case "/v2/user/forget": {
                Account account = findBy("email", p.get("email"));
                if (account == null || !p.get("captcha").equals(mails.get(p.get("email")))) {
                    throw new Failure(20009, "captcha error");
                }
                mails.remove(p.get("email"));
                account.password = p.get("password");
                return new JSONObject();
            }
        }
        checkSignature(path, p);
        switch (path) {
            case "/v2/login/guest": {
                String openId = guests.get(p.get("deviceId"));
                Account account = openId == null ? newAccount() : accounts.get(openId);
                if (account.email != null || account.googleId != null || account.twitterId != null) {
                    throw new Failure(20007, "guest restricted: the guest account is bound");
                }
                guests.put(p.get("deviceId"), account.openId);
                return login(account, openId == null);
            }
            case "/v2/login/auto":
            case "/v2/user/checkToken": {
                Account account = session(p);
                return path.endsWith("auto") ? login(account, false) : new JSONObject();
            }
            case "/v2/login/register": {
                if (findBy("email", p.get("email")) != null) {
                    throw new Failure(20027, "email has registered");
                }
                Account account = newAccount();
                account.email = p.get("email");
                account.password = p.get("password");
                return login(account, true);
            }
            case "/v2/user/login":
                return login(accountLogin(p), false);
            case "/v2/user/binding":
                return login(bind(session(p), p), false);
            case "/v2/user/chgPwd": {
                Account account = session(p);
                if (account.password == null || !account.password.equals(p.get("oldPassword"))) {
                    throw new Failure(20003, "wrong password");
                }
                account.password = p.get("newPassword");
                return new JSONObject();
            }
            case "/v2/trade/create": {
                session(p);
                if (!products.contains(p.get("productId"))) {
                    throw new Failure(30002, "product not exist");
                }
                for (Order order : orders.values()) {
                    if (order.params.get("gameOrderId").equals(p.get("gameOrderId"))) {
                        throw new Failure(30004, "game order repeat");
                    }
                }
                Order order = new Order("SO" + nextId++, p);
                orders.put(order.orderId, order);
                return new JSONObject().put("orderId", order.orderId);
            }
            case "/v2/trade/cancel":
                session(p);
                order(p).state = "cancelled";
                return new JSONObject();
            case "/v2/trade/complete/google": {
                Order order = order(p);
                if (!completeCodes.isEmpty()) {
                    int code = completeCodes.remove(0);
                    throw new Failure(code, "complete refused");
                }
                if (!p.get("orderId").equals(new JSONObject(p.get("inapp_purchase_data")).optString("obfuscatedAccountId"))) {
                    throw new Failure(30010, "pay data error");
                }
                order.state = "complete";
                return new JSONObject();
            }
        }
        throw new Failure(404, "no such path " + path);
    }

    /**
     * Registration is the one request whose password is signed.
     */
    private void checkSignature(String path, Map<String, String> p) throws Failure {
        Map<String, String> signed = new HashMap<>(p);
        signed.keySet().removeAll(UNSIGNED);
        if (path.equals("/v2/login/register")) {
            signed.put("password", p.get("password"));
        }
        if (!SignUtils.sign(signed, secret).equals(p.get("signature"))) {
            throw new Failure(20000, "signature verify fail");
        }
    }

    private Account newAccount() {
        Account account = new Account(String.valueOf(nextId++));
        accounts.put(account.openId, account);
        return account;
    }

    /**
     * A session's openId is the player's own id or a Google or Twitter id bound to that account,
     * as the SDK keeps the bound id as its openId after a bind; the token is that account's.
     */
    private Account session(Map<String, String> p) throws Failure {
        Account account = accounts.get(p.get("openId"));
        if (account == null) {
            account = findBy("google", p.get("openId"));
        }
        if (account == null) {
            account = findBy("twitter", p.get("openId"));
        }
        if (account == null || account.token == null || !account.token.equals(p.get("token"))) {
            throw new Failure(20005, "token invalid");
        }
        return account;
    }

    private Order order(Map<String, String> p) throws Failure {
        Order order = orders.get(p.get("orderId"));
        if (order == null) {
            throw new Failure(30003, "order not exist");
        }
        return order;
    }

    private Account findBy(String field, String value) {
        for (Account account : accounts.values()) {
            String have = field.equals("email") ? account.email : field.equals("google") ? account.googleId
                    : field.equals("twitter") ? account.twitterId : account.bindCode;
            if (value != null && value.equals(have)) {
                return account;
            }
        }
        return null;
    }

    private static String decoded(String password) {
        try {
            return password == null ? null : URLDecoder.decode(password, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Account accountLogin(Map<String, String> p) throws Failure {
        String type = p.get("type");
        String password = decoded(p.get("password"));
        if ("ujoy".equals(type)) {
            Account account = findBy("email", p.get("account"));
            if (account == null) {
                throw new Failure(20008, "email not exist");
            }
            if (!account.password.equals(password)) {
                throw new Failure(20003, "wrong account or password");
            }
            return account;
        }
        if ("bindcode".equals(type)) {
            Account account = accounts.get(p.get("account"));
            if (account == null || account.bindCode == null || !account.bindCode.equals(password)) {
                throw new Failure(20003, "wrong uid or bind code");
            }
            return account;
        }
        if ("google".equals(type) || "twitter".equals(type)) {
            Account account = findBy(type, p.get("account"));
            if (account == null) {
                account = newAccount();
                bindThird(account, type, p.get("account"));
            }
            return account;
        }
        throw new Failure(20021, "invalid third type");
    }

    private Account bind(Account account, Map<String, String> p) throws Failure {
        String type = p.get("type");
        String value = p.get("account");
        if ("ujoy".equals(type)) {
            Account other = findBy("email", value);
            if (other != null && other != account) {
                throw new Failure(20023, "has bound other account");
            }
            account.email = value;
            account.password = decoded(p.get("password"));
        } else if ("bindcode".equals(type)) {
            if (!account.openId.equals(value)) {
                throw new Failure(20001, "user data not exist");
            }
            account.bindCode = decoded(p.get("password"));
        } else if ("google".equals(type) || "twitter".equals(type)) {
            Account other = findBy(type, value);
            if (other != null && other != account) {
                throw new Failure(20023, "has bound other account");
            }
            bindThird(account, type, value);
        } else {
            throw new Failure(20021, "invalid third type");
        }
        return account;
    }

    private static void bindThird(Account account, String type, String id) {
        if (type.equals("google")) {
            account.googleId = id;
        } else {
            account.twitterId = id;
        }
    }

    /**
     * A new token replaces the account's old one; the game checks time and signature with the key.
     */
    private JSONObject login(Account account, boolean isNew) throws JSONException {
        account.token = UUID.randomUUID().toString();
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> signed = new HashMap<>();
        signed.put("openId", account.openId);
        signed.put("time", String.valueOf(time));
        JSONObject info = new JSONObject().put("email", account.email).put("googleId", account.googleId)
                .put("twitterId", account.twitterId).put("bindCode", account.bindCode);
        return new JSONObject().put("openId", account.openId).put("unionId", "U" + account.openId)
                .put("token", account.token).put("time", time).put("isNew", isNew ? 1 : 0)
                .put("signature", SignUtils.sign(signed, secret)).put("info", info);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int len;
        while ((len = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, len);
        }
        return buffer.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
