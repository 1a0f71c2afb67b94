package com.dalritix.dalritix.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.util.Utils;

/**
 * Plays one of the app's own web games, started from a card in GameMainActivity. The game page
 * gets the user's access token and the season in its query, so it can spend hearts and record
 * scores on the server; GameMainActivity reloads the heart count when the player comes back.
 */
public class DalriTixGameWebViewActivity extends BaseActivity implements GameJavaScriptListener {

    /**
     * Name under which GameJavaScript is visible to the game page.
     */
    private static final String JS_INTERFACE_NAME = "DalriTixGame";

    private WebView mWebview;
    private ProgressBar progressBar;

    private String mUrl;
    private String mGameId;
    private String mCaching;
    private String mTitle;
    private String mSeason;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dalritix_game);

        // Like the game list, the game shows over the lock screen and keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebview = (WebView) findViewById(R.id.webView);

        // The layout's address bar is not used for games.
        findViewById(R.id.rl_input_URL).setVisibility(View.GONE);
        findViewById(R.id.et_url).setVisibility(View.GONE);
        findViewById(R.id.btn_url).setVisibility(View.GONE);
        findViewById(R.id.btn_change_url).setVisibility(View.GONE);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mGameId = intent.getStringExtra("game_id");
        mCaching = intent.getStringExtra("caching");
        mTitle = intent.getStringExtra("title");
        mSeason = intent.getStringExtra("season");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle == null ? "" : mTitle);
        }

        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }

        initWebView();
        checkCache();
        mWebview.loadUrl(buildGameUrl());
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        mWebview.setWebChromeClient(new CustomWebChromeClient(this));
        mWebview.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return setScheme(request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return setScheme(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }
        });

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setSupportZoom(false);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebview.getSettings().setDatabaseEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(false);

        GameJavaScript gameJavaScript = new GameJavaScript();
        gameJavaScript.setOnJavascriptListener(this);
        mWebview.addJavascriptInterface(gameJavaScript, JS_INTERFACE_NAME);
    }

    /**
     * "caching" is the game's last update time from the game list. When it differs from the one
     * seen last time for this game, the cached copy of the game is dropped so the new version
     * loads.
     */
    private void checkCache() {
        if (TextUtils.isEmpty(mGameId) || mCaching == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "GAME_CACHE_" + mGameId;
        if (!mCaching.equals(pref.getString(key, null))) {
            mWebview.clearCache(true);
            pref.edit().putString(key, mCaching).apply();
        }
    }

    private String buildGameUrl() {
        Uri.Builder builder = Uri.parse(mUrl).buildUpon();
        builder.appendQueryParameter("access_token", DalriTixApp.token == null ? "" : DalriTixApp.token);
        builder.appendQueryParameter("season", mSeason == null ? "" : mSeason);
        return builder.build().toString();
    }

    /**
     * dalritix:// links from the game page: "coin" opens free cash for hearts, "back" leaves the
     * game. Other links load in the game view.
     */
    private boolean setScheme(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("dalritix://")) {
            if (url.contains("coin")) {
                Intent intent = new Intent(this, FreeCashAdActivity.class);
                intent.putExtra("flag", "game_shop");
                startActivity(intent);
                return true;
            } else if (url.contains("back")) {
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTest() {
        Utils.LOG("DalriTixGame.test()");
    }

    @Override
    public void onTest(String data) {
        Utils.LOG("DalriTixGame.test(" + data + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the game's page history first and leaves only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebview != null) mWebview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebview != null) mWebview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
    }
}
