/*
 * Lets the user swipe between pages only after setPagingEnabled(true). Until then, touches are
 * neither intercepted nor consumed by the pager, so they still reach the page's children.
 */
package com.dalritix.dalritix.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that the user cannot swipe while paging is disabled; pages then change only through
 * setCurrentItem.
 */
public class NonSwipeableViewPager extends ViewPager {

    /**
     * Starts false, so a freshly inflated pager ignores swipes until enabled.
     */
    private boolean mPagingEnabled = false;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so ViewPager never sees the event while paging is disabled.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
