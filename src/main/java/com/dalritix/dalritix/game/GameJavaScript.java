/*
 * Bridge object whose @JavascriptInterface methods a WebView page can call once it is registered;
 * each call is forwarded to the listener, and calls are dropped while no listener is set.
 */
package com.dalritix.dalritix.game;

import android.webkit.JavascriptInterface;

public class GameJavaScript {

    private GameJavaScriptListener mGameJavaScriptListener;

    public void setOnJavascriptListener(GameJavaScriptListener listener) {
        this.mGameJavaScriptListener = listener;
    }

    @JavascriptInterface
    public void test() {
        if (mGameJavaScriptListener != null) {
            mGameJavaScriptListener.onTest();
        }
    }

    @JavascriptInterface
    public void test(String str) {
        if (mGameJavaScriptListener != null) {
            mGameJavaScriptListener.onTest(str);
        }
    }
}
