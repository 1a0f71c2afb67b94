package com.dalritix.dalritix.util;

import android.content.Context;

import com.dalritix.dalritix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one preloaded AdMob interstitial per web-game moment: before the game starts and when it
 * is left.
 */
public class MoviAdmobFullAdHelper {

    // 게임 시작 전면광고 (AdMob 테스트 광고 단위)
    private static final String START_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public enum Mode {
        START_AD,
        END_AD
    }

    private static MoviAdmobFullAdHelper instance;

    private InterstitialAd mStartAd;
    private InterstitialAd mEndAd;

    private MoviAdmobFullAdHelper() {
    }

    public static synchronized MoviAdmobFullAdHelper getInstance() {
        if (instance == null) {
            instance = new MoviAdmobFullAdHelper();
        }
        return instance;
    }

    public void preLoadAd(Context context, Mode mode) {
        preLoadAd(context, mode, null);
    }

    /**
     * Starts loading a new ad for the mode, replacing the one kept before. The listener, when
     * given, receives the ad's events; after the ad closes the next one is loaded.
     */
    public void preLoadAd(final Context context, final Mode mode, final AdListener listener) {
        final InterstitialAd ad = new InterstitialAd(context);
        if (mode == Mode.START_AD) {
            ad.setAdUnitId(START_AD_UNIT_ID);
            mStartAd = ad;
        } else {
            ad.setAdUnitId(context.getString(R.string.admob_movi_end_id));
            mEndAd = ad;
        }

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Utils.LOG("#### 전면광고 로드 완료 => " + mode);
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Utils.LOG("#### 전면광고 로드 실패 => " + mode + " / " + errorCode);
                if (listener != null) listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                if (listener != null) listener.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                if (listener != null) listener.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                if (listener != null) listener.onAdClosed();
                // 다음 노출을 위해 다시 로드
                preLoadAd(context.getApplicationContext(), mode, null);
            }
        });

        ad.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The ad kept for the mode, or null before preLoadAd; check isLoaded() before show().
     */
    public InterstitialAd getAd(Mode mode) {
        return mode == Mode.START_AD ? mStartAd : mEndAd;
    }
}
