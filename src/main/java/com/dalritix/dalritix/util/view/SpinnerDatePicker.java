/*
 * Shows a dialog of three NumberPicker wheels for year, month and day, and hands the chosen date
 * to the activity it is attached to. onAttach casts the context to the listener, and
 * onCreateDialog builds the wheels and the AlertDialog. The year and month wheels share one
 * listener that fits the day wheel to the month's length. The positive button reads the three
 * wheel values at click time and passes them on together with a formatted string.
 */
package com.dalritix.dalritix.util.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.joda.time.DateTime;

/**
 * Birthday picker with year, month and day wheels. The chosen date goes to the hosting activity,
 * which implements SpinnerDatePickerListener and dismisses the dialog.
 */
public class SpinnerDatePicker extends DialogFragment {

    public interface SpinnerDatePickerListener {
        /**
         * sDateTime is the date as shown, e.g. "1990년 2월 15일"; mm is 1-12.
         */
        void onDialogClick(DialogFragment dialog, String sDateTime, int yy, int mm, int dd);
    }

    private static final int DEFAULT_YEAR = 1990;

    private SpinnerDatePickerListener mListener;

    private NumberPicker np_year;
    private NumberPicker np_month;
    private NumberPicker np_day;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException here if the host does not implement SpinnerDatePickerListener,
        // so the fault appears on attach rather than on confirm.
        mListener = (SpinnerDatePickerListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        int thisYear = new DateTime().getYear();

        // Years run from 1900 to the current year on the device clock, and the wheel opens on
        // 1990.
        np_year = createPicker(context, 1900, thisYear, DEFAULT_YEAR);
        np_month = createPicker(context, 1, 12, 1);
        // The day wheel starts at 1-31 and is only narrowed when a user scroll changes the year or
        // month. setValue called from code fires no OnValueChangeListener.
        np_day = createPicker(context, 1, 31, 1);

        NumberPicker.OnValueChangeListener monthLengthUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        np_year.setOnValueChangedListener(monthLengthUpdater);
        np_month.setOnValueChangedListener(monthLengthUpdater);

        // One LayoutParams is shared by all three wheels; width 0 with weight 1 splits the row
        // into three equal columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        layout.addView(np_year, params);
        layout.addView(np_month, params);
        layout.addView(np_day, params);

        return new AlertDialog.Builder(context)
                .setTitle("생년월일")
                .setView(layout)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int yy = np_year.getValue();
                        int mm = np_month.getValue();
                        int dd = np_day.getValue();
                        mListener.onDialogClick(SpinnerDatePicker.this, yy + "년 " + mm + "월 " + dd + "일", yy, mm, dd);
                    }
                })
                .setNegativeButton("취소", null)
                .create();
    }

    private NumberPicker createPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // With wrapping off, scrolling stops at the ends instead of jumping, for example from 12
        // back to 1.
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard, so values change by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /**
     * Keeps the day wheel within the length of the chosen month, e.g. 1-29 for February 2000.
     */
    private void updateDayRange() {
        // Building the first day of the month at 00:00 fixes year and month, and getMaximumValue
        // then gives that month's length. For example, February 1900 gives 28, since 1900 is not a
        // leap year.
        int days = new DateTime(np_year.getValue(), np_month.getValue(), 1, 0, 0).dayOfMonth().getMaximumValue();
        // NumberPicker lowers its current value when the new maximum is below it, so a chosen 31
        // becomes 30 on switching to April.
        np_day.setMaxValue(days);
    }
}
