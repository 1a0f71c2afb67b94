/*
 * Callbacks for the two JavaScript calls that GameJavaScript forwards.
 */
package com.dalritix.dalritix.game;

public interface GameJavaScriptListener {
    void onTest();
    void onTest(String data);
}
