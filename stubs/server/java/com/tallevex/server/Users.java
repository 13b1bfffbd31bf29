// Replacement server for the app's backend, written for development and tests: accounts, SMS codes
// (written to the SMS log, the stand-in for an SMS gateway), points, daily run records, follows,
// likes and notifications, all kept in memory.
package com.tallevex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tallevex.server.StubServer.Fail;
import com.tallevex.server.StubServer.Html;
import com.tallevex.server.StubServer.Req;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static com.tallevex.server.StubServer.today;
import static java.nio.charset.StandardCharsets.UTF_8;

class Users {
    /** Points per UserApi.POINT_TYPE_* (the index): 1 rank share, 2 SMS invite, 3 share, 4 phone book,
     *  5 and 6 step bonuses (every time), 7 daily target; 1-4 and 7 count once a day. */
    private static final int[] BONUS = {0, 5, 10, 5, 5, 1, 2, 20};
    private static final int SIGN_IN = 5, WELCOME = 100, INVITER = 20, STEPS_PER_POINT = 500, GOLD = 500;

    static class User {
        int id, gender = 1, height = 170, weight = 60, target = 10000, points;
        String mobile, password, nickname, icon, pushid, weixin, weibo, signDay;
        User inviter;
        JsonObject address;
        final Map<String, RunDay> runs = new HashMap<>();
        final Set<Integer> follows = new HashSet<>(), pushMsgs = new HashSet<>();
        final Map<Integer, String> liked = new HashMap<>(), bonusDay = new HashMap<>();
        final List<Note> notes = new ArrayList<>();

        String inviteCode() {
            return "TX" + (1000 + id);
        }

        int level() {
            return points >= GOLD ? 2 : 1;
        }
    }

    /** One day's record (RunData on the wire); uploads add to it. */
    static class RunDay {
        String runDate;
        int runTime, distance, walkNum, activeTime, runNum, activePoint;
        float calories;
    }

    /** A notification (MessageBean on the wire). */
    static class Note {
        int id, status;
        String content, link_url, sendTime;
    }

    private final StubServer srv;
    private final List<User> all = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int noteSeq, uploadSeq;

    Users(StubServer srv) {
        this.srv = srv;
    }

    // ---- lookups ----

    User me(Req r) {
        User u = r.token == null ? null : tokens.get(r.token);
        if (u == null) throw new Fail(500, 500, "请先登录");
        return u;
    }

    User find(Req r) {
        return r.token == null ? null : tokens.get(r.token);
    }

    private User byId(String id) {
        int i = Integer.parseInt(id);
        if (i < 1 || i > all.size()) throw new Fail("用户不存在");
        return all.get(i - 1);
    }

    private User byMobile(String mobile) {
        for (User u : all) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User bound(boolean weixin, String key) {
        for (User u : all) if (key.equals(weixin ? u.weixin : u.weibo)) return u;
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String first(String a, String b) {
        return !empty(a) ? a : !empty(b) ? b : null;
    }

    private static void checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
    }

    // ---- accounts ----

    Object sendCode(String mobile, boolean register) {
        checkMobile(mobile);
        if (register && byMobile(mobile) != null) throw new Fail("该手机号已注册");
        if (!register && byMobile(mobile) == null) throw new Fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        Path log = Paths.get(System.getProperty("tallevex.smsLog", "target/sms.log")).toAbsolutePath();
        try {
            Files.createDirectories(log.getParent());
            Files.writeString(log, mobile + " " + code + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    private void useCode(String mobile, String captcha) {
        if (empty(captcha) || !captcha.equals(codes.get(mobile))) throw new Fail("验证码错误");
        codes.remove(mobile);
    }

    /** A new number registers with its code; a registered one with its password binds Weixin/Weibo. */
    Object register(Req r) {
        String mobile = r.s("mobile"), password = r.s("password"), invite = r.s("invitecode");
        String wx = first(r.s("openId"), r.s("winxinToken")), wb = first(r.s("weibo"), r.s("winboToken"));
        checkMobile(mobile);
        if (empty(password)) throw new Fail("密码不能为空");
        User u = byMobile(mobile);
        if (wx != null && bound(true, wx) != null && bound(true, wx) != u) throw new Fail("该微信已绑定其他手机号");
        if (wb != null && bound(false, wb) != null && bound(false, wb) != u) throw new Fail("该微博已绑定其他手机号");
        if (u != null) {
            if (wx == null && wb == null) throw new Fail("该手机号已注册");
            if (!u.password.equals(password)) throw new Fail("密码错误");
        } else {
            User inviter = null;
            if (!empty(invite)) {
                for (User o : all) if (o.inviteCode().equalsIgnoreCase(invite)) inviter = o;
                if (inviter == null) throw new Fail("邀请码不存在");
            }
            useCode(mobile, r.s("captcha"));
            u = new User();
            u.id = all.size() + 1;
            u.mobile = mobile;
            u.password = password;
            u.points = WELCOME;
            u.inviter = inviter;
            all.add(u);
            note(u, "欢迎加入！注册奖励" + WELCOME + "积分，快去看看最新活动吧", srv.shop.firstActivityLink());
            if (inviter != null) {
                inviter.points += INVITER;
                note(inviter, "好友" + mobile.substring(0, 3) + "****" + mobile.substring(7)
                        + "用你的邀请码注册了，奖励" + INVITER + "积分", null);
            }
        }
        if (wx != null) u.weixin = wx;
        if (wb != null) u.weibo = wb;
        return login(u);
    }

    private Object login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return info(u, token);
    }

    Object login(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) throw new Fail("该手机号未注册");
        if (!u.password.equals(r.s("password"))) throw new Fail("密码错误");
        return login(u);
    }

    /** Weixin sends the OAuth code with an empty openid, so the code stands for the openid; an unbound
     *  account fails with 711 carrying that openid, which the app binds with at register. */
    Object socialLogin(Req r, boolean weixin) {
        String key = weixin ? first(r.s("openid"), r.s("winxinToken")) : first(r.s("weibo"), r.s("weiboToken"));
        if (key == null) throw new Fail("授权信息缺失");
        User u = bound(weixin, key);
        if (u == null) throw weixin ? new Fail(400, 711, key) : new Fail(400, 708, "该微博账号未绑定手机号");
        return login(u);
    }

    Object resetPassword(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) throw new Fail("该手机号未注册");
        useCode(u.mobile, r.s("captcha"));
        if (empty(r.s("password"))) throw new Fail("密码不能为空");
        u.password = r.s("password");
        return login(u);
    }

    Object logout(Req r) {
        me(r);
        tokens.remove(r.token);
        return null;
    }

    Map<String, Object> info(User u, String token) {
        double bmi = u.height > 0 ? u.weight * 10000.0 / (u.height * u.height) : 0;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accessToken", token);
        m.put("mobile", u.mobile);
        m.put("memberLevel", u.level());
        m.put("bmi", String.format(Locale.ROOT, "%.1f", bmi));
        m.put("gender", u.gender);
        m.put("icon", u.icon);
        m.put("nickname", u.nickname);
        m.put("height", u.height);
        m.put("weight", u.weight);
        m.put("bonusPoint", u.points);
        m.put("target", u.target);
        m.put("suggestTarget", bmi < 18.5 ? 8000 : bmi < 24 ? 10000 : 12000);
        m.put("inviteUserNum", invited(u));
        m.put("signIn", today().equals(u.signDay));
        m.put("pushid", u.pushid);
        return m;
    }

    private int invited(User u) {
        int n = 0;
        for (User o : all) if (o.inviter == u) n++;
        return n;
    }

    Object updateInfo(Req r) {
        User u = me(r);
        u.gender = r.i("gender", u.gender) == 2 ? 2 : 1;
        u.height = r.i("height", u.height);
        u.weight = r.i("weight", u.weight);
        u.target = r.i("runTarget", u.target);
        if (r.s("nickname") != null) u.nickname = r.s("nickname");
        return info(u, r.token);
    }

    Object uploadIcon(Req r) {
        User u = me(r);
        byte[] image = StubServer.filePart(r.body, "image");
        if (image == null || image.length == 0) throw new Fail("缺少图片");
        String path = "/upload/" + u.id + "-" + (++uploadSeq) + ".jpg";
        srv.uploads.put(path, image);
        u.icon = srv.base + path;
        return Map.of("filePath", u.icon);
    }

    Object signIn(Req r) {
        User u = me(r);
        if (today().equals(u.signDay)) throw new Fail("今日已签到");
        u.signDay = today();
        u.points += SIGN_IN;
        return info(u, r.token);
    }

    /** Replies with the points added (0 when that type already counted today). */
    Object plusBonus(Req r) {
        User u = me(r);
        int type = r.i("type");
        if (type < 1 || type >= BONUS.length) throw new Fail("积分类型不正确");
        boolean daily = type <= 4 || type == 7;
        if (daily && today().equals(u.bonusDay.get(type))) return 0;
        u.bonusDay.put(type, today());
        u.points += BONUS[type];
        return BONUS[type];
    }

    Object bindPushid(Req r) {
        me(r).pushid = r.arg;
        return null;
    }

    /** Status 1 unregistered, 2 registered and not followed, 3 followed. */
    Object checkMobiles(Req r) {
        User me = me(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : r.array) {
            User o = byMobile(e.getAsString());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("mobile", e.getAsString());
            m.put("status", o == null ? 1 : me.follows.contains(o.id) ? 3 : 2);
            m.put("userId", o == null ? 0 : o.id);
            out.add(m);
        }
        return out;
    }

    Object inviteCode(Req r) {
        return Map.of("inviteCode", me(r).inviteCode());
    }

    Object invitePage(String code) {
        for (User u : all) {
            if (u.inviteCode().equalsIgnoreCase(code)) {
                String who = empty(u.nickname) ? "你的好友" : u.nickname.replace("<", "&lt;");
                return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请</title></head><body>"
                        + "<h2>" + who + "邀请你一起走路赚积分</h2><p>注册时填写邀请码 <b>" + u.inviteCode()
                        + "</b>，双方都有积分奖励。</p></body></html>");
            }
        }
        throw new Fail("邀请码不存在");
    }

    // ---- notifications ----

    private void note(User u, String content, String link) {
        Note n = new Note();
        n.id = ++noteSeq;
        n.content = content;
        n.link_url = link;
        n.sendTime = "" + System.currentTimeMillis();
        u.notes.add(n);
    }

    /** The user's notifications with that status (0 unread, 1 read, 2 all), newest first. */
    private List<Note> notes(User u, int status) {
        List<Note> out = new ArrayList<>();
        for (Note n : u.notes) if (status == 2 || n.status == status) out.add(n);
        Collections.reverse(out);
        return out;
    }

    Object noteCount(Req r) {
        return notes(me(r), Integer.parseInt(r.arg)).size();
    }

    Object notes(Req r) {
        return StubServer.page(notes(me(r), r.i("status", 2)), r);
    }

    Object setRead(Req r) {
        User u = me(r);
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : r.array) ids.add(e.getAsInt());
        for (Note n : u.notes) if (ids.contains(n.id)) n.status = 1;
        return null;
    }

    Object savePushMsg(Req r) {
        me(r).pushMsgs.add(Integer.parseInt(r.arg));
        return null;
    }

    // ---- runs, ranking, follows, likes ----

    /** The user's records of the last 7 days, oldest first. */
    private List<RunDay> week(User u) {
        List<RunDay> out = new ArrayList<>();
        for (int i = 6; i >= 0; i--) {
            RunDay d = u.runs.get(LocalDate.now().minusDays(i).toString());
            if (d != null) out.add(d);
        }
        return out;
    }

    private static int stepsToday(User u) {
        RunDay d = u.runs.get(today());
        return d == null ? 0 : d.walkNum;
    }

    Object runData(Req r) {
        return Map.of("runs", week(me(r)));
    }

    /** Adds the upload to its day (runDate in ms, yyyy-MM-dd, or absent for today); walkNum carries the
     *  counted steps, runNum a run's own steps. The day earns 1 point per 500 steps. */
    Object uploadRun(Req r) {
        User u = me(r);
        String date = r.s("runDate");
        if (empty(date)) date = today();
        else if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*"))
            date = Instant.ofEpochMilli(Long.parseLong(date.trim())).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        else date = date.substring(0, 10);
        RunDay d = u.runs.computeIfAbsent(date, k -> new RunDay());
        d.runDate = date;
        d.walkNum += r.i("walkNum");
        d.runNum += r.i("runNum");
        d.distance += r.i("distance");
        d.activeTime += r.i("activeTime");
        d.runTime += r.i("runTime");
        d.calories += (float) r.d("calories");
        int points = d.walkNum / STEPS_PER_POINT;
        u.points += points - d.activePoint;
        d.activePoint = points;
        return d;
    }

    /** Today's steps of the user and the users they follow; sn is the place by steps. */
    Object ranking(Req r) {
        User me = me(r);
        List<User> list = new ArrayList<>();
        list.add(me);
        for (int id : me.follows) list.add(all.get(id - 1));
        list.sort((a, b) -> stepsToday(a) != stepsToday(b) ? stepsToday(b) - stepsToday(a) : a.id - b.id);
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", u.id);
            m.put("nickName", empty(u.nickname) ? u.mobile : u.nickname);
            m.put("icon", u.icon);
            m.put("mobile", u.mobile);
            m.put("walkNum", stepsToday(u));
            m.put("sn", out.size() + 1);
            out.add(m);
        }
        return out;
    }

    Object friendRunData(Req r) {
        User me = me(r), o = byId(r.arg);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("runs", week(o));
        m.put("isUpvote", today().equals(me.liked.get(o.id)));
        m.put("isAttention", me.follows.contains(o.id));
        m.put("memberLevel", o.level());
        return m;
    }

    Object upvote(Req r) {
        User me = me(r), o = byId(r.arg);
        if (today().equals(me.liked.get(o.id))) throw new Fail("今天已经赞过了");
        me.liked.put(o.id, today());
        if (o != me) note(o, name(me) + "给你点了赞", null);
        return null;
    }

    Object follow(Req r, boolean on) {
        User me = me(r), o = byId(r.arg);
        if (o == me) throw new Fail("不能关注自己");
        if (on && me.follows.add(o.id)) note(o, name(me) + "关注了你", null);
        if (!on) me.follows.remove(o.id);
        return null;
    }

    private static String name(User u) {
        return empty(u.nickname) ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : u.nickname;
    }
}
