/*
 * Stand-in for the Kakao SDK v1 (com.kakao.kakaolink.AppActionInfoBuilder), which no registry
 * serves. Builds the per-platform part of a KakaoLink app button.
 */
package com.kakao.kakaolink;

public class AppActionInfoBuilder {
    private final String os;
    private String marketParam;

    private AppActionInfoBuilder(String os) {
        this.os = os;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android");
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder() {
        return new AppActionInfoBuilder("ios");
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        this.marketParam = marketParam;
        return this;
    }

    public ActionInfo build() {
        return new ActionInfo(os, marketParam);
    }

    public static class ActionInfo {
        final String os;
        final String marketParam;

        ActionInfo(String os, String marketParam) {
            this.os = os;
            this.marketParam = marketParam;
        }
    }
}
