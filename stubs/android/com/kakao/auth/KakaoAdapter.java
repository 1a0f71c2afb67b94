/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.KakaoAdapter), which no registry serves.
 * The app's adapter hands the SDK its session and application configuration.
 */
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
