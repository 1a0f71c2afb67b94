/*
 * A bare ViewGroup: onMeasure keeps the default measuring and onLayout is empty, so no child is
 * positioned.
 */
package com.dalritix.dalritix.util.ad;

import android.content.Context;
import android.view.ViewGroup;

public class DalritixAdView extends ViewGroup {

    public DalritixAdView(Context context) {
        super(context);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
