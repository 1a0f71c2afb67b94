package com.dalritix.dalritix.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming within a second of the last accepted one, so a double
 * tap does not run the action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
