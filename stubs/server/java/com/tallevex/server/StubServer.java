// Replacement server for the app's backend, written for development and tests. It answers every
// endpoint the app's http/api classes call, keeping its state in memory (Users, Shop) and serving
// placeholder images and uploaded avatars itself. Listens on 127.0.0.1 only.
package com.tallevex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    /** A failed call: HTTP status, the body's code and its message. */
    static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Fail(String message) {
            this(400, 400, message);
        }
    }

    /** A reply that is an HTML page rather than the JSON envelope. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** One request: its token, the last path segment, and the body as JSON object, array or bytes. */
    static class Req {
        String token, arg;
        byte[] body;
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray();

        String s(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int i(String key, int def) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsInt();
        }

        int i(String key) {
            return i(key, 0);
        }

        double d(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
        }
    }

    final String base;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Users users;
    final Shop shop;
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Replacement server listening on " + server.base);
        Thread.currentThread().join();
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and returns the running server. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        users = new Users(this);
        shop = new Shop(this);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/img/")) {
                type = "image/png";
                out = images.computeIfAbsent(path, StubServer::placeholder);
            } else if (path.startsWith("/upload/")) {
                type = "image/jpeg";
                out = uploads.get(path);
                if (out == null) throw new Fail(404, 404, "没有这张图片");
            } else {
                Object data;
                synchronized (this) {
                    data = route(ex.getRequestMethod(), path, request(ex, body));
                }
                if (data instanceof Html) {
                    type = "text/html; charset=utf-8";
                    out = ((Html) data).text.getBytes(UTF_8);
                } else {
                    JsonObject env = new JsonObject();
                    env.addProperty("code", 0);
                    if (data != null) env.add("data", gson.toJsonTree(data));
                    out = gson.toJson(env).getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail("请求有误：" + e);
            status = f.status;
            type = "application/json; charset=utf-8";
            JsonObject env = new JsonObject();
            env.addProperty("code", f.code);
            env.addProperty("exception", f.getMessage());
            env.addProperty("httpStatus", f.status);
            env.addProperty("path", path);
            env.addProperty("timestamp", System.currentTimeMillis());
            out = gson.toJson(env).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req request(HttpExchange ex, byte[] body) {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("X-Access-Auth-Token");
        r.body = body;
        String[] seg = ex.getRequestURI().getPath().split("/");
        r.arg = seg.length > 3 ? seg[seg.length - 1] : null;
        String text = new String(body, UTF_8).trim();
        if (text.startsWith("{")) r.json = JsonParser.parseString(text).getAsJsonObject();
        if (text.startsWith("[")) r.array = JsonParser.parseString(text).getAsJsonArray();
        return r;
    }

    private Object route(String method, String path, Req r) {
        String[] seg = path.split("/");
        String key = seg.length > 2 ? method + " /" + seg[1] + "/" + seg[2] : method + " " + path;
        Users u = users;
        Shop s = shop;
        switch (key) {
            case "GET /sms/userRegister": return u.sendCode(r.arg, true);
            case "GET /sms/userFindPassword": return u.sendCode(r.arg, false);
            case "POST /user/register": return u.register(r);
            case "POST /user/login": return u.login(r);
            case "POST /user/weixinLogin": return u.socialLogin(r, true);
            case "POST /user/sinaWeibologin": return u.socialLogin(r, false);
            case "POST /user/resetPassword": return u.resetPassword(r);
            case "GET /user/logout": return u.logout(r);
            case "GET /user/getUserInfo": return u.info(u.me(r), r.token);
            case "POST /user/uploadUserInfo": return u.updateInfo(r);
            case "POST /user/uploadIcon": return u.uploadIcon(r);
            case "POST /user/signIn": return u.signIn(r);
            case "POST /user/plusBonusPoint": return u.plusBonus(r);
            case "GET /user/bindPushid": return u.bindPushid(r);
            case "POST /user/checkRelationByMobiles": return u.checkMobiles(r);
            case "GET /inviteCode/getInviteCode": return u.inviteCode(r);
            case "GET /share/inviteCode": return u.invitePage(r.arg);
            case "GET /notification/getNotificationCount": return u.noteCount(r);
            case "POST /notification/getNotification": return u.notes(r);
            case "POST /notification/setReaded": return u.setRead(r);
            case "GET /notification/savePushMsg": return u.savePushMsg(r);
            case "GET /run/getRunData": return u.runData(r);
            case "POST /run/uploadRunRecord": return u.uploadRun(r);
            case "GET /run/getRunRankingList": return u.ranking(r);
            case "GET /run/getFriendRunData": return u.friendRunData(r);
            case "GET /run/upvote": return u.upvote(r);
            case "GET /run/attention": return u.follow(r, true);
            case "POST /run/cancelAttention": return u.follow(r, false);
            case "GET /mall/getAdvertisements": return s.banners;
            case "POST /mall/getProductList": return s.productList(r);
            case "POST /mall/getProductDetail": return s.productDetail(r);
            case "POST /mall/buyProduct": return s.buy(r);
            case "POST /mall/getExchangeRecord": return s.exchanges(r);
            case "GET /pay/wxPayStart": return s.payStart(r, "weixin");
            case "GET /pay/aliPayStart": return s.payStart(r, "alipay");
            case "GET /pay/wxPayResultQuery":
            case "GET /pay/aliPayResultQuery": return s.payQuery(r);
            case "GET /address/getAddress": return u.me(r).address;
            case "POST /address/uploadAddress": return s.uploadAddress(r);
            case "GET /region/allProvince": return s.regions("0");
            case "GET /region/children": return s.regions(r.arg);
            case "POST /active/query": return page(s.activities.asList(), r);
            case "GET /active/getActiveDetail": return s.activity(r.arg);
            case "GET /bootscreen/getBootScreenList": return s.bootScreens;
            default: throw new Fail(404, 404, "没有这个接口：" + method + " " + path);
        }
    }

    /** One page ({totalElements, content}) of items, by the zero-based "page" and "pageSize". */
    static Map<String, Object> page(List<?> items, Req r) {
        int size = r.i("pageSize", 10) > 0 ? r.i("pageSize", 10) : 10;
        int from = Math.min(items.size(), Math.max(0, r.i("page")) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalElements", items.size());
        m.put("content", items.subList(from, Math.min(items.size(), from + size)));
        return m;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The bytes of the multipart/form-data part named field; the boundary is the body's first line. */
    static byte[] filePart(byte[] body, String field) {
        String s = new String(body, ISO_8859_1);
        int eol = s.indexOf("\r\n");
        if (!s.startsWith("--") || eol < 0) return null;
        for (String part : s.split(Pattern.quote(s.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"" + field + "\"")) {
                String data = part.substring(head + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                return data.getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    /** A 320x240 PNG of one colour computed from the path. */
    private static byte[] placeholder(String path) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
