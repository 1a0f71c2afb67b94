/*
 * Shows the shop's entry screen. It fills the user's cached profile picture, nickname and cash
 * balance from default shared preferences, and shows a two-column grid of shop categories fetched
 * from the server. It also runs a scrolling ticker of recent lotto winners and a banner for
 * ad-earned points reported by TnkSession. The category response stores the server exchange rate
 * in preferences and sets the isOpen flag, and both reach ShopCategoryActivity when a category is
 * tapped. Volley callbacks fill the views that initView looks up, which is why initView runs
 * before the first request is queued.
 */
package com.dalritix.dalritix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.adapter.ShopListAdapter;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.ad.AdmobBannerManager;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.ShopCategory;
import com.dalritix.dalritix.util.network.model.Winner;
import com.dalritix.dalritix.util.view.VerticalMarqueeTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 캐시워크 샵
 */
public class ShopActivity extends AppBarActivity implements ShopListAdapter.OnItemClickListener, AppBarActivity.OnAppBarMenuClickListener {

    /**
     * Default shared preferences. It supplies USER_ID, PROFILE_URL, NICKNAME and POINT, and it
     * receives the shop exchange rate from the category response.
     */
    private SharedPreferences pref;

    private ProgressBar progress;

    private RecyclerView rv_item_list;
    private ShopListAdapter adapter;

    private ImageView profile;
    private TextView nickname;
    private TextView point;

    /**
     * Shop open flag. It stays true until a category response sets it, and it is forwarded with
     * every category tap.
     */
    private boolean isOpen = true;
    /**
     * Created at the end of onCreate, so it already exists when the first onResume and every later
     * onPause and onDestroy forward to it.
     */
    private AdmobBannerManager mAdmobBannerManager;

    //로또 당첨자 관련
    private VerticalMarqueeTextView tv_lotto_winner_realtime_list;
    private RelativeLayout rl_lotto_winner_layout;

    //광고 포인트 안내
    private RelativeLayout rl_total_point_layout;
    private TextView tv_use_ad_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        setAppBarTitle(R.string.main_store);
        setAppBarMenuImage(R.drawable.ic_faq);
        setOnAppBarMenuClickListener(this);

        // These window flags let the screen show over the lock screen, dismiss the keyguard, turn
        // the display on and keep it on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        //view init
        initView();

        //shop category list refresh
        refreshShopList();

        //set userId
        TnkSession.setUserName(this, pref.getString("USER_ID", Utils.getDeviceUUID(this)));

        // The user name is set just before this query: the stored USER_ID, or the device UUID if
        // none is stored. The callback receives an int array. A first element of 0 hides the point
        // banner. Otherwise the banner shows the second element doubled, so a value of 350 is
        // displayed as 700 after Utils.numberFormat.
        TnkSession.queryAdvertiseCount(this, false, new ServiceCallback() {

            @Override
            public void onReturn(Context context, Object data) {

                int[] ints = (int[]) data;

                if (ints[0] == 0) {
                    rl_total_point_layout.setVisibility(View.GONE);
                } else {
                    rl_total_point_layout.setVisibility(View.VISIBLE);
                    tv_use_ad_point.setText(String.format(getString(R.string.point_center_ad_tnk_total_point), Utils.numberFormat(ints[1] * 2)));
                }
            }

            @Override
            public void onError(Context context, Throwable throwable) {
                // A failed query is only logged, so the point banner keeps whatever visibility its
                // layout gave it.
                super.onError(context, throwable);
                throwable.printStackTrace();
            }
        });

        // Logs one shop_enter event, with no parameters, each time the activity is created.
        FirebaseAnalytics.getInstance(this).logEvent("shop_enter", new Bundle());
        mAdmobBannerManager = new AdmobBannerManager(this);
        mAdmobBannerManager.show();
    }

    /**
     * Called from every onResume, so the winner ticker is fetched and rebuilt each time the screen
     * comes back to the front.
     */
    private void getLottoWinnerList() {
        JsonObjectRequest lottoWinnerList = RestClient.getLottoWinnerList(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // A null or missing result hides the winner strip. A parse failure is caught
                    // below and leaves the strip as it was.
                    if (!response.isNull("result")) {
                        ArrayList<Winner> winners = ResponseParser.parseLottoWinnerList(response.getJSONArray("result"));
                        rl_lotto_winner_layout.setVisibility(View.VISIBLE);
                        // The parsed list is reversed before the text is built, so the ticker
                        // shows winners in the opposite order to the server's array.
                        Collections.reverse(winners);
                        StringBuilder takeNoticeMessage = new StringBuilder();
                        ArrayList<CharSequence> messageList = new ArrayList<>();

                        for (int i = 0; i < winners.size(); i++) {
                            // Each winner adds one entry of the form "HH:mm | nickname님이 title에
                            // 당첨되었습니다" followed by a blank line. A winner created at 14:05 starts
                            // with "14:05 | ". The full accumulated text is what goes into the
                            // marquee.
                            takeNoticeMessage.append(new DateTime(winners.get(i).created).toString("HH:mm"));
                            takeNoticeMessage.append(" | ");
                            takeNoticeMessage.append(winners.get(i).nickname + "님이 " + winners.get(i).title + "에 당첨되었습니다");
                            takeNoticeMessage.append("\n");
                            takeNoticeMessage.append("\n");
                            messageList.add(takeNoticeMessage.toString());
                        }

                        tv_lotto_winner_realtime_list.setText(takeNoticeMessage);

                        tv_lotto_winner_realtime_list.setMarqueeSpeed(20);
                    } else {
                        rl_lotto_winner_layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(lottoWinnerList);
    }

    /**
     * Looks up every view the network callbacks use, wires the click targets, and fills the header
     * straight from preferences without any request.
     */
    private void initView() {
        rv_item_list = (RecyclerView) findViewById(R.id.rv_item_list);

        profile = (ImageView) findViewById(R.id.profile);
        nickname = (TextView) findViewById(R.id.nickname);

        point = (TextView) findViewById(R.id.point);

        progress = (ProgressBar) findViewById(R.id.progress);

        tv_lotto_winner_realtime_list = (VerticalMarqueeTextView) findViewById(R.id.tv_lotto_winner_realtime_list);

        rl_lotto_winner_layout = (RelativeLayout) findViewById(R.id.rl_lotto_winner_layout);

        rl_total_point_layout = (RelativeLayout) findViewById(R.id.rl_total_point_layout);
        tv_use_ad_point = (TextView) findViewById(R.id.tv_use_ad_point);

        rl_total_point_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopActivity.this, FreeCashAdActivity.class));
            }
        });
        rl_lotto_winner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopActivity.this, LottoWinnerListActivity.class));
            }
        });
        // Opens the winner list when the finger lifts. It returns false so the touch still goes on
        // to the view's own handling.
        tv_lotto_winner_realtime_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ShopActivity.this.startActivity(new Intent(ShopActivity.this, LottoWinnerListActivity.class));
                }
                return false;
            }
        });

        //프로필
        String profileUrl = pref.getString("PROFILE_URL", null);
        // A missing or empty PROFILE_URL leaves the layout's default image. A value starting with
        // "http" is loaded as is. Any other value is resolved through ImageUrlCache first. Both
        // paths crop the image to a circle.
        if (profileUrl != null && !profileUrl.isEmpty()) {
            if (profileUrl.startsWith("http")) {
                Picasso.with(this).load(profileUrl).transform(new CircleTransformation()).into(profile);
            } else {
                Picasso.with(this).load(ImageUrlCache.getInstance().getImageUrl(profileUrl)).transform(new CircleTransformation()).into(profile);
            }
        }

        //닉네임
        nickname.setText(pref.getString("NICKNAME", null));

        //포인트
        point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");
    }

    /**
     * Runs once, from onCreate. The progress bar is hidden only on the success path, so a failed
     * or malformed response leaves it spinning with no grid.
     */
    private void refreshShopList() {
        JsonObjectRequest shopCategory = RestClient.getShopCategory(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    ArrayList<ShopCategory> list = ResponseParser.parseShopCategoryList(response.getJSONArray("result"));

                    // A missing or null isOpen counts as open.
                    if (!response.isNull("isOpen"))
                        isOpen = response.getBoolean("isOpen");
                    else
                        isOpen = true;

                    // getDouble throws if exchangeRate is absent. Control then jumps to the catch
                    // before the adapter is built, so the grid never appears. The value is stored
                    // as a float, and ShopCategoryActivity reads it with a default of 1.
                    pref.edit().putFloat("PREFERENCE_SHOP_EXCHANGE_RATE", (float) response.getDouble("exchangeRate")).apply();

                    adapter = new ShopListAdapter(ShopActivity.this, list);
                    adapter.setOnItemClickListener(ShopActivity.this);

                    // Two vertical columns of uneven height. The gap strategy lets the layout move
                    // items between columns to close gaps left after scrolling.
                    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    rv_item_list.setLayoutManager(manager);
                    rv_item_list.setAdapter(adapter);
                    rv_item_list.setItemAnimator(new DefaultItemAnimator());
                    rv_item_list.setFocusable(false);
                    rv_item_list.setHasFixedSize(true);
                    // The grid does not take part in nested scrolling, so it does not pass scroll
                    // events to a scrolling parent.
                    rv_item_list.setNestedScrollingEnabled(false);

                    progress.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(shopCategory);
    }

    @Override
    public void onItemClick(View view, ShopCategory category) {
        // The category goes as a Serializable extra, which ShopCategoryActivity reads back with
        // getSerializableExtra, together with the current isOpen value.
        startActivity(new Intent(ShopActivity.this, ShopCategoryActivity.class)
                .putExtra("category", category).putExtra("isOpen", isOpen));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdmobBannerManager.destroy();
    }

    @Override
    public void onAppBarMenuClick() {
        Intent intent = new Intent(this, DalriTixCommonWebviewActivity.class);
        // Opens the shop FAQ page in the shared web view screen. The page title comes from the
        // shop_faq string.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", AppConstants.DALRITIX_SHOP_FAQ_URL);
        intent.putExtra("title", getString(R.string.shop_faq));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Finishes without the default back animation. The screen slides out to the right and the
        // screen underneath has no entry animation.
        finish();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdmobBannerManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdmobBannerManager.resume();
        // Re-reads POINT on every resume so that a balance changed in preferences while another
        // screen was showing appears here.
        if (point != null) {
            point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");
        }

        getLottoWinnerList();
    }

}
