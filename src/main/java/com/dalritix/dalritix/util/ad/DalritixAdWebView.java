/*
 * Activity that opens a page in a WebView with JavaScript enabled. It takes the address from the
 * intent's "url" extra and falls back to a default page when the extra is absent. A private
 * WebViewClient keeps link navigation inside the view and shows the action bar once a page
 * finishes loading.
 */
package com.dalritix.dalritix.util.ad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;

public class DalritixAdWebView extends BaseActivity {
    private WebView mWebView;
    private String mURL = null;

    private void setLayout() {
        mWebView = (WebView) findViewById(R.id.common_webview);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dalritix_ad_webview);
        mURL = getIntent().getStringExtra("url");
        // setLayout must run after setContentView, since the web view is found in the inflated
        // layout.
        setLayout();

        mWebView.getSettings().setJavaScriptEnabled(true);
        if (mURL != null) {
            mWebView.loadUrl(mURL);
        } else {
            mWebView.loadUrl("http://www.app.example");
        }
        mWebView.setWebViewClient(new WebViewClientClass());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // getSupportActionBar returns null when the theme has no action bar, so this check
            // avoids a crash.
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this web view load the navigation itself, so links inside
            // the page open here.
            return false;
        }
    }
}
