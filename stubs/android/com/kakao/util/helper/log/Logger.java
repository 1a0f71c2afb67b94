/*
 * Stand-in for the Kakao SDK v1 (com.kakao.util.helper.log.Logger), which no registry serves.
 */
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void e(Throwable t) {
        Log.e("KakaoSDK", String.valueOf(t), t);
    }
}
