package com.dalritix.dalritix.lockscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page 0 of the lock-screen pager: an empty, see-through page. Swiping onto it lets the screen
 * underneath show through, and the host activity dismisses the lock screen once the pager settles
 * here.
 */
public class LockScreenEmptyFragmentLeft extends Fragment {

    public static Fragment newInstance() {
        return new LockScreenEmptyFragmentLeft();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(inflater.getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(Color.TRANSPARENT);
        return rootView;
    }
}
