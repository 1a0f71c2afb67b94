/*
 * Paints a horizontal strip from one drawable beneath every attached RecyclerView child, spanning
 * the list's width inside its horizontal padding.
 */
package com.dalritix.dalritix.timeline.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalritix.dalritix.R;

// draws a divider below each recyclerview item

public class ListDividerClass extends RecyclerView.ItemDecoration {

    /**
     * One drawable is reused for every child, and its bounds are reset before each draw.
     */
    private Drawable mDivider;
    /**
     * Strip thickness in pixels, as given by the caller.
     */
    private int mHeight;

    public ListDividerClass(Context context, int height) {
        mDivider = context.getResources().getDrawable(R.drawable.rank_divider_e5e5e5);
        mHeight = height;
    }

    /**
     * This runs after the children are drawn, so the strip is painted on top of item content. No
     * item offsets are added, so any room for it must come from margins or layout.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Example: a child with bottom 100, bottomMargin 8 and a height of 2 gets a strip from
            // 108 to 110.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mHeight;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
