/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.ISessionCallback), which no registry serves.
 * Holds only what the app implements.
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
