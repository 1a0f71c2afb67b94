package com.dalritix.dalritix.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * A row of tabs, one RadioButton per label, with exactly one checked at a time.
 */
public class SegmentView extends LinearLayout {

    public interface OnItemCheckedListener {
        void onCheck(RadioButton button, int position, String label);
    }

    private final ArrayList<RadioButton> mButtons = new ArrayList<>();
    private String[] mLabels = new String[0];
    private OnItemCheckedListener mListener;

    public SegmentView(Context context) {
        super(context);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the tabs. itemLayout is the layout of one tab, a RadioButton; the tabs share the
     * row equally.
     */
    public void setTabs(String[] labels, int itemLayout) {
        removeAllViews();
        mButtons.clear();
        mLabels = labels;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            RadioButton button = (RadioButton) inflater.inflate(itemLayout, this, false);
            button.setText(labels[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    check(position);
                }
            });

            LayoutParams params = (LayoutParams) button.getLayoutParams();
            params.weight = 1f;
            addView(button, params);
            mButtons.add(button);
        }
    }

    /**
     * Checks the tab at position, unchecks the others and tells the listener, if one is set.
     */
    public void check(int position) {
        if (position < 0 || position >= mButtons.size()) {
            return;
        }
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setChecked(i == position);
        }
        if (mListener != null) {
            mListener.onCheck(mButtons.get(position), position, mLabels[position]);
        }
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        mListener = listener;
    }
}
