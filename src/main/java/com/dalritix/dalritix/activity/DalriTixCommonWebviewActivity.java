package com.dalritix.dalritix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.game.CustomWebChromeClient;

import java.net.URISyntaxException;

/*
* 앱 내에서 다른 앱을 호출해야 할 경우
*
*  웹뷰에서 url 채에 intent:// 또는 android-app:// 또는 market:// 프로토콜로 호출되는 url 에 대한 처리 필요
* */

public class DalriTixCommonWebviewActivity extends BaseActivity {

    private WebView mWebview;
    /**
     * Starting address from the "url" extra; it is reloaded after each hand-off to another app and
     * compared against by the back key.
     */
    private String mURL = "";
    private String mTitle = "";

    private ProgressBar progressBar;
    /**
     * X position of the last ACTION_DOWN; the touch listener pins later events to it.
     */
    private float m_downX;
    private RelativeLayout rl_input_URL;
    private EditText et_url;
    private Button btn_url;
    private Button btn_change_url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dalritix_game);
        // Pages opened from the lock screen show over it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebview = (WebView) findViewById(R.id.webView);

        Intent it = getIntent();
        mURL = it.getStringExtra("url");
        mTitle = it.getStringExtra("title");

        rl_input_URL = findViewById(R.id.rl_input_URL);
        et_url = findViewById(R.id.et_url);
        btn_url = findViewById(R.id.btn_url);
        btn_change_url = findViewById(R.id.btn_change_url);

        // The shared layout has address-entry controls; all four are hidden so only the page
        // shows.
        rl_input_URL.setVisibility(View.GONE);
        btn_url.setVisibility(View.GONE);
        btn_change_url.setVisibility(View.GONE);
        et_url.setVisibility(View.GONE);


        // Null and blank titles both become an empty action bar title.
        if(mTitle == null || mTitle.isEmpty()) {
            mTitle = "";
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }

        initWebView();
        mWebview.loadUrl(mURL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mWebview != null) {
                    // Back steps through history until the view reaches mURL, then finishes. E.g.
                    // start → A → B: two presses return to start, and the third closes the
                    // activity.
                    if (mWebview.canGoBack() && mWebview.getUrl() != null && !mWebview.getUrl().equals(mURL)) {
                        mWebview.goBack();
                        return true;
                    } else {
                        finish();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebview.setWebChromeClient(new CustomWebChromeClient(this));
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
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

            // 앱 in app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the address itself; false lets it
                // load normally.
                return setScheme(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer API levels call this overload; both overloads reduce to the same string
                // check.
                String url = request.getUrl().toString();
                return setScheme(url);
            }
        });

        // Each opening starts without cached files or history, so back navigation begins at mURL.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(false);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebview.getSettings().setDatabaseEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);

        mWebview.setOnTouchListener(new View.OnTouchListener() {
            // 팝업 웹뷰 잘라지는 문제
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming multi-pointer events keeps pinch gestures from reaching the page, even
                // though zoom is enabled above.
                if (event.getPointerCount() > 1) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        m_downX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE: {
                        // Moves, ups and cancels are rewritten to the press's X, so only vertical
                        // scrolling remains. E.g. a drag from x=100 to x=300 reaches the WebView
                        // as x=100 throughout.
                        event.setLocation(m_downX, event.getY());
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns true when the URL was handled by starting another app, opening a store page or
     * loading a fallback, and false to let the WebView load it. Null or empty URLs and unlisted
     * schemes load normally, and an exception in any branch ends in false.
     */
    @SuppressWarnings("deprecation")
    private boolean setScheme(String url) {

        if(url == null || url.equals("")) {
            return false;
        }

        try {
            if (url.startsWith("intent:")) {
                try {
                    Intent intent = parseBrowsableUri(url);
                    Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                    }

                    // After the hand-off, the view goes back to the first page.
                    mWebview.loadUrl(mURL);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (url.startsWith("market://")) {
                try {
                    // A non-intent URL parses to a VIEW intent on the same address. If no app
                    // handles it, startActivity throws, the outer catch logs it, and the method
                    // returns false.
                    Intent intent = parseBrowsableUri(url);

                    if (intent != null) {
                        startActivity(intent);
                    }
                    mWebview.loadUrl(mURL);

                    return true;

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (url.startsWith("android-app://")) {
                PackageManager pm = getPackageManager();

                // One hard-coded package is checked for this scheme. When it is missing, a toast
                // is shown, that package's store page opens, and the link still counts as handled.
                if (pm.getLaunchIntentForPackage("com.instagram.android") != null) {
                    try {
                        Intent intent = parseBrowsableUri(url);

                        if (intent != null) {
                            startActivity(intent);
                        }

                        mWebview.loadUrl(mURL);

                        return true;

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        return false;
                    }

                } else {
                    Toast.makeText(DalriTixCommonWebviewActivity.this, "인스타그램이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                    startActivity(marketIntent);
                    return true;
                }
            }

            if (url.startsWith("fb://")) {
                PackageManager pm = getPackageManager();

                if (pm.getLaunchIntentForPackage("com.facebook.katana") != null) {
                    try {
                        Intent intent = parseBrowsableUri(url);

                        if (intent != null) {
                            startActivity(intent);
                        }

                        mWebview.loadUrl(mURL);

                        return true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                } else {
                    Toast.makeText(DalriTixCommonWebviewActivity.this, "페이스북이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();

                    Uri location = Uri.parse(url);
                    String fbURL = location.getQueryParameter("href");
                    if (fbURL != null) {

                        mWebview.loadUrl(fbURL);
                        return true;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses a link into an intent limited to the BROWSABLE category. Component and selector are
     * cleared so only intent-filter matching picks the target. Throws URISyntaxException on a
     * malformed intent: URL.
     */
    private Intent parseBrowsableUri(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

}
