/*
 * Shows one image full screen in a zoomable PhotoView, taking its address from the "url" intent
 * extra and an optional action bar title from the "nickname" extra. A missing intent or url shows
 * a network error toast and finishes the screen, and the home button also finishes it. Addresses
 * that do not start with "http" are treated as keys and resolved through ImageUrlCache before
 * Picasso loads them.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

public class CommonImageViewActivity extends BaseActivity  {
    private PhotoView iv_photo_view;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_common_image_preview );

        iv_photo_view = (PhotoView)findViewById( R.id.iv_photo_view );
        String url = "";
        Intent intent = getIntent();
        if( intent != null ) {
            if( intent.getStringExtra("url") != null) {
                url = intent.getStringExtra("url");
            }
            else {
                Toast.makeText( this, getString( R.string.error_network ), Toast.LENGTH_SHORT ).show();
                // finish() only schedules the close, so onCreate keeps running; url is still empty
                // at that point, so the load block below is skipped.
                finish();
            }

            if( intent.getStringExtra("nickname") != null ) {
                if( getSupportActionBar() != null ) getSupportActionBar().setTitle(intent.getStringExtra("nickname"));
            }
        }
        else {
            Toast.makeText( this, getString( R.string.error_network ), Toast.LENGTH_SHORT ).show();
            finish();
        }


        if( url != null && !url.isEmpty() ) {
            // Any value beginning with "http", including "https", passes this test and is loaded
            // exactly as given.
            if( !url.startsWith("http") ) {
                Picasso.with( this ).load(  ImageUrlCache.getInstance().getImageUrl( url ) ).into( iv_photo_view );
            }
            else {
                Picasso.with( this ).load( url ).into( iv_photo_view );
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
