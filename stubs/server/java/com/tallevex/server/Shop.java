// Replacement server for the app's backend, written for development and tests: the shop (products
// with live stock, orders, payment status), delivery addresses, regions, activities, banners and boot
// screens, read from the JSON data files under stubdata/ at start.
package com.tallevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallevex.server.StubServer.Fail;
import com.tallevex.server.StubServer.Req;
import com.tallevex.server.Users.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

class Shop {
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String[] LIST_FIELDS = {"id", "productListPicUrl", "type", "code", "name", "price",
            "inventoryNum", "oldprice", "score", "seckill_start_time", "seckill_end_time"};

    /** An order (ExchangeBean on the wire); status 1 unpaid, 2 paid. */
    static class Order {
        int id, num, totalscore, status;
        String name, orderTime, serialnumber, address;
        double totalprice;
        transient int userId, productId;
    }

    private final StubServer srv;
    final JsonArray products, activities, banners, bootScreens, regions;
    private final List<Order> orders = new ArrayList<>();

    Shop(StubServer srv) {
        this.srv = srv;
        products = load("products.json");
        activities = load("activities.json");
        banners = load("banners.json");
        bootScreens = load("bootscreens.json");
        regions = load("regions.json");
    }

    /** Reads a data file; image paths "/img/…" become URLs on this server. */
    private JsonArray load(String name) {
        try (InputStream in = Shop.class.getResourceAsStream("/stubdata/" + name)) {
            String text = new String(in.readAllBytes(), UTF_8).replace("\"/img/", "\"" + srv.base + "/img/");
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int id(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return (o.has("id") ? o.get("id") : o.has("productId") ? o.get("productId") : o.get("regionId")).getAsInt();
    }

    String firstActivityLink() {
        return "tallevex://act?id=" + id(activities.get(0));
    }

    // ---- products ----

    /** {start, end} in ms: a seckill session is today 00:00-23:59:59, "validDays" runs from today. */
    private static long[] window(JsonObject p) {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (p.get("type").getAsInt() == 5) return new long[]{midnight, midnight + DAY - 1000};
        if (p.has("validDays")) return new long[]{midnight, midnight + p.get("validDays").getAsInt() * DAY};
        return null;
    }

    private boolean bought(User u, int productId) {
        for (Order o : orders) if (u != null && o.userId == u.id && o.productId == productId) return true;
        return false;
    }

    private JsonObject detail(JsonObject p, User u) {
        JsonObject d = p.deepCopy();
        d.remove("validDays");
        int stock = 0;
        for (JsonElement v : p.getAsJsonArray("products")) stock += v.getAsJsonObject().get("inventoryNum").getAsInt();
        d.addProperty("inventoryNum", stock);
        long[] w = window(p);
        if (w != null) {
            d.addProperty("validityStart", "" + w[0]);
            d.addProperty("validityEnd", "" + w[1]);
        }
        if (p.get("type").getAsInt() == 5) {
            d.addProperty("seckill_start_time", w[0]);
            d.addProperty("seckill_end_time", w[1]);
            d.addProperty("is_buyed_seckill", bought(u, id(p)) ? 1 : 0);
        }
        return d;
    }

    Object productList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : products) {
            if (e.getAsJsonObject().get("type").getAsInt() != r.i("type")) continue;
            JsonObject d = detail(e.getAsJsonObject(), null), item = new JsonObject();
            for (String k : LIST_FIELDS) if (d.has(k)) item.add(k, d.get(k));
            list.add(item);
        }
        return StubServer.page(list, r);
    }

    Object productDetail(Req r) {
        for (JsonElement e : products) if (id(e) == r.i("id")) return detail(e.getAsJsonObject(), srv.users.find(r));
        throw new Fail("商品不存在");
    }

    /** productId names a variant (products[i].productId) or a product (its first variant). */
    Object buy(Req r) {
        User u = srv.users.me(r);
        int num = r.i("number"), want = r.i("productId");
        JsonObject p = null, v = null;
        for (JsonElement pe : products) {
            for (JsonElement ve : pe.getAsJsonObject().getAsJsonArray("products")) {
                if (id(ve) == want) {
                    p = pe.getAsJsonObject();
                    v = ve.getAsJsonObject();
                }
            }
            if (v == null && id(pe) == want) {
                p = pe.getAsJsonObject();
                v = p.getAsJsonArray("products").get(0).getAsJsonObject();
            }
        }
        if (v == null) throw new Fail("商品不存在");
        if (num < 1) throw new Fail("购买数量不正确");
        int stock = v.get("inventoryNum").getAsInt(), score = v.get("score").getAsInt() * num;
        if (stock < num) throw new Fail("库存不足");
        long[] w = window(p);
        long now = System.currentTimeMillis();
        if (w != null && (now < w[0] || now > w[1])) throw new Fail("不在有效期内");
        if (p.get("type").getAsInt() == 5 && bought(u, id(p))) throw new Fail("秒杀商品每人限兑换一次");
        if (u.points < score) throw new Fail("积分不足");

        Order o = new Order();
        o.id = orders.size() + 1;
        o.userId = u.id;
        o.productId = id(p);
        o.num = num;
        o.name = p.get("name").getAsString();
        for (JsonElement k : p.getAsJsonArray("properties")) o.name += " " + v.get(k.getAsJsonObject().get("key").getAsString()).getAsString();
        o.totalprice = Math.round((v.get("price").getAsDouble() * num + p.get("freight").getAsDouble()) * 100) / 100.0;
        o.totalscore = score;
        o.orderTime = "" + now;
        o.serialnumber = String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", now, o.id);
        JsonObject a = u.address;
        o.address = a == null ? "" : a.get("provinceName").getAsString() + a.get("cityName").getAsString()
                + a.get("detailAddress").getAsString() + " " + a.get("linkman").getAsString() + " " + a.get("phonesn").getAsString();
        o.status = o.totalprice == 0 ? 2 : 1;
        if (o.status == 2) u.points -= score;
        v.addProperty("inventoryNum", stock - num);
        orders.add(o);
        return Map.of("orderNo", o.serialnumber, "totalprice", o.totalprice, "totalscore", o.totalscore);
    }

    Object exchanges(Req r) {
        User u = srv.users.me(r);
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) if (o.userId == u.id) mine.add(o);
        Collections.reverse(mine);
        return StubServer.page(mine, r);
    }

    // ---- payment ----

    private Order order(Req r) {
        User u = srv.users.me(r);
        for (Order o : orders) if (o.userId == u.id && o.serialnumber.equals(r.arg)) return o;
        throw new Fail("订单不存在");
    }

    /** The order info handed to the payment SDK; a paid order fails with "订单已支付". */
    Object payStart(Req r, String channel) {
        Order o = order(r);
        if (o.status >= 2) throw new Fail("订单已支付");
        return Map.of("exp", "channel=" + channel + "&out_trade_no=" + o.serialnumber + "&subject=" + o.name
                + "&total_fee=" + o.totalprice);
    }

    Object payQuery(Req r) {
        return Map.of("order_status", order(r).status);
    }

    // ---- address, regions, activities ----

    private String regionName(int id) {
        for (JsonElement e : regions) if (id(e) == id) return e.getAsJsonObject().get("regionName").getAsString();
        return "";
    }

    Object uploadAddress(Req r) {
        User u = srv.users.me(r);
        JsonObject a = new JsonObject();
        for (String k : new String[]{"linkman", "phonesn", "detailAddress"}) {
            if (r.s(k) == null || r.s(k).isEmpty()) throw new Fail("收货信息不完整");
            a.addProperty(k, r.s(k));
        }
        for (String level : new String[]{"province", "city", "region"}) {
            a.addProperty(level + "Code", r.i(level + "Code"));
            a.addProperty(level + "Name", regionName(r.i(level + "Code")));
        }
        u.address = a;
        return a;
    }

    Object regions(String parent) {
        JsonArray out = new JsonArray();
        for (JsonElement e : regions) if (e.getAsJsonObject().get("parentId").getAsString().equals(parent)) out.add(e);
        return out;
    }

    Object activity(String id) {
        for (JsonElement e : activities) if (String.valueOf(id(e)).equals(id)) return e;
        throw new Fail("活动不存在");
    }
}
