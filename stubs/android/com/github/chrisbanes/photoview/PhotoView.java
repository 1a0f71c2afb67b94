// Stand-in for chrisbanes PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView), which is not served here.
// The app uses it only as an ImageView that Picasso loads into; it shows the whole picture centred.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
