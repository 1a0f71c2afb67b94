/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.IApplicationConfig), which no registry serves.
 * Holds only what the app implements.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

public interface IApplicationConfig {
    Activity getTopActivity();

    Context getApplicationContext();
}
