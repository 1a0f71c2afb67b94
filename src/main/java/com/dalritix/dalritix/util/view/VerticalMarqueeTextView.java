package com.dalritix.dalritix.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text scrolls upwards without end: it enters at the bottom, leaves at the top and
 * starts again.
 */
public class VerticalMarqueeTextView extends TextView {

    // 한 픽셀 이동하는 간격 (ms)
    private int mSpeed = 0;
    private int mOffset = 0;

    private final Runnable mScroller = new Runnable() {
        @Override
        public void run() {
            int textHeight = getLayout() != null ? getLayout().getHeight() : 0;
            mOffset++;
            if (mOffset > textHeight) {
                mOffset = -getHeight();
            }
            scrollTo(0, mOffset);
            postDelayed(this, mSpeed);
        }
    };

    public VerticalMarqueeTextView(Context context) {
        super(context);
    }

    public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts scrolling, one pixel every speed milliseconds, from the top of the text.
     */
    public void setMarqueeSpeed(int speed) {
        mSpeed = speed;
        removeCallbacks(mScroller);
        mOffset = 0;
        scrollTo(0, 0);
        postDelayed(mScroller, mSpeed);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScroller);
        super.onDetachedFromWindow();
    }
}
