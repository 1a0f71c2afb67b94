package com.dalritix.dalritix.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a root view and tells whether the soft keyboard is shown, judged by how much of the
 * root the window still shows. Call unRegisterSoftKeyboardCallback when done.
 */
public class SoftKeyboard {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final View mRootView;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private boolean mShown = false;

    public SoftKeyboard(View rootView, final SoftKeyboardChanged callback) {
        mRootView = rootView;
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visible);
                int hidden = mRootView.getRootView().getHeight() - visible.height();
                // 화면의 1/4 이상 가려지면 키보드가 올라온 것으로 본다
                boolean shown = hidden > mRootView.getRootView().getHeight() / 4;
                if (shown != mShown) {
                    mShown = shown;
                    if (shown) {
                        callback.onSoftKeyboardShow();
                    } else {
                        callback.onSoftKeyboardHide();
                    }
                }
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void unRegisterSoftKeyboardCallback() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }
}
