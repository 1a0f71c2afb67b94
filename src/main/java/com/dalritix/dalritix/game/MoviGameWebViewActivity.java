/*
 * Hosts a web game in a WebView whose address is built from a stored base URL plus query
 * parameters describing the user and device. onCreate binds the views, then sets up interstitial
 * ads, configures the WebView and loads the URL, in that order. Every link the page follows passes
 * through setScheme, which turns mailto: links and the app's custom-scheme links into native
 * screens instead of page loads. The back key first walks the WebView history; when there is none,
 * onBackPressed shows the END_AD interstitial if it is ready, and closing that ad finishes the
 * activity.
 */
package com.dalritix.dalritix.game;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.ViralActivity;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.util.MoviAdmobFullAdHelper;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.Phone;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class MoviGameWebViewActivity extends BaseActivity{

    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.wv_movi)
    WebView wv_movi;

    @BindString(R.string.admob_movi_end_id)String admob_movi_end_id;

    private void initFullAd() {
        // The listener given with the END_AD preload finishes the activity when an ad closes,
        // which completes the exit that onBackPressed starts by showing that ad instead of calling
        // super.
        MoviAdmobFullAdHelper.getInstance().preLoadAd(this, MoviAdmobFullAdHelper.Mode.END_AD, new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });

        // The START_AD interstitial is shown only if it has already finished loading; nothing here
        // loads it, so an ad that is not ready is simply skipped.
        InterstitialAd ad = MoviAdmobFullAdHelper.getInstance().getAd(MoviAdmobFullAdHelper.Mode.START_AD);
        if(ad != null && ad.isLoaded()) ad.show();
    }

    private void initWebView() {
        wv_movi.setWebChromeClient(new CustomWebChromeClient(this));
        wv_movi.setWebViewClient(new WebViewClient() {

            // From API 24 the platform passes a request object; both overloads reduce it to a URL
            // string so every platform level routes links through setScheme. Returning true stops
            // the WebView from loading the URL itself.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return setScheme(url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return setScheme(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is shown when each page starts and hidden when it finishes or an
                // error is reported, so a failed load does not leave it spinning.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progress.setVisibility(View.GONE);
            }
        });
        // JavaScript, DOM storage and database storage are enabled so the page's scripts can run
        // and keep state; wide viewport with overview mode fits the page width to the screen, and
        // every form of zoom is switched off.
        wv_movi.getSettings().setUseWideViewPort(true);
        wv_movi.getSettings().setJavaScriptEnabled(true);
        wv_movi.setHorizontalScrollBarEnabled(false);
        wv_movi.getSettings().setSupportZoom(false);
        wv_movi.getSettings().setBuiltInZoomControls(false);
        wv_movi.getSettings().setDisplayZoomControls(false);
        wv_movi.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_movi.getSettings().setLoadWithOverviewMode(true);
        wv_movi.getSettings().setDatabaseEnabled(true);
        wv_movi.getSettings().setDomStorageEnabled(true);
    }

    private void loadUrl() {
        // Builds the game URL by appending user and device values to the stored base address as
        // query parameters.
        String dalritixUrl = SP.getInstance().getString("MOVI_GAME_URL", null);
        String userId = SP.getInstance().getString("USER_ID", null);

        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phone = null;
        String countryCode = null;
        Phone rawPhone = Utils.getPhoneNumber(getApplicationContext());
        if (rawPhone != null) {
            phone = rawPhone.number;
            countryCode = rawPhone.countryCode;
        }
        String phoneNo = null;
        // formatNumberToE164 exists only from API 21, so on older devices phoneNo stays null and
        // becomes empty. Note that the parameter named country carries this E.164 phone number,
        // while countryCode carries the raw country code.
        if ( Build.VERSION.SDK_INT >= 21 ) {
            phoneNo  = PhoneNumberUtils.formatNumberToE164(phone, countryCode);
        }

        String birth = SP.getInstance().getString("BIRTHDAY", "");
        // Birthday is cut to its first eight characters; a value of ten characters keeps
        // characters 0 to 7, and a shorter one passes unchanged.
        if(birth.length() >= 8) birth = birth.substring(0, 8);

        // Missing values become empty strings so the query never carries the text null for these
        // fields; gender and adid already default to empty in their lookups.
        if (TextUtils.isEmpty(userId)) userId = "";
        if (TextUtils.isEmpty(birth)) birth = "";
        if (TextUtils.isEmpty(phoneNo)) phoneNo = "";
        if (TextUtils.isEmpty(countryCode)) countryCode = "";
        if (TextUtils.isEmpty(version)) version = "";

        String url = dalritixUrl+"?dalritix_user_id="+userId;
        url += "&birth="+birth;
        url += "&gender="+SP.getInstance().getString("GENDER", "");
        url += "&adid="+SP.getInstance().getString("KEY_ADID", "");
        url += "&country="+phoneNo;
        url += "&countryCode="+countryCode;
        url += "&model="+android.os.Build.MODEL;
        url += "&maker="+android.os.Build.BRAND;
        url += "&os="+android.os.Build.VERSION.RELEASE;
        url += "&app="+version;
        wv_movi.loadUrl(url);
    }

    private void schemeGoCoin(){
        Intent intent = new Intent(MoviGameWebViewActivity.this, FreeCashAdActivity.class);
        // The launch is tagged with flag=game_shop for the free-cash screen.
        intent.putExtra("flag","game_shop");
        startActivity(intent);
    }

    private void schemeGoInvite(){
        // The FRIEND_EVENT preference picks the target: FriendInviteActivity when true,
        // ViralActivity when false or never set; both slide in from the bottom.
        boolean friendOpen = SP.getInstance().getBoolean("FRIEND_EVENT", false);
        if (friendOpen) {
            Intent intent = new Intent(MoviGameWebViewActivity.this, FriendInviteActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(MoviGameWebViewActivity.this, ViralActivity.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    private void schemeGoMail(String url){
        // Turns a mailto: link into an ACTION_SEND intent; the message/rfc822 type narrows the
        // chooser to apps that handle email.
        MailTo mailTo = MailTo.parse(url);

        //intent에 보낼 이메일 정보 set
        String email = mailTo.getTo();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        i.setType("message/rfc822");

        startActivity(i);
    }

    /**
     * Returns true when the URL was handled natively and false for an empty or ordinary URL, which
     * the WebView then loads. Custom-scheme links are matched with contains in the order coin,
     * back, invite, so a link containing both back and coin opens the coin screen. A custom-scheme
     * link that matches none of the three also returns false.
     */
    private boolean setScheme(String url) {
        if(!TextUtils.isEmpty(url)) {
            if(url.startsWith("mailto:")){
                schemeGoMail(url);return true;
            }else if (url.startsWith("dalritix://")) {
                if (url.contains("coin")) {schemeGoCoin();return true;
                } else if (url.contains("back")) {onBackPressed();return true;
                } else if (url.contains("invite")){schemeGoInvite();return true;}
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // When the END_AD interstitial is loaded it is shown instead of leaving, and the
            // listener from initFullAd finishes the activity once it closes. Any exception from
            // the ad path finishes the activity directly.
            InterstitialAd ad = MoviAdmobFullAdHelper.getInstance().getAd(MoviAdmobFullAdHelper.Mode.END_AD);
            if(ad != null && ad.isLoaded()) ad.show();
            else super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movi_game_webview);
        ButterKnife.bind(this);
        // These window flags let the activity appear over the lock screen, wake the display and
        // keep it on while the game runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be bound before these calls touch them, and the WebView's clients and
        // settings must be in place before loadUrl starts the first page.
        initFullAd();initWebView();loadUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView to free its resources and nulls the field so the null checks in
        // onPause and onResume skip it.
        if(wv_movi!=null){wv_movi.destroy();wv_movi = null;}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key moves through the page history first; once there is no history, the key
        // falls through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_movi.canGoBack()) {wv_movi.goBack();return true;}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The action bar's home button exits directly, skipping the END_AD ad that
            // onBackPressed would show.
            case android.R.id.home:finish();return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        if (wv_movi != null) wv_movi.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wv_movi != null) wv_movi.onResume();
    }
}
