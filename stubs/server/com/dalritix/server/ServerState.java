/*
 * Stand-in: the in-memory state of the replacement for the app's own server (see DalriTixServer).
 * Seed data (shop, raffle prizes, games, heart shop, version figures) is plain data the server
 * starts with; everything else is created by the requests the app sends.
 */
package com.dalritix.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ServerState {

    public static class User {
        public String id;
        public String uid;              // device id of a guest
        public String kakao;
        public String fb;
        public String nickname;
        public String profileUrl;
        public String gender;
        public String birth;            // yyyy-MM-dd
        public int height;
        public int weight;
        public String bgImageUrl;
        public String coachImageUrl;
        public String phone;
        public String countryCode;
        public String pushId;
        public String playerId;
        public String adId;
        public String code;             // invite code
        public String recommender;
        public String invitedBy;        // user id whose code this user entered
        public String createdAt;
        public String watch;            // band authorisation time
        public String gameItemUpdated;
        public boolean smsAuth;
        public boolean banned;          // refused points for abuse
        public String pendingPhone;     // phone an SMS code was sent to
        public int point;
        public int expiredPoint;        // points that expired last month
        public int expiringPoint;       // points that expire at the end of this month
        public int hearts;
        public String team;
        public boolean everInTeam;
        public String freeRaffle;       // prize whose free play the raffle popup offered
        public LocalDate freeRaffleDay; // day a free play was last offered
        public final Map<String, Integer> pointLog = new HashMap<>();   // category -> sum
        public final Map<String, Integer> friends = new LinkedHashMap<>(); // other id -> 0 sent, 1 received, 2 friends
        public final Set<String> hiddenRecommends = new LinkedHashSet<>();
        public final List<String> contacts = new ArrayList<>();
        public final Map<LocalDate, int[]> steps = new HashMap<>();   // day -> 24 hourly counts
        public final Map<LocalDate, Integer> coins = new HashMap<>(); // day -> coins harvested
        public final Map<LocalDate, Integer> freeHearts = new HashMap<>();
        public final Map<String, Object[]> heart = new LinkedHashMap<>();  // date -> {max,min,avg,list}
        public final Map<String, Map<String, Object>> sleep = new LinkedHashMap<>();
        public final Set<String> rewardedSeasons = new LinkedHashSet<>();
    }

    public static class Team {
        public String id;
        public String name;
        public String owner;
        public String createdAt;
        public final Map<String, String> members = new LinkedHashMap<>();  // user id -> join date
    }

    public static class Comment {
        public String id;
        public String owner;
        public String body;
        public String date;
        public final Set<String> reports = new LinkedHashSet<>();
    }

    public static class Post {
        public String id;
        public String team;
        public String owner;
        public String title;
        public String body;
        public String show;             // "1" public, "" team only
        public String address;
        public String date;
        public int hitCount;
        public boolean raffle;          // a raffle winner's post (stepbet/timeline/raffle)
        public final List<String> imageUrls = new ArrayList<>();
        public final Map<String, String> likes = new LinkedHashMap<>();   // user id -> date
        public final List<Comment> comments = new ArrayList<>();
        public final Set<String> reports = new LinkedHashSet<>();
    }

    public static class Item {
        public String goodsId;
        public String category;
        public String affiliate;
        public String title;
        public int price;
        public String imageUrl;
        public String description;
        public int validity;            // days
        public int limitPerDay;
        public int delay;               // minutes before the item can be bought again

        Item(String goodsId, String category, String affiliate, String title, int price, String description) {
            this.goodsId = goodsId;
            this.category = category;
            this.affiliate = affiliate;
            this.title = title;
            this.price = price;
            this.description = description;
            this.validity = 30;
            this.limitPerDay = 5;
        }
    }

    public static class Category {
        public String id;
        public String title;
        public final List<String[]> affiliates = new ArrayList<>();   // {id, title}

        Category(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public static class Coupon {
        public String id;
        public String owner;
        public String pinNo;
        public String title;
        public String imageUrl;
        public String description;
        public String affiliate;
        public String expiredAt;
        public String date;
        public int status;              // 4006 used
    }

    public static class Prize {
        public String id;
        public String title;
        public String body;
        public int point;
        public double winRate;
        public int participants;
        public final List<String[]> winners = new ArrayList<>();  // {user id, date}

        Prize(String id, String title, String body, int point, double winRate) {
            this.id = id;
            this.title = title;
            this.body = body;
            this.point = point;
            this.winRate = winRate;
        }
    }

    public static class Game {
        public String id;
        public String name;
        public String url;
        public int order;
        public boolean locked;
        public int itemCount = 1;       // hearts one play costs
        public String startDate;
        public String endDate;
        public final Map<String, Integer> scores = new LinkedHashMap<>();   // user id -> best score
        public final Map<String, Map<String, Integer>> pastSeasons = new LinkedHashMap<>(); // season start -> scores

        Game(String id, String name, String url, int order) {
            this.id = id;
            this.name = name;
            this.url = url;
            this.order = order;
        }
    }

    public static class Article {
        public String title;
        public String company;
        public String type;             // NEWS or another kind of entry
        public String section;          // LIFE, ECONOMY, POLITICS, SOCIETY, IT, GLOBAL, ENTERTAINMENT
        public String imageUrl;
        public String url;
        public int hits;

        public Article(String title, String company, String type, String section, int hits) {
            this.title = title;
            this.company = company;
            this.type = type;
            this.section = section;
            this.hits = hits;
            this.imageUrl = "http://images.walkreward.example/news/" + section.toLowerCase() + ".png";
            this.url = "http://news.walkreward.example/" + section.toLowerCase() + "/" + Math.abs(title.hashCode());
        }
    }

    public static class Station {
        public String city;
        public String county;
        public String village;
        public double lat;
        public double lng;
        public String sky;
        public String skyCode;
        public double tc;
        public double tmin;
        public double tmax;
        public double wspd;
        public double rain;

        public Station(String city, String county, String village, double lat, double lng, String sky, String skyCode,
                       double tc, double tmin, double tmax) {
            this.city = city;
            this.county = county;
            this.village = village;
            this.lat = lat;
            this.lng = lng;
            this.sky = sky;
            this.skyCode = skyCode;
            this.tc = tc;
            this.tmin = tmin;
            this.tmax = tmax;
        }
    }

    // ### state ###
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();          // access token -> user id
    public final Map<String, String> smsCodes = new HashMap<>();        // phone -> last code sent
    public final Map<String, Team> teams = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();          // object key -> bytes
    public final Set<String> uploadKeys = new LinkedHashSet<>();        // keys handed out for upload
    public final Map<String, String> pages = new HashMap<>();           // web page url (no query) -> html, for link previews
    public final List<String[]> logs = new ArrayList<>();               // {uid, error}
    public final Map<String, Set<String>> stepBetMembers = new HashMap<>();
    public final Map<String, String> watchOwners = new HashMap<>();     // band address -> user id
    public final Random random = new Random(7);

    // ### seed ###
    public final List<Category> categories = new ArrayList<>();
    public final Map<String, Item> items = new LinkedHashMap<>();
    public final Map<String, Prize> prizes = new LinkedHashMap<>();
    public final Map<String, Game> games = new LinkedHashMap<>();
    public final List<Article> news = new ArrayList<>();
    public final List<Station> stations = new ArrayList<>();
    public final int[][] heartShop = {{5, 500, 5}, {10, 900, 11}, {30, 2500, 35}};   // {count, price, hearts given}
    public String gameNoticeImageUrl = "http://images.walkreward.example/game/notice.png";
    public final List<String> gameFaqImageUrls = new ArrayList<>();
    public boolean shopOpen = true;
    public double exchangeRate = 1.0;
    public int recommendPoint = 500;
    public int teamRegisterPoint = 100;
    public int adInterval = 10;
    public boolean showOfferwall = true;
    public boolean showInviteEvent = true;
    public String treasureBoxAd = "admob";
    public String bottomBannerAd = "admob";
    public boolean directPointBadge;
    public boolean withFriendBadge;
    public boolean raffleBadge;
    public int popupInterval = 20;
    public int gameItemPopupInterval = 30;
    public int moviGameInterval = 15;
    public String appVersion = "1.0.0";
    public String minAppVersion = "1.0.0";
    public String gameUrl = "http://game.walkreward.example/play";
    public String noticeTitle = "달리틱스 커뮤니티 안내";
    public String noticeDetail = "서로를 존중하는 글을 남겨 주세요.";
    public String bandFirmwareVersion = "1.0.0";
    // the image of bandFirmwareVersion the watch host serves, and the day it came out
    public byte[] bandFirmwareImage = new byte[0];
    public String bandFirmwareUpdated = "2017-11-01";
    // band hub banners {type (USE guide, LINK page), image, link, order} and the band shop page
    public final List<String[]> watchPromotions = new ArrayList<>();
    public String watchPopupUrl = "http://store.walkreward.example/products/cashband";

    public ServerState() {
        Category c1 = new Category("cafe", "카페");
        c1.affiliates.add(new String[]{"coffee1", "별빛커피"});
        c1.affiliates.add(new String[]{"coffee2", "아침다방"});
        Category c2 = new Category("store", "편의점");
        c2.affiliates.add(new String[]{"store1", "우리편의점"});
        Category c3 = new Category("food", "외식");
        c3.affiliates.add(new String[]{"food1", "든든치킨"});
        categories.add(c1);
        categories.add(c2);
        categories.add(c3);
        addItem(new Item("G1001", "cafe", "coffee1", "아메리카노", 4100, "따뜻한 아메리카노 1잔"));
        addItem(new Item("G1002", "cafe", "coffee1", "카페라떼", 4600, "카페라떼 1잔"));
        addItem(new Item("G1003", "cafe", "coffee2", "아이스티", 3500, "아이스티 1잔"));
        addItem(new Item("G2001", "store", "store1", "바나나우유", 1500, "바나나맛 우유 1개"));
        Item voucher = new Item("G2002", "store", "store1", "모바일상품권 5천원", 5000, "편의점 상품권");
        voucher.delay = 10;
        addItem(voucher);
        addItem(new Item("G3001", "food", "food1", "후라이드치킨", 18000, "후라이드 한 마리"));

        addPrize(new Prize("P1", "아메리카노 교환권", "아메리카노 1잔 추첨", 10, 0.1));
        addPrize(new Prize("P2", "편의점 상품권 1만원", "1만원 상품권 추첨", 30, 0.02));
        addPrize(new Prize("P3", "치킨 교환권", "치킨 한 마리 추첨", 50, 0.01));

        addGame(new Game("game1", "점프런", "http://game.walkreward.example/jump", 1));
        addGame(new Game("game2", "블록쌓기", "http://game.walkreward.example/block", 2));
        Game locked = new Game("game3", "풍선터뜨리기", "http://game.walkreward.example/balloon", 0);
        locked.locked = true;
        addGame(locked);
        gameFaqImageUrls.add("http://images.walkreward.example/game/faq1.png");
        gameFaqImageUrls.add("http://images.walkreward.example/game/faq2.png");

        news.add(new Article("출근길 한 정거장 먼저 내려 걷기", "건강일보", "NEWS", "LIFE", 320));
        news.add(new Article("걷기 앱 이용자 천만 명 넘어", "경제신문", "NEWS", "ECONOMY", 150));
        news.add(new Article("새 스마트밴드, 심박 측정 정확도 높여", "테크뉴스", "NEWS", "IT", 410));
        news.add(new Article("이번 주 걷기 대회 안내", "달리틱스", "EVENT", "LIFE", 90));

        stations.add(new Station("서울특별시", "중구", "명동", 37.5636, 126.9826, "맑음", "SKY_O01", 3.5, -2.0, 6.0));
        stations.add(new Station("부산광역시", "해운대구", "우동", 35.1631, 129.1636, "비", "SKY_O04", 9.0, 6.0, 11.0));
        watchPromotions.add(new String[]{"LINK", "http://images.walkreward.example/watch/event.png",
                "http://store.walkreward.example/notice/cashband-event", "1"});
        watchPromotions.add(new String[]{"USE", "http://images.walkreward.example/watch/guide.png", "", "2"});
        watchPromotions.add(new String[]{"LINK", "http://images.walkreward.example/watch/shop.png",
                "http://store.walkreward.example/products/cashband", "0"});
    }

    private void addItem(Item i) {
        items.put(i.goodsId, i);
    }

    private void addPrize(Prize p) {
        prizes.put(p.id, p);
    }

    private void addGame(Game g) {
        LocalDate monday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        g.startDate = monday.toString();
        g.endDate = monday.plusDays(6).toString();
        games.put(g.id, g);
    }

    // ### accessors for tests ###
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized User userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    static int sum(int[] a) {
        int s = 0;
        if (a != null) {
            for (int v : a) s += v;
        }
        return s;
    }
}
