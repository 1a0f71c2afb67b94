/*
 * Stand-in for the Kakao SDK v1 (com.kakao.kakaolink.KakaoLink), which no registry serves.
 * sendMessage hands the message on as an Intent to KakaoTalk (startActivity), with the parts of
 * the message as plain extras that a test can read back from the started intent.
 */
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class KakaoLink {
    public static final String ACTION_SEND_MESSAGE = "com.kakao.kakaolink.action.SEND_MESSAGE";
    public static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_IMAGE_WIDTH = "image_width";
    public static final String EXTRA_IMAGE_HEIGHT = "image_height";
    public static final String EXTRA_BUTTON_TEXT = "button_text";
    public static final String EXTRA_BUTTON_URL = "button_url";
    /** Per platform, e.g. "android_market_param", "ios_market_param". */
    public static final String EXTRA_MARKET_PARAM_SUFFIX = "_market_param";

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
        Intent intent = new Intent(ACTION_SEND_MESSAGE);
        intent.setPackage(KAKAO_TALK_PACKAGE);
        intent.putExtra(EXTRA_TEXT, builder.text);
        if (builder.imageUrl != null) {
            intent.putExtra(EXTRA_IMAGE_URL, builder.imageUrl);
            intent.putExtra(EXTRA_IMAGE_WIDTH, builder.imageWidth);
            intent.putExtra(EXTRA_IMAGE_HEIGHT, builder.imageHeight);
        }
        if (builder.buttonText != null) {
            intent.putExtra(EXTRA_BUTTON_TEXT, builder.buttonText);
            if (builder.buttonAction != null) {
                intent.putExtra(EXTRA_BUTTON_URL, builder.buttonAction.url);
                for (AppActionInfoBuilder.ActionInfo info : builder.buttonAction.infos) {
                    intent.putExtra(info.os + EXTRA_MARKET_PARAM_SUFFIX, info.marketParam);
                }
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
