/*
 * Converts JSON from the server into the app's model objects, with one static method per kind of
 * response. Required keys are read directly with getString or getInt, which throw when the key is
 * absent, and optional keys are checked with isNull first. The methods handle failure in two ways.
 * Those with one try around the whole loop stop at the first bad element and return what they have
 * so far. Those with the try inside the loop skip only the bad element. Single-object parsers
 * print the stack trace and return a partly filled object, except parseStepBetTimelineItem, which
 * returns null. The only outside state read is DalriTixApp.MY_FRIEND_LIST, used by
 * parseRecommendList.
 */
package com.dalritix.dalritix.util.network;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.util.network.model.Coupon;
import com.dalritix.dalritix.util.network.model.EventRaffle;
import com.dalritix.dalritix.util.network.model.Friend;
import com.dalritix.dalritix.util.network.model.FriendRank;
import com.dalritix.dalritix.util.network.model.Habit;
import com.dalritix.dalritix.util.network.model.Invite;
import com.dalritix.dalritix.util.network.model.Lotto;
import com.dalritix.dalritix.util.network.model.News;
import com.dalritix.dalritix.util.network.model.Point;
import com.dalritix.dalritix.util.network.model.Rank;
import com.dalritix.dalritix.util.network.model.ShopBrand;
import com.dalritix.dalritix.util.network.model.ShopCategory;
import com.dalritix.dalritix.util.network.model.ShopItem;
import com.dalritix.dalritix.util.network.model.Stat;
import com.dalritix.dalritix.util.network.model.StepBet;
import com.dalritix.dalritix.util.network.model.StepBetStat;
import com.dalritix.dalritix.util.network.model.TimelineComment;
import com.dalritix.dalritix.util.network.model.TimelineItem;
import com.dalritix.dalritix.util.network.model.User;
import com.dalritix.dalritix.util.network.model.VideoAd;
import com.dalritix.dalritix.util.network.model.Weather;
import com.dalritix.dalritix.util.network.model.Winner;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static and builds a new model object or list on each call, so
 * calls can be made in any order.
 */
public class ResponseParser {
    /**
     * The single try wraps the whole loop, so an exception on element k keeps coupons 0..k-1 and
     * drops k and everything after it.
     */
    public static ArrayList<Coupon> parseCouponList(JSONArray response) {
        ArrayList<Coupon> couponList = new ArrayList<>();

        try {
            for (int i = 0; i < response.length(); i++) {
                Coupon coupon = new Coupon();
                JSONObject obj = response.getJSONObject(i);
                // id, pinNo, title, expiredAt and imageUrl are required: a missing one throws and
                // ends the loop. expiredAt stays a raw string here, while date below becomes a
                // DateTime.
                coupon.id = obj.getString("id");
                coupon.pin = obj.getString("pinNo");
                coupon.title = obj.getString("title");
                coupon.expire = obj.getString("expiredAt");
                coupon.imageUrl = obj.getString("imageUrl");
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case leaves the field at the Coupon default.
                if(!obj.isNull("description"))
                    coupon.description = obj.getString("description");
                if(!obj.isNull("affiliate"))
                    coupon.brand = obj.getString("affiliate");
                if(!obj.isNull("delay"))
                    coupon.delay = obj.getInt("delay");
                if(!obj.isNull("remain"))
                    coupon.remain = obj.getInt("remain");

                // used is derived only when status is present; when status is absent, both status
                // and used keep whatever Coupon sets by default.
                if(!obj.isNull("status")) {
                    coupon.status = obj.getInt("status");

                    // used is true only for status 4006: for example, 4006 gives true, while 4005
                    // or 0 gives false.
                    if (coupon.status == 4006) {
                        coupon.used = true;
                    } else {
                        coupon.used = false;
                    }
                }

                // Joda's DateTime parses an ISO-8601 string; a malformed value throws
                // IllegalArgumentException, which the outer catch handles like any other error,
                // ending the loop.
                if(!obj.isNull("date"))
                    coupon.date = new DateTime(obj.getString("date"));

                couponList.add(coupon);
            }
        } catch (Exception e) {
            // Errors are only printed; the caller cannot tell a truncated list from a short one.
            e.printStackTrace();
        }
        return couponList;
    }

    /**
     * Reads the flag at the top level and the prize details from a nested "prize" object. Values
     * are written into the existing er.prize object rather than into a new one.
     */
    public static EventRaffle parseEventRaffle(JSONObject response) {
        EventRaffle er = new EventRaffle();
        try {
            // When showEvent is absent or null, the EventRaffle default is kept.
            if(!response.isNull("showEvent")) {
                er.showEvent = response.getBoolean("showEvent");
            }
            if(!response.isNull("prize")) {
                // Each check looks the nested "prize" object up again; all of these lookups return
                // the same object, so the order of the four blocks does not matter.
                if(!response.getJSONObject("prize").isNull("id")) {
                    er.prize.id = response.getJSONObject("prize").getString("id");
                }
                if(!response.getJSONObject("prize").isNull("title")) {
                    er.prize.title = response.getJSONObject("prize").getString("title");
                }
                if(!response.getJSONObject("prize").isNull("imageUrl")) {
                    er.prize.imageUrl = response.getJSONObject("prize").getString("imageUrl");
                }
                if(!response.getJSONObject("prize").isNull("point")) {
                    // point is kept as a string, unlike the integer point fields elsewhere in this
                    // class.
                    er.prize.point = response.getJSONObject("prize").getString("point");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return er;
    }

    /**
     * Expects the friend fields inside a "result" object. When "result" is missing, the method
     * returns an empty Friend after printing the error.
     */
    public static Friend parseFriend(JSONObject response) {
        Friend friend = new Friend();
        try {
            // getJSONObject throws when "result" is absent or is not an object; control then jumps
            // straight to the catch.
            JSONObject body = response.getJSONObject("result");
            if(!body.isNull("owner")) {
                friend.owner = body.getString("owner");
            }
            if(!body.isNull("friend")) {
                friend.friend = body.getString("friend");
            }
            if(!body.isNull("profileUrl")) {
                friend.profileUrl = body.getString("profileUrl");
            }
            if(!body.isNull("nickname")) {
                friend.nickname = body.getString("nickname");
            }
            if(!body.isNull("phone")) {
                friend.phone = body.getString("phone");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }

    /**
     * Parses the "result" array into Friend objects and keeps only those whose status matches
     * query. A query of -1 keeps every entry, and entries with no status are always kept.
     */
    public static List<Friend> parseFriendList(JSONObject response, int query) {
        List<Friend> friendList = new ArrayList<>();
        try {
            // One try covers the loop, so a malformed entry ends the parse and returns the friends
            // collected before it.
            JSONArray body = response.getJSONArray("result");
            for(int i=0; i<body.length(); i++) {
                JSONObject tmp = body.getJSONObject(i);
                Friend friend = new Friend();

                // When id is present, it becomes fb_id and the avatar is the Facebook Graph
                // picture URL. Any profileUrl key is then ignored.
                if(!tmp.isNull("id")) {
                    friend.fb_id = tmp.getString("id");

                    friend.profileUrl = "https://graph.facebook.com/" + tmp.getString("id").replace("fb_","") + "/picture?type=large";

                } else if(!tmp.isNull("profileUrl")) {
                    friend.profileUrl = tmp.getString("profileUrl");
                }

                if(!tmp.isNull("owner")) {
                    friend.owner = tmp.getString("owner");
                }
                if(!tmp.isNull("friend")) {
                    friend.friend = tmp.getString("friend");
                }
                if(!tmp.isNull("nickname")) {
                    friend.nickname = tmp.getString("nickname");
                }
                if(!tmp.isNull("phone")) {
                    friend.phone = tmp.getString("phone");
                }
                if(!tmp.isNull("realName")) {
                    friend.realName = tmp.getString("realName");
                }
                if(!tmp.isNull("team")) {
                    friend.team = tmp.getString("team");
                }
                if(!tmp.isNull("teamName")) {
                    friend.teamName = tmp.getString("teamName");
                }
                // A missing status is stored as -1, so the field is set on every Friend this
                // method returns.
                if(!tmp.isNull("status")) {
                    friend.status = tmp.getInt("status");
                } else {
                    friend.status = -1;
                }

                // The filter decides on the raw JSON status, not on friend.status. With query 2:
                // status 2 is kept, status 1 is dropped, and a missing status is kept. With query
                // -1: every entry is kept.
                if(!tmp.isNull("status")) {
                    if(tmp.getInt("status") == query) {
                        friendList.add(friend);
                    } else if((tmp.getInt("status") == query)) {
                        friendList.add(friend);
                    } else if((tmp.getInt("status") == query)) {
                        friendList.add(friend);
                    } else {
                        // A query of -1 acts as a wildcard only for entries whose status does not
                        // match; matching entries were already added above.
                        if(query == -1) {
                            friendList.add(friend);
                        }
                    }
                } else {
                    // Entries without a status skip the filter entirely, whatever query is.
                    friendList.add(friend);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendList;
    }

    /**
     * Builds one list from the required "ranks" array, followed by the optional "requests" array.
     * Ranks always come first in the result.
     */
    public static ArrayList<FriendRank> parseFriendRank(JSONObject response) {
        ArrayList<FriendRank> friendRankList = new ArrayList<>();

        try {
            // A missing "ranks" key throws at once, so the result is empty even if "requests" is
            // present.
            JSONArray body = response.getJSONArray("ranks");
            for(int i=0; i<body.length(); i++) {
                JSONObject tmp = body.getJSONObject(i);
                FriendRank friendRank = new FriendRank();

                // For rank entries, sort_value is the owner; entries without an owner leave
                // sort_value at the FriendRank default.
                if(!tmp.isNull("owner")) {
                    friendRank.owner = tmp.getString("owner");
                    friendRank.sort_value = tmp.getString("owner");
                }
                // step and totalStep fall back to 0 when absent, so numeric comparisons on these
                // fields never see an unset value from this parser.
                if(!tmp.isNull("step")) {
                    friendRank.step = tmp.getInt("step");
                } else {
                    friendRank.step = 0;
                }
                if(!tmp.isNull("friend")) {
                    friendRank.friend = tmp.getString("friend");
                }
                // totalSteps wins over totalStep when both are present: for example,
                // {totalSteps:500, totalStep:300} gives 500.
                if(!tmp.isNull("totalSteps")) {
                    friendRank.totalStep = tmp.getInt("totalSteps");
                } else if(!tmp.isNull("totalStep")) {
                    friendRank.totalStep = tmp.getInt("totalStep");
                } else {
                    friendRank.totalStep = 0;
                }
                if(!tmp.isNull("nickname")) {
                    friendRank.nickname = tmp.getString("nickname");
                }
                if(!tmp.isNull("profileUrl")) {
                    friendRank.profileUrl = tmp.getString("profileUrl");
                }
                if(!tmp.isNull("status")) {
                    friendRank.status = tmp.getInt("status");
                }
                if(!tmp.isNull("date")) {
                    friendRank.date = tmp.getString("date");
                }
                if(!tmp.isNull("team")) {
                    friendRank.team = tmp.getString("team");
                }
                if(!tmp.isNull("teamName")) {
                    friendRank.teamName = tmp.getString("teamName");
                }

                friendRankList.add(friendRank);
            }

            // Requests share the same try as ranks, so a bad request entry keeps all ranks and the
            // requests parsed before it.
            if(!response.isNull("requests")) {
                JSONArray body2 = response.getJSONArray("requests");
                for(int i=0; i<body2.length(); i++) {
                    JSONObject tmp = body2.getJSONObject(i);
                    FriendRank friendRank = new FriendRank();

                    if(!tmp.isNull("owner")) {
                        friendRank.owner = tmp.getString("owner");
                        friendRank.sort_value = tmp.getString("owner");
                    }
                    if(!tmp.isNull("step")) {
                        friendRank.step = tmp.getInt("step");
                    } else {
                        friendRank.step = 0;
                    }
                    if(!tmp.isNull("friend")) {
                        friendRank.friend = tmp.getString("friend");
                        // For requests, friend overrides owner as sort_value when both exist: for
                        // example, owner "a" and friend "b" give sort_value "b".
                        friendRank.sort_value = tmp.getString("friend");
                    }
                    if(!tmp.isNull("totalSteps")) {
                        friendRank.totalStep = tmp.getInt("totalSteps");
                    } else if(!tmp.isNull("totalStep")) {
                        friendRank.totalStep = tmp.getInt("totalStep");
                    } else {
                        friendRank.totalStep = 0;
                    }
                    if(!tmp.isNull("nickname")) {
                        friendRank.nickname = tmp.getString("nickname");
                    }
                    if(!tmp.isNull("profileUrl")) {
                        friendRank.profileUrl = tmp.getString("profileUrl");
                    }
                    if(!tmp.isNull("status")) {
                        friendRank.status = tmp.getInt("status");
                    }
                    if(!tmp.isNull("date")) {
                        friendRank.date = tmp.getString("date");
                    }
                    if(!tmp.isNull("team")) {
                        friendRank.team = tmp.getString("team");
                    }
                    if(!tmp.isNull("teamName")) {
                        friendRank.teamName = tmp.getString("teamName");
                    }

                    friendRankList.add(friendRank);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return friendRankList;
    }

    /**
     * Fills a Habit from a single JSON object. Only JSONException is caught here, unlike most
     * methods in this class, so any other runtime exception reaches the caller.
     */
    public static Habit parseHabit(JSONObject response) {
        Habit habit = new Habit();
        try {
            // id and title are read first; if either is missing, the habit comes back with no
            // fields set from this response.
            habit.id = response.getString("id");

            habit.title = response.getString("title");

            // Days
            JSONArray dayArray = response.getJSONArray("days");
            // Needs at least seven entries in "days", and a day is true only when its value is
            // exactly 1: for example, [1,0,0,0,0,0,1] marks days 0 and 6. A shorter array throws
            // at the first missing index, leaving goal, score and unit unset.
            if (dayArray.getInt(0) == 1) {
                habit.days[0] = true;
            } else {
                habit.days[0] = false;
            }

            if (dayArray.getInt(1) == 1) {
                habit.days[1] = true;
            } else {
                habit.days[1] = false;
            }

            if (dayArray.getInt(2) == 1) {
                habit.days[2] = true;
            } else {
                habit.days[2] = false;
            }

            if (dayArray.getInt(3) == 1) {
                habit.days[3] = true;
            } else {
                habit.days[3] = false;
            }

            if (dayArray.getInt(4) == 1) {
                habit.days[4] = true;
            } else {
                habit.days[4] = false;
            }

            if (dayArray.getInt(5) == 1) {
                habit.days[5] = true;
            } else {
                habit.days[5] = false;
            }

            if (dayArray.getInt(6) == 1) {
                habit.days[6] = true;
            } else {
                habit.days[6] = false;
            }

            // The JSON key is habitPage but the field is pageId.
            if(!response.isNull("habitPage"))
                habit.pageId = response.getString("habitPage");

            // goal, score and unit are required and are read after the days, so a failure in the
            // days section leaves all three at their defaults.
            habit.goal = response.getInt("goal");
            habit.score = response.getInt("score");
            habit.unit = response.getString("unit");

            if(!response.isNull("type")) {
                habit.type = response.getString("type");
            }

        } catch (JSONException e) {
            // The habit is returned even after an error, so a caller gets a partly filled object,
            // not null.
            e.printStackTrace();
        }
        return habit;
    }

    /**
     * Because parseHabit catches its own JSONException and still returns an object, a malformed
     * habit is added in its partly filled state. An element is skipped only when it is not a JSON
     * object.
     */
    public static ArrayList<Habit> parseHabitList(JSONArray response) {
        ArrayList<Habit> habitList = new ArrayList<>();
        for (int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                habitList.add(parseHabit(tmp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return habitList;
    }

    /**
     * Keeps only items whose type is "HEALTH"; all other types are silently left out.
     */
    public static ArrayList<News> parseHealthList(JSONArray response) {
        ArrayList<News> newsList = new ArrayList<>();
        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                // type is required: an element without it throws and is skipped by the per-element
                // catch.
                String type = tmp.getString("type");
                // Calling equals on the literal keeps the test false rather than throwing if type
                // were ever null.
                if ("HEALTH".equals(type)) {
                    News news = new News();
                    news.title = tmp.getString("title");
                    news.imageUrl = tmp.getString("imageUrl");
                    news.url = tmp.getString("url");
                    news.type = tmp.getString("type");
                    newsList.add(news);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newsList;
    }

    /**
     * All three keys are optional; a missing one keeps the Invite default.
     */
    public static Invite parseInvite(JSONObject response) {
        Invite invite = new Invite();

        try {
            if(!response.isNull("point"))
                invite.point = response.getInt("point");
            if(!response.isNull("count")) {
                invite.count = response.getInt("count");
            }
            if(!response.isNull("code")) {
                invite.code = response.getString("code");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return invite;
    }

    /**
     * Each element has its own try, so a bad lotto entry is dropped and the loop continues with
     * the next one.
     */
    public static ArrayList<Lotto> parseLottoList(JSONArray response) {
        ArrayList<Lotto> lottoList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                Lotto lotto = new Lotto();

                lotto.id = tmp.getString("id");
                lotto.title = tmp.getString("title");
                if (!tmp.isNull("body"))
                    lotto.description = tmp.getString("body");
                if (!tmp.isNull("imageUrl"))
                    lotto.imgUrl = tmp.getString("imageUrl");
                if (!tmp.isNull("detailImageUrl"))
                    lotto.detailImgUrl = tmp.getString("detailImageUrl");
                if (!tmp.isNull("point"))
                    lotto.point = tmp.getInt("point");

                // Winners are parsed as User objects inside the same try, so a malformed winner
                // drops the whole lotto, including winners already added to its winnerList.
                if (!tmp.isNull("winners")) {
                    JSONArray winners = tmp.getJSONArray("winners");
                    for(int j=0; j<winners.length(); j++) {
                        JSONObject tmp2 = winners.getJSONObject(j);
                        User winner = new User();

                        if (!tmp2.isNull("nickname"))
                            winner.nickname = tmp2.getString("nickname");
                        if (!tmp2.isNull("profileUrl"))
                            winner.profileUrl = tmp2.getString("profileUrl");
                        if (!tmp2.isNull("date"))
                            winner.birthday = new DateTime(tmp2.getString("date"));

                        lotto.winnerList.add(winner);
                    }
                }

                // The JSON key is participants but the field is spelled pariticipants.
                if (!tmp.isNull("participants"))
                    lotto.pariticipants = tmp.getInt("participants");

                // Reached only when every step above succeeded; a lotto is never added
                // half-parsed.
                lottoList.add(lotto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lottoList;
    }

    /**
     * Every key is optional, so only an element that is not a JSON object is skipped; created
     * stays a raw string.
     */
    public static ArrayList<Winner> parseLottoWinnerList(JSONArray response) {
        ArrayList<Winner> winnerList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                Winner winner = new Winner();

                if(!tmp.isNull("owner"))
                    winner.owner = tmp.getString("owner");
                if(!tmp.isNull("prize"))
                    winner.prize = tmp.getString("prize");
                if(!tmp.isNull("imageUrl"))
                    winner.imageUrl = tmp.getString("imageUrl");
                if(!tmp.isNull("title"))
                    winner.title = tmp.getString("title");
                if(!tmp.isNull("nickname"))
                    winner.nickname = tmp.getString("nickname");
                if(!tmp.isNull("profileUrl"))
                    winner.profileUrl = tmp.getString("profileUrl");
                if(!tmp.isNull("created"))
                    winner.created = tmp.getString("created");

                winnerList.add(winner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return winnerList;
    }

    /**
     * Keeps items of every type, while parseNewsListOnly and parseHealthList filter by type.
     * title, imageUrl, url and type are all required; an item missing any of them is skipped.
     */
    public static ArrayList<News> parseNewsList(JSONArray response) {
        ArrayList<News> newsList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                News news = new News();
                news.title = tmp.getString("title");
                news.imageUrl = tmp.getString("imageUrl");
                news.url = tmp.getString("url");
                news.type = tmp.getString("type");
                newsList.add(news);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return newsList;
    }

    /**
     * Same as parseNewsList but keeps only type "NEWS"; an element with no type throws and is
     * skipped.
     */
    public static ArrayList<News> parseNewsListOnly(JSONArray response) {
        ArrayList<News> newsList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                String type = tmp.getString("type");
                // Fields are read only after the type matches, so a non-NEWS item with missing
                // fields is ignored rather than causing an error.
                if ("NEWS".equals(type)) {
                    News news = new News();
                    news.title = tmp.getString("title");
                    news.imageUrl = tmp.getString("imageUrl");
                    news.url = tmp.getString("url");
                    news.type = tmp.getString("type");
                    newsList.add(news);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return newsList;
    }

    /**
     * Every point counter is optional; absent keys keep the Point defaults.
     */
    public static Point parsePoint(JSONObject response) {
        Point point = new Point();
        try {
            // basic
            if (!response.isNull("currentPoint")) {
                point.currentPoint = response.getInt("currentPoint");
            }
            if (!response.isNull("expiredAtNextMonth")) {
                point.expiredAtNextMonth = response.getInt("expiredAtNextMonth");
            }
            if (!response.isNull("totalPoint")) {
                point.totalPoint = response.getInt("totalPoint");
            }
            if (!response.isNull("raffleUsed")) {
                point.raffleUsed = response.getInt("raffleUsed");
            }
            if (!response.isNull("shopUsed")) {
                point.shopUsed = response.getInt("shopUsed");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Recommendations exclude anyone already in DalriTixApp.MY_FRIEND_LIST, matched by that list's
     * friend field against this entry's owner. The check is skipped when the list is null or empty
     * or the owner is missing.
     */
    public static List<Friend> parseRecommendList(JSONObject response) {
        // One try covers the loop, so any exception ends the parse with the recommendations
        // collected so far.
        List<Friend> recommendList = new ArrayList<>();
        try {
            JSONArray body = response.getJSONArray("result");
            for(int i=0; i<body.length();i++) {
                JSONObject tmp = body.getJSONObject(i);
                Friend friend = new Friend();

                // An id starting with "fb_" gets the Graph picture URL built from the id. Any
                // other id takes profileUrl from the response instead.
                if(!tmp.isNull("id")) {
                    // Unlike parseFriendList, this method also stores the id in friend.id, and it
                    // applies the Graph URL only to ids with the "fb_" prefix.
                    if (tmp.getString("id").startsWith("fb_")) {
                        friend.id = tmp.getString("id");
                        friend.fb_id = tmp.getString("id");
                        friend.profileUrl = "https://graph.facebook.com/" + tmp.getString("id").replace("fb_","") + "/picture?type=large";

                    } else {
                        // For example, "k_9" is stored as both id values only in friend.id, and
                        // its avatar comes from profileUrl when present.
                        friend.id = tmp.getString("id");

                        if(!tmp.isNull("profileUrl")) {
                            friend.profileUrl = tmp.getString("profileUrl");
                        }
                    }
                } else if(!tmp.isNull("profileUrl")) {
                    friend.profileUrl = tmp.getString("profileUrl");
                }

                if(!tmp.isNull("owner")) {
                    friend.owner = tmp.getString("owner");
                }
                if(!tmp.isNull("friend")) {
                    friend.friend = tmp.getString("friend");
                }
                if(!tmp.isNull("nickname")) {
                    friend.nickname = tmp.getString("nickname");
                }
                if(!tmp.isNull("phone")) {
                    friend.phone = tmp.getString("phone");
                }
                if(!tmp.isNull("realName")) {
                    friend.realName = tmp.getString("realName");
                }
                // A missing status becomes -1, the same sentinel parseFriendList uses.
                if(!tmp.isNull("status")) {
                    friend.status = tmp.getInt("status");
                } else {
                    friend.status = -1;
                }

                boolean exist = false;
                // Each candidate is compared against every entry of MY_FRIEND_LIST, so the work is
                // the number of candidates times the list size.
                if(DalriTixApp.MY_FRIEND_LIST != null && DalriTixApp.MY_FRIEND_LIST.size() != 0 && friend.owner != null) {
                    for(int j=0; j<DalriTixApp.MY_FRIEND_LIST.size(); j++) {
                        // Each list entry's friend field must be non-null; a null one throws
                        // inside the shared try and ends the whole parse.
                        if(DalriTixApp.MY_FRIEND_LIST.get(j).friend.equals(friend.owner)) {
                            exist = true;
                            break;
                        }
                    }
                }

                // The match stops at the first hit, and a candidate is added only when no entry
                // matched.
                if(!exist) {
                    recommendList.add(friend);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendList;
    }

    /**
     * Parses categories with their nested brands; each category has its own try, so a bad category
     * is skipped without affecting the others.
     */
    public static ArrayList<ShopCategory> parseShopCategoryList(JSONArray response) {
        ArrayList<ShopCategory> shopCategoryList = new ArrayList<>();
        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                ShopCategory shopCategory = new ShopCategory();
                // id and title are required for the category; imageUrl and affiliates are
                // optional.
                shopCategory.id = tmp.getString("id");
                shopCategory.title = tmp.getString("title");
                if (!tmp.isNull("imageUrl"))
                    shopCategory.imageUrl = tmp.getString("imageUrl");
                // Each brand needs title, id and imageUrl; one bad brand drops the whole category,
                // along with brands already added to its brandList.
                if (!tmp.isNull("affiliates")) {
                    JSONArray affiliates = tmp.getJSONArray("affiliates");
                    for(int j=0; j<affiliates.length(); j++) {
                        ShopBrand shopBrand = new ShopBrand();
                        JSONObject tmp2 = affiliates.getJSONObject(j);
                        shopBrand.title = tmp2.getString("title");
                        shopBrand.id = tmp2.getString("id");
                        shopBrand.imageUrl = tmp2.getString("imageUrl");
                        // Brands are appended to shopCategory.brandList, which this method expects
                        // to already exist.
                        shopCategory.brandList.add(shopBrand);
                    }
                }

                shopCategoryList.add(shopCategory);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return shopCategoryList;
    }

    /**
     * Parses one item with more fields than parseShopItemList reads, including expiry, delay and
     * validity.
     */
    public static ShopItem parseShopItem(JSONObject response) {
        ShopItem item = new ShopItem();

        try {
            // The JSON key goodsId becomes id, and category is required here though optional in
            // the list parser.
            item.id = response.getString("goodsId");
            item.title = response.getString("title");
            item.category = response.getString("category");
            // price is read as a string and converted with Integer.valueOf: for example, "1500"
            // gives 1500. A non-numeric value throws NumberFormatException, and the item is
            // returned with only id, title and category set.
            item.price = Integer.valueOf(response.getString("price"));
            if(!response.isNull("affiliate"))
                item.brand = response.getString("affiliate");
            if(!response.isNull("imageUrl"))
                item.imageUrl = response.getString("imageUrl");
            if(!response.isNull("description"))
                item.description = response.getString("description");
            // expiredAt becomes a Joda DateTime here, whereas Coupon keeps its expiredAt as a
            // string.
            if(!response.isNull("expiredAt"))
                item.expireAt = new DateTime(response.getString("expiredAt"));
            if(!response.isNull("delay"))
                item.delay = response.getInt("delay");
            if(!response.isNull("validity"))
                item.validity = response.getInt("validity");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Reads only the summary fields; expiredAt, delay and validity are left at the ShopItem
     * defaults even when present.
     */
    public static ArrayList<ShopItem> parseShopItemList(JSONArray response) {
        ArrayList<ShopItem> itemList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                ShopItem item = new ShopItem();

                item.id = tmp.getString("goodsId");
                item.title = tmp.getString("title");
                // category is optional here, unlike in parseShopItem.
                if(!tmp.isNull("category"))
                    item.category = tmp.getString("category");
                // Same string-to-int price conversion as parseShopItem; a failure here skips only
                // this item.
                item.price = Integer.valueOf(tmp.getString("price"));
                if(!tmp.isNull("affiliate"))
                    item.brand = tmp.getString("affiliate");
                if(!tmp.isNull("imageUrl"))
                    item.imageUrl = tmp.getString("imageUrl");
                if(!tmp.isNull("description"))
                    item.description = tmp.getString("description");

                itemList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Converts daily records. totalScore is stored as steps, and records becomes a list of
     * integers.
     */
    public static ArrayList<Stat> parseStatList(JSONArray response) {
        ArrayList<Stat> itemList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                // The list is created for every element but assigned only when records is present,
                // so items without records keep the Stat default.
                ArrayList<Integer> recordList = new ArrayList<>();
                Stat item = new Stat();

                if(!tmp.isNull("date"))
                    item.date = new DateTime(tmp.getString("date"));
                if(!tmp.isNull("totalScore"))
                    item.steps = tmp.getInt("totalScore");

                // A bad record value drops the whole stat, since the conversion runs inside the
                // per-element try.
                if(!tmp.isNull("records")) {
                    JSONArray records = tmp.getJSONArray("records");
                    for(int j=0; j<records.length(); j++) {
                        // Each value goes through toString and then Integer.valueOf, so both 12
                        // and "12" give 12, while 3.5 gives "3.5" and throws
                        // NumberFormatException.
                        recordList.add(Integer.valueOf(records.get(j).toString()));
                    }
                    item.records = recordList;
                }

                itemList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Each bet has its own try; only a missing id, a non-object element or a bad value skips it.
     */
    public static ArrayList<StepBet> parseStepBetList(JSONArray response) {
        ArrayList<StepBet> stepBetList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                StepBet stepBet = new StepBet();

                // id is the only required key; the dates are parsed as ISO-8601 when present.
                stepBet.id = tmp.getString("id");
                if(!tmp.isNull("startDate"))
                    stepBet.startDate = new DateTime(tmp.getString("startDate"));
                if(!tmp.isNull("endDate"))
                    stepBet.endDate = new DateTime(tmp.getString("endDate"));
                if(!tmp.isNull("bgUrl")) {
                    stepBet.bgUrl = tmp.getString("bgUrl");
                }
                if(!tmp.isNull("fee")) {
                    // The JSON key fee is stored in point, and prizes is stored in prize below.
                    stepBet.point = tmp.getInt("fee");
                }
                if(!tmp.isNull("dropout")) {
                    stepBet.dropout = tmp.getInt("dropout");
                }
                if(!tmp.isNull("limit")) {
                    stepBet.limit = tmp.getInt("limit");
                }
                if(!tmp.isNull("participants")) {
                    stepBet.participants = tmp.getInt("participants");
                }
                if(!tmp.isNull("prizes")) {
                    // prizes is read as a single int, not an array.
                    stepBet.prize = tmp.getInt("prizes");
                }
                if(!tmp.isNull("participation")) {
                    stepBet.participation = tmp.getBoolean("participation");
                }

                stepBetList.add(stepBet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return stepBetList;
    }

    /**
     * owner is stored as rank.id and step as rank.steps; both keys are required, so an entry
     * missing either is skipped.
     */
    public static ArrayList<Rank> parseStepBetRank(JSONArray response) {
        ArrayList<Rank> rankList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);
                Rank rank = new Rank();

                // Entries are kept in the order the server sends them; no sorting is done here.
                rank.id = tmp.getString("owner");
                rank.steps = tmp.getInt("step");
                // totalSteps takes priority over totalStep, and with neither present
                // rank.totalSteps keeps its default.
                if(!tmp.isNull("totalSteps")) {
                    rank.totalSteps = tmp.getInt("totalSteps");
                } else if(!tmp.isNull("totalStep")) {
                    rank.totalSteps = tmp.getInt("totalStep");
                }
                if(!tmp.isNull("nickname"))
                    rank.nickname = tmp.getString("nickname");
                if(!tmp.isNull("profileUrl"))
                    rank.profileUrl = tmp.getString("profileUrl");
                if(!tmp.isNull("team")) {
                    rank.team = tmp.getString("team");
                }
                if(!tmp.isNull("teamName")) {
                    rank.teamName = tmp.getString("teamName");
                }

                rankList.add(rank);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rankList;
    }

    /**
     * Reads the user section first and then the total section, all within one try. A failure in
     * the user part leaves every total field unset.
     */
    public static StepBetStat parseStepBetStat(JSONObject response) {
        StepBetStat stat = new StepBetStat();
        try {
            // The "user" object and its "steps" array are required.
            JSONObject tmp = response.getJSONObject("user");
            JSONArray tmp2 = tmp.getJSONArray("steps");
            for(int i=0; i<tmp2.length(); i++) {
                // Values are copied by index into stat.steps, so the array must be at least as
                // long as the JSON list. The cast requires each value to be held as Integer, so a
                // decimal or string value throws ClassCastException.
                stat.steps[i] = (Integer) tmp2.get(i);
            }
            if(!tmp.isNull("dropouts")) {
                tmp2 = tmp.getJSONArray("dropouts");
                for(int i=0; i<tmp2.length(); i++) {
                    stat.pass[i] = (Integer) tmp2.get(i);
                }
            }
            // dropout becomes true only when the value is exactly 1; any other value leaves the
            // StepBetStat default.
            if(!tmp.isNull("dropout")) {
                if(tmp.getInt("dropout") == 1) {
                    stat.dropout = true;
                }
            }
            // totalSteps is required and is read last in the user section, so a failure in the
            // arrays above leaves it unset.
            stat.stepsTotal = tmp.getInt("totalSteps");

            // The "total" object and its "dropouts" array are required, while totalDropouts below
            // is optional.
            tmp = response.getJSONObject("total");
            tmp2 = tmp.getJSONArray("dropouts");
            for(int i=0; i<tmp2.length(); i++) {
                stat.dropouts[i] = (Integer) tmp2.get(i);
            }
            stat.avgSteps = tmp.getInt("averageSteps");
            stat.participants = tmp.getInt("participants");

            if(!tmp.isNull("totalDropouts")) {
                stat.dropoutsTotal = tmp.getInt("totalDropouts");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stat;
    }

    /**
     * Each comment has its own try; a failure skips only that comment.
     */
    public static ArrayList<TimelineComment> parseStepBetTimelineComment(JSONArray response) {
        ArrayList<TimelineComment> itemList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                // The cast throws ClassCastException for any element that is not an object,
                // including a JSON null, and that element is skipped.
                JSONObject tmp = (JSONObject) response.get(i);
                TimelineComment item = new TimelineComment();

                // date is required and is kept both as a parsed DateTime and as the raw string.
                item.dateTime = new DateTime(tmp.getString("date"));
                item.dateString = tmp.getString("date");
                if(!tmp.isNull("body")) {
                    item.body = tmp.getString("body");
                }
                if(!tmp.isNull("owner")) {
                    // Author details are written into item.user, which TimelineItem's constructor
                    // is expected to have created.
                    item.user.uid = tmp.getString("owner");
                }
                if(!tmp.isNull("nickname")) {
                    item.user.nickname = tmp.getString("nickname");
                }
                if(!tmp.isNull("profileUrl")) {
                    item.user.profileUrl = tmp.getString("profileUrl");
                }

                itemList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Returns null when response is null, when date is absent, or when any field fails to parse;
     * otherwise it returns a filled item. Callers must check for null before using the result.
     */
    public static TimelineItem parseStepBetTimelineItem(JSONObject response) {
        TimelineItem item = new TimelineItem();

        // The null check comes before any lookup, so a null input returns null rather than
        // throwing.
        if(response != null) {
            try {
                if(!response.isNull("id")) {
                    item.id = response.getString("id");
                }
                if(!response.isNull("owner")) {
                    item.user.uid = response.getString("owner");
                }
                if(!response.isNull("stepbet")) {
                    item.stepBetId = response.getString("stepbet");
                }
                if(!response.isNull("body")) {
                    item.body = response.getString("body");
                }
                if(!response.isNull("nickname")) {
                    item.user.nickname = response.getString("nickname");
                }
                if(!response.isNull("profileUrl")) {
                    item.user.profileUrl = response.getString("profileUrl");
                }
                if(!response.isNull("commentCount")) {
                    item.commentCount = response.getInt("commentCount");
                }
                if(!response.isNull("likeCount")) {
                    item.likeCount = response.getInt("likeCount");
                }
                if(!response.isNull("addCount")) {
                    item.addCount = response.getInt("addCount");
                }
                if(!response.isNull("type")) {
                    item.habit.type = response.getString("type");
                }
                if(!response.isNull("address")) {
                    item.address = response.getString("address");
                }
                if(!response.isNull("raffle")) {
                    item.raffle = response.getBoolean("raffle");
                }
                if(!response.isNull("title")) {
                    item.title = response.getString("title");
                }
                if(!response.isNull("hitCount")) {
                    item.hitCount = response.getInt("hitCount");
                }
                // The location has its own inner try, so a bad location leaves lat and lng unset
                // but keeps the rest of the item.
                if(!response.isNull("loc")) {
                    // The length check guards only against an empty array. For example, [37.5]
                    // sets lat, then fails on index 1, and lng stays unset.
                    if(response.getJSONArray("loc").length() != 0) {
                        try {
                            // The cast requires Double values, so whole-number coordinates such as
                            // 37 throw ClassCastException and are caught by the inner try.
                            item.location.lat = (Double) response.getJSONArray("loc").get(0);
                            item.location.lng = (Double) response.getJSONArray("loc").get(1);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(!response.isNull("rank")) {
                    item.user.rank = response.getInt("rank");
                }
                // Only the first image URL is kept, and it must be a string for the cast to
                // succeed.
                if(!response.isNull("imageUrls")) {
                    if (response.getJSONArray("imageUrls").length() > 0) {
                        item.imgUrl = (String) response.getJSONArray("imageUrls").get(0);
                    }
                }
                // date is checked last, so an item without a date is fully parsed before null is
                // returned and the work is discarded.
                if(!response.isNull("date")) {
                    item.dateTime = new DateTime(response.getString("date"));
                } else {
                    return null;
                }

            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }

        } else
            return null;
        return item;
    }

    /**
     * Adds only the items that parseStepBetTimelineItem does not reject with null.
     */
    public static ArrayList<TimelineItem> parseStepBetTimelineList(JSONArray response) {
        ArrayList<TimelineItem> itemList = new ArrayList<TimelineItem>();

        for(int i=0; i<response.length(); i++) {
            try {
                // A non-object element throws ClassCastException here and is skipped by the
                // per-element catch.
                JSONObject tmp = (JSONObject) response.get(i);
                if(tmp != null) {
                    // The element is parsed twice: once to test for null and once to build the
                    // object that is added. The two calls return separate TimelineItem objects.
                    if(parseStepBetTimelineItem(tmp) != null) {
                        itemList.add(parseStepBetTimelineItem(tmp));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Reads id first and as a required key; if it is missing, the User comes back with nothing set
     * from this response.
     */
    public static User parseUser(JSONObject response) {
        User user = new User();
        // One try covers every field, so a malformed date in createdAt stops all the fields after
        // it.
        try {
            // basic
            user.uid = response.getString("id");
            if (!response.isNull("profileUrl")) {
                user.profileUrl = response.getString("profileUrl");
            }
            if (!response.isNull("gender")) {
                user.gender = response.getString("gender");
            }
            if (!response.isNull("nickname")) {
                user.nickname = response.getString("nickname");
            }
            if (!response.isNull("point")) {
                user.point = response.getInt("point");
            }
            if (!response.isNull("height")) {
                user.height = response.getInt("height");
            }
            if (!response.isNull("weight")) {
                user.weight = response.getInt("weight");
            }
            // createdAt, birth, watch and gameItemUpdated are parsed as ISO-8601 DateTime values;
            // any other format throws IllegalArgumentException.
            if (!response.isNull("createdAt")) {
                String field = response.getString("createdAt");
                user.createdAt = new DateTime(field);
            }
            if (!response.isNull("birth")) {
                String field = response.getString("birth");
                user.birthday = new DateTime(field);
            }
            if (!response.isNull("recommendPoint")) {
                user.recommendPoint = response.getInt("recommendPoint");
            }

            if (!response.isNull("code")) {
                user.code = response.getString("code");
            }

            if (!response.isNull("kakao")) {
                user.kakaoUid = response.getString("kakao");
            }
            if (!response.isNull("fb")) {
                user.fbUid = response.getString("fb");
            }
            if (!response.isNull("bgImageUrl")) {
                user.bgImageUrl = response.getString("bgImageUrl");
            }
            if (!response.isNull("watch")) {
                String field = response.getString("watch");
                user.watchAuthTime = new DateTime(field);
            }
            if (!response.isNull("gameItemUpdated")) {
                String field = response.getString("gameItemUpdated");
                user.gameItemUpdated = new DateTime(field);
            }
            if (!response.isNull("coachImageUrl")) {
                user.coachImageUrl = response.getString("coachImageUrl");
            }
            // The JSON key uid is stored in anonymousId, while the JSON id went into user.uid
            // above, so the two names are swapped between the JSON and the model.
            if (!response.isNull("uid")) {
                user.anonymousId = response.getString("uid");
            }
            if (!response.isNull("phone")) {
                user.phone = response.getString("phone");
            }
            if (!response.isNull("countryCode")) {
                user.countryCode = response.getString("countryCode");
            }
            if (!response.isNull("requestCount")) {
                user.requestCount = response.getInt("requestCount");
            }
            if (!response.isNull("smsAuth")) {
                user.smsAuth = response.getBoolean("smsAuth");
            }
            if (!response.isNull("friendCount")) {
                user.friendCount = response.getInt("friendCount");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Builds one VideoAd per element with optional point, trial and type; elements that are not
     * objects are skipped.
     */
    public static ArrayList<VideoAd> parseVideoCount(JSONArray response) {
        ArrayList<VideoAd> videoAdList = new ArrayList<>();

        for(int i=0; i<response.length(); i++) {
            try {
                JSONObject tmp = response.getJSONObject(i);

                VideoAd videoAd = new VideoAd();

                if(!tmp.isNull("point"))
                    videoAd.point = tmp.getInt("point");
                if(!tmp.isNull("trial"))
                    videoAd.trial = tmp.getInt("trial");
                if(!tmp.isNull("type"))
                    videoAd.type = tmp.getString("type");

                videoAdList.add(videoAd);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return videoAdList;
    }

    /**
     * Reads nested grid, wind, precipitation, temperature and sky objects in that order. The first
     * missing key ends the parse, leaving the later fields at the Weather defaults.
     */
    public static Weather parseWeather(JSONObject response) {
        Weather weather = new Weather();

        try {
            // The JSON key village is stored in the field named villiage.
            weather.city = response.getJSONObject("grid").getString("city");
            weather.county = response.getJSONObject("grid").getString("county");
            weather.villiage = response.getJSONObject("grid").getString("village");

            // Numbers arrive as strings and are converted with Double.valueOf: for example, "3.4"
            // gives 3.4. An empty or non-numeric string throws NumberFormatException.
            weather.wind = Double.valueOf(response.getJSONObject("wind").getString("wspd"));
            weather.rain = Double.valueOf(response.getJSONObject("precipitation").getString("sinceOntime"));
            weather.tempNow = Double.valueOf(response.getJSONObject("temperature").getString("tc"));
            weather.tempLow = Double.valueOf(response.getJSONObject("temperature").getString("tmin"));
            weather.tempHigh = Double.valueOf(response.getJSONObject("temperature").getString("tmax"));

            weather.sky = response.getJSONObject("sky").getString("name");
            weather.skyCode = response.getJSONObject("sky").getString("code");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return weather;
    }

}
