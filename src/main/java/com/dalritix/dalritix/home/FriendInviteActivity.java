/*
 * Shows the user's invite code and shares an invite message through several channels. onCreate
 * binds the views and then requests the invite state; the asynchronous callback stores the code in
 * myCode and displays it. Clicks go through viewClick to shareKakao or share, which log an
 * analytics event per channel and then copy the message, launch a target app, or both. Each share
 * path first checks myCode and, while it is still empty, re-requests it and asks the user to try
 * again instead of sharing.
 */
package com.dalritix.dalritix.home;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.InviteState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendInviteActivity extends AppCompatActivity {
    @BindView(R.id.iv_back_btn)
    ImageView iv_back_btn;

    @BindView(R.id.rl_kakao_btn)
    RelativeLayout rl_kakao_btn;
    @BindView(R.id.rl_band_btn)
    RelativeLayout rl_band_btn;
    @BindView(R.id.rl_facebook_btn)
    RelativeLayout rl_facebook_btn;
    @BindView(R.id.rl_etc_btn)
    RelativeLayout rl_etc_btn;

    @BindView(R.id.tv_my_code)
    TextView tv_my_code;
    @BindView(R.id.tv_my_code_copy)
    TextView tv_my_code_copy;

    @BindString(R.string.viral_invite_msg)
    String viral_invite_msg;
    /**
     * Null until the invite-state request succeeds; the share paths treat null and empty alike and
     * refetch.
     */
    private String myCode;
    /**
     * Set in onCreate and read only as the link for the FACEBOOK share.
     */
    private String longUrl;

    /**
     * Read only for USER_ID in the KakaoLink referrer.
     */
    private SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_invite);

        // Must run before getInviteStateAPI, whose callback writes into tv_my_code.
        ButterKnife.bind(this);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        longUrl = "http://app-invite.example";

        // Fetched once on open; the share paths call it again whenever the code is still missing.
        getInviteStateAPI();
    }

    /**
     * The binding class gives each listed id a debounced listener that calls this one method.
     */
    @OnClick({R.id.iv_back_btn, R.id.rl_kakao_btn, R.id.rl_band_btn, R.id.rl_facebook_btn, R.id.rl_etc_btn, R.id.tv_my_code_copy})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_btn:
                finish();
                break;
            case R.id.rl_kakao_btn:
                shareKakao();
                break;
            case R.id.rl_band_btn:
                share("BAND", "http://app-invite.example");
                break;
            case R.id.rl_facebook_btn:
                share("FACEBOOK", longUrl);
                break;
            case R.id.rl_etc_btn:
                share("URL", "http://app-invite.example");
                break;
            case R.id.tv_my_code_copy:
                ClipboardManager clipboard1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare code rather than the full invite message.
                ClipData clip1 = ClipData.newPlainText("", myCode);
                clipboard1.setPrimaryClip(clip1);
                Toast.makeText(this, getString(R.string.viral_copy_mycode_done), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void share(String type, String share) {
        // Stays null for URL, which returns before the intent section; BAND and FACEBOOK set it so
        // the send intent reaches only that app.
        String packageName = null;
        switch (type) {
            case "BAND":
                packageName = "com.nhn.android.band";
                // Analytics failures are printed and ignored so the share still goes ahead.
                try {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle1 = new Bundle();
                    analytics.logEvent("viral_band_new", bundle1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "FACEBOOK":
                packageName = "com.facebook.katana";
                try {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle1 = new Bundle();
                    analytics.logEvent("viral_facebook_new", bundle1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copy the message first, then continue to the share intent below
                if (!TextUtils.isEmpty(myCode)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Same text as the send intent carries: the invite message formatted with
                    // "500" and myCode, a blank line, then the link.
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), String.format(viral_invite_msg, "500", myCode) + "\n\n" + share);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, getString(R.string.viral_copy_done_facebook), Toast.LENGTH_LONG).show();
                } else {
                    // FACEBOOK then falls through to the intent section, which finds myCode empty
                    // as well and refetches and toasts once more.
                    getInviteStateAPI();
                    Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                }

                break;
            case "URL":
                try {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle1 = new Bundle();
                    analytics.logEvent("viral_copy_new", bundle1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(myCode)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), String.format(viral_invite_msg, "500", myCode) + "\n\n" + share);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, getString(R.string.viral_copy_done), Toast.LENGTH_LONG).show();
                } else {
                    getInviteStateAPI();
                    Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                }
                // URL only fills the clipboard, so it returns here and never reaches the send
                // intent.
                return;
        }

        // Reached by BAND and FACEBOOK; the ACTION_SEND intent is limited by setPackage to the
        // chosen app.
        try {
            if (!TextUtils.isEmpty(myCode)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, String.format(viral_invite_msg, "500", myCode) + "\n\n" + share);
                intent.setPackage(packageName);
                startActivity(intent);
            } else {
                getInviteStateAPI();
                Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Target app not installed: open its store page
            try {
                // Tries the store app's scheme first; if no app handles it, the web store page is
                // opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    private void shareKakao() {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            analytics.logEvent("viral_kakao_new", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Button label is the viral_invite_btn string formatted with the literal "500".
            String BUTTON_TITLE = String.format(getString(R.string.viral_invite_btn), "500");
            if (!TextUtils.isEmpty(myCode)) {

                KakaoLink kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
                KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();

                kakaoTalkLinkMessageBuilder.addText(String.format(viral_invite_msg, "500", myCode));
                // The Android action carries URL-encoded referrer parameters ending in the USER_ID
                // preference; the iOS action carries none.
                kakaoTalkLinkMessageBuilder.addAppButton(BUTTON_TITLE,  new AppActionBuilder().addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
                        .setMarketParam("referrer=utm_source%3Dkakao%26utm_medium%3Dcpa%26utm_campaign%3Dinvite%26uid%3D" + mPref.getString("USER_ID", null))
                        .build()).addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder()
                        .build()).setUrl("http://app-invite.example").build());
                kakaoTalkLinkMessageBuilder.addImage("https://images.example/0_admin/viral/img_kakao.jpg", 180, 180);

                // Hands the built message to the KakaoLink SDK; any exception from building or
                // sending is only printed, so the user sees no error.
                kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, FriendInviteActivity.this);
            }else {
                getInviteStateAPI();
                Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous Retrofit call authenticated with the app-wide token; on Android its callbacks
     * run on the main thread, so they may touch views.
     */
    private void getInviteStateAPI() {
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class)
                .getInviteStateAPI(DalriTixApp.token).enqueue(new Callback<InviteState>() {
            @Override
            public void onResponse(Call<InviteState> call, Response<InviteState> response) {
                // Only a successful HTTP response with no error field updates myCode; any other
                // response is ignored without a message.
                if (response.isSuccessful() && response.body().getError() == null) {
                    myCode = response.body().getResult().getCode();
                    // An empty returned code still overwrites myCode but leaves the text already
                    // in tv_my_code.
                    if (!TextUtils.isEmpty(myCode)) {
                        tv_my_code.setText(myCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<InviteState> call, Throwable t) {
                // Network failure only shows a toast; myCode keeps its previous value.
                Toast.makeText(FriendInviteActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
