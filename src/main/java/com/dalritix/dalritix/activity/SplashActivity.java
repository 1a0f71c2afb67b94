/*
 * Shows the launch screen and then sends the user to the right next screen, based on stored flags
 * and the server's user record. onCreate binds the views and starts the version request, whose
 * callback stores server settings and then fills the step and reward summary through initLayout.
 * It also sends the advertising ID in the background when a token exists, then either hands off to
 * the permission screen or calls getUserInfo. getUserInfo waits one second, then goes to login
 * when there is no token, or fetches the user, syncs the phone number, records the login and SMS
 * flags, and opens signup, main, profile, SMS auth or terms. The callbacks all share mPref, which
 * is set before any request starts.
 */
package com.dalritix.dalritix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.util.ADID;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Phone;
import com.dalritix.dalritix.util.network.model.User;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.ReturnBoolean;
import com.dalritix.dalritix.util.retrofit.model.Version;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Container for both totals; initLayout hides it when either total is zero.
     */
    @BindView(R.id.li_data_info) LinearLayout li_data_info;
    @BindView(R.id.tv_total_steps) TextView tv_total_steps;
    @BindView(R.id.tv_total_cash) TextView tv_total_cash;

    /**
     * Default shared preferences, assigned in onCreate before any request is started so that every
     * asynchronous callback can use it.
     */
    private SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Started before the permission check and the one-second delay so the server settings can
        // arrive meanwhile; its callback touches views, which is why it comes after
        // ButterKnife.bind.
        getVersionAPi();

        new ADID().get(this, new ADID.OnFinishListener() {
            @Override
            public void onFinish(@Nullable String adid) {
                // The advertising ID is sent only when a session token already exists; without a
                // token it is dropped and not retried here.
                if (!TextUtils.isEmpty(adid) && !TextUtils.isEmpty(DalriTixApp.token)) {
                    saveAdId(adid);
                }
            }
        });

        Log.d("adId", "saveAdId: " + SP.getInstance().getString("KEY_ADID", null));

        Tracker t = ((DalriTixApp) getApplication()).getDefaultTracker();
        t.setScreenName("GA_SCREEN_SPLASH");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Both the phone-state and storage permissions must be granted; if either is missing, the
        // permission screen takes over and this activity finishes without fetching the user.
        if (!Utils.checkLocationPermission(this, Manifest.permission.READ_PHONE_STATE) || !Utils.checkLocationPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivity(new Intent(this, DalriTixPermissionCheckActivity.class));
            finish();
        } else {
            getUserInfo();
        }
    }


    private void getUserInfo() {
        // The Handler is created on the main thread, so the runnable and the screen changes it
        // makes run on the UI thread one second later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // No token means no session: the saved game id is cleared and login is opened.
                if (DalriTixApp.token == null) {
                    SP.getInstance().put("MOVI_GAME_ID", null, false);

                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    return;
                }

                // getuser
                JsonObjectRequest getUserRequest = RestClient.getUser(new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            // A response with an error object stops here. Only
                            // InvalidAccessTokenError also clears every preference and opens
                            // login; other errors leave the splash screen showing.
                            if (response.has("error")) {
                                if (response.getJSONObject("error").isNull("type") == false) {
                                    String type = response.getJSONObject("error").getString("type");
                                    if (type.equals("InvalidAccessTokenError")) {
                                        mPref.edit().clear().commit();

                                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        return;
                                    }
                                }
                                return;
                            }

                            JSONObject json = response.getJSONObject("result");

                            final User user = ResponseParser.parseUser(json);
                            // Stores the user's watch auth time before any routing decision, so it
                            // is saved whichever screen opens next.
                            CashBandAuthUtil.getInstance().setAuthTime(SplashActivity.this, user.watchAuthTime);

                            boolean savePlayerId   = mPref.getBoolean("SAVE_PLAYER_ID",   false);      // 푸시용 플레이어아이디 저장 체크
                            boolean savePhone      = mPref.getBoolean("SAVE_PHONE_NUMBER",      false);   // 플레이어아이디등록 후 전화번호 서버에 저장 체크

                            // 요청 카운트 저장
                            DalriTixApp.REQUEST_COUNT = user.requestCount;

                            // Both flags set means the phone was uploaded before, and it is resent
                            // only when the server's player id differs from the local one and
                            // neither is null. Otherwise the phone number is uploaded now.
                            if (savePlayerId && savePhone) {
                                // 플레이어 아이디가 바뀐 경우 전화번호 다시 전송
                                if (user.playerId != null && DalriTixApp.PLAYER_ID != null) {
                                    if (!user.playerId.equals(DalriTixApp.PLAYER_ID)) {
                                        // getPhoneNumber may return null; the request is then sent
                                        // with a User that has no phone fields set.
                                        Phone phone = Utils.getPhoneNumber(SplashActivity.this);
                                        User u = new User();
                                        if (phone != null) {
                                            u.phone = phone.number;
                                            u.countryCode = phone.countryCode;
                                        }
                                        JsonObjectRequest setUserRequest = RestClient.setUser(u, new ResponseHandler() {
                                            @Override
                                            public void handleResponse(JSONObject response) {

                                            }
                                        });
                                        ((DalriTixApp) getApplication()).requestQueue().add(setUserRequest);
                                    }
                                }
                            } else {
                                Phone phone = Utils.getPhoneNumber(SplashActivity.this);
                                User u = new User();
                                if (phone != null) {
                                    u.phone = phone.number;
                                    u.countryCode = phone.countryCode;
                                }

                                JsonObjectRequest setUserRequest = RestClient.setUser(u, new ResponseHandler() {
                                    @Override
                                    public void handleResponse(JSONObject response) {
                                        // The flags are set only in this response handler, so
                                        // until it runs the upload branch is taken again on every
                                        // launch.
                                        mPref.edit().putBoolean("SAVE_PLAYER_ID", true).apply();
                                        mPref.edit().putBoolean("SAVE_PHONE_NUMBER", true).apply();
                                        DalriTixApp.UPLOAD_MY_PHONE_NUMBER = true;
                                    }
                                });
                                ((DalriTixApp) getApplication()).requestQueue().add(setUserRequest);
                            }

                            boolean isLogin = true;

                            // A user with no Kakao uid and no Facebook uid but an anonymous id
                            // counts as a guest. Example: kakaoUid null, fbUid null, anonymousId
                            // set gives IS_LOGIN false. Any uid set, or all three null, gives
                            // IS_LOGIN true.
                            if (user.kakaoUid == null && user.fbUid == null && user.anonymousId != null) {
                                mPref.edit().putBoolean("IS_LOGIN", false).apply();
                                isLogin = false;
                            } else {
                                mPref.edit().putBoolean("IS_LOGIN", true).apply();
                            }

                            if (user.smsAuth) {
                                mPref.edit().putBoolean("GUEST_AUTH_SMS",   true).apply();
                            } else {
                                mPref.edit().putBoolean("GUEST_AUTH_SMS",   false).apply();
                            }

                            // A non-empty nickname and profile URL mean the profile step is done.
                            // Height or weight of 0, or a null birthday or gender, still sends the
                            // user to signup with the user object.
                            if (user.nickname != null && !user.nickname.isEmpty() && user.profileUrl != null && !user.profileUrl.isEmpty()) {
                                if (user.height == 0 || user.weight == 0 || user.birthday == null || user.gender == null) {
                                    startActivity(new Intent(SplashActivity.this, SignupActivity.class).putExtra("user", user));
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                } else {
                                    SharedPreferences.Editor editor = mPref.edit();

                                    Utils.updateSecureToken(user.uid);

                                    editor.putString            ("USER_ID",                         user.uid                                );
                                    editor.putString            ("NICKNAME",                        user.nickname                           );
                                    editor.putString            ("PROFILE_URL",                     user.profileUrl                         );
                                    editor.putInt               ("POINT",                           user.point                              );
                                    editor.putInt               ("HEIGHT",                          user.height                             );
                                    editor.putInt               ("WEIGHT",                          user.weight                             );
                                    editor.putString            ("GENDER",                          user.gender                             );
                                    // birthday is non-null here because of the check above, and is
                                    // stored as yyyyMMdd, for example 19900105.
                                    editor.putString            ("BIRTHDAY",                        user.birthday.toString("yyyyMMdd")      );
                                    editor.putString            ("CREATED_DATETIME",                user.createdAt.toString()               );
                                    editor.putString            ("CODE",                            user.code                               );
                                    editor.putString            ("LOCKSCREEN_COACH_PROFILE_PATH",   user.coachImageUrl                      );
                                    editor.putString            ("LOCKSCREEN_BACKGROUND_PATH",      user.bgImageUrl                         );
                                    // commit writes synchronously, so the stored profile is
                                    // already saved when the main activity starts.
                                    editor.commit();

                                    startActivity(new Intent(SplashActivity.this, DalriTixMainActivity.class));
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    finish();
                                }
                            } else {
                                // Incomplete profile: terms screen if the terms were never
                                // accepted. Otherwise the profile screen, except that a guest
                                // without SMS auth goes to SMS auth with type join.
                                if (mPref.getBoolean("PREFERENCE_TOS_ACCEPTED", false)) {
                                    Intent intent = new Intent(SplashActivity.this, ProfileActivity.class).putExtra("user", user).putExtra("root", "login");
                                    if (!isLogin && !user.smsAuth) {
                                        intent = new Intent(SplashActivity.this, AuthSMSActivity.class).putExtra("type", "join").putExtra("root", "login");
                                    }

                                    startActivity(intent);
                                } else {
                                    startActivity(new Intent(SplashActivity.this, TOSActivity.class).putExtra("user", user));
                                }

                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        } catch (Exception e) {
                            // Any JSON or parsing failure is only printed, and the user stays on
                            // the splash screen.
                            e.printStackTrace();
                        }
                    }
                });
                ((DalriTixApp) getApplication()).requestQueue().add(getUserRequest);
            }
        }, 1000);
    }

    private void getVersionAPi() {
        // A new service is created from the shared Retrofit instance on each call.
        DalriTixAPI restApi = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
        Call<Version> versionCall = restApi.getVersionAPI();
        versionCall.enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                // Settings are written only for a successful HTTP response with no error field.
                // Failures and error bodies leave the earlier stored values and the layout as they
                // were.
                if (response.isSuccessful()) {
                    Version version = response.body();

                    if (version.getError() == null) {
                        SP.getInstance().put("LOCKSCREEN_AD_SHOW_RATE", version.getAdInterval(), false);
                        SP.getInstance().put("LOCKSCREEN_LOTTO_EVENT_RATE", version.getPopupInterval(), false);
                        SP.getInstance().put("LOCKSCREEN_GAME_SHOW_RATE", version.getGameItemPopupInterval(), false);

                        // The interval object may be absent; the game rate then keeps its previous
                        // value.
                        if(version.getInterval() != null) {
                            SP.getInstance().put("LOCKSCREEN_MOVI_GAME_RATE", version.getInterval().getMovigame(), false);
                        }

                        SP.getInstance().put("DALRITIX_SERVICE_TOTAL_COUNT", version.getTotalStep(), false);
                        SP.getInstance().put("DALRITIX_TOTAL_REWARD", version.getTotalReward(), false);
                        SP.getInstance().put("DALRITIX_REWARD_CASH", version.getRecommendPoint(), false);
                        SP.getInstance().put("FRIEND_EVENT", version.getShowMenu().isInviteEvent(), false);
                        SP.getInstance().put("MOVI_GAME_URL", version.getGameUrl(), false);


                        // Runs only after all settings above are stored, and only on this success
                        // path.
                        initLayout();
                    }
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {

            }
        });
    }


    private void initLayout() {
        // Missing totals read as 0, and a zero in either one hides the whole block.
        long totalStep = mPref.getLong("DALRITIX_SERVICE_TOTAL_COUNT", 0);
        long totalReward = mPref.getLong("DALRITIX_TOTAL_REWARD", 0);

        if(totalStep != 0 && totalReward != 0) {
            li_data_info.setVisibility(View.VISIBLE);
        } else {
            li_data_info.setVisibility(View.GONE);
            return;
        }

        // Formatted with the default locale's grouping; for example, 1234567 becomes 1,234,567 in
        // an English locale.
        String totalStepStr = NumberFormat.getInstance().format(totalStep);
        String totalRewardStr = NumberFormat.getInstance().format(totalReward);

        // 원화 통화 기호
        Currency pCurrency = Currency.getInstance(Locale.KOREA);
        // getSymbol uses the default locale, so the text shown for the Korean currency can differ
        // by device language.
        String symbol = pCurrency.getSymbol();

        tv_total_steps.setText(totalStepStr + " 걸음");
        tv_total_cash.setText(symbol + " " + totalRewardStr + " 원");
    }


    /**
     * Sends the access token and advertising ID as a parameter map to putUser. Both the reply and
     * any failure are ignored.
     */
    private void saveAdId(String adid) {
        DalriTixAPI api = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", DalriTixApp.token);
        params.put("adId", adid);

        Call<ReturnBoolean> putUserCall = api.putUser(params);
        putUserCall.enqueue(new Callback<ReturnBoolean>() {
            @Override
            public void onResponse(Call<ReturnBoolean> call, Response<ReturnBoolean> response) {

            }

            @Override
            public void onFailure(Call<ReturnBoolean> call, Throwable t) {

            }
        });
    }
}
