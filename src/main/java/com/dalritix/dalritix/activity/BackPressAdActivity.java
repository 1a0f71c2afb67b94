/*
 * Shows a full-screen image ad, even over the lock screen. Its image URL and optional
 * click-through URL come from intent extras under the two public keys. onCreate sets window flags,
 * logs an "ad_exit" Firebase event, then wires the view before loading data. A tap opens the
 * click-through URL in an external app and logs "ad_exit_click".
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

public class BackPressAdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys that callers use to pass the image address and the address opened on tap.
     */
    public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    public static final String KEY_REDIRECT_URL = "KEY_REDIRECT_URL";

    private ImageView iv_content;

    /**
     * Set only when the redirect extra is non-empty, which is also the only case where the image
     * gets a click listener.
     */
    private String mRedirectUrl;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String imageUrl = intent.getStringExtra(KEY_IMAGE_URL);
            String redirectUrl = intent.getStringExtra(KEY_REDIRECT_URL);

            // Picasso loads the image asynchronously into the view found by initView, which must
            // run first.
            Picasso.with(this)
                    .load(imageUrl)
                    .into(iv_content);

            if (!TextUtils.isEmpty(redirectUrl)) {
                mRedirectUrl = redirectUrl;
                iv_content.setOnClickListener(this);
            }
        }
    }

    private void initView() {
        iv_content = findViewById(R.id.iv_content);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(mRedirectUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectUrl));
            startActivity(intent);


            try{
                FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);

                Bundle params = new Bundle();
                fa.logEvent("ad_exit_click", params);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backpress_ad);

        Window window = getWindow();
        // Keeps the screen on, turns it on, and lets the ad appear over the keyguard or dismiss
        // it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Analytics failures are printed and swallowed so they cannot stop the ad from showing.
        try{
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);

            Bundle params = new Bundle();
            fa.logEvent("ad_exit", params);
        } catch (Exception e){
            e.printStackTrace();
        }

        initView();
        initData();
    }
}
