/*
 * Stand-in for the Kakao SDK v1 (com.kakao.kakaolink.KakaoTalkLinkMessageBuilder), which no
 * registry serves. Collects the parts of a KakaoTalk message; KakaoLink.sendMessage sends them.
 */
package com.kakao.kakaolink;

public class KakaoTalkLinkMessageBuilder {
    String text;
    String imageUrl;
    int imageWidth;
    int imageHeight;
    String buttonText;
    AppActionBuilder.AppAction buttonAction;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        this.text = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) {
        this.imageUrl = src;
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.AppAction action) {
        this.buttonText = text;
        this.buttonAction = action;
        return this;
    }
}
