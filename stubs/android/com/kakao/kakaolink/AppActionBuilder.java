/*
 * Stand-in for the Kakao SDK v1 (com.kakao.kakaolink.AppActionBuilder), which no registry serves.
 * Builds the app button action of a KakaoLink message.
 */
package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.List;

public class AppActionBuilder {
    private final List<AppActionInfoBuilder.ActionInfo> infos = new ArrayList<>();
    private String url;

    public AppActionBuilder addActionInfo(AppActionInfoBuilder.ActionInfo info) {
        infos.add(info);
        return this;
    }

    public AppActionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public AppAction build() {
        return new AppAction(new ArrayList<>(infos), url);
    }

    public static class AppAction {
        final List<AppActionInfoBuilder.ActionInfo> infos;
        final String url;

        AppAction(List<AppActionInfoBuilder.ActionInfo> infos, String url) {
            this.infos = infos;
            this.url = url;
        }
    }
}
