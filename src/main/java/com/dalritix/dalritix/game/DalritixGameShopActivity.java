/*
 * Game shop screen that lists heart bundles from the server, lets the user buy hearts with cash
 * points and offers a free-heart gift when the user has none. Each resume loads the item list; its
 * response sets the shared heart count and calls refUser(true), which stores point, code and the
 * last game-item update time in default SharedPreferences and then runs checkFreeHeart. A purchase
 * goes from onHeartBuy's confirmation dialog to buyHeart, whose success reloads the list and so
 * repeats that chain. Cash is kept under the "POINT" preference and hearts in the static
 * DalriTixApp.USER_HEART.
 */
package com.dalritix.dalritix.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalritix.dalritix.adapter.GameShopItemAdapter;
import com.dalritix.dalritix.dialog.GameCommonDialog;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.GameShopItem;
import com.dalritix.dalritix.util.network.model.User;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Receives heart purchase taps from GameShopItemAdapter through onHeartBuy.
 */
public class DalritixGameShopActivity extends BaseActivity implements GameShopItemAdapter.OnItemClickListener {

    private RecyclerView rv_shop_rank;
    private TextView tv_my_total_cash;
    private TextView tv_my_total_heart;
    private ImageView ic_my_cash_plus;
    private RelativeLayout rl_my_cash_plus;

    /**
     * Recreated on every successful list response, so state held in the adapter does not survive a
     * reload.
     */
    private GameShopItemAdapter mGameShopItemAdapter;

    private SharedPreferences mSharedPreferences;
    /**
     * Held in a field because the dialog's own button listeners dismiss it through this reference
     * when clicked.
     */
    private GameCommonDialog mShareDialog;


    /**
     * Shows the cash stored under "POINT" (0 when absent) so the screen has a value before the
     * network replies; needs mSharedPreferences, which onCreate sets before calling this.
     */
    private void initView() {
        rv_shop_rank = (RecyclerView) findViewById(R.id.rv_shop_rank);
        tv_my_total_cash = (TextView) findViewById(R.id.tv_my_total_cash);
        tv_my_total_heart = (TextView) findViewById(R.id.tv_my_total_heart);

        ic_my_cash_plus = (ImageView) findViewById(R.id.ic_my_cash_plus);
        rl_my_cash_plus = (RelativeLayout) findViewById(R.id.rl_my_cash_plus);

        tv_my_total_cash.setText(Utils.numberFormat(mSharedPreferences.getInt("POINT", 0)));

        // The plus icon and its surrounding layout both open the free cash ad screen with flag
        // "game_shop".
        ic_my_cash_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DalritixGameShopActivity.this, FreeCashAdActivity.class);
                intent.putExtra("flag", "game_shop");
                startActivity(intent);
            }
        });

        rl_my_cash_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DalritixGameShopActivity.this, FreeCashAdActivity.class);
                intent.putExtra("flag", "game_shop");
                startActivity(intent);
            }
        });
    }


    /**
     * Fetches the shop list, rebuilds the adapter from the response's "result" array and, when
     * "itemCount" is present, stores it in DalriTixApp.USER_HEART and shows it. It then calls
     * refUser(true), so every list load also refreshes the user and may offer the free-heart gift.
     */
    private void getITemList() {
        JsonObjectRequest request = RestClient.getGameShopList(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {

                try {
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    JsonElement mJson = parser.parse(response.toString());

                    TypeToken<ArrayList<GameShopItem>> typeToken = new TypeToken<ArrayList<GameShopItem>>() {
                    };
                    // Gson maps the "result" JSON array to GameShopItem objects; the TypeToken
                    // keeps the generic list type that a plain class literal would lose.
                    ArrayList<GameShopItem> arrayList = gson.fromJson(mJson.getAsJsonObject().get("result"), typeToken.getType());

                    mGameShopItemAdapter = new GameShopItemAdapter(DalritixGameShopActivity.this, arrayList);
                    mGameShopItemAdapter.setOnItemClickListener(DalritixGameShopActivity.this);

                    rv_shop_rank.setLayoutManager(new LinearLayoutManager(DalritixGameShopActivity.this));
                    rv_shop_rank.setAdapter(mGameShopItemAdapter);

                    if (response.has("itemCount")) {

                        DalriTixApp.USER_HEART = response.getInt("itemCount");
                        tv_my_total_heart.setText(DalriTixApp.USER_HEART + "");
                    }

                    refUser(true);


                } catch (Exception e) {
                    // Any parse or JSON error stops the handler at the failing step, so later
                    // steps such as the heart update and refUser are skipped.
                    e.printStackTrace();
                }

            }
        });
        ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
    }

    /**
     * Posts a purchase of itemCount hearts; on success the server's heart total replaces
     * USER_HEART and cashPrice is subtracted from the local "POINT" value, e.g. 1000 points with a
     * 300 price stores and shows 700. The following getITemList call reaches refUser, which then
     * overwrites "POINT" with the server's figure.
     */
    private void buyHeart(final int itemCount, final int cashPrice) {

        JsonObjectRequest request = RestClient.postGameBuyHeart(itemCount, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {

                try {

                    if (response == null || response.has("error")) {

                        // Code 204 is shown as an expired token, 401 as not enough cash and any
                        // other code as a retry prompt; each path ends at the return below without
                        // changing points or hearts.
                        int errorCode = response.getJSONObject("error").getInt("code");
                        final AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DalritixGameShopActivity.this);

                        if (errorCode == 204) {
                            builder.setMessage(getString(R.string.error_exp_token));
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();

                        } else if (errorCode == 401) {
                            builder.setMessage(getString(R.string.shop_purchase_short));
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();

                        } else {
                            builder.setMessage(getString(R.string.error_try_again));
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();

                        }

                        return;
                    }

                    int updatedHeart = response.getJSONObject("result").getInt("itemCount");

                    int updatedCash = mSharedPreferences.getInt("POINT", 0) - cashPrice;

                    mSharedPreferences.edit().putInt("POINT", updatedCash).apply();
                    tv_my_total_cash.setText(Utils.numberFormat(updatedCash));

                    DalriTixApp.USER_HEART = updatedHeart;
                    // Reloads the list so hearts and cash are refreshed from the server after the
                    // local update.
                    getITemList();

                    final AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DalritixGameShopActivity.this);
                    builder.setMessage(getString(R.string.game_shop_buy_done));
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
        ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_shop);

        // Keeps the screen on and lets the shop appear over the lock screen, turning the display
        // on and dismissing the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // An analytics failure is caught so it cannot stop the screen from opening.
        try {
            Bundle logBundle = new Bundle();
            FirebaseAnalytics.getInstance(this).logEvent("game_shop", logBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }


        initView();

    }

    /**
     * Asks for confirmation with the item's promoted amount and price formatted into the message;
     * only the purchase button calls buyHeart, passing the item's count and price.
     */
    @Override
    public void onHeartBuy(View view, final GameShopItem item) {

        final AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DalritixGameShopActivity.this);
        builder.setMessage(String.format(getString(R.string.game_shop_buy_heart), Utils.numberFormat(item.promoted), Utils.numberFormat(item.price)));
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.purchase), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                buyHeart(item.count, item.price);
            }
        });

        builder.show();
    }

    /**
     * Offers five free hearts only when USER_HEART is 0 and either no update time is stored or the
     * stored time plus 33 hours (9 and then 24 added) has passed. For example, a stored time of
     * 10:00 makes the gift available after 19:00 on the following day.
     */
    private void checkFreeHeart() {

        String updated = mSharedPreferences.getString("USER_GAME_UPDATE_TIME", null);
        DateTime nextStarTime = new DateTime();
        try {


            // Without a stored time nextStarTime stays the current time, but the updated == null
            // check below still opens the gift path.
            if (updated != null) {
                SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = simpleDataFormat.parse(updated);
                nextStarTime = new DateTime(date);
                nextStarTime = nextStarTime.plusHours(9);
                nextStarTime = nextStarTime.plusHours(24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DateTime now = new DateTime();
        int result = nextStarTime.compareTo(now);
        // compareTo returns -1 when the next free time lies before now.
        if (updated == null || result == -1) {


            if (DalriTixApp.USER_HEART == 0) {
                mShareDialog = new GameCommonDialog(this, "선물이 도착했어요", "하트를 받고 게임랭킹에\n재도전 해보세요", R.drawable.img_game_today_heart_b, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mShareDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        mShareDialog.dismiss();

                        // Requests 5 free hearts; on a true "result" the local count gains the
                        // same 5, the current time becomes the new update time, and the game main
                        // screen opens.
                        JsonObjectRequest request = RestClient.postGameFreeHeart(5, new ResponseHandler() {
                            @Override
                            public void handleResponse(JSONObject response) {

                                try {
                                    if (response == null || response.has("error")) {
                                        // Server error messages appear as a toast only when
                                        // Utils.isDebug() is true; otherwise the failure shows
                                        // nothing.
                                        if (Utils.isDebug()) {
                                            Toast.makeText(DalritixGameShopActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {

                                        if (response.getBoolean("result")) {
                                            DalriTixApp.USER_HEART += 5;

                                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                                            editor.putString("USER_GAME_UPDATE_TIME", new DateTime().toString("YYYY-MM-dd HH:mm:ss"));
                                            editor.apply();

                                            Intent intent = new Intent(DalritixGameShopActivity.this, GameMainActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                    // Passing false refreshes points without running
                                    // checkFreeHeart again, so the gift dialog is not offered a
                                    // second time from this response.
                                    refUser(false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
                    }
                });
                mShareDialog.show();
            }
        }
    }

    /**
     * Loads the user, stores point, code and gameItemUpdated in preferences and shows the new
     * point total. With getFreeCheck true it chains into checkFreeHeart, which reads the update
     * time stored here.
     */
    private void refUser(final boolean getFreeCheck) {


        JsonObjectRequest request = RestClient.getUser(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {

                try {

                    // An error response is ignored, leaving the stored values as they were.
                    if (!response.has("error")) {


                        User user = ResponseParser.parseUser(response.getJSONObject("result"));


                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("POINT", user.point);
                        editor.putString("CODE", user.code);

                        // Written as a text date and time, the layout checkFreeHeart parses back
                        // with SimpleDateFormat.
                        editor.putString("USER_GAME_UPDATE_TIME", user.gameItemUpdated.toString("YYYY-MM-dd HH:mm:ss"));
                        editor.commit();
                        tv_my_total_cash.setText(Utils.numberFormat(user.point));

                        if(getFreeCheck) {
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

    /**
     * Reloading on each resume refreshes hearts and points after returning from the ad or game
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getITemList();
    }
}
