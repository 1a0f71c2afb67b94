// Stand-in for felipecsl GifImageView (com.felipecsl.gifimageview.library.GifImageView), not served here.
// Written from the app's calls only: setBytes decodes the GIF bytes with BitmapFactory and shows the first
// frame; startAnimation does nothing (the stand-in shows that one frame).
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBytes(byte[] bytes) {
        Bitmap frame = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        setImageBitmap(frame);
    }

    public void startAnimation() {
    }
}
