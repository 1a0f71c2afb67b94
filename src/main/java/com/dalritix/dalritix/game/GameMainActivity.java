/*
 * Shows a game lobby: a swipeable carousel of games, heart and cash counts, and the selected
 * game's season period and ranking. On a device where rootCheck finds root access the screen is
 * left unbuilt. Otherwise initView binds the views and getGameList starts a chain of Volley
 * requests. The game-list response is sorted and fed to setGameList, which builds the carousel and
 * loads the first ranking; refUser then stores user data and, on the first load only, hands over
 * to checkFreeHeart, which ends in gameNotice. Selecting a page, or resuming after a pause,
 * reloads the ranking through getGameRank, and every callback shares the static GameList and
 * DalriTixApp.USER_HEART.
 */
package com.dalritix.dalritix.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.adapter.GameRankAdapter;
import com.dalritix.dalritix.dialog.GameCommonDialog;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.game.adapter.CarouselPagerAdapter;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.GameList;
import com.dalritix.dalritix.util.network.model.GameRank;
import com.dalritix.dalritix.util.network.model.User;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.relex.circleindicator.CircleIndicator;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 게임 메인 액티비티.
 */
public class GameMainActivity extends BaseActivity implements View.OnClickListener {

    //공통
    private SharedPreferences mSharedPreferences;

    //헤더영역
    private RelativeLayout rl_game_notice;                  //공지 레이아웃
    private RelativeLayout pg_loding_notice;                //공지 로딩 진행바
    private ImageView iv_notice_close_now;                  //공지 닫기
    private RelativeLayout rl_close_24h;                    //공지 오늘 하루 안보기
    private ImageView iv_game_faq;
    private TextView tv_game_name;                          // 게임이름

    //하트영역
    private ImageView ic_my_heart_plus;                     // 하트 충전화면 이동 버튼
    private RelativeLayout rl_my_heart_plus;                // 하트 충전화면 이동 레이아웃
    private TextView tv_my_total_heart;                     // 나의 하트수
    private RelativeLayout rl_game_guide_layout;            // 게임 가이드레이아웃

    //캐시영역
    private RelativeLayout rl_my_cash_plus;                 //캐시 적립 레이아웃
    private ImageView ic_my_cash_plus;                      //캐시 적립 버튼
    private TextView tv_my_total_cash;                      //나의 캐시수
    private TextView tv_season_d_day;                       //시즌 D-day 디데이
    private FrameLayout fl_season_d_day;                    //시즌디데이 레이아웃

    //게임 카로샐
    private CircleIndicator ci_promotion;                   //하단 포지션
    public ViewPager vp_game;                               //게임 슬라이드 카로샐 뷰페이저
    public CarouselPagerAdapter mCarouselPagerAdapter;      //게임 슬라이드 카로샐 어탭터
    /**
     * Static, so it outlives this activity; each game-list response replaces it wholesale.
     * Unlocked games come first, each group ordered by its order field, and carousel positions
     * index straight into it.
     */
    public static ArrayList<GameList> GameList;
    private ImageView iv_game_background;                   //게임 배경이미지
    private RelativeLayout rl_game_menual;                  //게임 설명 버튼
    private RelativeLayout rl_back_btn;                     //뒤로 가기 버튼
    /**
     * Shown instead of the ranking layout when the selected game is locked.
     */
    private RelativeLayout rl_lock_game;
    private RelativeLayout rl_game_rank_layout;             //게임 순위 레이아웃
    private RelativeLayout rl_game_reward_btn;              //게임 순위 보상 버튼 레이아웃
    /**
     * Badge on the reward button, hidden once the reward screen is opened or when the previous
     * season reports paid.
     */
    private RelativeLayout rl_game_reward_check;

    //게임 순위 이벤트라벨
    private TextView tv_my_name;                            //나의 이름
    private TextView tv_my_score;                           //나의 최고 기록
    private TextView tv_my_rank;                            //나의 순위
    private TextView iv_my_cash;                            //나의 보상 캐시
    private ImageView iv_my_photo;                          //나의 프로필 사진
    private TextView tv_not_rank_user;                      //순위 유저가 없을때
    private RelativeLayout loading_progressbar;             //로딩 프로그래스 바

    //이벤트 순위
    private TextView tv_game_event_date;                    //이벤트 시작 종료 날짜
    private RecyclerView rv_game_rank;                      //게임 순위 리스트뷰 리사이클 뷰
    private GameRankAdapter mRankAdapter;                   //게임 순위 어댑터

    //그외
    public static final int LOOPS = 1;
    /**
     * Read from the CODE preference and sent with ranking requests and to the reward screen;
     * refUser rewrites that preference.
     */
    private String mUserId = "";
    /**
     * Id of the last game whose ranking was requested, reused by onResume and by the reward
     * button.
     */
    private String mGameId = "";
    /**
     * Set only when a ranking response has previousGame.startDate, so otherwise it keeps its
     * earlier value.
     */
    private String mSeason = "";                            //이전 시즌 시작 날짜
    private GameCommonDialog mShareDialog;                  //무료 하트 다이얼로그
    /**
     * Manual image of the game at the last requested position, opened by the manual button.
     */
    private String mManualUrl = "";
    /**
     * Stays null unless a game-list response carries a non-empty faqImageUrls array; the FAQ
     * button passes it on as it is.
     */
    private ArrayList<String> mFaqUrls = null;
    /**
     * Carousel position last selected; onResume reloads this position's ranking.
     */
    private int GAME_POSTION = 0;                           //선택된 포지션
    /**
     * Static flag set outside this class; when true, onResume clears it and fetches the heart
     * count from the server instead of showing the cached one.
     */
    public static boolean gameStartCheck = false;           //재화 숫자 가져올 지 여부
    /**
     * Set in onPause so that only a resume that follows a pause reloads the ranking; the first
     * onResume after onCreate leaves it false.
     */
    private boolean checkPause = false;
    /**
     * Static copies of the selected game's name and season start, overwritten by each ranking
     * response that carries them.
     */
    public static String mGameName = "";                    //게임이름
    public static String mNowSeason = "";                   //시즌 날짜

    /**
     * Null until a game-list response carries noticeImageUrl; while it is null, gameNotice keeps
     * the notice hidden.
     */
    private String noticeImageUrl = null;
    /**
     * Filled from the game's openChat field in the ranking response.
     */
    private String kakaoOpenChatUrl = "";
    /**
     * Carousel page selected when the adapter is first attached.
     */
    public static int FIRST_PAGE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_main);

        // Keeps the screen on, and lets this screen appear over the lock screen and dismiss it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The CODE preference becomes the user id sent with ranking requests; it is an empty
        // string if it has never been stored.
        mUserId = mSharedPreferences.getString("CODE", "");

        try {
            // Analytics failures are logged and ignored, so they cannot stop the screen from
            // opening.
            FirebaseAnalytics.getInstance(GameMainActivity.this).logEvent("game_main", new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        // On a rooted device only a toast is shown: initView never runs, so every view field stays
        // null. This is why onBackPressed and onResume check views for null.
        if (rootCheck()) {
            Toast.makeText(this, "루팅된 기기에서는 게임을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
            // Starts with an empty list, so code that reads GameList before the first response
            // sees size zero rather than a list left by an earlier instance.
            GameList = new ArrayList<>();
            initView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by onResume to decide whether the ranking must be reloaded.
        checkPause = true;
    }

    /**
     * 루팅 여부 확인.
     *
     * @return boolean
     */
    public boolean rootCheck() {
        // Reports root access when any of six su or Superuser paths exists, or when launching su
        // does not throw.
        boolean result = false;

        int no = 0;
        int su;

        String[] places = {"/sbin/su", "/system/su", "/system/sbin/su", "/system/xbin/su", "/data/data/com.noshufou.android.su", "/system/app/Superuser.apk"};
        for (String s : places) {
            if (new File(s).exists()) {
                no = 1;
                break;
            }
        }

        try {
            // Starting su succeeds only if the binary can be found and executed; any exception,
            // such as an IOException, counts as no root.
            Runtime.getRuntime().exec("su");
            su = 1;
        } catch (Exception e) {
            su = 0;
        }

        // Either test alone is enough: for example, a missing su binary with an existing
        // Superuser.apk still returns true.
        if (no != 0 || su != 0) {
            result = true;
        }
        return result;
    }

    /**
     * 백버튼 버튼.
     */
    @Override
    public void onBackPressed() {
        // Back first closes a visible notice overlay and keeps the activity open. It finishes only
        // when the notice is hidden, or when the views were never bound.
        if (rl_game_notice != null) {
            if (rl_game_notice.getVisibility() == View.VISIBLE) {
                rl_game_notice.setVisibility(View.GONE);
            } else
                finish();
        } else
            finish();
    }

    /**
     * 뷰 초기화.
     */
    private void initView() {
        // Binds every view, including the notice image and scroll view declared near the end of
        // the class; this must finish before any listener or request callback touches these
        // fields.
        nsv_default_scroll = (NestedScrollView) findViewById(R.id.nsv_default_scroll);
        ci_promotion = (CircleIndicator) findViewById(R.id.ci_promotion);
        vp_game = (ViewPager) findViewById(R.id.vp_game);
        iv_game_background = (ImageView) findViewById(R.id.iv_game_background);
        ic_my_heart_plus = (ImageView) findViewById(R.id.ic_my_heart_plus);
        ic_my_cash_plus = (ImageView) findViewById(R.id.ic_my_cash_plus);
        tv_my_total_cash = (TextView) findViewById(R.id.tv_my_total_cash);
        tv_season_d_day = (TextView) findViewById(R.id.tv_season_d_day);
        fl_season_d_day = (FrameLayout) findViewById(R.id.fl_season_d_day);
        rv_game_rank = (RecyclerView) findViewById(R.id.rv_game_rank);
        loading_progressbar = (RelativeLayout) findViewById(R.id.loading_progressbar);
        tv_game_event_date = (TextView) findViewById(R.id.tv_game_event_date);
        tv_game_name = (TextView) findViewById(R.id.tv_game_name);
        tv_my_total_heart = (TextView) findViewById(R.id.tv_my_total_heart);
        rl_game_guide_layout = (RelativeLayout) findViewById(R.id.rl_game_guide_layout);
        rl_game_notice = (RelativeLayout) findViewById(R.id.rl_game_notice);
        pg_loding_notice = (RelativeLayout) findViewById(R.id.pg_loding_notice);
        rl_my_cash_plus = (RelativeLayout) findViewById(R.id.rl_my_cash_plus);
        rl_my_heart_plus = (RelativeLayout) findViewById(R.id.rl_my_heart_plus);
        rl_game_menual = (RelativeLayout) findViewById(R.id.rl_game_menual);
        rl_back_btn = (RelativeLayout) findViewById(R.id.rl_back_btn);
        rl_game_reward_btn = (RelativeLayout) findViewById(R.id.rl_game_reward_btn);
        rl_game_reward_check = (RelativeLayout) findViewById(R.id.rl_game_reward_check);
        rl_lock_game = (RelativeLayout) findViewById(R.id.rl_lock_game);
        rl_game_rank_layout = (RelativeLayout) findViewById(R.id.rl_game_rank_layout);

        tv_my_name = (TextView) findViewById(R.id.tv_my_name);
        tv_my_score = (TextView) findViewById(R.id.tv_my_score);
        iv_my_cash = (TextView) findViewById(R.id.iv_my_cash);
        tv_my_rank = (TextView) findViewById(R.id.tv_my_rank);
        iv_my_photo = (ImageView) findViewById(R.id.iv_my_photo);
        tv_not_rank_user = (TextView) findViewById(R.id.tv_not_rank_user);

        rl_close_24h = (RelativeLayout) findViewById(R.id.rl_close_24h);
        iv_notice_close_now = (ImageView) findViewById(R.id.iv_notice_close_now);

        iv_notice_image = (ImageView) findViewById(R.id.iv_notice_image);
        iv_game_faq = (ImageView) findViewById(R.id.iv_game_faq);

        //클릭리스너
        rl_my_heart_plus.setOnClickListener(this);
        rl_my_cash_plus.setOnClickListener(this);
        ic_my_heart_plus.setOnClickListener(this);
        ic_my_cash_plus.setOnClickListener(this);
        rl_game_menual.setOnClickListener(this);
        rl_back_btn.setOnClickListener(this);
        rl_game_reward_btn.setOnClickListener(this);
        rl_game_guide_layout.setOnClickListener(this);
        rl_close_24h.setOnClickListener(this);
        iv_notice_close_now.setOnClickListener(this);
        iv_game_faq.setOnClickListener(this);

        // Shows the cached point total straight away; refUser later refreshes the stored value and
        // onResume shows it again.
        tv_my_total_cash.setText(Utils.numberFormat(mSharedPreferences.getInt("POINT", 0)));

        // true marks this as the first load, so the request chain continues into the free-heart
        // check.
        getGameList(true);
    }

    /**
     * 게임 리스트.
     */
    private void getGameList(final boolean fistCheck) {
        // The handler runs when the game-list response arrives: it updates hearts, notice and FAQ
        // data, rebuilds GameList, draws the carousel and then refreshes the user.
        JsonObjectRequest request = RestClient.getGameList(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // A null response, or one with an error key, skips the list and shows a retry
                    // dialog, but refUser still runs afterwards.
                    if (response != null && !response.has("error")) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonObject root = parser.parse(response.toString()).getAsJsonObject();

                        // Heart, notice and FAQ fields are parsed in their own try, so a missing
                        // user object does not stop the game list from loading.
                        try {
                            //유저의 게임하트
                            DalriTixApp.USER_HEART = response.getJSONObject("user").getInt("itemCount");
                            tv_my_total_heart.setText(DalriTixApp.USER_HEART + "");

                            //공지 이미지 가져옴
                            if (response.has("noticeImageUrl")) {
                                noticeImageUrl = response.getString("noticeImageUrl");
                            }

                            // An empty array leaves mFaqUrls as it was before, which is null on
                            // the first load.
                            if (response.has("faqImageUrls")) {
                                JSONArray jsonArray = response.getJSONArray("faqImageUrls");
                                if (jsonArray.length() != 0) {
                                    mFaqUrls = new ArrayList<>();
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        mFaqUrls.add(jsonArray.getString(index));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Gson maps the result array into GameList objects, and the static list
                        // becomes this new instance.
                        GameList = gson.fromJson(root.get("result"), new TypeToken<ArrayList<GameList>>() {
                        }.getType());

                        //다시정렬합니다.
                        Collections.sort(GameList, new Comparator<GameList>() {
                            @Override
                            public int compare(GameList game1, GameList game2) {
                                return game1.order - game2.order;
                            }
                        });

                        // temp is the same list object as GameList, not a copy, so the split into
                        // unlocked and locked games must finish before GameList.clear() below, or
                        // both halves would be empty.
                        ArrayList<GameList> temp = GameList;
                        ArrayList<GameList> list = new ArrayList<>();
                        ArrayList<GameList> list2 = new ArrayList<>();

                        //잠금된 게임을 찾아서 뒤로 정렬시킨다.
                        for (int i = 0; i < temp.size(); i++) {
                            // Example: orders 3 (unlocked), 1 (locked) and 2 (unlocked) end up as
                            // 2, 3, then 1, so locked games follow the open ones.
                            if (!temp.get(i).locked) {
                                list.add(temp.get(i));
                            } else {
                                list2.add(temp.get(i));
                            }
                        }

                        GameList.clear();

                        //잠금된 게임과 오픈된 게임 각각 정렬을 시킨다.
                        Collections.sort(list, new Comparator<GameList>() {
                            @Override
                            public int compare(GameList game1, GameList game2) {
                                return game1.order - game2.order;
                            }
                        });

                        Collections.sort(list2, new Comparator<GameList>() {
                            @Override
                            public int compare(GameList game1, GameList game2) {
                                return game1.order - game2.order;
                            }
                        });

                        //정렬이 끝나고 잠금된 게임이 리스트에 들어간다.
                        GameList.addAll(list);
                        GameList.addAll(list2);

                        // Builds the carousel and requests the ranking for position 0.
                        setGameList();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GameMainActivity.this);
                        builder.setMessage("오류가 발생하였습니다. 잠시 후 다시 시도해주세요.");
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }

                    // Runs after either branch but sits inside the try, so an exception thrown
                    // above it, for example by setGameList on an empty list, skips the user
                    // refresh and the free-heart check that follows.
                    refUser(fistCheck);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
    }

    /**
     * 무료하트.
     */
    private void checkFreeHeart() {
        // Decides whether to offer free hearts. It reads the timestamp that refUser has just
        // stored, which is why it is called only from refUser's callback.
        final String heartTime = mSharedPreferences.getString("USER_GAME_UPDATE_TIME", null);

        DateTime curTime = new DateTime();
        DateTime plusTime = curTime;

        if (heartTime != null) {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateTime dateTime = new DateTime(format.parse(heartTime));
                // The eligibility moment is the stored time plus 9 hours and then 24 more, 33 in
                // all: a stored 10:00:00 gives 19:00:00 on the following day. If parsing fails,
                // plusTime stays at the moment taken before parsing, which is not in the future.
                plusTime = dateTime.plusHours(9).plusHours(24);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DateTime now = new DateTime();
        int result = plusTime.compareTo(now);

        // && binds tighter than ||, and Joda's compareTo returns -1, 0 or 1. So the dialog appears
        // only when the user has no hearts and either no stored time exists or the eligibility
        // moment is already past. In every other case the notice is handled directly.
        if (heartTime != null && result != -1 || DalriTixApp.USER_HEART != 0) {
            gameNotice();
        } else {
            // The first listener only moves on to the notice; the second claims the hearts.
            mShareDialog = new GameCommonDialog(this, "선물이 도착했어요", "하트를 받고 게임랭킹에\n재도전 해보세요", R.drawable.img_game_today_heart_b,
                    "하트받기", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameNotice();
                    mShareDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    // Asks the server for 5 free hearts; on a true result the cached count and its
                    // label grow by 5 locally instead of being fetched again.
                    JsonObjectRequest request = RestClient.postGameFreeHeart(5, new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            try {
                                if (response != null && !response.has("error")) {
                                    //성공
                                    if (response.getBoolean("result")) {
                                        DalriTixApp.USER_HEART += 5;
                                        tv_my_total_heart.setText(DalriTixApp.USER_HEART + "");
                                    }
                                } else {
                                    // In debug builds the server's error message is shown; a null
                                    // response throws here and lands in the catch.
                                    if (Utils.isDebug())
                                        Toast.makeText(GameMainActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }

                                // false keeps refUser from calling checkFreeHeart again, which
                                // would reopen this dialog.
                                refUser(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Outside the try, so the notice is considered whether or not the
                            // claim succeeded.
                            gameNotice();
                        }
                    });
                    ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
                }
            });
            mShareDialog.show();
        }
    }

    /**
     * Counts whole days by dividing epoch milliseconds by the length of a day, after moving t to
     * midnight in its own zone. With day counts d = 100 for t and tt = 97 for now, the result is
     * 97 - 100 - 1 = -4; it is 0 only when tt equals d + 1.
     */
    private int getDDay(DateTime t) {
        // 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int before it is widened to long.
        long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
        DateTime now = new DateTime();
        long d = t.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis() / ONE_DAY_MILLIS;
        long tt = now.getMillis() / ONE_DAY_MILLIS;
        return (int) (tt - d) - 1;
    }

    /**
     * Shows the season period and a D-day badge when now lies strictly between the start date at
     * 00:00:00 and the end date at 23:59:59; otherwise it shows out-of-season text and hides the
     * badge.
     */
    private void checkSeasonDate(String startDate, String endDate) {
        DateTime start = new DateTime();
        DateTime end = new DateTime();
        // If a date fails to parse, that bound keeps the moment created above, so end cannot be
        // after now and the out-of-season branch runs.
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            start = new DateTime(format.parse(startDate + " 00:00:00"));
            end = new DateTime(format.parse(endDate + " 23:59:59"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        DateTime now = new DateTime();
        int result1 = now.compareTo(start);
        int result2 = end.compareTo(now);

        // compareTo returns 1 only for a strictly later instant, so an instant exactly on either
        // bound counts as outside the season.
        if (result1 == 1 && result2 == 1) {
            tv_game_event_date.setText(startDate + " ~ " + endDate);
            fl_season_d_day.setVisibility(View.VISIBLE);
            tv_season_d_day.setVisibility(View.VISIBLE);
            int d_day = getDDay(end);
            // 0 selects the ends-today text; any other value is formatted into the D-day string.
            if (d_day == 0) {
                String d_day_start = getResources().getString(R.string.game_season_today_end);
                tv_season_d_day.setText(d_day_start);
            } else {
                String d_day_start = getResources().getString(R.string.game_season_d_day);
                tv_season_d_day.setText(String.format(d_day_start, d_day));
            }
        } else {
            tv_game_event_date.setText("시즌기간아님");
            fl_season_d_day.setVisibility(View.GONE);
            tv_season_d_day.setVisibility(View.GONE);
        }
    }

    private void gameNotice() {
        // The notice shows only when the hide-today flag is false and a notice URL has arrived;
        // onClick sets that flag and nothing in this class clears it.
        if (mSharedPreferences.getBoolean("GAME_NOTCIE_TODAY_CHECK", false) || noticeImageUrl == null) {
            rl_game_notice.setVisibility(View.GONE);
        } else {
            rl_game_notice.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously, so the loading indicator is hidden as soon as the load
            // starts, not when the image appears.
            Picasso.with(this).load(noticeImageUrl).into(iv_notice_image);
            pg_loding_notice.setVisibility(View.GONE);
        }
    }

    /**
     * 게임란킹.
     *
     * @param gameId id
     */
    private void getGameRank(final String gameId, final int postion) {
        // Returns without a request when the list is empty or the position is past its end; both
        // checks come before any field is changed.
        Utils.LOG("##### 사이즈 postion => " + postion);

        if (GameList == null || GameList.size() == 0)
            return;
        Utils.LOG("##### 사이즈 => " + GameList.size());

        if (GameList.size() <= postion)
            return;

        // These fields change before the request is sent, so the manual button and the background
        // already show the new game while its ranking loads.
        mGameId = gameId;
        mManualUrl = GameList.get(postion).manualImageUrl;
        Picasso.with(this).load(GameList.get(postion).bgImageUrl).into(iv_game_background);

        // Asks for at most 100 entries. The handler's own fields collect the season dates and the
        // user's score for this one response.
        JsonObjectRequest request = RestClient.getGameRank(gameId, mUserId, 100, new ResponseHandler() {
            String seasonStartDate = "";

            String startDate = "";
            String endDate = "";

            // Fallback score shown when the user is not among the returned entries.
            int score = 0;

            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (response != null && !response.has("error")) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonObject root = parser.parse(response.toString()).getAsJsonObject();
                        ArrayList<GameRank> rank = gson.fromJson(root.get("result"), new TypeToken<ArrayList<GameRank>>() {
                        }.getType());

                        GameRank myRank = null;
                        // Entries are matched against the USER_ID preference, not against mUserId,
                        // which comes from CODE.
                        String owner = mSharedPreferences.getString("USER_ID", "");

                        // The game's id serves as the title when the response has no game name.
                        String gameName = GameList.get(postion).id;
                        // Stays as the out-of-rank text unless a matching entry is found.
                        String myRankPosition = getString(R.string.rank_out);
                        String name = gameName;

                        try {
                            if (response.has("game")) {
                                if (response.getJSONObject("game").has("name")) {
                                    name = response.getJSONObject("game").getString("name");
                                    mGameName = name;
                                }
                            }

                            if (response.has("game")) {
                                if (response.getJSONObject("game").has("startDate")) {
                                    startDate = response.getJSONObject("game").getString("startDate");
                                    mNowSeason = startDate;
                                }
                            }

                            if (response.has("game")) {
                                if (response.getJSONObject("game").has("endDate")) {
                                    endDate = response.getJSONObject("game").getString("endDate");
                                }
                            }

                            if (response.has("game")) {
                                if (response.getJSONObject("game").has("openChat")) {
                                    kakaoOpenChatUrl = response.getJSONObject("game").getString("openChat");
                                }
                            }

                            if (response.has("game")) {
                                if (response.getJSONObject("game").has("score")) {
                                    score = response.getJSONObject("game").getInt("score");
                                }
                            }

                            // Runs with empty strings when the dates are absent; parsing then
                            // fails and the season is shown as not running.
                            checkSeasonDate(startDate, endDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (response.has("previousGame")) {
                                // A previousGame object means a past season exists, so the reward
                                // button is shown; mSeason keeps its old value when no startDate
                                // comes with it.
                                rl_game_reward_btn.setVisibility(View.VISIBLE);
                                if (response.getJSONObject("previousGame").has("startDate")) {
                                    seasonStartDate = response.getJSONObject("previousGame").getString("startDate");
                                    mSeason = seasonStartDate;
                                }

                                if (response.getJSONObject("previousGame").has("endDate")) {
                                    response.getJSONObject("previousGame").getString("endDate");
                                }

                                // The presence of paid alone hides the badge; its value is not
                                // read.
                                if (response.getJSONObject("previousGame").has("paid")) {
                                    rl_game_reward_check.setVisibility(View.INVISIBLE);
                                }

                                // The guide overlay appears only together with the reward button,
                                // and only until the user dismisses it once.
                                if(!mSharedPreferences.getBoolean("GAME_GUIDE_CHECK", false)){
                                    rl_game_guide_layout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                rl_game_reward_btn.setVisibility(View.GONE);
                            }

                            int size = rank.size();
                            // Positions are 1-based, so a match at index 0 shows as rank 1; the
                            // first match wins.
                            for (int i = 0; i < size; ++i) {
                                if (rank.get(i).owner.equals(owner)) {
                                    //내 아이디와 같음
                                    myRankPosition = (i + 1) + "";
                                    myRank = rank.get(i);
                                    break;
                                }
                            }

                            if (myRank == null) {
                                myRank = new GameRank();
                                myRank.owner = owner;
                                myRank.score = Utils.numberFormat(score);
                                myRank.game = gameId;
                                myRank.profileUrl = mSharedPreferences.getString("PROFILE_URL", "");
                                myRank.nickname = mSharedPreferences.getString("NICKNAME", "");
                                myRank.reward = 0;
                            }

                            tv_my_name.setText(myRank.nickname);
                            tv_my_rank.setText(myRankPosition);
                            tv_my_score.setText(myRank.score);
                            iv_my_cash.setText(Utils.numberFormat(myRank.reward) + "캐시");

                            // Profile URLs starting with http load directly; other values are
                            // first resolved through ImageUrlCache. A null or empty URL leaves the
                            // previous photo in place.
                            if (myRank.profileUrl != null && !myRank.profileUrl.isEmpty()) {
                                //풀URL
                                if (myRank.profileUrl.startsWith("http")) {
                                    Picasso.with(GameMainActivity.this).load(myRank.profileUrl).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(iv_my_photo);
                                } else {
                                    //URL로 변환후 입력
                                    Picasso.with(GameMainActivity.this).load(ImageUrlCache.getInstance().getImageUrl(myRank.profileUrl)).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(iv_my_photo);
                                }
                            }

                            // A fresh adapter and layout manager are attached on every response,
                            // replacing the previous game's list.
                            mRankAdapter = new GameRankAdapter(GameMainActivity.this, rank);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(GameMainActivity.this);
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                            rv_game_rank.setLayoutManager(layoutManager);
                            rv_game_rank.setHasFixedSize(true);
                            rv_game_rank.setAdapter(mRankAdapter);
                            rv_game_rank.setOverScrollMode(View.OVER_SCROLL_NEVER);

                            mRankAdapter.notifyDataSetChanged();

                            // Scrolls back to the top so the new game's header is visible after a
                            // switch.
                            nsv_default_scroll.scrollTo(0, 0);

                            tv_game_name.setText(String.format(getString(R.string.game_list_title), name));

                            // An empty result shows the no-ranked-users text.
                            if (rank.size() == 0) {
                                tv_not_rank_user.setVisibility(View.VISIBLE);
                            } else {
                                tv_not_rank_user.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as an entry with no owner, hides the reward
                            // button and shows the empty-ranking text.
                            e.printStackTrace();
                            rl_game_reward_btn.setVisibility(View.GONE);
                            tv_not_rank_user.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (response != null && response.has("error")) {
                            JSONObject error = response.getJSONObject("error");
                            // Only a LockedResourceError hides the reward button; other error
                            // types leave the screen as it is.
                            if (error.getString("type").equals("LockedResourceError")) {
                                rl_game_reward_btn.setVisibility(View.GONE);
                            }
                        } else {
                            // A null response lands here and gets the generic retry dialog.
                            rl_game_reward_btn.setVisibility(View.GONE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(GameMainActivity.this);
                            builder.setMessage("오류가 발생하였습니다. 잠시 후 다시 시도해주세요.");
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rl_game_reward_btn.setVisibility(View.GONE);
                    tv_not_rank_user.setVisibility(View.VISIBLE);
                }
            }
        });
        ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
    }

    /**
     * 게임리스트.
     */
    private void setGameList() {
        // initGameList must run first so the carousel exists. The ranking for position 0 is
        // requested directly because the page listener is added only after the first page is set.
        // An empty list throws here, and the caller's try catches it.
        initGameList();
        getGameRank(GameList.get(0).id, 0);
        loading_progressbar.setVisibility(View.GONE);
    }

    /**
     * 정렬.
     */
    private void initGameList() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // A negative margin of half the screen width lets the neighbouring pages show: on a screen
        // 1080 pixels wide, pageMargin is 270 and the margin is -540.
        int pageMargin = screenWidth / 4;
        vp_game.setPageMargin(-pageMargin * 2);

        mCarouselPagerAdapter = new CarouselPagerAdapter(GameMainActivity.this, getSupportFragmentManager(), GameList);
        vp_game.setAdapter(mCarouselPagerAdapter);
        mCarouselPagerAdapter.notifyDataSetChanged();
        // The adapter itself also listens to page changes, alongside the listener added below.
        vp_game.addOnPageChangeListener(mCarouselPagerAdapter);

        vp_game.setCurrentItem(FIRST_PAGE);
        // Keeps every other page alive; with a single game this is 0, which ViewPager raises to
        // its minimum of 1.
        vp_game.setOffscreenPageLimit(GameList.size() - 1);
        vp_game.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the position for onResume, swaps the ranking and lock layouts by the
                // game's locked flag, and requests the ranking even for a locked game.
                GAME_POSTION = position;
                if (!GameList.get(position).locked) {
                    rl_game_rank_layout.setVisibility(View.VISIBLE);
                    rl_lock_game.setVisibility(View.GONE);
                } else {
                    rl_game_rank_layout.setVisibility(View.GONE);
                    rl_lock_game.setVisibility(View.VISIBLE);
                }
                getGameRank(GameList.get(position).id, position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The indicator is bound after the adapter is set, since it reads the pager's pages.
        ci_promotion.setViewPager(vp_game);
    }

    /**
     * 유저 정보 업데이트.
     */
    private void refUser(final boolean isFrist) {
        // Fetches the user and stores point, code and the heart update time, formatted as
        // year-month-day and hours:minutes:seconds so that checkFreeHeart can parse it back. Only
        // the first load goes on to checkFreeHeart.
        JsonObjectRequest request = RestClient.getUser(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // A null response throws here and is caught, so nothing is stored.
                    if (!response.has("error")) {
                        User user = ResponseParser.parseUser(response.getJSONObject("result"));

                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("POINT", user.point);
                        editor.putString("CODE", user.code);
                        editor.putString("USER_GAME_UPDATE_TIME", user.gameItemUpdated.toString("YYYY-MM-dd HH:mm:ss"));
                        // commit writes synchronously, so the update time is stored before
                        // checkFreeHeart reads it just below.
                        editor.commit();

                        if (isFrist) {
                            checkFreeHeart();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_game_reward_btn: //게임 상금
                // Opening the reward screen hides the badge for the rest of this screen's life.
                rl_game_reward_check.setVisibility(View.GONE);
                Intent intent1 = new Intent(GameMainActivity.this, DalritixGameRewardActivity.class);
                intent1.putExtra("gameId", mGameId);
                intent1.putExtra("userId", mUserId);
                intent1.putExtra("season", mSeason);
                startActivity(intent1);
                break;
            case R.id.iv_game_faq: //게임 FAQ
                Intent intent = new Intent(this, OnlyImageViewActivity.class);
                // mFaqUrls may be null when the list response had no FAQ images.
                intent.putExtra("KEY_IMAGE_URLS", mFaqUrls);
                intent.putExtra("KEY_TYPE", "full");
                intent.putExtra("KEY_TITLE", "게임 FAQ");
                intent.putExtra("KEY_IS_SCROLL", true);
                startActivity(intent);
                break;
            case R.id.rl_my_heart_plus: //하트 구매
            case R.id.ic_my_heart_plus: //하트 구매
                startActivity(new Intent(new Intent(GameMainActivity.this, DalritixGameShopActivity.class)));
                break;
            case R.id.rl_my_cash_plus: //더많은 캐시쌓기
            case R.id.ic_my_cash_plus: //더많은 캐시쌓기
                Intent mIntent = new Intent(GameMainActivity.this, FreeCashAdActivity.class);
                mIntent.putExtra("flag", "game_shop");
                startActivity(mIntent);
                break;
            case R.id.rl_back_btn: //닫기
                finish();
                break;
            case R.id.rl_game_menual: //게임 설명
                Intent intentGameRule = new Intent(GameMainActivity.this, OnlyImageViewActivity.class);
                // Passes the manual of the game whose ranking was last requested.
                intentGameRule.putExtra("KEY_IMAGE_URL", mManualUrl);
                intentGameRule.putExtra("KEY_TITLE", "게임설명");
                intentGameRule.putExtra("KEY_IS_SCROLL", true);
                startActivity(intentGameRule);
                break;
            case R.id.iv_notice_close_now: //이번만 닫기
                rl_game_notice.setVisibility(View.GONE);
                break;
            case R.id.rl_close_24h: //24시간내로 닫기
                rl_game_notice.setVisibility(View.GONE);
                // Persists the hide flag, so gameNotice keeps the notice hidden on later loads.
                mSharedPreferences.edit().putBoolean("GAME_NOTCIE_TODAY_CHECK", true).apply();
                break;
            case R.id.rl_game_guide_layout: //가이드 닫기
                rl_game_guide_layout.setVisibility(View.GONE);
                // Persisted, so getGameRank does not show the guide again.
                mSharedPreferences.edit().putBoolean("GAME_GUIDE_CHECK", true).apply();
                break;
        }
    }

    //UI
    private ImageView iv_notice_image;
    /**
     * Scrolled back to the top by each ranking response.
     */
    private NestedScrollView nsv_default_scroll;


    @Override
    protected void onResume() {
        super.onResume();

        // After a game starts, the heart count is fetched once and the flag cleared; otherwise the
        // cached count is shown, behind a null check because the views are unbound on a rooted
        // device.
        if (gameStartCheck) {
            gameStartCheck = false;
            getMyHeart();
        } else {
            if (tv_my_total_heart != null) {
                tv_my_total_heart.setText(DalriTixApp.USER_HEART + "");
            }
        }

        if (tv_my_total_heart != null) {
            // Refreshes cash from the POINT preference that refUser updates.
            tv_my_total_cash.setText(Utils.numberFormat(mSharedPreferences.getInt("POINT", 0)));
        }

        // Only a resume that follows a pause reloads the current game's ranking, so coming back
        // from the shop or reward screen shows fresh scores.
        if (checkPause) {
            checkPause = false;
            if (mGameId != null && mUserId != null && vp_game != null) {
                getGameRank(mGameId, GAME_POSTION);
            }
        }
    }

    /**
     * 게임 시작 할 때 내 하트 정보 업데이트.
     */
    private void getMyHeart() {
        // Reuses the game-list request but reads only the user's heart count from it; the rest of
        // the response is ignored.
        JsonObjectRequest request = RestClient.getGameList(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // A null response or a missing user object throws here and leaves the old
                    // count on screen.
                    DalriTixApp.USER_HEART = response.getJSONObject("user").getInt("itemCount");
                    tv_my_total_heart.setText(DalriTixApp.USER_HEART + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
    }
}
