/*
 * Runs the sign-in screen, which offers three paths: a Kakao session, a Facebook login button, and
 * a guest login keyed by the device. Each path builds a User and passes it to login(). login()
 * normally posts it through RestClient.createUser, copies the returned profile into the default
 * SharedPreferences, and then opens TOSActivity for incomplete or new accounts or the main screen
 * for others; when the server reports steps, it first runs syncLocalDB. When the intent extra
 * "ref" is "none_login_user", login() sends the User to connectUser instead, which updates an
 * existing account through setUser. onCreate signs out any earlier Facebook and Kakao sessions, so
 * every visit starts a fresh login.
 */
package com.dalritix.dalritix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.HarvestedReportDBHelper;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Phone;
import com.dalritix.dalritix.util.network.model.Stat;
import com.dalritix.dalritix.util.network.model.User;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * All network replies arrive through ResponseHandler callbacks on requests added to the app's
 * shared request queue, and every success path ends by finishing this activity.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * fbLogin is the SDK button driven by login_faceBtn; justgo_facebook is bound only inside
     * justGo().
     */
    private LoginButton fbLogin, justgo_facebook;
    /**
     * Created in onCreate and fed by onActivityResult; both Facebook buttons register on this one
     * manager, so that forwarding serves both.
     */
    private CallbackManager fbCbm;
    private String fbToken = null;

    /**
     * Default preferences, assigned in onCreate before any listener is attached; every callback
     * here reads or writes them.
     */
    private SharedPreferences pref;

    private ProgressBar progress;

    /**
     * Replaced on each Kakao button press, so it holds only the latest callback, which is the one
     * onDestroy removes.
     */
    private SessionCallback callback;

    private LinearLayout login_kakaoBtn, login_faceBtn;
    private TextView justGo;
    private TextView tv_skip_justogo;
    /**
     * Overlay shown by justGo(); the back key and a tap on it both hide it.
     */
    private RelativeLayout rl_justgo_info;

    /**
     * Updates an existing account rather than creating one, and stores each field the server
     * returns that is not null. The device phone number and country code are attached only when
     * Utils.getPhoneNumber finds one.
     */
    private void connectUser(final User user) {
        Phone phoneNumber = Utils.getPhoneNumber(this);
        if (phoneNumber != null) {
            user.phone = phoneNumber.number;
            user.countryCode = phoneNumber.countryCode;
        }

        JsonObjectRequest request = RestClient.setUser(user, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // If "result" is missing or a getter throws, the catch skips the commit, but
                    // the code after the try still runs and the screen still moves to main.
                    JSONObject jsonResult = response.getJSONObject("result");

                    SharedPreferences.Editor editor = pref.edit();
                    if (!jsonResult.isNull("nickname"))
                        editor.putString("NICKNAME", jsonResult.getString("nickname"));
                    if (!jsonResult.isNull("profileUrl"))
                        editor.putString("PROFILE_URL", jsonResult.getString("profileUrl"));
                    if (!jsonResult.isNull("height"))
                        editor.putInt("HEIGHT", jsonResult.getInt("height"));
                    if (!jsonResult.isNull("weight"))
                        editor.putInt("WEIGHT", jsonResult.getInt("weight"));
                    if (!jsonResult.isNull("gender"))
                        editor.putString("GENDER", jsonResult.getString("gender"));
                    if (!jsonResult.isNull("birth"))
                        editor.putString("BIRTHDAY", jsonResult.getString("birth"));
                    // The id is both saved and handed to Utils.updateSecureToken, so both stay
                    // keyed to the same account.
                    if (!jsonResult.isNull("id")) {
                        editor.putString("USER_ID", jsonResult.getString("id"));
                        Utils.updateSecureToken(jsonResult.getString("id"));
                    }
                    // Falls back to the current time, so CREATED_DATETIME is set even when the
                    // server omits it.
                    if (!jsonResult.isNull("createdAt"))
                        editor.putString("CREATED_DATETIME", jsonResult.getString("createdAt"));
                    else
                        editor.putString("CREATED_DATETIME", new DateTime().toString());
                    if (!jsonResult.isNull("point"))
                        editor.putInt("POINT", jsonResult.getInt("point"));
                    if (!jsonResult.isNull("code"))
                        editor.putString("CODE", jsonResult.getString("code"));

                    //페이스북 토큰 ?카카오토큰없으면
                    if (!jsonResult.isNull("fb") || !jsonResult.isNull("kakao")) {
                        editor.putBoolean("IS_LOGIN", true);
                    } else {
                        editor.putBoolean("IS_LOGIN", false);
                    }
                    //넘어온게 justgo (디바이스 아이디임으로)
                    if (!jsonResult.isNull("uid")) {
                        editor.putBoolean("IS_LOGIN", false);
                    }

                    if (!jsonResult.isNull("coachImageUrl"))
                        editor.putString("LOCKSCREEN_COACH_PROFILE_PATH", jsonResult.getString("coachImageUrl"));
                    if (!jsonResult.isNull("bgImageUrl"))
                        editor.putString("LOCKSCREEN_BACKGROUND_PATH", jsonResult.getString("bgImageUrl"));

                    // commit() writes synchronously, so the stored values are in place before the
                    // main screen reads them.
                    editor.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed and replaces any bgImageUrl stored above. The
                // choice depends on the gender of the User passed in, not on the response: "m"
                // gets "re_6", anything else, including null, gets "re_25".
                if ("m".equals(user.gender)) {
                    pref.edit().putString("LOCKSCREEN_BACKGROUND_PATH", "re_6").apply();
                } else {
                    pref.edit().putString("LOCKSCREEN_BACKGROUND_PATH", "re_25").apply();
                }

                // Set before startMain so the app knows the cash balance needs reloading.
                DalriTixApp.shouldRefreshCash = true;

                startMain();
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    /**
     * Shows the guest-info overlay and wires its two ways out: a Facebook button, or a skip link
     * that logs in as a guest.
     */
    private void justGo() {
        rl_justgo_info.setVisibility(View.VISIBLE);

        justgo_facebook = (LoginButton) findViewById(R.id.justgo_facebook);
        justgo_facebook.setReadPermissions(Arrays.asList("public_profile", "user_friends"));

        // Uses the same fbCbm as fbLogin, so results forwarded in onActivityResult reach this
        // callback as well.
        justgo_facebook.registerCallback(fbCbm, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile can still be unloaded right after login; the tracker then waits for
                // the profile change event and passes the new profile on.
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            onFBLoginSuccess(newProfile);
                        }
                    };
                    mProfileTracker.startTracking();
                } else {
                    Profile profile = Profile.getCurrentProfile();
                    onFBLoginSuccess(profile);
                }
            }
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException exception) {

            }
        });

        rl_justgo_info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                rl_justgo_info.setVisibility(View.GONE);
            }
        });


        tv_skip_justogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guest uid is the device UUID plus "_" plus the SIM line number when there is
                // one, e.g. UUID "U" and number "N" give "U_N"; with no number it is the UUID
                // alone.
                TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String mPhoneNumber = null;
                if (tMgr != null)
                    mPhoneNumber = tMgr.getLine1Number();

                User user = new User();
                if (mPhoneNumber != null && !mPhoneNumber.isEmpty()) {
                    user.uid = Utils.getDeviceUUID(LoginActivity.this) + "_" + mPhoneNumber;
                } else {
                    user.uid = Utils.getDeviceUUID(LoginActivity.this);
                }

                // Marks the session as a guest before the server call, so the flag holds even if
                // the request fails.
                pref.edit().putBoolean("IS_LOGIN", false).apply();

                login(user);

            }
        });

    }

    /**
     * Adds the stored referrer and the ad id when they are non-empty, then creates or fetches the
     * account. The "none_login_user" case returns early, so a converting guest never goes through
     * createUser.
     */
    private void login(final User user) {
        if (getIntent() != null && getIntent().getStringExtra("ref") != null && getIntent().getStringExtra("ref").equals("none_login_user")) {
            connectUser(user);
            return;
        }

        String ref = pref.getString("REFERRER", null);
        if (ref != null && !ref.isEmpty()) {
            user.recommender = ref;
        }

        // The ad id comes from the SP store, not from pref.
        String adId = SP.getInstance().getString("KEY_ADID", null);
        if (!TextUtils.isEmpty(adId)) {
            user.adId = adId;
        }

        JsonObjectRequest request = RestClient.createUser(user, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                progress.setVisibility(View.GONE);

                try {
                    User newUser = ResponseParser.parseUser(response.getJSONObject("result").getJSONObject("owner"));
                    SharedPreferences.Editor editor = pref.edit();

                    // The token is held both in DalriTixApp.token and under TOKEN; apply() here
                    // writes the edits made so far, and later puts on the same editor go out with
                    // the final commit().
                    DalriTixApp.token = response.getJSONObject("result").getString("token");
                    editor.putString("TOKEN", DalriTixApp.token).apply();

                    editor.putString("NICKNAME", newUser.nickname);
                    editor.putString("USER_ID", newUser.uid);
                    editor.putInt("POINT", newUser.point);
                    editor.putString("CODE", newUser.code);
                    editor.putString("LOCKSCREEN_COACH_PROFILE_PATH", newUser.coachImageUrl);
                    editor.putString("LOCKSCREEN_BACKGROUND_PATH", newUser.bgImageUrl);
                    Utils.updateSecureToken(newUser.uid);

                    // Stores smsAuth as an explicit boolean either way, so an earlier value never
                    // lingers.
                    if (newUser.smsAuth) {
                        editor.putBoolean("GUEST_AUTH_SMS", true);
                    } else {
                        editor.putBoolean("GUEST_AUTH_SMS", false);
                    }

                    if (newUser.profileUrl != null && !newUser.profileUrl.isEmpty()) {
                        editor.putString("PROFILE_URL", newUser.profileUrl);
                    }

                    // isNew is taken straight from the result object, overriding anything
                    // ResponseParser set.
                    newUser.isNew = response.getJSONObject("result").getBoolean("isNew");

                    // Parses stepUpdated into LOCKSCREEN_UNLOCK_DATE as year plus zero-padded
                    // month and day, so month 3, day 7 ends in "0307". A parse failure is
                    // swallowed and leaves the key unchanged.
                    if (!response.getJSONObject("result").isNull("stepUpdated") && response.getJSONObject("result").getString("stepUpdated") != null) {
                        try {
                            newUser.stepUpdated = new DateTime(response.getJSONObject("result").getString("stepUpdated"));
                            editor.putString("LOCKSCREEN_UNLOCK_DATE", newUser.stepUpdated.getYear() + String.format("%02d", newUser.stepUpdated.getMonthOfYear()) + String.format("%02d", newUser.stepUpdated.getDayOfMonth()));
                        } catch (Exception e) {
                        }
                    }

                    // An existing user whose createdAt is null keeps the CREATED_DATETIME already
                    // stored; only a new user falls back to now.
                    if (newUser.createdAt != null) {
                        editor.putString("CREATED_DATETIME", newUser.createdAt.toString());
                    } else if (newUser.isNew) {
                        editor.putString("CREATED_DATETIME", new DateTime().toString());
                    }

                    editor.commit();

                    // Any new account, or one missing height, weight, gender or birthday, goes
                    // through sign-up with the parsed User as an extra. An analytics failure is
                    // only printed and never blocks navigation.
                    if (newUser.isNew || newUser.height == 0 || newUser.weight == 0 || newUser.gender == null || newUser.birthday == null) {
                        try {
                            FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("sign_up", new Bundle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startSignUp(newUser);
                    } else {
                        try {
                            FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("login", new Bundle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SharedPreferences.Editor editor1 = pref.edit();

                        // A non-zero server step count is recorded in the harvested-report DB and
                        // under "steps". The lock-screen value is rounded down to hundreds and
                        // capped at 10000: 4567 gives 4500, and 12000 gives 10000. A zero count
                        // only resets "steps".
                        if (response.getJSONObject("result").getInt("step") != 0) {
                            HarvestedReportDBHelper dbHelper = new HarvestedReportDBHelper(LoginActivity.this, null);
                            dbHelper.insertStep(response.getJSONObject("result").getInt("step"), -1, -1, "#server response");
                            editor1.putInt("steps", response.getJSONObject("result").getInt("step"));
                            if (response.getJSONObject("result").getInt("step") < 10000) {
                                editor1.putInt("LOCKSCREEN_HARVESTED_STEPS", response.getJSONObject("result").getInt("step") / 100 * 100);
                            } else {
                                editor1.putInt("LOCKSCREEN_HARVESTED_STEPS", 10000);
                            }
                        } else {
                            editor1.putInt("steps", 0);
                        }

                        // Zero or null profile fields never overwrite values already stored.
                        if (newUser.height != 0) {
                            editor1.putInt("HEIGHT", newUser.height);
                        }

                        if (newUser.weight != 0) {
                            editor1.putInt("WEIGHT", newUser.weight);
                        }

                        if (newUser.gender != null) {
                            editor1.putString("GENDER", newUser.gender);
                        }

                        if (newUser.birthday != null) {
                            // Birthday is stored as yyyyMMdd text, the same shape as
                            // LOCKSCREEN_UNLOCK_DATE.
                            editor1.putString("BIRTHDAY", newUser.birthday.toString("yyyyMMdd"));
                        }

                        editor1.commit();

                        // Only users with steps on the server pull today's records before the main
                        // screen opens.
                        if (response.getJSONObject("result").getInt("step") != 0) {
                        syncLocalDB();
                        } else {
                            startMain();
                        }
                    }

                } catch (Exception e) {
                    // Any missing key or parse error shows a retry toast and closes the screen
                    // without opening another.
                    e.printStackTrace();

                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                    LoginActivity.this.finish();
                }
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    /**
     * A null profile is ignored. Otherwise it builds a Facebook User with a 96x96 picture URI and
     * the current access token, marks IS_LOGIN, and logs in.
     */
    private void onFBLoginSuccess(Profile profile) {
        if (profile != null) {
            final User user = new User();
            user.fbUid = profile.getId();
            user.nickname = profile.getName();
            user.profileUrl = profile.getProfilePictureUri(96,96).toString();

            pref.edit().putBoolean("IS_LOGIN", true).apply();

            user.token = AccessToken.getCurrentAccessToken().getToken();
            login(user);
        }
    }

    /**
     * Finishing first keeps the login screen off the back stack.
     */
    private void startMain() {
        finish();
        startActivity(new Intent(this, DalriTixMainActivity.class));
    }

    /**
     * The user extra can be null; the Kakao not-signed-up path passes null.
     */
    private void startSignUp(User user) {
        finish();
        startActivity(new Intent(this, TOSActivity.class).putExtra("user", user));
    }

    /**
     * Reuses the app-wide StepsDBHelper, creating it only when it is null, and asks for today's
     * stats with the same instant as start and end. Every outcome, including an error reply or an
     * exception, ends in startMain, so a failed sync never blocks entry.
     */
    private void syncLocalDB() {
        if (DalriTixApp.StepsDBHelper == null)
            DalriTixApp.StepsDBHelper = new StepsDBHelper(this, null);

        final StepsDBHelper mStepsDBHelper = DalriTixApp.StepsDBHelper;

        DateTime now = new DateTime();
        progress.setVisibility(View.VISIBLE);


        JsonObjectRequest request = RestClient.getTodayStat(now, now, false, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                progress.setVisibility(View.GONE);

                if (response == null || response.has("error")) {
                    startMain();
                    return;
                }

                try {
                    List<Stat> list = new ArrayList<>();
                    list = ResponseParser.parseStatList(response.getJSONArray("result"));

                    // Only the first Stat is written; an empty or null list writes nothing.
                    if (list != null && list.size() != 0) {
                        mStepsDBHelper.insert(list.get(0).records, list.get(0).date);
                    }

                    startMain();
                } catch (Exception e) {
                    e.printStackTrace();
                    startMain();
                }
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kakao gets the result first; when it consumes the result, neither super nor the Facebook
        // manager sees it.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        fbCbm.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        //카카오로그인 버튼
        login_kakaoBtn = (LinearLayout) findViewById(R.id.login_kakaoBtn);
        login_kakaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press adds a new callback to the session and then opens it with every Kakao
                // login type allowed; success arrives in SessionCallback.onSessionOpened.
                callback = new SessionCallback();
                Session.getCurrentSession().addCallback(callback);
                Session.getCurrentSession().checkAndImplicitOpen();
                Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, LoginActivity.this);
            }
        });

        login_faceBtn = (LinearLayout) findViewById(R.id.login_faceBtn);
        login_faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom layout only forwards the tap, so the SDK button runs the whole
                // Facebook flow and its registered callback.
                fbLogin.performClick();
            }
        });

        rl_justgo_info = (RelativeLayout) findViewById(R.id.rl_justgo_info);
        justGo = (TextView) findViewById(R.id.justgo);
        tv_skip_justogo = (TextView) findViewById(R.id.tv_skip_justogo);
        progress = (ProgressBar) findViewById(R.id.progress);

        fbLogin = (LoginButton) findViewById(R.id.facebook);

        fbLogin.setReadPermissions(Arrays.asList("public_profile", "user_friends"));

        //비회원 -> 회원 전환으로 들어온 경우 justgo 버튼 숨김
        if (getIntent() != null && getIntent().getStringExtra("ref") != null && getIntent().getStringExtra("ref").equals("none_login_user")) {
            // Only the guest button is hidden; both social logins stay available for the
            // conversion.
            justGo.setVisibility(View.GONE);
        }

        // The manager has to exist before the registerCallback call below and before any activity
        // result arrives.
        fbCbm = CallbackManager.Factory.create();

        fbLogin.registerCallback(fbCbm, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            onFBLoginSuccess(newProfile);
                        }
                    };
                    mProfileTracker.startTracking();
                } else {
                    Profile profile = Profile.getCurrentProfile();
                    onFBLoginSuccess(profile);
                }
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException exception) {

            }
        });

        // Clears earlier Facebook and Kakao sessions, so a returning user must log in again and
        // gets no stale token.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        UserManagement.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {

            }
        });

        DalriTixApp.setCurrentActivity(this);

        // Same guest uid and IS_LOGIN handling as the overlay's skip link.
        justGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String mPhoneNumber = null;
                if (tMgr != null)
                    mPhoneNumber = tMgr.getLine1Number();

                User user = new User();
                if (mPhoneNumber != null && !mPhoneNumber.isEmpty()) {
                    user.uid = Utils.getDeviceUUID(LoginActivity.this) + "_" + mPhoneNumber;
                } else {
                    user.uid = Utils.getDeviceUUID(LoginActivity.this);
                }

                pref.edit().putBoolean("IS_LOGIN", false).apply();


                login(user);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Kakao callback so a later session event does not call into this destroyed
        // activity.
        Session.getCurrentSession().removeCallback(callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first back press only closes an open overlay; otherwise the activity
                // finishes and the key still goes on to super.
                if (rl_justgo_info.getVisibility() == View.VISIBLE) {
                    rl_justgo_info.setVisibility(View.GONE);
                    return true;
                }
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridges Kakao session events to login(): an opened session triggers a profile request, and a
     * failed open is only logged.
     */
    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if(exception != null) {
                Logger.e(exception);
            }
        }

        /**
         * 사용자 정보 요청
         */
        private void requestMe() {
            // The progress bar is hidden later by login()'s response handler.
            progress.setVisibility(View.VISIBLE);
            UserManagement.requestMe(new MeResponseCallback() {

                @Override
                public void onFailure(ErrorResult errorResult) {
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {

                }

                @Override
                public void onNotSignedUp() {
                    // A Kakao user with no app signup goes to TOSActivity with a null user.
                    startSignUp(null);
                }

                @Override
                public void onSuccess(UserProfile userProfile) {
                    final User user = new User();
                    // The numeric Kakao id is stored as a string in kakaoUid, beside the session
                    // access token that login() sends.
                    user.kakaoUid = String.valueOf(userProfile.getId());
                    user.nickname = userProfile.getNickname();
                    user.profileUrl = userProfile.getProfileImagePath();

                    pref.edit().putBoolean("IS_LOGIN", true).apply();

                    user.token = Session.getCurrentSession().getAccessToken();
                    login(user);
                }

            });
        }
    }
}
