/*
 * Dialog in which the user picks a vibration repeat count from 1 to 30 with a NumberPicker.
 * onValueChange keeps the latest value in a field. The confirm button passes that value to the
 * callback set through setOnSelectRepeatCount and then closes the dialog.
 */
package com.dalritix.dalritix.cashband.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;

public class VibrateRepeatCountDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    /**
     * Starts at 1 to match the picker's initial value, because onValueChange only fires when the
     * user changes it.
     */
    private int mRepeatCount = 1;
    private OnSelectRepeatCount mCallBack = null;

    public VibrateRepeatCountDialog(@NonNull Context context)
    {
        super(context);

        setContentView(R.layout.dialog_vibrate_repeat_count);

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback must be set before confirm is tapped, or this line throws
                // NullPointerException.
                mCallBack.onSelect(mRepeatCount);
                dismiss();
            }
        });

        NumberPicker numberPicker = (NumberPicker) findViewById(R.id.np_repeat);
        numberPicker.setOnValueChangedListener(this);
        // Blocking focus on the picker's children keeps its text field from being edited with the
        // keyboard, so values come only from scrolling.
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(30);
        numberPicker.setValue(1);

        Utils.setDividerColor(numberPicker, ContextCompat.getColor(context, R.color.c_c7c7c7));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        mRepeatCount = newVal;
    }

    public void setOnSelectRepeatCount(OnSelectRepeatCount callBack)
    {
        mCallBack = callBack;
    }

    public interface OnSelectRepeatCount
    {
        void onSelect(int repeatCount);
    }
}
