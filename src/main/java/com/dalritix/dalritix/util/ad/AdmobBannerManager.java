/*
 * Shows a banner ad from the activity's layout. The constructor finds the AdView, and show
 * requests an ad and attaches a listener that slides the banner in when it loads or hides it when
 * loading fails. The remaining methods forward the activity's lifecycle and visibility changes to
 * the same view.
 */
package com.dalritix.dalritix.util.ad;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;

import butterknife.ButterKnife;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdmobBannerManager {
    private AppCompatActivity mActivity;
    private AdView av_admob_banner;

    /**
     * The activity must already have its content view set, because the banner is looked up with
     * findViewById and show uses it without a null check.
     */
    public AdmobBannerManager(AppCompatActivity activity) {
        this.mActivity = activity;
        ButterKnife.bind(mActivity);
        av_admob_banner = (AdView) mActivity.findViewById(R.id.av_admob_banner);
    }


    public void show() {

        AdRequest adRequest = new AdRequest.Builder().build();
        av_admob_banner.loadAd(adRequest);

        av_admob_banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Utils.LOG("[Error] : ADMOB onAdFailedToLoad");
                // GONE rather than INVISIBLE, so a failed ad leaves no empty space in the layout.
                av_admob_banner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                av_admob_banner.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_bottom));
                av_admob_banner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void pause() {
        if (av_admob_banner != null) av_admob_banner.pause();
    }

    public void resume() {
        if (av_admob_banner != null) av_admob_banner.resume();
    }

    public void destroy() {
        if (av_admob_banner != null) av_admob_banner.destroy();
    }

    public void visible() {
        if (av_admob_banner != null) av_admob_banner.setVisibility(View.VISIBLE);
    }

    public void invisible() {
        if (av_admob_banner != null) av_admob_banner.setVisibility(View.INVISIBLE);
    }
}
