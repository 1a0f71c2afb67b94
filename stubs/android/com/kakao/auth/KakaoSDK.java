/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.KakaoSDK), which no registry serves.
 * init keeps the app's adapter; nothing else is set up.
 */
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }
}
