/*
 * Stand-in for the SDK's own HTTP server (not to be had here), for tests and starts: a small
 * in-memory server on the JDK's HttpServer. It answers every endpoint that Config names with JSON
 * {resultCode, resultDesc, data}, 100 meaning success, computed from each request and what it has
 * stored; a request without a field it needs gets HTTP 400. The login checks the channel stand-in's
 * signature. It logs each request, prints the SMS codes it can't send, and serves the H5 cashier
 * and the H5 game page.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import cn.galsavo.core.common.constants.Config;

public class SdkServer {
    /** The H5 game's page, as R.string.h5_url names it. */
    private static final String H5_GAME = "/h5/game";

    private static HttpServer server;
    private static final Random random = new Random();
    private static final Map<String, String> fusionUsers = new HashMap<>();   // app:channel user -> user id
    private static final Map<String, String> guestUsers = new HashMap<>();    // app:device ids -> user id
    private static final Map<String, String> userApps = new HashMap<>();      // user id -> app number
    private static final Map<String, String> mobiles = new HashMap<>();       // user id -> bound mobile
    private static final Map<String, String> codes = new HashMap<>();         // bind:user:mobile or unbind:user -> code
    private static final Map<String, String> sms = new HashMap<>();           // mobile -> last code sent
    private static final Set<String> inviteOnlyApps = new HashSet<>();
    private static final Map<String, Integer> limitStatus = new HashMap<>();  // package -> limit_status
    private static final Map<String, Map<String, String>> orders = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>();
    private static final List<Map<String, String>> roleReports = new ArrayList<>();

    private interface Endpoint {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    /** A refusal: HTTP 200 with a resultCode other than 100, or HTTP 400 for a malformed request. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** Starts the server on the port of baseUrl (R.string.domain_host), once. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(baseUrl).getPort()), 0);
        json(Config.getApiSendUserid(), SdkServer::sendUserId);
        json(Config.getInit(), f -> new JSONObject().put("need_invite_code", inviteOnlyApps.contains(require(f, "app_no"))));
        // every app here is online and asks its users to bind a phone
        json(Config.getAppState(), f -> new JSONObject().put("app_no", require(f, "app_no")).put("app_status", 1));
        json(Config.bindSwitch(), f -> new JSONObject().put("app_no", require(f, "app_no")).put("is_show_bind_warning", true));
        json(Config.updateRoleInfo(), SdkServer::updateRoleInfo);
        json(Config.sendTokenVerify(""), SdkServer::tokenVerify);
        json(Config.checkPackage(), f -> new JSONObject().put("limit_status", limitStatus.getOrDefault(require(f, "package"), 0)));
        json(Config.createPreOrder(), SdkServer::createPreOrder);
        // no user here has an id card on file that makes them a minor
        json(Config.isAdult(), f -> new JSONObject().put("user_id", knownUser(f)).put("is_adult", true));
        json(Config.guestLogin(), SdkServer::guestLogin);
        json(Config.getUserInfo(), SdkServer::userInfo);
        json(Config.rebindVerCode(), f -> sendCode("bind:" + knownUser(f) + ":" + require(f, "mobile"), f.get("mobile")));
        json(Config.rebindMobile(), SdkServer::bind);
        json(Config.unbindVerCode(), f -> sendCode("unbind:" + knownUser(f), boundMobile(f.get("user_id"))));
        json(Config.unbindMobile(), SdkServer::unbind);
        json(Config.orderStatus(), SdkServer::orderStatus);
        server.createContext(Config.h5Pay(), SdkServer::cashierPage);
        server.createContext(H5_GAME, SdkServer::gamePage);
        server.start();
        log("listening on " + baseUrl);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** For a test: the package check answers this limit_status for the package. */
    public static synchronized void setLimitStatus(String packageName, int status) {
        limitStatus.put(packageName, status);
    }

    /** For a test: new users of this app need an invite code. */
    public static synchronized void setInviteOnly(String appNo) {
        inviteOnlyApps.add(appNo);
    }

    /** For a test: the order is paid. */
    public static synchronized void markPaid(String outTradeNo) {
        paidOrders.add(outTradeNo);
    }

    /** The last code sent by SMS to the mobile, or null. */
    public static synchronized String lastCode(String mobile) {
        return sms.get(mobile);
    }

    public static synchronized List<Map<String, String>> roleReports() {
        return new ArrayList<>(roleReports);
    }

    private static JSONObject sendUserId(Map<String, String> f) throws Exception {
        String channelUser = require(f, "fusion_app_no") + ":" + require(f, "fusion_user_id");
        String userId = fusionUsers.computeIfAbsent(channelUser, k -> newUser(f.get("fusion_app_no")));
        return new JSONObject().put("userid", userId).put("fusion_user_id", f.get("fusion_user_id"));
    }

    private static JSONObject guestLogin(Map<String, String> f) throws Exception {
        StringBuilder device = new StringBuilder(require(f, "app_no"));
        for (int i = 1; i <= 5; i++) {
            device.append(':').append(f.getOrDefault("device_id" + i, ""));
        }
        return new JSONObject().put("user_id", guestUsers.computeIfAbsent(device.toString(), k -> newUser(f.get("app_no"))));
    }

    /** The login: checks the channel's signature, then exchanges the channel user for a user id. */
    private static JSONObject tokenVerify(Map<String, String> f) throws Exception {
        String appNo = f.get("path").substring(Config.sendTokenVerify("").length());
        for (String field : new String[]{"fusion_user_id", "platfortUserId", "platformId", "timestamp", "sign"}) {
            require(f, field);
        }
        // the channel stand-in (QYManager) signs the platform user id and timestamp this way
        if (!f.get("sign").equals(Integer.toHexString((f.get("platfortUserId") + f.get("timestamp")).hashCode()))) {
            throw new Refused(106, "签名错误");
        }
        String userId = fusionUsers.computeIfAbsent(appNo + ":" + f.get("fusion_user_id"), k -> newUser(appNo));
        return new JSONObject().put("userid", userId).put("fusion_user_id", f.get("fusion_user_id"));
    }

    private static JSONObject updateRoleInfo(Map<String, String> f) throws Exception {
        for (String field : new String[]{"app_no", "user_id", "zone_id", "role_id", "event_type"}) {
            require(f, field);
        }
        roleReports.add(f);
        return new JSONObject().put("role_id", f.get("role_id"));
    }

    private static JSONObject createPreOrder(Map<String, String> f) throws Exception {
        for (String field : new String[]{"goods_name", "total_amount", "app_no", "fusion_user_id"}) {
            require(f, field);
        }
        String tradeNo = require(f, "app_trade_no");
        if (orders.containsKey(tradeNo)) {
            throw new Refused(102, "订单号重复");
        }
        orders.put(tradeNo, f);
        return new JSONObject().put("order_no", "P" + orders.size()).put("app_trade_no", tradeNo);
    }

    private static JSONObject userInfo(Map<String, String> f) throws Exception {
        String userId = knownUser(f);
        return new JSONObject().put("user_id", userId)
                .put("nick_name", "玩家" + userId)
                .put("mobile", mobiles.getOrDefault(userId, ""))
                .put("login_type", guestUsers.containsValue(userId) ? 1 : 2)
                .put("channel_no", userApps.get(userId))
                .put("coin_count", 0).put("coupon_count", 0)
                .put("id_card_no", "").put("real_name", "").put("ver_status", 0);
    }

    private static JSONObject sendCode(String key, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        sms.put(mobile, code);
        log("SMS to " + mobile + ": 验证码 " + code);
        return new JSONObject();
    }

    private static JSONObject bind(Map<String, String> f) throws Exception {
        String key = "bind:" + knownUser(f) + ":" + require(f, "mobile");
        checkCode(key, require(f, "code"));
        mobiles.put(f.get("user_id"), f.get("mobile"));
        return new JSONObject().put("mobile", f.get("mobile"));
    }

    private static JSONObject unbind(Map<String, String> f) throws Exception {
        String mobile = boundMobile(knownUser(f));
        checkCode("unbind:" + f.get("user_id"), require(f, "code"));
        mobiles.remove(f.get("user_id"));
        return new JSONObject().put("mobile", mobile);
    }

    /** An order is unpaid until a test marks it paid: no payment is taken here. */
    private static JSONObject orderStatus(Map<String, String> f) throws Exception {
        String tradeNo = require(f, "out_trade_no");
        return new JSONObject().put("out_trade_no", tradeNo).put("paid", paidOrders.contains(tradeNo));
    }

    private static void checkCode(String key, String code) throws Refused {
        if (!code.equals(codes.get(key))) {
            throw new Refused(103, "验证码错误");
        }
        codes.remove(key);
    }

    private static String boundMobile(String userId) throws Refused {
        String mobile = mobiles.get(userId);
        if (mobile == null) {
            throw new Refused(105, "未绑定手机号");
        }
        return mobile;
    }

    private static String knownUser(Map<String, String> f) throws Refused {
        String userId = require(f, "user_id");
        if (!userApps.containsKey(userId)) {
            throw new Refused(104, "用户不存在");
        }
        return userId;
    }

    private static String newUser(String appNo) {
        String userId = String.valueOf(100000 + userApps.size() + 1);
        userApps.put(userId, appNo);
        return userId;
    }

    private static String require(Map<String, String> f, String name) throws Refused {
        String value = f.get(name);
        if (value == null || value.isEmpty() || value.equals("null")) {
            throw new Refused(400, "缺少参数 " + name);
        }
        return value;
    }

    private static void json(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            String answer;
            int status = 200;
            synchronized (SdkServer.class) {
                Map<String, String> form = form(exchange);
                try {
                    answer = reply(100, "成功", endpoint.answer(form));
                } catch (Refused refused) {
                    status = refused.code == 400 ? 400 : 200;
                    answer = reply(refused.code, refused.getMessage(), null);
                } catch (Exception e) {
                    status = 500;
                    answer = reply(500, String.valueOf(e), null);
                }
            }
            log("  -> " + status + " " + answer);
            send(exchange, status, "application/json", answer);
        });
    }

    private static String reply(int code, String desc, JSONObject data) {
        try {
            return new JSONObject().put("resultCode", code).put("resultDesc", desc).putOpt("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void cashierPage(HttpExchange exchange) throws IOException {
        String page;
        synchronized (SdkServer.class) {
            Map<String, String> f = form(exchange);
            String tradeNo = f.getOrDefault("out_trade_no", "");
            if (!tradeNo.isEmpty()) {
                orders.putIfAbsent(tradeNo, f);
            }
            page = "<html><body><h3>收银台</h3><p>订单 " + html(tradeNo) + "</p><p>" + html(f.get("goods_name"))
                    + " " + html(f.get("goods_desc")) + "</p><p>金额 " + html(f.get("total_fee")) + " 元</p>"
                    + "<p>" + (paidOrders.contains(tradeNo) ? "已支付" : "待支付") + "</p></body></html>";
        }
        send(exchange, 200, "text/html", page);
    }

    private static void gamePage(HttpExchange exchange) throws IOException {
        form(exchange);
        send(exchange, 200, "text/html", "<html><body><h3>H5 game</h3>"
                + "<button onclick=\"PandaPay.doPay('H5' + Date.now(), '元宝', '60元宝', 1, '6')\">充值</button>"
                + "<button onclick=\"PandaPay.updateRoleInfo('', '', '', '', '', '1', '一区', 'role1', '勇者', 1,"
                + " '' + Date.now(), '' + Date.now(), 1)\">上报角色</button></body></html>");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(part.substring(0, eq), decode(part.substring(eq + 1)));
            }
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + form);
        form.put("path", exchange.getRequestURI().getPath());
        return form;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String line) {
        System.out.println("[SdkServer] " + line);
    }
}
