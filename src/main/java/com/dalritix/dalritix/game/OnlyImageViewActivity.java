/*
 * Shows images passed in the launching Intent in one of three layouts. A non-empty KEY_IMAGE_URLS
 * list fills a vertical RecyclerView; otherwise Picasso loads the single KEY_IMAGE_URL into a
 * scrollable ImageView when KEY_IS_SCROLL is true, or into iv_full_content when it is not. When
 * KEY_REDIRECT_URL is given, tapping a single image opens that address; list items get no such
 * listener here. initView must run before initData, which uses the views and adapter it sets up.
 */
package com.dalritix.dalritix.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.adapter.ImageAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OnlyImageViewActivity extends BaseActivity implements View.OnClickListener{
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_IS_SCROLL = "KEY_IS_SCROLL";
    public static final String KEY_IMAGE_URLS = "KEY_IMAGE_URLS";
    public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_REDIRECT_URL = "KEY_REDIRECT_URL";

    private RecyclerView rv_content;
    private ImageAdapter mImageAdapter;
    private String mRedirectUrl;
    private ImageView iv_full_scroll_content;
    private ImageView iv_full_content;
    private NestedScrollView nsv_scroll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_image);

        // These flags let the screen appear over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();

        // Title and redirect are optional extras; when one is absent, the default title or a null
        // redirect stays.
        if(intent.getStringExtra(KEY_TITLE) != null)getSupportActionBar().setTitle(intent.getStringExtra(KEY_TITLE));
        if(intent.getStringExtra(KEY_REDIRECT_URL) != null)mRedirectUrl = intent.getStringExtra(KEY_REDIRECT_URL);

        ArrayList<String> imageAdapter = intent.getStringArrayListExtra(KEY_IMAGE_URLS);
        // An empty list is treated like a missing one and falls through to the single-image
        // branches.
        if(imageAdapter != null && imageAdapter.size()!=0){
            rv_content.setVisibility(View.VISIBLE);
            iv_full_scroll_content.setVisibility(View.GONE);
            nsv_scroll.setVisibility(View.GONE);

            for (String url : imageAdapter) mImageAdapter.addItem(url);
        }else{
            rv_content.setVisibility(View.GONE);
            iv_full_scroll_content.setVisibility(View.VISIBLE);
            nsv_scroll.setVisibility(View.VISIBLE);

            if(intent.getBooleanExtra(KEY_IS_SCROLL, false)) {
                rv_content.setVisibility(View.GONE);
                iv_full_scroll_content.setVisibility(View.VISIBLE);
                nsv_scroll.setVisibility(View.VISIBLE);

                // Unless KEY_TYPE is exactly "full", the image gets fresh wrap_content params,
                // keeping its natural size and replacing any layout rules set in the XML; with
                // "full" the XML params stay.
                boolean typeFull = intent.getStringExtra(KEY_TYPE) != null && intent.getStringExtra(KEY_TYPE).equals("full");
                if(!typeFull){
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    iv_full_scroll_content.setLayoutParams(param);
                }

                Picasso.with(this).load(intent.getStringExtra(KEY_IMAGE_URL)).into(iv_full_scroll_content);
                // The click listener is attached only when a redirect exists, so without one the
                // image does not react to taps.
                if (!TextUtils.isEmpty(mRedirectUrl)) iv_full_scroll_content.setOnClickListener(this);
            }else{
                // In this mode every other container is hidden and only iv_full_content is shown.
                rv_content.setVisibility(View.GONE);
                iv_full_scroll_content.setVisibility(View.GONE);
                nsv_scroll.setVisibility(View.GONE);
                iv_full_content.setVisibility(View.VISIBLE);

                Picasso.with(this).load(intent.getStringExtra(KEY_IMAGE_URL)).into(iv_full_content);
                if (!TextUtils.isEmpty(mRedirectUrl)) iv_full_content.setOnClickListener(this);
            }
        }
    }

    private void initView() {
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        mImageAdapter = new ImageAdapter(this);
        rv_content.setLayoutManager(new LinearLayoutManager(this));
        rv_content.setAdapter(mImageAdapter);

        iv_full_scroll_content = (ImageView) findViewById(R.id.iv_full_scroll_content);
        iv_full_content = (ImageView) findViewById(R.id.iv_full_content);
        nsv_scroll = (NestedScrollView) findViewById(R.id.nsv_scroll);
    }

    @Override
    public void onClick(View v) {
        // Both single-image views share this handler; the redirect is opened by whichever app
        // handles ACTION_VIEW for that URI.
        if(!TextUtils.isEmpty(mRedirectUrl)){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectUrl)));
        }
    }
}
