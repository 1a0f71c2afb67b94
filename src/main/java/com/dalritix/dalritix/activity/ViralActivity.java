/*
 * Shows an invite screen where the user shares a referral code through KakaoTalk, BAND or
 * Facebook, or copies it as text, and sees how far they are toward the next reward milestone.
 * onCreate binds and styles the views using a reward amount stored in preferences, then requests
 * the user's invite record; when the response arrives, setInviteProgress fills in the code and a
 * ten-step progress bar. Each share path builds the same message from the reward amount, the
 * invite code and a link, and sends it, copies it, or both. The invite field is null until the
 * server answers, so every share path checks it first and requests it again if it is missing.
 */
package com.dalritix.dalritix.activity;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.URLShortener;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Invite;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;

import org.json.JSONObject;

/**
 * Handles clicks on all of its channel, tip and code views itself, so onClick is the only entry
 * point for user actions after the layout is bound.
 */
public class ViralActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout kakao, band, facebook, url, kakao_tip, band_tip, facebook_tip, url_tip;
    private TextView tv_event1_msg, tv_event2_msg, tv_copy_code, tv_friend_min, tv_friend_max, iv_tip_one_msg, iv_tip_two_msg, iv_tip_three_msg,
            tv_friend_status, tv_viral_total_count, tv_my_viral_code, tv_friend_sub_status, tv_viral_infomation_msg, tv_viral_tip_msg;
    private ProgressBar progress, pb_my_viral_count;
    private SeekBar sb_my_viral_count_point;

    private ImageView iv_top_banner_image, iv_sub_image, iv_cash_icon_1, iv_cash_icon_2;
    private NestedScrollView ns_base_scroll;

    /**
     * Null until getInviteInfo parses a successful response; share and shareKakao test it (and its
     * code) before building any message.
     */
    private Invite invite;
    private String longUrl;
    private SharedPreferences pref;
    /**
     * Overwritten in initLayout from the DALRITIX_REWARD_CASH preference; 100 is also that read's
     * fallback. It picks the image set in setViralCash and, times ten, the milestone reward in
     * setInviteProgress.
     */
    int defaultCash = 100;

    @Override
    public void onBackPressed() {
        // Finishing first and then overriding the pending transition makes this screen slide out
        // to the right instead of using the default exit animation.
        finish();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viral);

        // Must be assigned before initLayout, which reads the reward amount from it.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        longUrl = "http://invite.example";

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // When the lock screen is up, a long toast (duration 1 equals Toast.LENGTH_LONG) asks the
        // user to dismiss it.
        if (keyguardManager.inKeyguardRestrictedInputMode())
            Toast.makeText(this, getString(R.string.lockscreen_dismiss), 1).show();

        // The views are bound before the request is made, so they already exist when the response
        // callback calls setInviteProgress.
        initLayout();
        getInviteInfo();

        // Analytics failures are caught and printed so they cannot stop the screen from opening.
        try {
            Bundle paramBundle = new Bundle();
            FirebaseAnalytics.getInstance(this).logEvent("viral_enter", paramBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the invite request on the app-wide Volley queue. Volley delivers the response on the
     * main thread, so the callback can update views directly.
     */
    private void getInviteInfo() {
        JsonObjectRequest request = RestClient.getInvite(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    // A response with an error key leaves invite as it was and skips the progress
                    // update; any parsing exception is printed and dropped in the same way.
                    if (!response.has("error")) {
                        invite = ResponseParser.parseInvite(response.getJSONObject("result"));
                        setInviteProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    private void initLayout() {
        progress = (ProgressBar) findViewById(R.id.progress);
        kakao = (LinearLayout) findViewById(R.id.kakao);
        band = (LinearLayout) findViewById(R.id.band);
        facebook = (LinearLayout) findViewById(R.id.facebook);
        url = (LinearLayout) findViewById(R.id.urlurl);

        kakao_tip = (LinearLayout) findViewById(R.id.kakao_tip);
        band_tip = (LinearLayout) findViewById(R.id.band_tip);
        facebook_tip = (LinearLayout) findViewById(R.id.facebook_tip);
        url_tip = (LinearLayout) findViewById(R.id.urlurl_tip);

        tv_event1_msg = (TextView) findViewById(R.id.tv_event1_msg);
        tv_event2_msg = (TextView) findViewById(R.id.tv_event2_msg);
        tv_friend_min = (TextView) findViewById(R.id.tv_friend_min);
        tv_friend_max = (TextView) findViewById(R.id.tv_friend_max);
        iv_tip_one_msg = (TextView) findViewById(R.id.iv_tip_one_msg);
        iv_tip_two_msg = (TextView) findViewById(R.id.iv_tip_two_msg);
        iv_tip_three_msg = (TextView) findViewById(R.id.iv_tip_three_msg);
        tv_friend_status = (TextView) findViewById(R.id.tv_friend_status);
        tv_viral_total_count = (TextView) findViewById(R.id.tv_viral_total_count);
        tv_my_viral_code = (TextView) findViewById(R.id.tv_my_viral_code);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        tv_friend_sub_status = (TextView) findViewById(R.id.tv_friend_sub_status);

        ns_base_scroll = (NestedScrollView) findViewById(R.id.ns_base_scroll);

        pb_my_viral_count = (ProgressBar) findViewById(R.id.pb_my_viral_count);
        sb_my_viral_count_point = (SeekBar) findViewById(R.id.sb_my_viral_count_point);
        tv_viral_infomation_msg = (TextView) findViewById(R.id.tv_viral_infomation_msg);

        iv_top_banner_image = (ImageView) findViewById(R.id.iv_top_banner_image);
        iv_sub_image = (ImageView) findViewById(R.id.iv_sub_image);
        iv_cash_icon_1 = (ImageView) findViewById(R.id.iv_cash_icon_1);
        iv_cash_icon_2 = (ImageView) findViewById(R.id.iv_cash_icon_2);
        tv_viral_tip_msg = (TextView) findViewById(R.id.tv_viral_tip_msg);

        // Read here, before setViralCash runs at the end of this method, because the images and
        // messages chosen there depend on it.
        defaultCash = pref.getInt("DALRITIX_REWARD_CASH", 100);

        //초대 카드 이벤트 메시지 설정
        SpannableStringBuilder spannable = new SpannableStringBuilder(String.format(getResources().getString(R.string.viral_event_description_1), String.valueOf(pref.getInt("DALRITIX_REWARD_CASH", 100))));
        // Makes the first five characters of the formatted message 15dp bold text (true means the
        // size is in density-independent pixels). The formatted string must have at least five
        // characters, or setSpan throws.
        spannable.setSpan(new AbsoluteSizeSpan(15, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_event1_msg.setText(spannable);

        // The second card shows ten times the stored reward: a stored 100 shows as 1000. If the
        // key is absent, this line falls back to 1000, so 10000 is shown.
        SpannableStringBuilder spannable2 = new SpannableStringBuilder(String.format(getResources().getString(R.string.viral_event_description_2), String.valueOf(pref.getInt("DALRITIX_REWARD_CASH", 1000) * 10)));
        spannable2.setSpan(new AbsoluteSizeSpan(15, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_event2_msg.setText(spannable2);

        //하단 팁 메시지 설정
        SpannableStringBuilder spannable_one = new SpannableStringBuilder(getResources().getString(R.string.viral_tip_one_msg));
        // Each tip's leading characters (four, two and three here) are drawn at 21dp in their own
        // colour. The span lengths are fixed, so they must match the prefix of each string
        // resource.
        spannable_one.setSpan(new AbsoluteSizeSpan(21, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_one.setSpan(new ForegroundColorSpan(0xFF3E5C9A), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iv_tip_one_msg.setText(spannable_one);

        SpannableStringBuilder spannable_two = new SpannableStringBuilder(getResources().getString(R.string.viral_tip_two_msg));
        spannable_two.setSpan(new AbsoluteSizeSpan(21, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_two.setSpan(new ForegroundColorSpan(0xFF51525B), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iv_tip_two_msg.setText(spannable_two);

        SpannableStringBuilder spannable_three = new SpannableStringBuilder(getResources().getString(R.string.viral_tip_three_msg));
        spannable_three.setSpan(new AbsoluteSizeSpan(21, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_three.setSpan(new ForegroundColorSpan(0xFF00BF48), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iv_tip_three_msg.setText(spannable_three);

        // Each channel has a main view and a tip view, and both route to the same case in onClick.
        kakao.setOnClickListener(this);
        band.setOnClickListener(this);
        facebook.setOnClickListener(this);
        url.setOnClickListener(this);
        kakao_tip.setOnClickListener(this);
        band_tip.setOnClickListener(this);
        facebook_tip.setOnClickListener(this);
        url_tip.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
        tv_my_viral_code.setOnClickListener(this);

        setViralCash();
    }

    //초대 현황 정보 설정
    private void setInviteProgress() {
        // Fills in the invite code and total, then shows progress inside the current band of ten
        // invites toward a cap of one hundred. The status line joins four strings: the invite
        // count, a sub message, the invites remaining to one hundred, and a second sub message.
        tv_my_viral_code.setText(invite.code);
        tv_viral_total_count.setText(String.format(getResources().getString(R.string.viral_invite_status_1), String.valueOf(invite.count)));

        final String counting_msg = String.format(getResources().getString(R.string.viral_invite_status_2), String.valueOf(invite.count));
        final String counting_sub_msg = getResources().getString(R.string.viral_invite_status_4);
        // Remaining invites to the cap of one hundred; for example, 23 invites gives 77.
        final String counting_msg2 = String.format(getResources().getString(R.string.viral_invite_status_3), String.valueOf(100 - invite.count));
        final String counting_sub_msg2 = getResources().getString(R.string.viral_invite_status_5);
        final String counting_msg_max = String.format(getResources().getString(R.string.viral_invite_status_2), "100");

        if (invite.count < 100) {
            int current_point;
            // current_point is the next multiple of ten above the count. Below ten it is always
            // 10. Otherwise, with integer division, 23 gives (23 + 10) / 10 * 10 = 30, and an
            // exact 20 gives 30 as well.
            if (invite.count < 10) {
                current_point = 10;
            } else {
                current_point = ((invite.count + 10) / 10 * 10);
            }
            // Tells the user how many more invites reach current_point and the milestone reward,
            // which is defaultCash times ten (for example, 1,000 when the reward is 100). With
            // zero invites, the alternate sub_status2 text is used instead.
            String sub_msg = String.format(getResources().getString(R.string.viral_invite_sub_status), String.valueOf(current_point - invite.count), Utils.numberFormat(defaultCash * 10));

            if (invite.count == 0) {
                sub_msg = String.format(getResources().getString(R.string.viral_invite_sub_status2), String.valueOf(current_point - invite.count), Utils.numberFormat(defaultCash * 10));
            }

            // Position inside the band: for 23 invites, 10 - (30 - 23) = 3; for 5 invites, 10 -
            // (10 - 5) = 5.
            int current_progress = 10 - (current_point - invite.count);
            int current_min = 0, current_max = 10;
            // Only counts above ten move the labels. For 23, max is 30 and min is 30 - 11 = 19.
            // Counts of ten or less keep the labels at 0 and 10.
            if (invite.count > 10) {
                current_max = current_point;
                current_min = current_max - 11;
            }

            // Both bars are always scaled from 0 to 10, so they show the position inside the
            // current band and not the total count.
            pb_my_viral_count.setMax(10);
            sb_my_viral_count_point.setMax(10);
            pb_my_viral_count.setProgress(current_progress);
            sb_my_viral_count_point.setProgress(current_progress);

            // The seek bar only marks the position with its thumb; disabling it stops the user
            // from dragging it.
            sb_my_viral_count_point.setEnabled(false);

            tv_friend_min.setText("" + current_min);
            tv_friend_max.setText("" + current_max);

            String final_counting_msg = counting_msg + counting_sub_msg + counting_msg2 + counting_sub_msg2;
            SpannableStringBuilder spannable = new SpannableStringBuilder(final_counting_msg);
            // The spans are placed from the lengths of the joined strings. The first piece is
            // bold, and the third piece (the remaining count) is bold and drawn in a red-pink
            // colour.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, counting_msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), counting_msg.length() + counting_sub_msg.length(), counting_msg.length() + counting_sub_msg.length()
                    + counting_msg2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(0xFFFF2357), counting_msg.length() + counting_sub_msg.length(), counting_msg.length() + counting_sub_msg.length()
                    + counting_msg2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_friend_status.setText(spannable);
            tv_friend_sub_status.setText(sub_msg);

        } else {
            // At one hundred invites or more, the sub status is hidden and the status shows the
            // count message filled with 100.
            tv_friend_sub_status.setVisibility(View.GONE);
            tv_friend_status.setText(counting_msg_max);
        }
    }

    //안내 메시지 및 Top 이미지 설정
    private void setViralCash() {
        // Both texts take the reward amount twice, formatted by Utils.numberFormat. Only a reward
        // of 200 selects the plain image set; 100 and every other value get the "_2" images.
        tv_viral_infomation_msg.setText(String.format(getString(R.string.viral_infomation_msg), Utils.numberFormat(defaultCash), Utils.numberFormat(defaultCash)));
        tv_viral_tip_msg.setText(String.format(getString(R.string.viral_tip_msg), Utils.numberFormat(defaultCash), Utils.numberFormat(defaultCash)));
        if (defaultCash == 100) {
            iv_top_banner_image.setImageResource(R.drawable.img_headline_2);
            iv_sub_image.setImageResource(R.drawable.img_title_one_2);
            iv_cash_icon_1.setImageResource(R.drawable.ic_hundred_2);
            iv_cash_icon_2.setImageResource(R.drawable.ic_thousand_2);
        } else if (defaultCash == 200) {
            iv_top_banner_image.setImageResource(R.drawable.img_headline);
            iv_sub_image.setImageResource(R.drawable.img_title_one);
            iv_cash_icon_1.setImageResource(R.drawable.ic_hundred);
            iv_cash_icon_2.setImageResource(R.drawable.ic_thousand);
        } else {
            iv_top_banner_image.setImageResource(R.drawable.img_headline_2);
            iv_sub_image.setImageResource(R.drawable.img_title_one_2);
            iv_cash_icon_1.setImageResource(R.drawable.ic_hundred_2);
            iv_cash_icon_2.setImageResource(R.drawable.ic_thousand_2);
        }

    }

    /**
     * Builds the invite message for one channel. BAND only sets a target package and then reaches
     * the common send step. FACEBOOK copies the message to the clipboard and shows a toast, then
     * also reaches the common send step with the Facebook package. URL copies the message and
     * returns without starting any activity.
     */
    private void share(String network, String link) {
        // Hides the loading indicator before any sharing work starts.
        progress.setVisibility(View.GONE);

        String packageName = null;
        switch (network) {
            case "BAND":
                packageName = "com.nhn.android.band";

                try {
                    Bundle paramBundle = new Bundle();
                    FirebaseAnalytics.getInstance(this).logEvent("viral_band", paramBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "FACEBOOK":
                packageName = "com.facebook.katana";

                try {
                    Bundle paramBundle = new Bundle();
                    FirebaseAnalytics.getInstance(this).logEvent("viral_facebook", paramBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (invite == null || invite.code == null) {
                    getInviteInfo();
                    Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                    break;
                }

                // The message is the formatted invite text with the reward and code, then a blank
                // line and the link.
                String msg = String.format(getResources().getString(R.string.viral_invite_msg), String.valueOf(pref.getInt("DALRITIX_REWARD_CASH", 100)), invite.code);
                msg = msg + "\n\n" + link;

                ClipboardManager cm = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), msg));

                Toast.makeText(this, getString(R.string.viral_copy_done_facebook), Toast.LENGTH_LONG).show();

                break;

            case "URL":
                try {
                    Bundle paramBundle = new Bundle();
                    FirebaseAnalytics.getInstance(this).logEvent("viral_copy", paramBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without an invite code, it requests the invite again and asks the user to retry
                // instead of copying an incomplete message.
                if (invite == null || invite.code == null) {
                    getInviteInfo();
                    Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                    return;
                }

                String msg2 = String.format(getResources().getString(R.string.viral_invite_msg), String.valueOf(pref.getInt("DALRITIX_REWARD_CASH", 100)), invite.code);
                msg2 = msg2 + "\n\n" + link;

                ClipboardManager cm2 = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                cm2.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), msg2));

                Toast.makeText(this, getString(R.string.viral_copy_done), Toast.LENGTH_LONG).show();

                return;
        }

        try {

            // The common send step needs the invite code too. When it is missing, it refetches the
            // invite, shows the retry toast and stops before building the intent.
            if (invite == null || invite.code == null) {
                getInviteInfo();
                Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String msg = String.format(getResources().getString(R.string.viral_invite_msg), String.valueOf(pref.getInt("DALRITIX_REWARD_CASH", 100)), invite.code);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg + "\n\n" + link);
            // Limiting the intent to one package sends it straight to that app. If the app is not
            // installed, startActivity throws, and the catch below opens the app's store page
            // instead.
            sendIntent.setPackage(packageName);
            startActivity(sendIntent);

        } catch (Exception e) {
            try {
                // Tries the store app's market scheme first; if no activity handles it, the web
                // store page is opened in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException exception) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * Sends a KakaoTalk link message containing the invite text, an app button and a 180 by 180
     * image. The button's market parameter carries a referrer that includes the USER_ID
     * preference, so installs from the link can be credited to this user.
     */
    private void shareKakao() {
        progress.setVisibility(View.GONE);

        try {
            Bundle paramBundle = new Bundle();
            FirebaseAnalytics.getInstance(this).logEvent("viral_kakao", paramBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The button label takes only the reward amount, so it can be built before the invite
            // code check.
            String string_btn = String.format(getString(R.string.viral_invite_btn), String.valueOf(pref.getInt("DALRITIX_REWARD_CASH", 100)));

            // Stops before any Kakao call when the code is missing, refetching the invite and
            // showing the retry toast.
            if (invite == null || invite.code == null) {
                getInviteInfo();
                Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                return;
            }

            KakaoLink kakaoLink = KakaoLink.getKakaoLink(this.getApplicationContext());
            KakaoTalkLinkMessageBuilder builder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            builder.addText(String.format(getResources().getString(R.string.viral_invite_msg), String.valueOf(pref.getInt("DALRITIX_REWARD_CASH", 100)), invite.code));
            builder.addAppButton(string_btn,
                    new AppActionBuilder().addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
                            .setMarketParam("referrer=utm_source%3Dkakao%26utm_medium%3Dcpa%26utm_campaign%3Dinvite%26uid%3D" + pref.getString("USER_ID", null)).build())
                            .addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder().build())
                            .setUrl("http://invite.example")
                            .build()
            );
            builder.addImage("https://images.example/0_admin/viral/img_kakao.jpg", 180, 180);
            // Any failure while building or sending the link message is printed and dropped, with
            // no message shown to the user.
            kakaoLink.sendMessage(builder, this);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private void shortenUrl(final String network) {
        progress.setVisibility(View.VISIBLE);
        URLShortener.shortUrl(longUrl, new URLShortener.LoadingCallback() {
            @Override
            public void startedLoading() {
            }

            @Override
            public void finishedLoading(@Nullable String result) {
                if (result != null)
                    share(network, result);
                else
                    share(network, longUrl);
            }
        });
    }

    /**
     * Maps every clickable view to one action. Facebook passes longUrl, which onCreate sets, while
     * BAND and URL pass the link literal directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kakao:
            case R.id.kakao_tip:
                shareKakao();
                break;
            case R.id.band:
            case R.id.band_tip:
                share("BAND", "http://invite.example");
                break;
            case R.id.facebook:
            case R.id.facebook_tip:
                share("FACEBOOK", longUrl);
                break;
            case R.id.urlurl:
            case R.id.urlurl_tip:
                share("URL", "http://invite.example");
                break;
            case R.id.tv_copy_code:
            case R.id.tv_my_viral_code:
                ClipboardManager cm = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                // Copies the text currently shown in the code view. Once the response arrives,
                // that is the invite code; before then, it is whatever text the layout gives the
                // view.
                cm.setPrimaryClip(ClipData.newPlainText("", tv_my_viral_code.getText().toString()));
                Toast.makeText(this, getString(R.string.viral_copy_mycode_done), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
