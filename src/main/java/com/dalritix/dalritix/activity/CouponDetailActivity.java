/*
 * Shows one coupon passed as a serializable "item" extra: its title, brand, expiry date,
 * description, PIN and product image, plus a barcode drawn from the PIN. The text fields are
 * filled on the UI thread in onCreate. The CODE_128 bitmap is built in an AsyncTask and posted
 * back with runOnUiThread, which also hides the progress bar. The app bar menu opens the same shop
 * FAQ web view as the coupon list.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.Coupon;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;

public class CouponDetailActivity extends AppBarActivity implements AppBarActivity.OnAppBarMenuClickListener {
    private ImageView iv_item_barcode;
    private ImageView iv_item_image;
    private TextView tv_item_name;
    private TextView tv_brand;
    private TextView tv_expire;
    private TextView tv_barcode_number;
    private TextView tv_item_description;
    private ProgressBar progress;

    private Coupon item;
    private SharedPreferences pref;

    @Override
    public void onAppBarMenuClick() {
        Intent intent = new Intent( this, DalriTixCommonWebviewActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra( "url", AppConstants.DALRITIX_SHOP_FAQ_URL );
        intent.putExtra( "title", getString( R.string.shop_faq ) );
        startActivity( intent );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_coupon_detail );
        setAppBarTitle( R.string.main_coupon );
        setAppBarMenuImage( R.drawable.ic_faq );
        setOnAppBarMenuClickListener( this );
        pref = PreferenceManager.getDefaultSharedPreferences( this );

        iv_item_barcode = (ImageView)findViewById( R.id.iv_item_barcode );
        iv_item_image = (ImageView)findViewById( R.id.iv_item_image );
        tv_item_name = (TextView)findViewById( R.id.tv_item_name );
        tv_brand = (TextView)findViewById( R.id.tv_brand );
        tv_expire = (TextView)findViewById( R.id.tv_expire );
        tv_barcode_number = (TextView)findViewById( R.id.tv_barcode_number );
        tv_item_description = (TextView)findViewById( R.id.tv_item_description );
        progress = (ProgressBar)findViewById( R.id.progress );

        try {
            // If the cast fails, it is caught here; finishing and returning stops onCreate before
            // any coupon field is read.
            item = (Coupon)getIntent().getSerializableExtra( "item" );
        } catch( Exception e ) {
            e.printStackTrace();
            finish();
            return;
        }

        tv_item_name.setText( item.title );
        tv_brand.setText( item.brand );
        // The expiry is parsed by Joda's DateTime, reduced to its yyyy-MM-dd date, and followed by
        // the R.string.until text.
        tv_expire.setText( new DateTime( item.expire ).toString( "yyyy-MM-dd" ) + getString( R.string.until ) );
        tv_item_description.setText( item.description );
        tv_barcode_number.setText( item.pin );
        Picasso.with( this ).load( item.imageUrl ).into( iv_item_image );

        // Render the coupon PIN as a CODE_128 barcode off the UI thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground( Void... voids ) {
                MultiFormatWriter writer = new MultiFormatWriter();
                String barcodeNumber = item.pin;

                try {
                    // The same pixel sizes go to both the encoder and createBitmap, so each matrix
                    // cell maps to one bitmap pixel across the 240 by 120 dp area.
                    int width = Utils.dpToPx( 240 );
                    int height = Utils.dpToPx( 120 );
                    BitMatrix bitMatrix = writer.encode( barcodeNumber, BarcodeFormat.CODE_128, width, height );

                    final Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
                    // i walks columns and j walks rows, matching BitMatrix.get and setPixel, which
                    // both take x first; set cells become black and all others white.
                    for( int i = 0; i < width; i++ ) {
                        for( int j = 0; j < height; j++ ) {
                            int color = bitMatrix.get( i, j ) ? Color.BLACK : Color.WHITE;
                            bitmap.setPixel( i, j, color );
                        }
                    }

                    // Views may only be changed on the UI thread, so the finished bitmap is handed
                    // back from the background thread here.
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            iv_item_barcode.setImageBitmap( bitmap );
                            iv_item_barcode.invalidate();
                            progress.setVisibility( View.GONE );
                        }
                    } );

                } catch( Exception e ) {
                    // An encode failure, such as a PIN that CODE_128 cannot represent, is only
                    // logged; in that case the barcode stays blank and the progress bar is not
                    // hidden.
                    e.printStackTrace();
                }

                // The task's result is unused, because the bitmap is delivered through
                // runOnUiThread rather than onPostExecute.
                return null;
            }
        }.execute();


    }
}
