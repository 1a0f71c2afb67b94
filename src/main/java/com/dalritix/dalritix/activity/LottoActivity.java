/*
 * Shows the server's list of lotto items, the user's nickname and point balance from default
 * shared preferences, and a rotating banner of recent winners. Every resume, new intent or swipe
 * refresh calls refreshLotto, whose response rebuilds the list, starts a winner fetch and may open
 * one item named by an "item_id" extra. setWinnerBanner shows the first winner at once and
 * schedules the rest 5 seconds apart on mAnimationHandler, with ANMATION_COUNT counting progress.
 * After the last winner, message 9000 on mAnimationEndHandler restarts the cycle, and onPause
 * cancels both handlers' pending work. winnerArrayList is copied to the static
 * DalriTixApp.winnerArrayList before LottoAdActivity is opened.
 */
package com.dalritix.dalritix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.adapter.LottoListAdapter;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.ad.AdmobBannerManager;
import com.dalritix.dalritix.util.db.ReportDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Lotto;
import com.dalritix.dalritix.util.network.model.User;
import com.dalritix.dalritix.util.network.model.Winner;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class LottoActivity extends AppCompatActivity implements LottoListAdapter.OnItemClickListener {

    private ProgressBar progress;

    private Handler mAnimationHandler;
    private AdmobBannerManager mAdmobBannerManager;
    /**
     * Latest intent given to the activity; gotoLottoItemDetail reads its "item_id", "is_free_type"
     * and "is_free" extras after each list load.
     */
    private Intent mIntent;

    private TextView now;
    private ImageView profile;
    private TextView nickname;
    private TextView point;

    private SwipeRefreshLayout refresh;
    private RecyclerView rv_item_list;
    private RelativeLayout rl_add_friend_layout;
    private TextView tv_close_add_friend_layout;

    private LottoListAdapter mLottoListAdapter;

    private SharedPreferences pref;

    private RelativeLayout rl_realtime_winner_info_layout;
    private RelativeLayout rl_realtime_winner_info;
    private TextView tv_lotto_winner_msg;
    private TextView tv_lotto_winner_time;
    private ImageView iv_lotto_winner_item_image;

    /**
     * Winners for the banner, replaced by each winner fetch and reused by the 9000 restart so the
     * banner can cycle again without a new request.
     */
    private ArrayList<Winner> winnerArrayList;					// 낙찰 배너 정보 List
    private ArrayList<User> winnerUserList = new ArrayList<>();         // 낙찰 리스트
    private Runnable mAnimationRunnable;
    /**
     * Number of winners already shown in the current banner cycle; it is set to 1 when the first
     * winner is shown and reset to 0 whenever pending banner work is cancelled.
     */
    private int ANMATION_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotto);
        // These flags let the screen show over the lock screen, dismiss the keyguard, turn the
        // display on and keep it on while this activity is in front.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        mIntent = getIntent();
        // initView must run before any pref or view use, because onResume reads the nickname and
        // point views it assigns.
        initView();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle2 = new Bundle();
        // Logs the "lotto_enter" analytics event with an empty parameter bundle.
        mFirebaseAnalytics.logEvent("lotto_enter", bundle2);

        mAdmobBannerManager = new AdmobBannerManager(this);
        mAdmobBannerManager.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdmobBannerManager.destroy();
    }

    @Override
    public void onBackPressed() {
        // The slide-out-right animation is applied after finish so it plays as this activity
        // closes.
        finish();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so the next list load checks its extras for an item to open
        // directly.
        mIntent = intent;
        if (intent != null) { // force update

            nickname.setText(pref.getString("NICKNAME", null));
            point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");

            // The refresh is asynchronous, so the list and any direct item launch happen later, in
            // refreshLotto's response handler.
            refreshLotto();

            if (point != null){
                point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdmobBannerManager.resume();
        nickname.setText(pref.getString("NICKNAME", null));
        point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");

        // The list is reloaded on every resume, so returning from a detail screen also shows fresh
        // data and restarts the winner banner.
        refreshLotto();

        if (point != null){
            point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdmobBannerManager.pause();
        // Drops a pending banner restart so it cannot fire while the activity is paused.
        mAnimationEndHandler.removeMessages(9000);

        // Pending winner runnables are removed only when a banner cycle has scheduled one;
        // removeCallbacksAndMessages(null) clears every callback on mAnimationHandler.
        if (mAnimationHandler != null && mAnimationRunnable != null) {
            ANMATION_COUNT = 0;
            mAnimationHandler.removeMessages(0);
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        now = (TextView) findViewById(R.id.now);
        profile = (ImageView) findViewById(R.id.profile);
        nickname = (TextView) findViewById(R.id.nickname);
        point = (TextView) findViewById(R.id.point);
        progress = (ProgressBar) findViewById(R.id.progress);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        rv_item_list = (RecyclerView) findViewById(R.id.rv_item_list);
        rl_add_friend_layout = (RelativeLayout) findViewById(R.id.rl_add_friend_layout);
        tv_close_add_friend_layout = (TextView) findViewById(R.id.tv_close_add_friend_layout);

        rl_realtime_winner_info_layout = (RelativeLayout) findViewById(R.id.rl_realtime_winner_info_layout);
        rl_realtime_winner_info = (RelativeLayout) findViewById(R.id.rl_realtime_winner_info);
        tv_lotto_winner_msg = (TextView) findViewById(R.id.tv_lotto_winner_msg);
        tv_lotto_winner_time = (TextView) findViewById(R.id.tv_lotto_winner_time);
        iv_lotto_winner_item_image = (ImageView) findViewById(R.id.iv_lotto_winner_item_image);

        rl_realtime_winner_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LottoActivity.this, LottoWinnerListActivity.class));
            }
        });

        refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshLotto();
                    }
                }
        );

        // Profile images with an absolute "http" URL load directly; any other value is resolved
        // through ImageUrlCache first, and a null or empty value leaves the view unchanged.
        String profileUrl = pref.getString("PROFILE_URL", null);
        if (profileUrl != null && !profileUrl.isEmpty()) {
            if (profileUrl.startsWith("http")) {
                Picasso.with(this)
                        .load(profileUrl)
                        .transform(new CircleTransformation())
                        .into(profile);
            } else {
                Picasso.with(this)
                        .load(ImageUrlCache.getInstance().getImageUrl(profileUrl))
                        .transform(new CircleTransformation())
                        .into(profile);
            }
        }

        tv_close_add_friend_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_add_friend_layout.setVisibility(View.GONE);
            }
        });

        rl_add_friend_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LottoActivity.this, MyFriendListActivity.class);
                // Passes position 1 under the extra key "postion", spelled as MyFriendListActivity
                // is expected to read it.
                intent.putExtra("postion",1);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the lotto list and adds it to the application's request queue; the handler below
     * runs when the response arrives.
     */
    private void refreshLotto() {
        JsonObjectRequest jsonObjectRequest = RestClient.getLotto(
                new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            // Stops the swipe spinner whether this load came from a swipe, a
                            // resume or a new intent.
                            if (refresh.isRefreshing()) {
                                refresh.setRefreshing(false);
                            }

                            // getJSONArray throws when "result" is missing or not an array, so
                            // such responses land in the catch, show the network error toast and
                            // leave the progress bar visible.
                            if (response != null && response.getJSONArray("result") != null) {
                                ArrayList<Lotto> itemArrayList = ResponseParser.parseLottoList(response.getJSONArray("result"));
                                // The count fills the "%s" placeholder of the lotto_now string;
                                // for example 7 items gives that text with "7" in place of "%s".
                                now.setText(getString(R.string.lotto_now).replace("%s", String.valueOf(itemArrayList.size())));
                                setItemList(itemArrayList);
                                // Runs after setItemList, so a directly opened item launches on
                                // top of a list that is already built.
                                gotoLottoItemDetail(itemArrayList);
                            } else {
                                Toast.makeText(LottoActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                            progress.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Toast.makeText(LottoActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
        );
        ((DalriTixApp) getApplication()).requestQueue().add(jsonObjectRequest);
    }

    /**
     * Fetches recent winners for the banner; isNull is true for a missing or JSON-null "result",
     * and in that case the banner is hidden.
     */
    private void getLottoWinnerList(){
        JsonObjectRequest jsonObjectRequest = RestClient.getLottoWinnerList(
                new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            if (!response.isNull("result")){
                                ArrayList<Winner> winnerList = ResponseParser.parseLottoWinnerList(response.getJSONArray("result"));

                                // A fresh list is built on each fetch, so the object already
                                // handed to DalriTixApp is not changed in place.
                                winnerArrayList = new ArrayList<Winner>();
                                winnerArrayList.addAll(winnerList);
                                setWinnerBanner(winnerArrayList);
                            }else{
                                rl_realtime_winner_info_layout.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // On a parse failure the banner keeps its current state and no toast
                            // is shown.
                            e.printStackTrace();
                        }
                    }
                }
        );
        ((DalriTixApp) getApplication()).requestQueue().add(jsonObjectRequest);
    }

    private void gotoLottoItemDetail(ArrayList<Lotto> itemArrayList) {
        Intent intent = mIntent;

        // Publishes the winner list as it stands now; the winner fetch started by setItemList is
        // still running, so on the first load this can be null or the previous fetch's list.
        DalriTixApp.winnerArrayList = winnerArrayList;

        if (intent.getStringExtra("item_id") != null) {
            ReportDBHelper helper = new ReportDBHelper(this, null);
            // Records the opened item in the report database under the key "glid____", using the
            // id after Utils.prizeIdConverter.
            helper.insert("glid____", Utils.prizeIdConverter(intent.getStringExtra("item_id")));

            String item_id = intent.getStringExtra("item_id");
            String isFreeType = intent.getStringExtra("is_free_type");
            boolean isFree  = intent.getBooleanExtra("is_free",false);

            // Opens the first item whose id equals the extra; ids that do not match are only
            // logged.
            for (Lotto item : itemArrayList) {
                if (item_id.equals(item.id)) {
                    // The extras are removed before launching so the next refresh, such as the one
                    // in onResume after returning, does not open the same item again; if no id
                    // matches, the extras stay and are checked on the next load.
                    intent.removeExtra("item_id");
                    intent.removeExtra("is_free_type");
                    intent.removeExtra("is_free");
                    startActivity(new Intent(LottoActivity.this, LottoAdActivity.class)
                            .putExtra("lotto", item)
                            .putExtra("is_direct_open", true)
                            .putExtra("is_free_type", isFreeType)
                            .putExtra("is_free", isFree)
                    );
                    break;
                } else {
                    Utils.LOG("##### 아이템 아이디" + item.id);
                }
            }
        }
    }

    private void setItemList(ArrayList<Lotto> itemList) {
        // A new layout manager and adapter are built on every load instead of updating the old
        // adapter.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(LottoActivity.this);
        rv_item_list.setLayoutManager(layoutManager);

        rv_item_list.setFocusable(false);
        rv_item_list.setHasFixedSize(true);
        rv_item_list.setNestedScrollingEnabled(false);
        mLottoListAdapter = new LottoListAdapter(this, itemList);
        mLottoListAdapter.setOnItemClickListener(this);
        rv_item_list.setAdapter(mLottoListAdapter);
        rv_item_list.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mLottoListAdapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);

        // Adds every item's non-empty winner list to winnerUserList.
        for(int i=0; i < itemList.size(); i++){
            if(itemList.get(i).winnerList != null && itemList.get(i).winnerList.size() != 0){
                winnerUserList.addAll(itemList.get(i).winnerList);
            }
        }

        // Cancels any running banner cycle before fetching winners, so the new fetch starts its
        // cycle from the first winner.
        if (mAnimationHandler != null && mAnimationRunnable != null) {
            ANMATION_COUNT = 0;
            mAnimationHandler.removeMessages(0);
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        getLottoWinnerList();
    }

    @Override
    public void onItemClick(View view, Lotto item) {
        // LottoAdActivity gets the current winner list through this static field, not through the
        // intent.
        DalriTixApp.winnerArrayList = winnerArrayList;

        startActivity(new Intent(LottoActivity.this, LottoAdActivity.class)
                .putExtra("lotto", item));
    }

    /**
     * The parameter shadows the winnerUserList field, so inside this method it refers to the
     * Winner list passed in.
     */
    private void setWinnerBanner(ArrayList<Winner> winnerUserList){
        // A new Handler replaces the old one on every call; callers cancel the old handler's
        // callbacks first, except the first time, when there are none.
        mAnimationHandler = new Handler();

        if(winnerUserList != null && winnerUserList.size() != 0){
            rl_realtime_winner_info_layout.setVisibility(View.VISIBLE);
            winnerArrayList = winnerUserList;

            // The first winner is shown immediately, without animation, as the time since its
            // created value, its item image and its nickname.
            tv_lotto_winner_time.setText(Utils.getAgoString(this, new DateTime(winnerUserList.get(0).created)));
            String itemImageUrl = winnerUserList.get(0).imageUrl;

            if (itemImageUrl.startsWith("http")) {
                Picasso.with(this)
                        .load(itemImageUrl)
                        .placeholder(R.drawable.ic_placeholder_01)
                        .into(iv_lotto_winner_item_image);
            } else {
                Picasso.with(this)
                        .load(ImageUrlCache.getInstance().getImageUrl(itemImageUrl))
                        .placeholder(R.drawable.ic_placeholder_01)
                        .into(iv_lotto_winner_item_image);
            }

            // A null nickname for the first winner is replaced with an empty string before it
            // fills the "%s" placeholder.
            tv_lotto_winner_msg.setText(getString(R.string.lotto_winner).replace("%s", winnerUserList.get(0).nickname != null ? winnerUserList.get(0).nickname : ""));
            ANMATION_COUNT++;
            // Each later winner with a non-empty nickname is scheduled at i*5000 ms from now: with
            // 4 winners they appear at 5, 10 and 15 seconds.
            for(int i=1; i < winnerUserList.size(); i++){
                final Winner winner = winnerUserList.get(i);

                if (!TextUtils.isEmpty(winner.nickname)) {
                    mAnimationRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // runOnUiThread keeps the view updates on the main thread; the handler
                            // was created there, so the runnable already runs on it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Animation animLeftToRight = AnimationUtils.loadAnimation(LottoActivity.this, R.anim.lotto_winner_ani);
                                    rl_realtime_winner_info.startAnimation(animLeftToRight);
                                    animLeftToRight.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            tv_lotto_winner_time.setText(Utils.getAgoString(LottoActivity.this, new DateTime(winner.created)));
                                            String itemImageUrl = winner.imageUrl;

                                            if (itemImageUrl.startsWith("http")) {
                                                Picasso.with(LottoActivity.this)
                                                        .load(itemImageUrl)
                                                        .placeholder(R.drawable.ic_placeholder_01)
                                                        .into(iv_lotto_winner_item_image);
                                            } else {
                                                Picasso.with(LottoActivity.this)
                                                        .load(ImageUrlCache.getInstance().getImageUrl(itemImageUrl))
                                                        .placeholder(R.drawable.ic_placeholder_01)
                                                        .into(iv_lotto_winner_item_image);
                                            }

                                            // An empty nickname is replaced in the Winner object
                                            // itself with three spaces, so the message keeps its
                                            // spacing.
                                            if (TextUtils.isEmpty(winner.nickname)) {
                                                winner.nickname = "   ";
                                            }
                                            tv_lotto_winner_msg.setText(getString(R.string.lotto_winner).replace("%s", winner.nickname));

                                            // With 4 winners the count goes 1 to 2 after winner 1
                                            // and 2 to 3 after winner 2; after winner 3 it equals
                                            // size-1, so a restart is sent 5 seconds later.
                                            if (ANMATION_COUNT == winnerUserList.size()-1) {
                                                mAnimationEndHandler.sendEmptyMessageDelayed(9000, 5000);
                                            }
                                            else
                                            {
                                                ANMATION_COUNT++;
                                            }

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                            });
                        }
                    };
                    // runnable 테스크 인터벌 5 sec
                    mAnimationHandler.postDelayed(mAnimationRunnable, i * (5*1000));
                }
            }
        } else {
            // A null or empty list hides the banner, and no runnable is scheduled.
            rl_realtime_winner_info_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the main thread when the activity is constructed; only message 9000 is handled,
     * and it restarts the winner banner cycle.
     */
    @SuppressLint("HandlerLeak")
    Handler mAnimationEndHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9000:
                    // The restart runs only when a cycle has scheduled at least one runnable; the
                    // count is reset and every pending callback is cleared before the new cycle
                    // starts.
                    if (mAnimationHandler != null && mAnimationRunnable != null) {
                        ANMATION_COUNT = 0;

                        mAnimationHandler.removeMessages(0);
                        mAnimationHandler.removeCallbacksAndMessages(null);

                        // The cached winners are reused when present; otherwise the list is
                        // fetched again, and that response starts a new cycle.
                        if (winnerArrayList != null && winnerArrayList.size() != 0) {
                            setWinnerBanner(winnerArrayList);
                        } else {
                            getLottoWinnerList();
                        }
                    }
                    break;
            }
        }
    };
}
