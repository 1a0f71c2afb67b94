// Stand-in for aakira expandable-layout (com.github.aakira.expandablelayout.ExpandableWeightLayout), not served here.
// Written from the app's calls only: starts expanded; collapse() hides it and expand() shows it again.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableWeightLayout extends RelativeLayout {

    private boolean mExpanded = true;

    public ExpandableWeightLayout(Context context) {
        this(context, null);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void expand() {
        mExpanded = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        mExpanded = false;
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
