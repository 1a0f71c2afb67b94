/*
 * Stand-in: the endpoints of the replacement server (see DalriTixServer). Paths and verbs are
 * those of RestClient, AdRestClient and the DalriTixAPI annotations. Each call works on the
 * in-memory ServerState from what it is sent.
 */
package com.dalritix.server;

import com.dalritix.server.ServerState.Category;
import com.dalritix.server.ServerState.Comment;
import com.dalritix.server.ServerState.Coupon;
import com.dalritix.server.ServerState.Game;
import com.dalritix.server.ServerState.Item;
import com.dalritix.server.ServerState.Post;
import com.dalritix.server.ServerState.Prize;
import com.dalritix.server.ServerState.Team;
import com.dalritix.server.ServerState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

class Api {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final int COIN_POINT = 1;
    private static final int FREE_HEARTS_PER_DAY = 5;

    private final DalriTixServer server;
    private final ServerState s;

    Api(DalriTixServer server) {
        this.server = server;
        this.s = server.state;
    }

    // ### helpers ###

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], DalriTixServer.json(kv[i + 1]));
        }
        return o;
    }

    static JsonObject result(Object v) {
        return o("result", v);
    }

    static JsonObject error(String type, int code, String message) {
        return o("error", o("type", type, "code", code, "message", message));
    }

    static JsonObject tokenError() {
        return error("InvalidAccessTokenError", 103, "access token is invalid");
    }

    static String now() {
        return ZonedDateTime.now().format(ISO);
    }

    private String newId() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            b.append(Integer.toHexString(s.random.nextInt(16)));
        }
        return b.toString();
    }

    private String newCode(int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) {
            b.append(chars.charAt(s.random.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static int toInt(String v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static LocalDate day(String v) {
        if (empty(v)) {
            return null;
        }
        try {
            String d = v.length() >= 10 ? v.substring(0, 10) : v;
            if (d.matches("\\d{8}")) {
                return LocalDate.parse(d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8));
            }
            return LocalDate.parse(d);
        } catch (Exception e) {
            return null;
        }
    }

    private void addPoint(User u, String category, int amount) {
        u.point += amount;
        Integer old = u.pointLog.get(category);
        u.pointLog.put(category, (old == null ? 0 : old) + amount);
    }

    private int log(User u, String category) {
        Integer v = u.pointLog.get(category);
        return v == null ? 0 : v;
    }

    private int stepsOn(User u, LocalDate d) {
        return ServerState.sum(u.steps.get(d));
    }

    private int stepsBetween(User u, LocalDate from, LocalDate to) {
        int t = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            t += stepsOn(u, d);
        }
        return t;
    }

    private int totalSteps(User u) {
        int t = 0;
        for (int[] h : u.steps.values()) {
            t += ServerState.sum(h);
        }
        return t;
    }

    private String teamName(String teamId) {
        Team t = teamId == null ? null : s.teams.get(teamId);
        return t == null ? null : t.name;
    }

    private int status(User me, String other) {
        Integer st = me.friends.get(other);
        return st == null ? -1 : st;
    }

    private int count(User u, int status) {
        int n = 0;
        for (int v : u.friends.values()) {
            if (v == status) n++;
        }
        return n;
    }

    JsonObject userJson(User u) {
        return o("id", u.id, "uid", u.uid, "kakao", u.kakao, "fb", u.fb, "nickname", u.nickname,
                "profileUrl", u.profileUrl, "gender", u.gender, "birth", u.birth,
                "height", u.height, "weight", u.weight, "point", u.point, "createdAt", u.createdAt,
                "code", u.code, "bgImageUrl", u.bgImageUrl, "coachImageUrl", u.coachImageUrl,
                "phone", u.phone, "countryCode", u.countryCode, "watch", u.watch,
                "gameItemUpdated", u.gameItemUpdated, "smsAuth", u.smsAuth,
                "requestCount", count(u, 1), "friendCount", count(u, 2),
                "recommendPoint", log(u, "recommendPoint"), "playerId", u.playerId,
                "itemCount", u.hearts, "team", u.team, "teamName", teamName(u.team));
    }

    private JsonObject person(User u, String idKey) {
        return o(idKey, u.id, "nickname", u.nickname, "profileUrl", u.profileUrl);
    }

    // ### dispatch ###

    JsonElement handle(DalriTixServer.Req r, String path) {
        String m = r.method;
        String[] seg = path.split("/");
        java.util.Map<String, String> p = r.p;

        // calls without a token
        if (m.equals("GET") && path.equals("version")) return version();
        if (m.equals("GET") && path.equals("popup/movigame")) {
            return result(o("url", s.gameUrl, "imageUrl", "http://images.walkreward.example/popup/movigame.png"));
        }
        if (m.equals("POST") && path.equals("log")) {
            s.logs.add(new String[]{p.get("uid"), p.get("error")});
            return result(true);
        }
        if (m.equals("POST") && path.equals("user")) return createUser(p);

        User me = s.userByToken(p.get("access_token"));
        if (me == null) {
            return tokenError();
        }

        switch (m + " " + path) {
            // user
            case "GET user": return result(userJson(me));
            case "PUT user": return setUser(me, p);
            case "DELETE user": return deleteUser(me);
            case "GET auth/sms": return sendSms(me, p);
            case "PUT auth/sms": return checkSms(me, p);
            case "POST auth/watch": return authWatch(me, p.get("code"));
            case "GET invite":
                return result(o("point", s.recommendPoint, "count", invitedCount(me), "code", me.code));
            case "PUT invite":
            case "PUT invite/event": return invite(me, p.get("code"));
            case "PUT point": return point(me, p);
            case "GET point/history": return pointHistory(me);
            // steps and band records
            case "POST record/walk/sync": return syncSteps(me, p);
            case "GET record/walk": return stats(me, p);
            case "POST record/heart/sync":
                me.heart.put(p.get("date"), new Object[]{toInt(p.get("max"), 0), toInt(p.get("min"), 0),
                        toInt(p.get("avg"), 0), p.get("list")});
                return result(true);
            case "POST record/sleep/sync": return syncSleep(me, p);
            case "GET record/heart": return heart(me, p);
            case "GET record/sleep": return sleep(me, p);
            case "GET watch/promotion": return watchPromotions();
            // news and weather
            case "GET news/total": return news(null, false);
            case "GET news/rank": return news(null, true);
            case "GET weather": return weather(p);
            // friends
            case "GET friend/rank": return friendRank(me);
            case "GET friend/search/code": return friendSearch(me, p.get("q"));
            case "GET friend/recommend/phone": return recommendPhone(me, p.get("list"));
            case "GET friend/recommend/facebook": return recommendFacebook(me);
            case "PUT friend/upload": return uploadContacts(me, p.get("list"));
            case "GET friend/list": return friendList(me, "", p);
            // teams
            case "GET team/my": return myTeam(me);
            case "GET team/member": return teamMembers(me, p.get("team"));
            case "GET team/keyword": return teamList(me, null);
            case "POST team": return createTeam(me, p.get("name"));
            case "GET team/search": return teamList(me, p.get("q"));
            case "GET team/rank/daily": return teamRank(me, LocalDate.now());
            case "GET team/rank/weekly": return teamRank(me, monday());
            case "GET team/member/rank/daily": return memberRank(me, p.get("team"), LocalDate.now());
            case "GET team/member/rank/weekly": return memberRank(me, p.get("team"), monday());
            // timeline
            case "GET timeline/list": return timelineList(me, p);
            case "GET timeline/detail": return timelineDetail(me, p.get("timeline"));
            case "POST timeline": return addPost(me, p);
            case "GET timeline": return oldTimeline(me, p.get("type"));
            case "GET storage/timeline": return timelineStorage(me, toInt(p.get("count"), 1));
            // shop, coupons, raffle
            case "GET shop/category": return shopCategory();
            case "GET shop/list": return shopList(p.get("category"));
            case "GET shop/detail": return shopDetail(p.get("goodsId"));
            case "POST shop": return purchase(me, p.get("goodsId"));
            case "GET coupon": return coupons(me);
            case "GET raffle/prizes": return prizes();
            case "GET raffle/winners": return winners();
            case "GET event/raffle/popup": return rafflePopup(me);
            // games
            case "GET game/list": return gameList(me);
            case "GET game/rank": return gameRank(me, p.get("gameId"), toInt(p.get("limit"), 20));
            case "GET game/rank/season": return seasonRank(me, p.get("gameId"), p.get("season"));
            case "PUT game/rank/reward": return seasonReward(me, p.get("gameId"), p.get("season"));
            case "GET game/shop": return gameShop(me);
            case "POST game/shop": return buyHearts(me, toInt(p.get("count"), 0));
            case "POST game/freeitem": return freeHearts(me, toInt(p.get("count"), 0));
            // step bet (rank battle) and its timeline
            case "POST stepbet/participate": return participate(me);
            case "GET stepbet/rank": return stepBetRank(me);
            case "GET stepbet/timeline": return stepBetTimeline(me, false);
            case "GET stepbet/timeline/raffle": return stepBetTimeline(me, true);
            case "GET stepbet/timeline/detail": return stepBetDetail(me, p.get("timeline"));
            case "GET stepbet/timeline/comment": return stepBetComments(p.get("timeline"));
            case "POST stepbet/timeline/comment": return addComment(me, p.get("timeline"), p.get("body"));
            case "POST stepbet/timeline/like": return like(me, p.get("timeline"));
            case "POST stepbet/timeline/report": return report(me, p.get("timeline"));
            case "POST stepbet/timeline/comment/report": return reportComment(me, p.get("timeline"), p.get("date"));
            default:
                break;
        }

        // paths with an id
        if (seg.length == 3 && seg[0].equals("record") && seg[1].equals("walk") && seg[2].matches("\\d+") && m.equals("PUT")) {
            return updateSteps(me, Integer.parseInt(seg[2]), "1".equals(p.get("midnight")));
        }
        if (seg.length == 3 && seg[0].equals("news") && seg[1].equals("section")) return news(seg[2], false);
        if (seg.length == 3 && seg[0].equals("storage") && seg[1].equals("user")) {
            return userStorage(me, seg[seg.length - 1]);
        }
        if (path.startsWith("user/") && seg.length <= 2 && m.equals("GET")) {   // user/ with no id: the caller's own card
            return friendInfo(me, seg.length == 2 ? seg[1] : me.id, p.get("type"));
        }
        if (seg[0].equals("friend") && seg.length >= 2 && seg[1].equals("list") && m.equals("GET")) {
            return friendList(me, seg.length > 2 ? seg[2] : "", p);
        }
        if (seg.length == 3 && seg[0].equals("friend") && seg[1].equals("recommend") && m.equals("DELETE")) {
            User hidden = findUser(seg[2], null);
            me.hiddenRecommends.add(hidden != null ? hidden.id : seg[2]);
            return result(true);
        }
        if (seg.length == 2 && seg[0].equals("friend")) {
            if (m.equals("POST")) return addFriend(me, seg[1], p.get("type"));
            if (m.equals("PUT")) return acceptFriend(me, seg[1]);
            if (m.equals("DELETE")) return deleteFriend(me, seg[1]);
        }
        if (seg.length == 2 && seg[0].equals("team")) {
            if (m.equals("PUT")) return joinTeam(me, seg[1]);
            if (m.equals("DELETE")) return leaveTeam(me, seg[1]);
        }
        if (seg.length == 3 && seg[0].equals("timeline") && m.equals("POST")) {
            if (seg[2].equals("like")) return like(me, seg[1]);
            if (seg[2].equals("report")) return report(me, seg[1]);
            if (seg[2].equals("comment")) return addComment(me, seg[1], p.get("body"));
        }
        if (seg.length == 3 && seg[0].equals("raffle") && seg[1].equals("prize") && m.equals("POST")) {
            return raffle(me, seg[2], p.get("freeTrialType"));
        }
        return error("NotFoundError", 404, "unknown call " + m + " " + path);
    }

    // ad host: banner, exit ad, view report
    JsonElement ad(DalriTixServer.Req r, String path) {
        String img = "http://images.walkreward.example/ad/";
        if (path.equals("ad/banner")) {
            return result(o("id", "ad1", "partner", "walkreward", "imageUrl", img + "banner.png",
                    "detailUrl", "http://www.walkreward.example/event", "refresh", "30"));
        }
        if (path.equals("ad/end")) {
            return result(o("key", "uid", "value", "", "imageUrl", img + "end.png",
                    "detailUrl", "http://www.walkreward.example/event?from=exit"));
        }
        if (path.equals("view")) {
            return result(!empty(r.p.get("ad")));
        }
        return error("NotFoundError", 404, "unknown ad call " + path);
    }

    // ### app ###

    private JsonElement version() {
        long total = 0;
        long reward = 0;
        for (User u : s.users.values()) {
            total += totalSteps(u);
            reward += log(u, "step");
        }
        return o("totalStep", total, "totalReward", reward, "exchangeRate", s.exchangeRate,
                "popupInterval", s.popupInterval, "gameItemPopupInterval", s.gameItemPopupInterval,
                "adInterval", s.adInterval, "recommendPoint", s.recommendPoint, "version", s.appVersion,
                "gameUrl", s.gameUrl,
                "showMenu", o("offerwall", s.showOfferwall, "inviteEvent", s.showInviteEvent),
                "adSource", o("treasureBox", s.treasureBoxAd, "bottomBanner", s.bottomBannerAd),
                "showMainBadge", o("directPoint", s.directPointBadge, "withFriend", s.withFriendBadge, "raffle", s.raffleBadge),
                "interval", o("movigame", s.moviGameInterval));
    }

    // ### users ###

    private JsonElement createUser(Map<String, String> p) {
        User u = null;
        for (User x : s.users.values()) {
            if (!empty(p.get("kakao")) && p.get("kakao").equals(x.kakao)
                    || !empty(p.get("fb")) && p.get("fb").equals(x.fb)
                    || empty(p.get("kakao")) && empty(p.get("fb")) && !empty(p.get("uid"))
                    && p.get("uid").equals(x.uid) && x.kakao == null && x.fb == null) {
                u = x;
                break;
            }
        }
        boolean isNew = u == null;
        if (isNew) {
            if (empty(p.get("uid")) && empty(p.get("kakao")) && empty(p.get("fb"))) {
                return error("InvalidParameterError", 100, "uid, kakao or fb is required");
            }
            u = new User();
            u.id = newId();
            u.uid = p.get("uid");
            u.kakao = p.get("kakao");
            u.fb = p.get("fb");
            u.nickname = p.get("nickname");
            u.profileUrl = p.get("profileUrl");
            u.adId = p.get("adId");
            u.recommender = p.get("recommender");
            u.createdAt = now();
            u.gameItemUpdated = u.createdAt;
            do {
                u.code = "KR" + newCode(5);
            } while (userByCode(u.code) != null);
            s.users.put(u.id, u);
        } else if (!empty(p.get("adId"))) {
            u.adId = p.get("adId");
        }
        String token = newId() + newId();
        s.tokens.put(token, u.id);

        LocalDate last = null;
        for (LocalDate d : u.steps.keySet()) {
            if (last == null || d.isAfter(last)) last = d;
        }
        return result(o("owner", userJson(u), "token", token, "isNew", isNew,
                "stepUpdated", last == null ? null : last.toString(), "step", stepsOn(u, LocalDate.now())));
    }

    private JsonElement setUser(User u, Map<String, String> p) {
        // the app sends back its own id (parsed from "id") as uid: that leaves the device uid as it is
        if (p.containsKey("uid") && !u.id.equals(p.get("uid"))) u.uid = p.get("uid");
        if (p.containsKey("nickname")) u.nickname = p.get("nickname");
        if (p.containsKey("profileUrl")) u.profileUrl = p.get("profileUrl");
        if (p.containsKey("kakao")) u.kakao = p.get("kakao");
        if (p.containsKey("fb")) u.fb = p.get("fb");
        if (p.containsKey("birth")) {
            LocalDate b = day(p.get("birth"));
            if (b != null) u.birth = b.toString();
        }
        if (p.containsKey("gender")) u.gender = p.get("gender");
        if (p.containsKey("weight")) u.weight = toInt(p.get("weight"), u.weight);
        if (p.containsKey("height")) u.height = toInt(p.get("height"), u.height);
        if (p.containsKey("pushId")) u.pushId = p.get("pushId");
        if (p.containsKey("bgImageUrl")) u.bgImageUrl = p.get("bgImageUrl");
        if (p.containsKey("coachImageUrl")) u.coachImageUrl = p.get("coachImageUrl");
        if (p.containsKey("phone")) u.phone = p.get("phone");
        if (p.containsKey("countryCode")) u.countryCode = p.get("countryCode");
        if (p.containsKey("playerId")) u.playerId = p.get("playerId");
        if (p.containsKey("adId")) u.adId = p.get("adId");
        return result(userJson(u));
    }

    private JsonElement deleteUser(User u) {
        s.users.remove(u.id);
        s.tokens.values().removeIf(id -> id.equals(u.id));
        for (User x : s.users.values()) {
            x.friends.remove(u.id);
        }
        if (u.team != null) {
            removeMember(u, s.teams.get(u.team));
        }
        return result(true);
    }

    private User userByCode(String code) {
        for (User x : s.users.values()) {
            if (code != null && code.equalsIgnoreCase(x.code)) return x;
        }
        return null;
    }

    private JsonElement sendSms(User u, Map<String, String> p) {
        String phone = p.get("phone");
        if (empty(phone) || phone.equals("null")) {
            return error("InvalidParameterError", 100, "phone is required");
        }
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        u.pendingPhone = phone;
        return result(true);
    }

    private JsonElement checkSms(User u, Map<String, String> p) {
        String expected = u.pendingPhone == null ? null : s.smsCodes.get(u.pendingPhone);
        if (expected == null || !expected.equals(p.get("code"))) {
            return error("AuthenticationError", 322, "sms code does not match");
        }
        s.smsCodes.remove(u.pendingPhone);
        u.phone = u.pendingPhone;
        u.pendingPhone = null;
        u.smsAuth = true;
        return result(true);
    }

    private int invitedCount(User u) {
        int n = 0;
        for (User x : s.users.values()) {
            if (u.id.equals(x.invitedBy)) n++;
        }
        return n;
    }

    private JsonElement invite(User me, String code) {
        User from = userByCode(code);
        if (from == null || from == me) {
            return error("NotFoundError", 210, "invite code not found");
        }
        if (me.invitedBy != null) {
            return error("DuplicateError", 228, "invite code already entered");
        }
        me.invitedBy = from.id;
        addPoint(me, "recommendPoint", s.recommendPoint);
        addPoint(from, "recommendPoint", s.recommendPoint);
        return result(true);
    }

    // ### news and weather ###

    private JsonElement news(String section, boolean byHits) {
        List<ServerState.Article> list = new ArrayList<>();
        for (ServerState.Article a : s.news) {
            if (section == null || section.equals(a.section)) list.add(a);
        }
        if (byHits) list.sort((x, y) -> y.hits - x.hits);
        JsonArray arr = new JsonArray();
        for (ServerState.Article a : list) {
            arr.add(o("title", a.title, "company", a.company, "type", a.type, "imageUrl", a.imageUrl, "url", a.url));
        }
        return result(arr);
    }

    private JsonElement weather(Map<String, String> p) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lng = Double.parseDouble(p.get("lng"));
        } catch (Exception e) {
            return error("InvalidParameterError", 100, "lat and lng are required");
        }
        ServerState.Station near = null;
        for (ServerState.Station st : s.stations) {
            if (near == null || Math.hypot(st.lat - lat, st.lng - lng) < Math.hypot(near.lat - lat, near.lng - lng)) near = st;
        }
        if (near == null) return result(null);
        return result(o("grid", o("city", near.city, "county", near.county, "village", near.village),
                "wind", o("wspd", String.valueOf(near.wspd)),
                "precipitation", o("sinceOntime", String.valueOf(near.rain)),
                "temperature", o("tc", String.valueOf(near.tc), "tmin", String.valueOf(near.tmin), "tmax", String.valueOf(near.tmax)),
                "sky", o("name", near.sky, "code", near.skyCode)));
    }

    // ### points ###

    private JsonElement point(User u, Map<String, String> p) {
        int asked = toInt(p.get("point"), 0);
        int gained;
        if (asked <= 0) {
            // a coin of the lock-screen box: one per 100 steps up to the daily cap
            if (u.banned) {
                return error("BannedUserError", 500, "user is banned");
            }
            // a band authorisation counts for 24 hours, as the app's CashBandAuthUtil reckons it
            boolean band = u.watch != null && java.time.OffsetDateTime.parse(u.watch).plusHours(24).isAfter(java.time.OffsetDateTime.now());
            int cap = "WATCH".equals(p.get("type")) && band ? 20000 : 10000;
            LocalDate today = LocalDate.now();
            int coins = u.coins.containsKey(today) ? u.coins.get(today) : 0;
            if (coins >= cap / 100) {
                return error("LimitPointError", 402, "daily point limit reached");
            }
            u.coins.put(today, coins + 1);
            gained = COIN_POINT;
            addPoint(u, "step", gained);
        } else {
            gained = asked;
            // an offerwall credit comes with no type (Tnk); a typed one is booked under its type
            addPoint(u, p.get("type") == null ? "tnk" : p.get("type").toLowerCase(), gained);
        }
        return o("result", o("point", gained), "user", o("point", u.point));
    }

    private JsonElement pointHistory(User u) {
        int total = 0;   // all that was earned, the team bonus aside (the app adds it itself)
        for (Map.Entry<String, Integer> e : u.pointLog.entrySet()) {
            if (e.getValue() > 0 && !e.getKey().equals("teamRegister")) total += e.getValue();
        }
        return result(o("expiredAtNextMonth", u.expiringPoint, "currentPoint", u.point, "totalPoint", total,
                "expiredPoint", u.expiredPoint, "raffleUsed", -log(u, "raffle"), "shopUsed", -log(u, "shop"),
                "game", -log(u, "game"), "gameShop", -log(u, "gameShop"), "gameReward", log(u, "gameReward"),
                "tnk", log(u, "tnk"), "iga", log(u, "iga"), "recommendPoint", log(u, "recommendPoint"),
                "teamRegister", log(u, "teamRegister")));
    }

    // ### steps ###

    private JsonElement updateSteps(User u, int total, boolean midnight) {
        ZonedDateTime now = ZonedDateTime.now();
        LocalDate d = midnight && now.getHour() < 12 ? now.toLocalDate().minusDays(1) : now.toLocalDate();
        int hour = d.equals(now.toLocalDate()) ? now.getHour() : 23;
        int[] h = u.steps.computeIfAbsent(d, k -> new int[24]);
        int diff = total - ServerState.sum(h);
        if (diff > 0) {
            h[hour] += diff;
        }
        return result(o("step", ServerState.sum(h), "date", d.toString()));
    }

    private JsonElement syncSteps(User u, Map<String, String> p) {
        LocalDate d = day(p.get("date"));
        if (d == null || p.get("list") == null) {
            return error("InvalidParameterError", 100, "date and list are required");
        }
        int[] h = new int[24];
        String[] parts = p.get("list").split(",");
        for (int i = 0; i < parts.length && i < 24; i++) {
            h[i] = toInt(parts[i], 0);
        }
        u.steps.put(d, h);
        return result(true);
    }

    private JsonElement stats(User u, Map<String, String> p) {
        LocalDate from = day(p.get("from"));
        LocalDate to = day(p.get("to"));
        if (from == null) {
            return error("InvalidParameterError", 100, "from is required");
        }
        if (to == null) to = LocalDate.now();
        boolean sum = "sum".equals(p.get("type"));
        JsonArray a = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int[] h = u.steps.get(d);
            if (h == null) continue;
            JsonObject day = o("date", d.toString(), "totalScore", ServerState.sum(h));
            if (!sum) {
                JsonArray rec = new JsonArray();
                for (int v : h) rec.add(v);
                day.add("records", rec);
            }
            a.add(day);
        }
        return result(a);
    }

    /** A band (its address) belongs to the first user who authorises it; that user's auth time is renewed. */
    private JsonElement authWatch(User me, String code) {
        if (empty(code)) {
            return error("InvalidParameterError", 100, "code is required");
        }
        String owner = s.watchOwners.get(code.toUpperCase());
        if (owner != null && !owner.equals(me.id) && s.users.containsKey(owner)) {
            return error("DuplicateError", 234, "watch is registered to another user");
        }
        s.watchOwners.put(code.toUpperCase(), me.id);
        me.watch = now();
        return result(o("watch", me.watch));
    }

    private JsonElement watchPromotions() {
        JsonArray a = new JsonArray();
        for (String[] x : s.watchPromotions) {
            a.add(o("type", x[0], "imageUrl", x[1], "detailUrl", x[2], "order", Integer.parseInt(x[3])));
        }
        JsonObject out = o("result", a);
        out.addProperty("popupUrl", s.watchPopupUrl);
        return out;
    }

    private JsonElement syncSleep(User u, Map<String, String> p) {
        if (empty(p.get("date"))) {
            return error("InvalidParameterError", 100, "date is required");
        }
        java.util.Map<String, Object> rec = new java.util.HashMap<>();
        for (String k : new String[]{"start", "end", "total", "high", "low"}) {
            rec.put(k, toInt(p.get(k), 0));
        }
        rec.put("list", p.get("list"));
        u.sleep.put(p.get("date"), rec);
        return result(true);
    }

    private JsonElement heart(User u, Map<String, String> p) {
        LocalDate from = day(p.get("from"));
        LocalDate to = day(p.get("to"));
        boolean sum = "sum".equals(p.get("type"));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Object[]> e : u.heart.entrySet()) {
            LocalDate d = day(e.getKey());
            if (d == null || from != null && d.isBefore(from) || to != null && (sum ? d.isAfter(to) : !d.isBefore(to))) continue;
            Object[] v = e.getValue();
            JsonObject h = o("date", d.toString(), "max", v[0], "min", v[1], "avg", v[2]);
            JsonArray rec = new JsonArray();
            for (String x : String.valueOf(v[3]).split(",")) {
                if (!x.trim().isEmpty()) rec.add(toInt(x, 0));
            }
            h.add("records", rec);
            a.add(h);
        }
        return result(a);
    }

    private JsonElement sleep(User u, Map<String, String> p) {
        LocalDate from = day(p.get("from"));
        LocalDate to = day(p.get("to"));
        boolean sum = "sum".equals(p.get("type"));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Map<String, Object>> e : u.sleep.entrySet()) {
            LocalDate d = day(e.getKey());
            if (d == null || from != null && d.isBefore(from) || to != null && (sum ? d.isAfter(to) : !d.isBefore(to))) continue;
            Map<String, Object> v = e.getValue();
            JsonObject g = o("date", d.toString(), "start", v.get("start"), "end", v.get("end"),
                    "total", v.get("total"), "high", v.get("high"), "low", v.get("low"));
            try {
                g.add("records", new JsonParser().parse("[" + v.get("list") + "]"));
            } catch (Exception ex) {
                g.add("records", new JsonArray());
            }
            a.add(g);
        }
        return result(a);
    }

    // ### friends ###

    private User findUser(String key, String type) {
        if (key == null) return null;
        if ("CODE".equalsIgnoreCase(type)) {
            User byCode = userByCode(key);
            if (byCode != null) return byCode;
        }
        User u = s.users.get(key);
        if (u != null) return u;
        for (User x : s.users.values()) {
            if (key.equals(x.fb) || key.equals("fb_" + x.fb) || key.equals(x.kakao)) return x;
        }
        return userByCode(key);
    }

    private JsonObject friendEntry(User owner, User f, int status) {
        JsonObject e = o("owner", owner.id, "friend", f.id, "nickname", f.nickname, "profileUrl", f.profileUrl,
                "phone", f.phone, "team", f.team, "teamName", teamName(f.team));
        if (status >= 0) e.addProperty("status", status);
        return e;
    }

    private JsonElement friendList(User me, String of, Map<String, String> p) {
        User owner = empty(of) ? me : findUser(of, null);
        if (owner == null) {
            return error("NotFoundError", 204, "user not found");
        }
        int only = owner == me ? toInt(p.get("status"), -1) : 2;
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : owner.friends.entrySet()) {
            User f = s.users.get(e.getKey());
            if (f == null || only != -1 && e.getValue() != only) continue;
            a.add(friendEntry(owner, f, e.getValue()));
        }
        return result(a);
    }

    private JsonElement addFriend(User me, String id, String type) {
        User f = findUser(id, type);
        if (f == null) {
            return error("NotFoundError", 204, "user not found");
        }
        if (f == me || me.friends.containsKey(f.id) && me.friends.get(f.id) != 1) {
            return error("FriendRequestError", 205, "already a friend or requested");
        }
        if (status(me, f.id) == 1) {
            me.friends.put(f.id, 2);
            f.friends.put(me.id, 2);
        } else {
            me.friends.put(f.id, 0);
            f.friends.put(me.id, 1);
        }
        return result(true);
    }

    private JsonElement acceptFriend(User me, String id) {
        User f = findUser(id, null);
        if (f == null) {
            return error("NotFoundError", 204, "user not found");
        }
        if (status(me, f.id) != 1) {
            return error("FriendRequestError", 229, "no request from this user");
        }
        me.friends.put(f.id, 2);
        f.friends.put(me.id, 2);
        return result(true);
    }

    private JsonElement deleteFriend(User me, String id) {
        User f = findUser(id, null);
        if (f == null) {
            return error("NotFoundError", 204, "user not found");
        }
        if (!me.friends.containsKey(f.id)) {
            return error("FriendRequestError", 229, "no friendship with this user");
        }
        me.friends.remove(f.id);
        f.friends.remove(me.id);
        return result(true);
    }

    private JsonElement friendInfo(User me, String id, String type) {
        User f = findUser("FB".equals(type) ? "fb_" + id : id, null);
        if (f == null) {
            return error("NotFoundError", 204, "user not found");
        }
        int st = status(me, f.id);
        return o("profile", o("id", f.id, "profileUrl", f.profileUrl, "nickname", f.nickname,
                "badgeCount", "0", "friendCount", String.valueOf(count(f, 2)), "requestCount", String.valueOf(count(f, 1)),
                "bgImageUrl", f.bgImageUrl, "team", f.team, "teamName", teamName(f.team),
                "updated", f.createdAt, "phone", f.phone, "status", String.valueOf(st)));
    }

    private JsonElement friendRank(User me) {
        LocalDate today = LocalDate.now();
        JsonArray ranks = new JsonArray();
        JsonArray requests = new JsonArray();
        List<User> list = new ArrayList<>();
        list.add(me);
        for (Map.Entry<String, Integer> e : me.friends.entrySet()) {
            User f = s.users.get(e.getKey());
            if (f == null) continue;
            if (e.getValue() == 2) list.add(f);
            else if (e.getValue() == 0) {   // requests I sent: the rank list offers to cancel them
                JsonObject r = o("friend", f.id, "nickname", f.nickname, "profileUrl", f.profileUrl, "status", 0,
                        "step", stepsOn(f, today), "team", f.team, "teamName", teamName(f.team));
                requests.add(r);
            }
        }
        list.sort((a, b) -> stepsOn(b, today) - stepsOn(a, today));
        for (User f : list) {
            JsonObject r = o("owner", f.id, "nickname", f.nickname, "profileUrl", f.profileUrl,
                    "step", stepsOn(f, today), "totalSteps", totalSteps(f), "team", f.team, "teamName", teamName(f.team));
            if (f != me) r.addProperty("status", 2);
            ranks.add(r);
        }
        return result(o("ranks", ranks, "requests", requests));
    }

    private JsonElement friendSearch(User me, String q) {
        User f = userByCode(q);
        if (f == null || f == me) {
            return o("result", null);
        }
        return result(o("owner", f.id, "nickname", f.nickname, "profileUrl", f.profileUrl, "phone", f.phone));
    }

    // list: ["phone","name"],["phone","name"] as the contacts sync sends it
    private JsonElement uploadContacts(User me, String list) {
        if (empty(list)) {
            return error("InvalidParameterError", 100, "list is required");
        }
        for (JsonElement e : new JsonParser().parse("[" + list + "]").getAsJsonArray()) {
            String phone = e.getAsJsonArray().get(0).getAsString().replaceAll("[^0-9]", "");
            if (!phone.isEmpty() && !me.contacts.contains(phone)) me.contacts.add(phone);
        }
        return result(true);
    }

    private JsonElement recommendPhone(User me, String list) {
        Set<String> phones = new LinkedHashSet<>(me.contacts);
        if (list != null) {
            for (String x : list.split(",")) {
                if (!x.trim().isEmpty()) phones.add(x.trim());
            }
        }
        JsonArray a = new JsonArray();
        for (User x : s.users.values()) {
            if (x == me || x.phone == null || me.hiddenRecommends.contains(x.id)) continue;
            if (phones.contains(x.phone) || phones.contains(x.phone.replaceAll("[^0-9]", ""))) {
                JsonObject r = o("id", x.id, "owner", x.id, "nickname", x.nickname, "profileUrl", x.profileUrl, "phone", x.phone);
                int st = status(me, x.id);
                if (st >= 0) r.addProperty("status", st);
                a.add(r);
            }
        }
        return result(a);
    }

    private JsonElement recommendFacebook(User me) {
        JsonArray a = new JsonArray();
        for (User x : s.users.values()) {
            if (x == me || x.fb == null || me.hiddenRecommends.contains(x.id) || me.friends.containsKey(x.id)) continue;
            a.add(o("id", "fb_" + x.fb, "owner", x.id, "nickname", x.nickname));
        }
        return result(a);
    }

    // ### teams ###

    private static LocalDate monday() {
        return LocalDate.now().with(DayOfWeek.MONDAY);
    }

    private JsonElement myTeam(User me) {
        JsonArray a = new JsonArray();
        Team t = me.team == null ? null : s.teams.get(me.team);
        if (t != null) a.add(o("id", t.id, "name", t.name));
        return result(a);
    }

    private JsonElement teamMembers(User me, String teamId) {
        Team t = teamId == null ? null : s.teams.get(teamId);
        if (t == null) {
            return error("NotFoundError", 232, "team not found");
        }
        JsonArray members = new JsonArray();
        JsonArray friends = new JsonArray();
        for (String id : t.members.keySet()) {
            User u = s.users.get(id);
            if (u == null) continue;
            members.add(person(u, "owner"));
            int st = status(me, id);
            if (st >= 0) friends.add(o("id", id, "status", String.valueOf(st)));
        }
        return o("result", members, "friends", friends, "memberCount", String.valueOf(t.members.size()));
    }

    private int teamSteps(Team t, LocalDate from) {
        int sum = 0;
        for (String id : t.members.keySet()) {
            User u = s.users.get(id);
            if (u != null) sum += stepsBetween(u, from, LocalDate.now());
        }
        return sum;
    }

    private JsonElement teamList(User me, String q) {
        List<Team> list = new ArrayList<>();
        for (Team t : s.teams.values()) {
            if (q == null || t.name.toLowerCase().contains(q.toLowerCase())) list.add(t);
        }
        LocalDate today = LocalDate.now();
        list.sort((a, b) -> teamSteps(b, today) - teamSteps(a, today));
        JsonArray a = new JsonArray();
        for (int i = 0; i < list.size() && (q != null || i < 10); i++) {
            Team t = list.get(i);
            a.add(o("id", t.id, "name", t.name, "participants", t.members.size(),
                    "score", String.valueOf(teamSteps(t, today))));
        }
        return result(a);
    }

    private JsonElement createTeam(User me, String name) {
        if (empty(name) || name.trim().isEmpty()) {
            return error("InvalidParameterError", 100, "name is required");
        }
        if (me.team != null) {
            return error("TeamError", 231, "already in a team");
        }
        for (Team t : s.teams.values()) {
            if (t.name.equalsIgnoreCase(name.trim())) {
                return error("DuplicateError", 233, "team name already used");
            }
        }
        Team t = new Team();
        t.id = newId();
        t.name = name.trim();
        t.owner = me.id;
        t.createdAt = now();
        s.teams.put(t.id, t);
        boolean first = enter(me, t);
        return o("result", o("id", t.id, "name", t.name, "participants", String.valueOf(t.members.size())),
                "firstRegister", first);
    }

    private boolean enter(User me, Team t) {
        t.members.put(me.id, now());
        me.team = t.id;
        boolean first = !me.everInTeam;
        me.everInTeam = true;
        if (first) addPoint(me, "teamRegister", s.teamRegisterPoint);
        return first;
    }

    private JsonElement joinTeam(User me, String teamId) {
        Team t = s.teams.get(teamId);
        if (t == null) {
            return error("NotFoundError", 232, "team not found");
        }
        if (t.id.equals(me.team)) {
            return error("TeamError", 231, "already in this team");
        }
        if (me.team != null) {
            return error("TeamError", 231, "already in a team");
        }
        boolean first = enter(me, t);
        return o("result", o("owner", me.id, "name", t.name), "firstRegister", first);
    }

    private void removeMember(User me, Team t) {
        if (t == null) return;
        t.members.remove(me.id);
        if (t.members.isEmpty()) {
            s.teams.remove(t.id);
        } else if (me.id.equals(t.owner)) {
            t.owner = t.members.keySet().iterator().next();
        }
    }

    private JsonElement leaveTeam(User me, String teamId) {
        Team t = s.teams.get(teamId);
        if (t == null || !t.members.containsKey(me.id)) {
            return error("TeamError", 230, "not a member of this team");
        }
        removeMember(me, t);
        me.team = null;
        return result("true");
    }

    private JsonElement teamRank(User me, LocalDate from) {
        List<Team> list = new ArrayList<>(s.teams.values());
        list.sort((a, b) -> teamSteps(b, from) - teamSteps(a, from));
        JsonArray a = new JsonArray();
        for (Team t : list) {
            a.add(o("id", t.id, "name", t.name, "step", String.valueOf(teamSteps(t, from))));
        }
        Team mine = me.team == null ? null : s.teams.get(me.team);
        JsonObject meJson = mine == null ? null : o("team", mine.id, "id", mine.id, "name", mine.name,
                "step", String.valueOf(teamSteps(mine, from)));
        return o("result", a, "me", meJson);
    }

    private JsonElement memberRank(User me, String teamId, LocalDate from) {
        Team t = teamId == null ? null : s.teams.get(teamId);
        if (t == null) {
            return error("NotFoundError", 232, "team not found");
        }
        List<User> list = new ArrayList<>();
        for (String id : t.members.keySet()) {
            if (s.users.get(id) != null) list.add(s.users.get(id));
        }
        LocalDate today = LocalDate.now();
        list.sort((a, b) -> stepsBetween(b, from, today) - stepsBetween(a, from, today));
        JsonArray a = new JsonArray();
        for (User u : list) {
            JsonObject r = person(u, "owner");
            r.addProperty("step", String.valueOf(stepsBetween(u, from, today)));
            r.addProperty("teamDate", t.members.get(u.id));
            a.add(r);
        }
        JsonObject meJson = person(me, "owner");
        meJson.addProperty("step", String.valueOf(stepsBetween(me, from, today)));
        return o("result", a, "me", meJson);
    }

    // ### timeline ###

    private boolean canSee(User me, Post post) {
        return "1".equals(post.show) || post.team != null && post.team.equals(me.team) || post.owner.equals(me.id);
    }

    private JsonObject postJson(Post post) {
        User u = s.users.get(post.owner);
        // a post without a team carries "" (the app sends the team back in its like, report and page calls)
        return o("id", post.id, "team", post.team == null ? "" : post.team, "teamName", teamName(post.team), "owner", post.owner,
                "nickname", u == null ? null : u.nickname, "profileUrl", u == null ? null : u.profileUrl,
                "title", post.title, "body", post.body, "show", post.show, "address", post.address,
                "date", post.date, "hitCount", String.valueOf(post.hitCount),
                "likeCount", String.valueOf(post.likes.size()), "commentCount", String.valueOf(post.comments.size()),
                "imageUrls", DalriTixServer.toArray(post.imageUrls));
    }

    private JsonElement timelineList(User me, Map<String, String> p) {
        String team = p.get("team");
        int limit = toInt(p.get("limit"), 20);
        String lastId = p.get("lastId");
        List<Post> list = new ArrayList<>(s.posts.values());
        Collections.reverse(list);
        boolean started = empty(lastId);
        JsonArray a = new JsonArray();
        JsonArray likes = new JsonArray();
        for (Post post : list) {
            if (!started) {
                started = post.id.equals(lastId);
                continue;
            }
            if (post.raffle || !canSee(me, post) || !empty(team) && !"ALL".equals(team) && !team.equals(post.team)) continue;
            if (a.size() >= limit) break;
            a.add(postJson(post));
            if (post.likes.containsKey(me.id)) likes.add(post.id);
        }
        JsonObject notice = empty(lastId) ? o("title", s.noticeTitle, "detail", s.noticeDetail) : null;
        return o("result", a, "likes", likes, "notice", notice);
    }

    private JsonElement timelineDetail(User me, String id) {
        Post post = id == null ? null : s.posts.get(id);
        if (post == null || !canSee(me, post)) {
            return error("NotFoundError", 404, "post not found");
        }
        post.hitCount++;
        JsonObject r = postJson(post);
        r.addProperty("like", post.likes.containsKey(me.id));
        JsonArray comments = new JsonArray();
        for (Comment c : post.comments) {
            comments.add(commentJson(post, c));
        }
        JsonObject like = post.likes.containsKey(me.id)
                ? o("teamTimeline", post.id, "timeline", post.id, "owner", me.id, "date", post.likes.get(me.id)) : null;
        return o("result", r, "comments", comments, "like", like);
    }

    private JsonObject commentJson(Post post, Comment c) {
        User u = s.users.get(c.owner);
        return o("id", c.id, "teamTimeline", post.id, "owner", c.owner, "body", c.body, "date", c.date,
                "nickname", u == null ? null : u.nickname, "profileUrl", u == null ? null : u.profileUrl);
    }

    private JsonElement addPost(User me, Map<String, String> p) {
        String team = p.get("team");
        if (!empty(team) && !team.equals(me.team)) {
            return error("TeamError", 230, "not a member of this team");
        }
        if (empty(p.get("body")) && empty(p.get("title")) && empty(p.get("imageUrl"))) {
            return error("InvalidParameterError", 100, "empty post");
        }
        Post post = new Post();
        post.id = newId();
        post.team = empty(team) ? null : team;
        post.owner = me.id;
        post.title = p.get("title");
        post.body = p.get("body");
        post.show = "1".equals(p.get("show")) ? "1" : "";
        post.address = p.get("address");
        post.date = now();
        String img = p.get("imageUrl");
        if (!empty(img)) {
            if (img.startsWith("[")) {
                for (JsonElement e : new JsonParser().parse(img).getAsJsonArray()) post.imageUrls.add(e.getAsString());
            } else {
                for (String x : img.split(",")) {
                    if (!x.trim().isEmpty()) post.imageUrls.add(x.trim());
                }
            }
        }
        s.posts.put(post.id, post);
        return result(postJson(post));
    }

    private JsonElement like(User me, String id) {
        Post post = id == null ? null : s.posts.get(id);
        if (post == null) {
            return error("NotFoundError", 404, "post not found");
        }
        boolean cancel = post.likes.remove(me.id) != null;
        if (!cancel) post.likes.put(me.id, now());
        return result(o("cancelLike", cancel, "likeCount", post.likes.size()));
    }

    private JsonElement report(User me, String id) {
        Post post = id == null ? null : s.posts.get(id);
        if (post == null) {
            return error("NotFoundError", 404, "post not found");
        }
        post.reports.add(me.id);
        return result(true);
    }

    private JsonElement addComment(User me, String id, String body) {
        Post post = id == null ? null : s.posts.get(id);
        if (post == null) {
            return error("NotFoundError", 404, "post not found");
        }
        if (empty(body)) {
            return error("InvalidParameterError", 100, "body is required");
        }
        Comment c = new Comment();
        c.id = newId();
        c.owner = me.id;
        c.body = body;
        c.date = now();
        post.comments.add(c);
        return result(commentJson(post, c));
    }

    private JsonElement oldTimeline(User me, String type) {
        JsonArray a = new JsonArray();
        for (Post post : s.posts.values()) {
            if ("private".equals(type) ? post.owner.equals(me.id) : canSee(me, post)) {
                a.add(stepBetItem(post));
            }
        }
        return result(a);
    }

    private JsonElement timelineStorage(User me, int n) {
        String folder = newId();
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.max(1, Math.min(n, 10)); i++) {
            String key = folder + "/timeline_" + i + ".png";
            s.uploadKeys.add(key);
            a.add(server.bucket(true) + key + "?signature=" + newCode(16));
        }
        return result(a);
    }

    private JsonElement userStorage(User me, String type) {
        String key = type + "/" + me.id + "_" + newCode(8) + ".png";
        s.uploadKeys.add(key);
        return result(server.bucket(false) + key + "?signature=" + newCode(16));
    }

    // ### shop, coupons, raffle ###

    private JsonElement shopCategory() {
        JsonArray a = new JsonArray();
        for (Category c : s.categories) {
            JsonArray aff = new JsonArray();
            for (String[] b : c.affiliates) {
                aff.add(o("id", b[0], "title", b[1], "imageUrl", "http://images.walkreward.example/shop/" + b[0] + ".png"));
            }
            a.add(o("id", c.id, "title", c.title, "imageUrl", "http://images.walkreward.example/shop/" + c.id + ".png",
                    "affiliates", aff));
        }
        return o("result", a, "isOpen", s.shopOpen, "exchangeRate", s.exchangeRate);
    }

    // The app shows an item's "affiliate" as its brand and finds it by the brand's title.
    private String affiliateTitle(String id) {
        for (Category c : s.categories) {
            for (String[] b : c.affiliates) {
                if (b[0].equals(id)) return b[1];
            }
        }
        return id;
    }

    private JsonObject itemJson(Item i) {
        return o("goodsId", i.goodsId, "category", i.category, "title", i.title, "price", String.valueOf(i.price),
                "affiliate", affiliateTitle(i.affiliate), "imageUrl", "http://images.walkreward.example/shop/" + i.goodsId + ".png",
                "description", i.description, "validity", i.validity, "delay", i.delay);
    }

    private JsonElement shopList(String category) {
        JsonArray a = new JsonArray();
        for (Item i : s.items.values()) {
            if (empty(category) || category.equals(i.category) || category.equals(i.affiliate)) a.add(itemJson(i));
        }
        return result(a);
    }

    private JsonElement shopDetail(String id) {
        Item i = id == null ? null : s.items.get(id);
        return i == null ? error("ShopListError", 227, "item not found") : result(itemJson(i));
    }

    private Coupon issueCoupon(User me, String title, String affiliate, String description, int validity) {
        Coupon c = new Coupon();
        c.id = newId();
        c.owner = me.id;
        c.pinNo = String.valueOf(100000000000L + (long) (s.random.nextDouble() * 899999999999L));
        c.title = title;
        c.affiliate = affiliate;
        c.description = description;
        c.date = now();
        c.expiredAt = LocalDate.now().plusDays(validity).toString();
        c.imageUrl = "http://images.walkreward.example/coupon/" + c.id + ".png";
        c.status = 0;
        s.coupons.put(c.id, c);
        return c;
    }

    private JsonElement purchase(User me, String goodsId) {
        if (!s.shopOpen) {
            return error("ShopNotOpenError", 404, "shop is closed");
        }
        Item i = goodsId == null ? null : s.items.get(goodsId);
        if (i == null) {
            return error("ShopListError", 227, "item not found");
        }
        if (!me.smsAuth) {
            return error("AuthenticationError", 322, "sms authentication required");
        }
        int price = (int) (i.price * s.exchangeRate);
        if (me.point < price) {
            return error("NoPointError", 401, "not enough points");
        }
        int today = 0;
        for (Coupon c : s.coupons.values()) {
            if (c.owner.equals(me.id) && c.date.startsWith(LocalDate.now().toString())) today++;
        }
        if (today >= i.limitPerDay) {
            return error("LimitPurchaseError", 403, "daily purchase limit reached");
        }
        addPoint(me, "shop", -price);
        Coupon c = issueCoupon(me, i.title, affiliateTitle(i.affiliate), i.description, i.validity);
        return o("result", couponJson(c), "user", o("point", me.point));
    }

    private JsonObject couponJson(Coupon c) {
        return o("id", c.id, "pinNo", c.pinNo, "title", c.title, "expiredAt", c.expiredAt, "imageUrl", c.imageUrl,
                "description", c.description, "affiliate", c.affiliate, "delay", 0, "remain", 0,
                "status", c.status, "date", c.date);
    }

    private JsonElement coupons(User me) {
        JsonArray a = new JsonArray();
        for (Coupon c : s.coupons.values()) {
            if (c.owner.equals(me.id)) a.add(couponJson(c));
        }
        return result(a);
    }

    private JsonElement prizes() {
        JsonArray a = new JsonArray();
        for (Prize p : s.prizes.values()) {
            JsonArray w = new JsonArray();
            for (String[] x : p.winners) {
                User u = s.users.get(x[0]);
                if (u != null) w.add(o("nickname", u.nickname, "profileUrl", u.profileUrl, "date", x[1]));
            }
            a.add(o("id", p.id, "title", p.title, "body", p.body, "point", p.point,
                    "imageUrl", "http://images.walkreward.example/raffle/" + p.id + ".png",
                    "detailImageUrl", "http://images.walkreward.example/raffle/" + p.id + "_detail.png",
                    "winners", w, "participants", p.participants));
        }
        return result(a);
    }

    private JsonElement winners() {
        JsonArray a = new JsonArray();
        for (Prize p : s.prizes.values()) {
            for (String[] x : p.winners) {
                User u = s.users.get(x[0]);
                if (u == null) continue;
                a.add(o("owner", u.id, "prize", p.id, "title", p.title, "nickname", u.nickname,
                        "profileUrl", u.profileUrl, "created", x[1],
                        "imageUrl", "http://images.walkreward.example/raffle/" + p.id + ".png"));
            }
        }
        return result(a);
    }

    private JsonElement raffle(User me, String prizeId, String freeTrialType) {
        Prize p = s.prizes.get(prizeId);
        if (p == null) {
            return error("NotFoundError", 404, "prize not found");
        }
        boolean free = !empty(freeTrialType);
        if (free) {
            if (!prizeId.equals(me.freeRaffle)) {
                return error("NoFreeTrialError", 405, "no free play offered");
            }
            me.freeRaffle = null;
        } else {
            if (me.point < p.point) {
                return error("NoPointError", 401, "not enough points");
            }
            addPoint(me, "raffle", -p.point);
        }
        p.participants++;
        boolean win = s.random.nextDouble() < p.winRate;
        JsonObject r = o("win", win, "prize", p.id);
        if (win) {
            String date = now();
            p.winners.add(new String[]{me.id, date});
            Coupon c = issueCoupon(me, p.title, null, p.body, 30);
            r.addProperty("coupon", c.id);
            Post post = new Post();
            post.id = newId();
            post.owner = me.id;
            post.title = p.title;
            post.body = p.title + " 당첨!";
            post.show = "1";
            post.date = date;
            post.raffle = true;
            s.posts.put(post.id, post);
        }
        return o("result", r, "user", o("point", me.point));
    }

    private JsonElement rafflePopup(User me) {
        Prize cheapest = null;
        for (Prize p : s.prizes.values()) {
            if (cheapest == null || p.point < cheapest.point) cheapest = p;
        }
        // one free play a day: the popup offers it and POST raffle/prize/{id} takes it
        boolean free = cheapest != null && !LocalDate.now().equals(me.freeRaffleDay);
        if (free) {
            me.freeRaffle = cheapest.id;
            me.freeRaffleDay = LocalDate.now();
        }
        return result(o("showEvent", free, "prize", cheapest == null ? null : o("id", cheapest.id,
                "title", cheapest.title, "point", String.valueOf(cheapest.point),
                "imageUrl", "http://images.walkreward.example/raffle/" + cheapest.id + ".png")));
    }

    // ### games ###

    private JsonElement gameList(User me) {
        JsonArray a = new JsonArray();
        for (Game g : s.games.values()) {
            a.add(o("id", g.id, "url", g.url, "order", g.order, "locked", g.locked,
                    "startDate", g.startDate, "endDate", g.endDate, "updated", g.startDate,
                    "bgImageUrl", "http://images.walkreward.example/game/" + g.id + "_bg.png",
                    "iconImageUrl", "http://images.walkreward.example/game/" + g.id + "_icon.png",
                    "manualImageUrl", "http://images.walkreward.example/game/" + g.id + "_manual.png",
                    "itemCount", g.itemCount));
        }
        JsonObject out = o("result", a, "user", o("itemCount", me.hearts));
        // The app takes the presence of these keys as "there is a notice / FAQ".
        if (s.gameNoticeImageUrl != null) out.addProperty("noticeImageUrl", s.gameNoticeImageUrl);
        if (!s.gameFaqImageUrls.isEmpty()) out.add("faqImageUrls", DalriTixServer.toArray(s.gameFaqImageUrls));
        return out;
    }

    private JsonArray ranking(Game g, Map<String, Integer> scores, int limit) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        JsonArray a = new JsonArray();
        for (int i = 0; i < list.size() && i < limit; i++) {
            User u = s.users.get(list.get(i).getKey());
            if (u == null) continue;
            a.add(o("game", g.id, "owner", u.id, "nickname", u.nickname, "profileUrl", u.profileUrl,
                    "rank", String.valueOf(i + 1), "score", String.valueOf(list.get(i).getValue()), "reward", seasonReward(i + 1)));
        }
        return a;
    }

    // The latest finished season of the game, or null.
    private static String previousSeason(Game g) {
        String last = null;
        for (String start : g.pastSeasons.keySet()) {
            if (start.compareTo(g.startDate) < 0 && (last == null || start.compareTo(last) > 0)) last = start;
        }
        return last;
    }

    private JsonElement gameRank(User me, String gameId, int limit) {
        Game g = gameId == null ? null : s.games.get(gameId);
        if (g == null) {
            return error("NotFoundError", 404, "game not found");
        }
        if (g.locked) {
            return error("LockedResourceError", 423, "game is locked");
        }
        Integer mine = g.scores.get(me.id);
        JsonObject out = o("result", ranking(g, g.scores, limit),
                "game", o("name", g.name, "startDate", g.startDate, "endDate", g.endDate, "score", mine == null ? 0 : mine));
        String prev = previousSeason(g);
        if (prev != null) {
            JsonObject p = o("startDate", prev, "endDate", LocalDate.parse(prev).plusDays(6).toString());
            // The app reads the mere presence of "paid" as paid.
            if (me.rewardedSeasons.contains(g.id + ":" + prev)) p.addProperty("paid", true);
            out.add("previousGame", p);
        }
        return out;
    }

    private JsonElement seasonRank(User me, String gameId, String season) {
        Game g = gameId == null ? null : s.games.get(gameId);
        if (g == null) {
            return error("NotFoundError", 404, "game not found");
        }
        Map<String, Integer> scores = g.startDate.equals(season) ? g.scores : g.pastSeasons.get(season);
        JsonArray ranks = ranking(g, scores == null ? Collections.<String, Integer>emptyMap() : scores, 100);
        JsonObject myRank = new JsonObject();
        for (JsonElement e : ranks) {
            JsonObject r = e.getAsJsonObject();
            if (me.id.equals(r.get("owner").getAsString())) {
                myRank.add("rank", r.get("rank"));
                myRank.add("score", r.get("score"));
                if (r.get("reward").getAsInt() > 0) myRank.add("reward", r.get("reward"));
            }
        }
        if (me.rewardedSeasons.contains(g.id + ":" + season)) myRank.addProperty("paid", true);
        LocalDate start = day(season);
        if (start != null) myRank.addProperty("rewardExpired", start.plusDays(6 + 7).toString());
        return result(o("ranks", ranks, "myRank", myRank));
    }

    private static int seasonReward(int rank) {
        return rank == 1 ? 1000 : rank == 2 ? 500 : rank == 3 ? 300 : rank > 0 && rank <= 10 ? 100 : 0;
    }

    private JsonElement seasonReward(User me, String gameId, String season) {
        Game g = gameId == null ? null : s.games.get(gameId);
        if (g == null) {
            return error("NotFoundError", 404, "game not found");
        }
        Map<String, Integer> scores = season == null ? null : g.pastSeasons.get(season);
        if (scores == null || season.compareTo(g.startDate) >= 0) {
            return error("NotFoundError", 404, "no finished season " + season);
        }
        if (LocalDate.now().isAfter(LocalDate.parse(season).plusDays(6 + 7))) {
            return error("ExpiredError", 410, "reward expired");
        }
        String key = g.id + ":" + season;
        if (me.rewardedSeasons.contains(key)) {
            return error("DuplicateError", 228, "reward already paid");
        }
        int rank = 0;
        for (JsonElement e : ranking(g, scores, 100)) {
            if (me.id.equals(e.getAsJsonObject().get("owner").getAsString())) rank = e.getAsJsonObject().get("rank").getAsInt();
        }
        int reward = seasonReward(rank);
        if (reward == 0) {
            return error("NoRewardError", 404, "no reward for this season");
        }
        me.rewardedSeasons.add(key);
        addPoint(me, "gameReward", reward);
        return o("result", o("point", reward), "user", o("point", me.point));
    }

    private JsonElement gameShop(User me) {
        JsonArray a = new JsonArray();
        for (int[] x : s.heartShop) {
            a.add(o("count", x[0], "price", x[1], "promoted", x[2],
                    "imageUrl", "http://images.walkreward.example/game/heart_" + x[0] + ".png"));
        }
        return o("result", a, "itemCount", me.hearts);
    }

    private JsonElement buyHearts(User me, int count) {
        int[] pack = null;
        for (int[] x : s.heartShop) {
            if (x[0] == count) pack = x;
        }
        if (pack == null) {
            return error("NotFoundError", 204, "no such heart pack");
        }
        if (me.point < pack[1]) {
            return error("NoPointError", 401, "not enough points");
        }
        addPoint(me, "gameShop", -pack[1]);
        me.hearts += pack[2];
        me.gameItemUpdated = now();
        return o("result", o("itemCount", me.hearts), "user", o("point", me.point));
    }

    private JsonElement freeHearts(User me, int count) {
        LocalDate today = LocalDate.now();
        int used = me.freeHearts.containsKey(today) ? me.freeHearts.get(today) : 0;
        if (count <= 0 || used + count > FREE_HEARTS_PER_DAY) {
            return error("LimitItemError", 402, "오늘 받을 수 있는 무료 하트를 모두 받았습니다.");
        }
        me.freeHearts.put(today, used + count);
        me.hearts += count;
        me.gameItemUpdated = now();
        return o("result", true, "user", o("itemCount", me.hearts));
    }

    // ### step bet ###

    private String currentStepBet() {
        return "stepbet_" + monday();
    }

    private JsonElement participate(User me) {
        String id = currentStepBet();
        s.stepBetMembers.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(me.id);
        return result(o("stepbet", id));
    }

    private JsonElement stepBetRank(User me) {
        Set<String> members = s.stepBetMembers.getOrDefault(currentStepBet(), Collections.emptySet());
        List<User> list = new ArrayList<>();
        for (String id : members) {
            if (s.users.get(id) != null) list.add(s.users.get(id));
        }
        if (!list.contains(me)) list.add(me);
        LocalDate today = LocalDate.now();
        List<User> byDay = new ArrayList<>(list);
        byDay.sort((a, b) -> stepsOn(b, today) - stepsOn(a, today));
        List<User> byWeek = new ArrayList<>(list);
        byWeek.sort((a, b) -> stepsBetween(b, monday(), today) - stepsBetween(a, monday(), today));
        JsonArray rank = new JsonArray();
        JsonArray total = new JsonArray();
        for (User u : byDay) rank.add(rankJson(u, stepsOn(u, today), stepsBetween(u, monday(), today)));
        for (User u : byWeek) total.add(rankJson(u, stepsOn(u, today), stepsBetween(u, monday(), today)));
        JsonObject meJson = rankJson(me, stepsOn(me, today), stepsBetween(me, monday(), today));
        meJson.addProperty("rank", byDay.indexOf(me) + 1);
        meJson.addProperty("totalRank", byWeek.indexOf(me) + 1);
        return result(o("me", meJson, "rank", rank, "totalRank", total));
    }

    private JsonObject rankJson(User u, int step, int total) {
        return o("owner", u.id, "nickname", u.nickname, "profileUrl", u.profileUrl, "step", step,
                "totalSteps", total, "team", u.team, "teamName", teamName(u.team));
    }

    private JsonObject stepBetItem(Post post) {
        User u = s.users.get(post.owner);
        return o("id", post.id, "owner", post.owner, "stepbet", currentStepBet(), "body", post.body,
                "title", post.title, "nickname", u == null ? null : u.nickname,
                "profileUrl", u == null ? null : u.profileUrl, "commentCount", post.comments.size(),
                "likeCount", post.likes.size(), "hitCount", post.hitCount, "address", post.address,
                "raffle", post.raffle, "imageUrls", DalriTixServer.toArray(post.imageUrls), "date", post.date);
    }

    private JsonElement stepBetTimeline(User me, boolean raffle) {
        List<Post> list = new ArrayList<>(s.posts.values());
        Collections.reverse(list);
        JsonArray a = new JsonArray();
        JsonArray likes = new JsonArray();
        for (Post post : list) {
            if (post.raffle != raffle || !canSee(me, post)) continue;
            a.add(stepBetItem(post));
            if (post.likes.containsKey(me.id)) likes.add(post.id);
        }
        return o("result", a, "likes", likes);
    }

    private JsonElement stepBetDetail(User me, String id) {
        Post post = id == null ? null : s.posts.get(id);
        if (post == null) {
            return error("NotFoundError", 404, "post not found");
        }
        post.hitCount++;
        JsonArray likes = new JsonArray();
        if (post.likes.containsKey(me.id)) likes.add(post.id);
        return o("result", stepBetItem(post), "likes", likes);
    }

    private JsonElement stepBetComments(String id) {
        Post post = id == null ? null : s.posts.get(id);
        JsonArray a = new JsonArray();
        if (post != null) {
            for (Comment c : post.comments) a.add(commentJson(post, c));
        }
        return result(a);
    }

    private JsonElement reportComment(User me, String id, String date) {
        Post post = id == null ? null : s.posts.get(id);
        if (post == null) {
            return error("NotFoundError", 404, "post not found");
        }
        for (Iterator<Comment> it = post.comments.iterator(); it.hasNext(); ) {
            Comment c = it.next();
            if (c.date.equals(date)) {
                c.reports.add(me.id);
                return result(true);
            }
        }
        return error("NotFoundError", 404, "comment not found");
    }
}
