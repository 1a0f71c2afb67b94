/*
 * Draws a divider under each visible child of a RecyclerView, on top of the children, using the
 * rank_divider_e5e5e5 drawable. Each divider starts at the child's bottom edge plus its bottom
 * margin and is as tall as the constructor's height.
 */
package com.dalritix.dalritix.team.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalritix.dalritix.R;

public class TeamRankDecor extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mHeight;

    public TeamRankDecor(Context context, int height) {
        mDivider = context.getResources().getDrawable(R.drawable.rank_divider_e5e5e5);
        mHeight = height;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mHeight;

            // Inset 246 pixels from the left padding edge and 56 from the right;
            // StepTeamRankFragment builds it with height 1, giving a one-pixel line.
            mDivider.setBounds(left + 246, top, right - 56, bottom);
            mDivider.draw(c);
        }
    }

}
