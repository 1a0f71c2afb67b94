/*
 * Shows a player's reward screen for one game season. onCreate reads the game id, user id and
 * season from the intent and shows placeholder values. It then requests the season rank, and the
 * response fills the player's own rank card and a list of at most three top entries. The response
 * also decides whether the claim button is shown, enabled or marked done. Pressing that button
 * sends a reward request whose response stores the new point total and locks the button. Share
 * clicks first capture the share layout to an image file, then pass its path to the chosen share
 * target.
 */
package com.dalritix.dalritix.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.StepBetTimelineAddActivity;
import com.dalritix.dalritix.adapter.GameRankAdapter;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.ShareManager;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.GameRank;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles share-icon clicks through onClick, telling the targets apart by view id; close and claim
 * use their own anonymous listeners set in initView.
 */
public class DalritixGameRewardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_reward_date;

    private TextView tv_my_name;
    private TextView tv_my_score;
    private TextView tv_my_cash;
    private TextView tv_my_rank;
    private TextView tv_get_my_reward_text;

    private ImageView iv_my_photo;

    private ImageView iv_leaderboard_close;

    private TextView tv_not_rank_msg;
    private TextView tv_not_rank_user;

    private RelativeLayout rl_get_my_reward;
    private RelativeLayout rl_share_layout;
    private RelativeLayout rl_reward_layout;

    private RecyclerView rv_game_rank;
    private GameRankAdapter mRankAdapter;

    private SharedPreferences mSharedPreferences;
    /**
     * Set from the intent extras "gameId", "userId" and "season" in onCreate before initView runs;
     * each is null when its extra is absent. Game id and season are sent with both the rank and
     * the reward request.
     */
    private String mGameId;
    private String mUserId;
    private String mStartDate;

    /**
     * Queues the rank request on the app's shared Volley queue; the handler runs later with the
     * parsed JSON. A missing "result", "ranks" or "myRank" key throws at once, the catch only
     * prints it, and the placeholders from initView stay on screen.
     */
    private void getGameRank() {
        JsonObjectRequest getRequest = RestClient.getGameSeasonRank(mGameId, mUserId, mStartDate, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // The TypeToken keeps the element type GameRank, so Gson builds typed entries
                    // rather than generic maps.
                    ArrayList<GameRank> gameRanks = new Gson().fromJson(response.getJSONObject("result").getJSONArray("ranks").toString(), new TypeToken<ArrayList<GameRank>>() {
                    }.getType());
                    // This local hides the field of the same name and comes from the "USER_ID"
                    // preference, not from the intent extra; it becomes the card's owner.
                    String mUserId = mSharedPreferences.getString("USER_ID", "");

                    JSONObject myRank = response.getJSONObject("result").getJSONObject("myRank");

                    // Without "rewardExpired" the date view keeps its layout text.
                    if (myRank.has("rewardExpired")) {
                        tv_reward_date.setText(myRank.getString("rewardExpired") + "까지");
                    }

                    // Defaults describe an unranked player: score "0", reward 0, the rank_out text
                    // and not paid. The steps below overwrite only the values that myRank
                    // supplies.
                    GameRank gameRank = new GameRank();
                    gameRank.owner = mUserId;
                    gameRank.score = "0";
                    gameRank.game = mGameId;
                    gameRank.profileUrl = mSharedPreferences.getString("PROFILE_URL", "");
                    gameRank.nickname = mSharedPreferences.getString("NICKNAME", "");
                    gameRank.reward = 0;
                    gameRank.rank = getString(R.string.rank_out);
                    gameRank.paid = false;

                    // The claim button needs both keys. For example, a myRank with "rank" but no
                    // "reward" hides the button and shows the not-ranked message.
                    if (myRank.has("reward") && myRank.has("rank")) {
                        rl_get_my_reward.setVisibility(View.VISIBLE);
                        tv_not_rank_msg.setVisibility(View.GONE);

                        if (myRank.has("reward")) {
                            gameRank.reward = myRank.getInt("reward");
                        }

                        // Only the presence of the key is tested; its value is never read.
                        if (myRank.has("paid")) {
                            gameRank.paid = true;
                        } else {
                            gameRank.paid = false;
                        }

                        // The paid look (disabled, done background, grey text) matches what
                        // updatePoint applies after a successful claim, so reopening the screen
                        // after claiming shows the same state.
                        if (gameRank.paid) {
                            rl_get_my_reward.setEnabled(false);
                            rl_get_my_reward.setBackgroundResource(R.drawable.bg_game_done_reward);
                            tv_get_my_reward_text.setText(getString(R.string.game_get_reward_done));
                            tv_get_my_reward_text.setTextColor(0xFF5E5050);
                        } else {
                            rl_get_my_reward.setEnabled(true);
                            rl_get_my_reward.setBackgroundResource(R.drawable.bg_mypage_edit_profile);
                            tv_get_my_reward_text.setText(getString(R.string.game_get_reward));
                            tv_get_my_reward_text.setTextColor(Color.WHITE);
                        }
                    } else {
                        rl_get_my_reward.setVisibility(View.GONE);
                        tv_not_rank_msg.setVisibility(View.VISIBLE);
                    }

                    // The rank is copied only when it parses as an integer. "12" is shown as is,
                    // while any non-integer value is caught and logged, leaving the rank_out text.
                    if (myRank.has("rank")) {
                        try {
                            Integer.parseInt(myRank.getString("rank"));
                            gameRank.rank = myRank.getString("rank");
                        } catch (Exception e) {
                            Utils.LOG("순위권 백분율");
                        }
                    }

                    if (myRank.has("score")) {
                        gameRank.score = myRank.getString("score");
                    }

                    rl_reward_layout.setVisibility(View.VISIBLE);

                    tv_my_name.setText(gameRank.nickname);
                    tv_my_rank.setText(gameRank.rank);
                    // The score is parsed with Integer.valueOf before formatting. A non-numeric
                    // score throws here, and the outer catch then skips the reward text, the photo
                    // and the rank list.
                    tv_my_score.setText(Utils.numberFormat(Integer.valueOf(gameRank.score)));
                    tv_my_cash.setText(Utils.numberFormat(gameRank.reward) + " " + getString(R.string.point));
                    // Picasso draws the photo cropped to a circle over a placeholder. Values
                    // starting with "http" load directly; other values are first resolved through
                    // ImageUrlCache. A null or empty URL leaves the view's current image.
                    if (gameRank.profileUrl != null && !gameRank.profileUrl.isEmpty()) {
                        if (gameRank.profileUrl.startsWith("http")) {
                            Picasso.with(DalritixGameRewardActivity.this).load(gameRank.profileUrl).
                                placeholder(R.drawable.img_mypage).transform(new CircleTransformation())
                            .into(iv_my_photo);
                        } else {
                            Picasso.with(DalritixGameRewardActivity.this)
                                    .load(ImageUrlCache.getInstance().getImageUrl(gameRank.profileUrl))
                                    .placeholder(R.drawable.img_mypage)
                                    .transform(new CircleTransformation())
                                    .into(iv_my_photo);
                        }
                    }

                    // Keeps the first three entries in server order. For example, 10 ranks yield 3
                    // rows, and 2 ranks yield 2.
                    ArrayList<GameRank> list = new ArrayList<>();
                    for (int i = 0; i < gameRanks.size(); i++) {
                        if (list.size() < 3) {
                            list.add(gameRanks.get(i));
                        }
                    }

                    // The no-ranked-users message appears only when the server sent an empty ranks
                    // array.
                    tv_not_rank_user.setVisibility(View.GONE);
                    if (list.size() == 0) {
                        tv_not_rank_user.setVisibility(View.VISIBLE);
                    }

                    // A new adapter and layout manager are attached on each response rather than
                    // updating an existing list.
                    mRankAdapter = new GameRankAdapter(DalritixGameRewardActivity.this, list);
                    rv_game_rank.setLayoutManager(new LinearLayoutManager(DalritixGameRewardActivity.this));
                    rv_game_rank.setAdapter(mRankAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ((DalriTixApp) getApplicationContext()).requestQueue().add(getRequest);
    }

    /**
     * Binds the views, wires the close and claim buttons, writes placeholders and then starts the
     * rank request. It must run after setContentView and after the preferences and intent fields
     * are set, since it reads both.
     */
    private void initView() {

        rl_share_layout = (RelativeLayout) findViewById(R.id.rl_share_layout);

        tv_my_name = (TextView) findViewById(R.id.tv_my_name);
        tv_my_score = (TextView) findViewById(R.id.tv_my_score);
        tv_my_cash = (TextView) findViewById(R.id.tv_my_cash);
        tv_my_rank = (TextView) findViewById(R.id.tv_my_rank);
        tv_get_my_reward_text = (TextView) findViewById(R.id.tv_get_my_reward_text);

        iv_my_photo = (ImageView) findViewById(R.id.iv_my_photo);

        tv_not_rank_msg = (TextView) findViewById(R.id.tv_not_rank_msg);
        tv_not_rank_user = (TextView) findViewById(R.id.tv_not_rank_user);
        tv_reward_date = (TextView) findViewById(R.id.tv_reward_date);

        rl_get_my_reward = (RelativeLayout) findViewById(R.id.rl_get_my_reward);
        rl_reward_layout = (RelativeLayout) findViewById(R.id.rl_reward_layout);

        rv_game_rank = (RecyclerView) findViewById(R.id.rv_game_rank);

        iv_leaderboard_close = (ImageView) findViewById(R.id.iv_leaderboard_close);

        iv_leaderboard_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(0, 0);
                finish();
            }
        });

        rl_get_my_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the claim. The button is disabled only when a response succeeds, so
                // repeated taps before that each send a request.
                updatePoint();
            }
        });

        // Placeholders stay visible until the rank response replaces them.
        tv_my_name.setText(mSharedPreferences.getString("NICKNAME", ""));
        tv_my_rank.setText("0");
        tv_my_score.setText("0");
        tv_my_cash.setText("-");

        getGameRank();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_reward);
        // These flags let the screen appear over the lock screen, dismiss the keyguard, turn the
        // display on and keep it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The preferences must be loaded before initView, which reads "NICKNAME" from them.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intent mIntent = getIntent();
        mGameId = mIntent.getStringExtra("gameId");
        mUserId = mIntent.getStringExtra("userId");
        mStartDate = mIntent.getStringExtra("season");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String path = saveImage(rl_share_layout);
        switch (id) {
            case R.id.iv_share_dalritix:
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics.getInstance(this).logEvent("share_dalritix_enter", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(this, StepBetTimelineAddActivity.class);
                // The image path travels as the "game_share_path" extra to the timeline screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("game_share_path", path);
                startActivity(intent);
                break;
            case R.id.iv_share_facebook:
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics.getInstance(this).logEvent("share_facebook_enter", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Converts the saved file back to a bitmap for the feed post; the returned result
                // is not acted on.
                if (ShareManager.postFacebookFeed(this, Utils.getBitmap(path))) {

                }
                break;
            case R.id.iv_share_band:
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics.getInstance(this).logEvent("share_band_enter", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each external target is checked by package name first; if the app is missing, a
                // toast is shown instead of opening the chooser.
                if (Utils.isInstalledApp(this, "com.nhn.android.band")) {
                    startActivity(Intent.createChooser(ShareManager.postBendFeed("", path), ""));
                } else {
                    Toast.makeText(this, getString(R.string.share_install_band), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_share_kakao:
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics.getInstance(this).logEvent("share_kakao_enter", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Utils.isInstalledApp(this, "com.kakao.talk")) {
                    startActivity(Intent.createChooser(ShareManager.postKakaoImage(path), ""));
                } else {
                    Toast.makeText(this, getString(R.string.share_install_kakao), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Captures a view to a file through Utils.capturedView and returns the resulting name. If a
     * watermark view exists in the same window and is invisible, it is shown for the capture and
     * then hidden again, so it appears only in the saved image.
     */
    private String saveImage(View view) {
        if (view.getRootView().findViewById(R.id.iv_watermark_image) != null && view.getRootView().findViewById(R.id.iv_watermark_image).getVisibility() == View.INVISIBLE) {
            view.getRootView().findViewById(R.id.iv_watermark_image).setVisibility(View.VISIBLE);
        }

        // The drawing cache is enabled at high quality just for the capture and disabled right
        // after it.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        String fileName = Utils.capturedView(view);

        view.setDrawingCacheEnabled(false);

        if (view.getRootView().findViewById(R.id.iv_watermark_image) != null && view.getRootView().findViewById(R.id.iv_watermark_image).getVisibility() == View.VISIBLE) {
            view.getRootView().findViewById(R.id.iv_watermark_image).setVisibility(View.INVISIBLE);
        }
        return fileName;
    }

    /**
     * Claims the season reward for mGameId and mStartDate. On success, it stores the player's new
     * total under "POINT" and switches the button to its done state. It then shows a dialog with
     * the credited amount from result.point. A missing "user" or "result" key throws before any UI
     * change, so the button stays enabled.
     */
    private void updatePoint() {
        JsonObjectRequest getRequest = RestClient.putGameRankReward(mGameId, mStartDate, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {

                    JSONObject user = response.getJSONObject("user");
                    JSONObject result = response.getJSONObject("result");

                    mSharedPreferences.edit().putInt("POINT", user.getInt("point")).apply();

                    rl_get_my_reward.setEnabled(false);
                    rl_get_my_reward.setBackgroundResource(R.drawable.bg_game_done_reward);
                    tv_get_my_reward_text.setText(getString(R.string.game_get_reward_done));
                    tv_get_my_reward_text.setTextColor(0xFF5E5050);

                    AlertDialog.Builder builder = new AlertDialog.Builder(DalritixGameRewardActivity.this, R.style.AppDialogTheme);
                    builder.setMessage(Utils.numberFormat(result.getInt("point")) + " 캐시가 적립되었습니다!");
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ((DalriTixApp) getApplicationContext()).requestQueue().add(getRequest);
    }

}
