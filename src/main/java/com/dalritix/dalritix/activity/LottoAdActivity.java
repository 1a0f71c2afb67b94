/*
 * Shows one prize passed in the launching Intent under "lotto", lets the user spend points to open
 * it, and rotates a banner of recent winners. onCreate binds the views and wires the point button,
 * which either shows a shortage dialog or calls startLotto, asking for confirmation first when the
 * previous open was free. An "is_direct_open" extra clicks the button right away. onResume starts
 * the banner from the app-wide DalriTixApp.winnerArrayList or fetches it. setWinnerBanner
 * schedules one delayed runnable per later winner, and message 9000 restarts the cycle five
 * seconds after the last one, while onPause cancels any pending banner work.
 */
package com.dalritix.dalritix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.dialog.GameCommonDialog;
import com.dalritix.dalritix.dialog.PurchaseShortDialog;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.lockscreen.LottoDialog;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.OnSingleClickListener;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.ReportDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Lotto;
import com.dalritix.dalritix.util.network.model.Winner;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class LottoAdActivity extends AppCompatActivity {

    private Lotto lotto;
    private ImageView image;
    private ProgressBar progress;
    private TextView title;
    private TextView brand;
    private TextView price;
    private Button point;
    private SharedPreferences pref;
    private int remainTrial = 0;

    /**
     * True only while a free open requested through the "is_free" extra is pending; it lets the
     * button skip the point check and is cleared once LottoDialog reports back.
     */
    private boolean isFreeLotto = false;
    /**
     * Passed to LottoDialog; empty when the open is not free.
     */
    private String isFreeType = "";

    private RelativeLayout rl_realtime_winner_info_layout;
    private RelativeLayout rl_realtime_winner_info;
    private TextView tv_lotto_winner_msg;
    private TextView tv_lotto_winner_time;
    private ImageView iv_lotto_winner_item_image;
    private GameCommonDialog mShareDialog;
    /**
     * Set after a free open finishes so the next tap first asks the user to confirm that points
     * will now be spent; either confirmation button clears it.
     */
    private boolean notFreeInfo = false;
    /**
     * Counts winners shown in the current banner cycle: it is 1 after winner 0 is drawn and is
     * compared with size - 1 at each animation end to detect the last one.
     */
    private int ANMATION_COUNT = 0;

    /**
     * Holds the per-winner runnables of one cycle, so removeCallbacksAndMessages(null) on it
     * cancels the whole cycle at once.
     */
    private Handler mAnimationHandler;
    /**
     * Caches the result in DalriTixApp.winnerArrayList so later passes and onResume reuse it
     * without another request. A null "result" hides the banner.
     */
    private void getLottoWinnerList() {
        // Volley delivers the response on the main thread, so the banner views are touched
        // directly; a parse exception is only printed and leaves the banner as it was.
        JsonObjectRequest jsonObjectRequest = RestClient.getLottoWinnerList(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (!response.isNull("result")) {
                        JSONArray data = response.getJSONArray("result");
                        ArrayList<Winner> winnerUserList = ResponseParser.parseLottoWinnerList(data);
                        DalriTixApp.winnerArrayList = winnerUserList;
                        setWinnerBanner(winnerUserList);
                    } else {
                        rl_realtime_winner_info_layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(jsonObjectRequest);
    }
    /**
     * Receives message 9000, sent 5 s after the last winner's animation ends, and restarts the
     * cycle from the cached list, or refetches when the cache is empty.
     */
    Handler mAnimationEndHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 9000:
                    if(mAnimationHandler != null && mAnimationRunnable != null) {
                        ANMATION_COUNT = 0;
                        mAnimationHandler.removeMessages(0);
                        mAnimationHandler.removeCallbacksAndMessages(null);
                        if(DalriTixApp.winnerArrayList != null && DalriTixApp.winnerArrayList.size() != 0){
                            setWinnerBanner(DalriTixApp.winnerArrayList);
                        }else{
                            getLottoWinnerList();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The most recently created winner runnable; callers test it only for non-null, as a sign that
     * a cycle has been scheduled.
     */
    private Runnable mAnimationRunnable;
    /**
     * Shows winner 0 at once, then posts a runnable for each later winner i with a non-empty
     * nickname, delayed 5000 * i ms. With 3 winners, animations run at 5 s and 10 s; the first end
     * raises ANMATION_COUNT from 1 to 2, the second finds 2 == size - 1 and sends 9000 for a
     * restart 5 s later.
     */
    private void setWinnerBanner(final ArrayList<Winner> winnerUserList) {
        // A new handler on each call; onResume and the 9000 handler cancel the previous handler's
        // callbacks before calling here.
        mAnimationHandler = new Handler();
        if(winnerUserList != null && winnerUserList.size() != 0){
            rl_realtime_winner_info_layout.setVisibility(View.VISIBLE);
            tv_lotto_winner_time.setText(Utils.getAgoString(LottoAdActivity.this, new DateTime(winnerUserList.get(0).created)));
            String imageUrl = winnerUserList.get(0).imageUrl;

            // URLs beginning with "http" load as given; any other value is resolved through
            // ImageUrlCache first, with the default portrait shown while loading.
            if (imageUrl.startsWith("http")) {
                Picasso.with(this).load(imageUrl)
                        .placeholder(R.drawable.img_portrait_default)
                        .into(iv_lotto_winner_item_image);
            } else {
                Picasso.with(this).load(ImageUrlCache.getInstance().getImageUrl(imageUrl))
                        .placeholder(R.drawable.img_portrait_default)
                        .into(iv_lotto_winner_item_image);
            }

            // The "%s" in the resource string is replaced literally rather than formatted, and a
            // null nickname becomes empty text.
            tv_lotto_winner_msg.setText(getString(R.string.lotto_winner).replace("%s", winnerUserList.get(0).nickname != null ? winnerUserList.get(0).nickname : ""));
            ANMATION_COUNT++;

            for (int i = 1; i < winnerUserList.size(); i++) {
                // A final local, so each runnable keeps its own winner rather than reading the
                // loop variable later.
                final Winner winner = winnerUserList.get(i);
                if (!TextUtils.isEmpty(winner.nickname)) {
                    mAnimationRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // runOnUiThread guarantees the animation and view updates run on the
                            // UI thread whichever thread runs the posted runnable.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    final Animation animation = AnimationUtils.loadAnimation(LottoAdActivity.this, R.anim.lotto_winner_ani);
                                    // Only the inner layout animates; the time, image and message
                                    // switch to the new winner in onAnimationEnd, after the
                                    // animation finishes.
                                    rl_realtime_winner_info.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            tv_lotto_winner_time.setText(Utils.getAgoString(LottoAdActivity.this, new DateTime(winner.created)));
                                            String imageUrl = winner.imageUrl;

                                            if (imageUrl.startsWith("http")) {
                                                Picasso.with(LottoAdActivity.this).load(imageUrl)
                                                        .placeholder(R.drawable.img_portrait_default)
                                                        .into(iv_lotto_winner_item_image);
                                            } else {
                                                Picasso.with(LottoAdActivity.this).load(ImageUrlCache.getInstance().getImageUrl(imageUrl))
                                                        .placeholder(R.drawable.img_portrait_default)
                                                        .into(iv_lotto_winner_item_image);
                                            }
                                            if (TextUtils.isEmpty(winner.nickname)) {
                                                winner.nickname = "   ";
                                            }
                                            tv_lotto_winner_msg.setText(getString(R.string.lotto_winner).replace("%s", winner.nickname));
                                            // Only the last winner's animation schedules the
                                            // restart; every earlier one just advances the count.
                                            if(ANMATION_COUNT == winnerUserList.size() - 1) {
                                                mAnimationEndHandler.sendEmptyMessageDelayed(9000, 5000);
                                            }else{
                                                ANMATION_COUNT++;
                                            }

                                        }
                                    });
                                }
                            });
                        }
                    };
                    // Delays grow with the index, so the winners appear one after another, 5 s
                    // apart, rather than all at once.
                    mAnimationHandler.postDelayed(mAnimationRunnable, 5000 * i);
                }
            }
        } else{
            // A null or empty list hides the whole banner.
            rl_realtime_winner_info_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the closing screen slides out to the bottom instead of
        // using the default transition.
        overridePendingTransition(R.anim.none, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotto_ad);
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The prize must arrive as a Serializable "lotto" extra; its fields are read below
            // without a null check.
            lotto = (Lotto) intent.getSerializableExtra("lotto");
            ReportDBHelper dbHelper = new ReportDBHelper(this, null);
            // Writes one report row under the key "lal_____" with the converted prize id each time
            // the screen is created.
            dbHelper.insert("lal_____", Utils.prizeIdConverter(lotto.id));
        }

        // Lets this screen show above the lock screen, wake the display and keep it on while
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        image = (ImageView) findViewById(R.id.image);
        point = (Button) findViewById(R.id.point);
        progress = (ProgressBar) findViewById(R.id.progress);
        title = (TextView) findViewById(R.id.title);
        brand = (TextView) findViewById(R.id.brand);
        price = (TextView) findViewById(R.id.price);

        // 실시간 당청자 배너
        rl_realtime_winner_info_layout = (RelativeLayout) findViewById(R.id.rl_realtime_winner_info_layout);
        rl_realtime_winner_info = (RelativeLayout) findViewById(R.id.rl_realtime_winner_info);
        tv_lotto_winner_msg = (TextView) findViewById(R.id.tv_lotto_winner_msg);
        tv_lotto_winner_time = (TextView) findViewById(R.id.tv_lotto_winner_time);
        iv_lotto_winner_item_image = (ImageView) findViewById(R.id.iv_lotto_winner_item_image);

        // 실시간 당첨자 클릭 이벤트
        rl_realtime_winner_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LottoAdActivity.this, LottoWinnerListActivity.class));
            }
        });

        title.setText(lotto.title);
        brand.setText(lotto.description);
        Picasso.with(this).load(lotto.detailImgUrl).into(image);
        price.setText(String.valueOf(lotto.point));
        // Puts the prize's point cost into the button label through the resource's format string.
        point.setText(String.format(getString(R.string.lotto_ad_open_point), String.valueOf(lotto.point)));
        point.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Compares the stored "POINT" balance (default 0) with the cost; a free open skips
                // the check. With 30 points and a cost of 50, a paid open shows the shortage
                // dialog, while a free one goes ahead.
                if (pref.getInt("POINT", 0) < lotto.point && !isFreeLotto) {

                    // Analytics errors are caught here so they never block the purchase flow.
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LottoAdActivity.this);
                        firebaseAnalytics.logEvent("lotto_short", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    PurchaseShortDialog shortDialog = new PurchaseShortDialog(LottoAdActivity.this);
                    shortDialog.show();

                } else {

                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LottoAdActivity.this);
                        firebaseAnalytics.logEvent("lotto_try", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Right after a free open, the next paid open needs explicit confirmation;
                    // cancelling also clears the flag, so a later tap goes straight to startLotto.
                    if (notFreeInfo) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LottoAdActivity.this);
                        alertBuilder.setMessage(String.format(getResources().getString(R.string.not_free_info_msg), String.valueOf(lotto.point)));
                        alertBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notFreeInfo = false;
                                dialog.dismiss();
                            }
                        });
                        alertBuilder.setPositiveButton(getResources().getString(R.string.not_free_info_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                notFreeInfo = false;
                                startLotto();
                            }
                        });
                        alertBuilder.show();
                    } else {
                        startLotto();
                    }
                }
            }
        });

        // Reset before a possible direct open so its simulated click follows the plain path.
        notFreeInfo = false;

        // A direct open copies the free flags, then removes them from the Intent so later reads of
        // getIntent do not see them again, and performClick runs the same checks as a real tap.
        if (intent != null && intent.getBooleanExtra("is_direct_open", false)) {

            if (intent.getBooleanExtra("is_free", false)) {
                isFreeLotto = true;
                isFreeType = intent.getStringExtra("is_free_type");
                intent.removeExtra("is_free");
                intent.removeExtra("is_free_type");
            } else {
                isFreeLotto = false;
                isFreeType = "";
            }
            point.performClick();
        }
    }

    private void startLotto() {
        // LottoDialog reports its result through this handler's msg.what. Any message ends a
        // pending free open and arms notFreeInfo. A 1 opens CouponActivity for lotto coupons and
        // finishes this screen, a 3 offers the bonus-heart game dialog, and other values change
        // only the flags.
        LottoDialog dialog = new LottoDialog(LottoAdActivity.this, lotto, isFreeType, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFreeLotto) {
                    isFreeLotto = false;
                    notFreeInfo = true;
                    isFreeType = "";
                }

                if (msg.what == 1) {
                    Intent couponIntent = new Intent(LottoAdActivity.this, CouponActivity.class);
                    couponIntent.putExtra(CouponActivity.ACTIVITY_TYPE, CouponActivity.TYPE_LOTTO);
                    startActivity(couponIntent);
                    finish();
                } else if(msg.what == 3){
                    mShareDialog = new GameCommonDialog(LottoAdActivity.this, "보너스 하트", "게임 순위안에 들면 상금이 최대 10만캐시\n지금 도전해보세요.", R.drawable.ic_game_popup_heart, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mShareDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mShareDialog.dismiss();
                            // Once the heart request returns, the game screen opens; the response
                            // body is not read.
                            JsonObjectRequest jsonObjectRequest = RestClient.postGameFreeHeart(5, new ResponseHandler() {
                                @Override
                                public void handleResponse(JSONObject response) {
                                    startActivity(new Intent(LottoAdActivity.this, GameMainActivity.class));
                                }
                            });

                            ((DalriTixApp) getApplicationContext()).requestQueue().add(jsonObjectRequest);
                        }
                    });
                    mShareDialog.show();
                }
            }
        });
        // Not cancelable, so the dialog closes only through its own flow, which ends in the result
        // message above.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending restart and every queued winner runnable and resets the count, so no
        // banner work runs while the screen is paused.
        mAnimationEndHandler.removeMessages(9000);
        if(mAnimationHandler != null && mAnimationRunnable != null) {
            ANMATION_COUNT = 0;
            mAnimationHandler.removeMessages(0);
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any cycle left from an earlier start before setWinnerBanner schedules a new one,
        // so two cycles never interleave on the banner.
        if(mAnimationHandler != null && mAnimationRunnable != null) {
            ANMATION_COUNT = 0;
            mAnimationHandler.removeMessages(0);
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        // A filled cache avoids a network request; an empty or null one triggers
        // getLottoWinnerList, which fills it.
        if(DalriTixApp.winnerArrayList != null && DalriTixApp.winnerArrayList.size() != 0){
            setWinnerBanner(DalriTixApp.winnerArrayList);
        }else{
            getLottoWinnerList();
        }
    }
}
