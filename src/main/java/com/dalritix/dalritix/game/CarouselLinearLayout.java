package com.dalritix.dalritix.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a game card in the carousel. The pager adapter shrinks and grows it around its centre as
 * the cards are swiped.
 */
public class CarouselLinearLayout extends LinearLayout {

    public CarouselLinearLayout(Context context) {
        super(context);
    }

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales width and height alike. View scaling pivots on the centre by default, so the card
     * stays centred in its page.
     */
    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
