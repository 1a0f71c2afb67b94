/*
 * Shows and edits the band's movement reminder settings: an on/off switch, an hourly time window,
 * repeat days and a lunch option, all kept in default shared preferences. Each onResume opens a
 * Bluetooth connection behind a progress dialog. Only on success is the manager stored,
 * readSedentaryReminder called, and the views bound and filled from preferences through initView
 * and setValues. Later edits go through onCheckedChanged and onClick, which write preferences with
 * one shared editor and then call setPedometer, refusing with a toast while no manager is held.
 * Which repeat days are chosen is held in the day labels' text colors: blue means chosen, gray
 * means not.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.model.BandMovementCode;
import com.dalritix.dalritix.util.Utils;

import java.util.ArrayList;

public class BandSettingMovementActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RelativeLayout rl_term;
    private RelativeLayout rl_set_term;
    private RelativeLayout rl_repeat;
    private RelativeLayout rl_set_repeat;
    private ImageView iv_term_arrow;
    private ImageView iv_repeat_arrow;
    private RelativeLayout rl_lunch;
    private TextView tv_repeat_value;
    private TextView tv_term_value;

    private NumberPicker np_set_start;
    private NumberPicker np_set_end;

    private ArrayList<TextView> mDayOfWeekTvList;

    /**
     * Opened once in onCreate and read by setValues; all later reads and writes go through this
     * instance.
     */
    private SharedPreferences mPref;
    /**
     * A single editor reused by every write; each batch of writes ends in commit, so values are
     * stored synchronously before the band call that follows.
     */
    private SharedPreferences.Editor mPrefEditor;

    private SwitchCompat sw_movement;
    private SwitchCompat sw_lunch;

    /**
     * Track whether the time-window and repeat-day panels are open. Each tap on rl_term or
     * rl_repeat flips the matching flag: the first tap opens the panel, the second validates and
     * saves.
     */
    private boolean mIsSetTermVisible = false;
    private boolean mIsSetRepeatVisible = false;

    /**
     * Null until a connection succeeds, and reset to null on failure; every path that changes band
     * settings checks it first.
     */
    private CashBandManager mCashBandManager;

    /**
     * Picker labels for hours 0 to 23. The index equals the hour, so picker values, stored start
     * and end times, and positions in this array can be used interchangeably.
     */
    private final String[] TIME_VALUES = {
            "00:00",
            "01:00",
            "02:00",
            "03:00",
            "04:00",
            "05:00",
            "06:00",
            "07:00",
            "08:00",
            "09:00",
            "10:00",
            "11:00",
            "12:00",
            "13:00",
            "14:00",
            "15:00",
            "16:00",
            "17:00",
            "18:00",
            "19:00",
            "20:00",
            "21:00",
            "22:00",
            "23:00",

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_setting_movement);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mPrefEditor = mPref.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is dismissed in both callbacks, so it stays up until the connection attempt
        // reports either way.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.band_connection_check_progress_msg));
        progress.show();

        // A connection is attempted on every resume. On failure nothing is bound, so the screen
        // keeps its unbound layout and mCashBandManager stays null.
        new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                progress.dismiss();
                mCashBandManager = cashBandManager;
                mCashBandManager.readSedentaryReminder();

                // Views are bound only after the manager is set, so any listener fired while
                // initView runs sees a non-null manager.
                initView();
            }

            @Override
            public void onFailed(int error) {
                progress.dismiss();
                mCashBandManager = null;
            }
        });
    }

    private void initView() {
        np_set_start = (NumberPicker) findViewById(R.id.np_set_start);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus, so
        // values are chosen by scrolling only.
        np_set_start.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_set_start.setMinValue(0);
        // The range 0..23 matches the 24 entries of TIME_VALUES, which become the displayed
        // labels.
        np_set_start.setMaxValue(23);
        np_set_start.setDisplayedValues(TIME_VALUES);
        Utils.setDividerColor(np_set_start, ContextCompat.getColor(this, R.color.c_c7c7c7));


        np_set_end = (NumberPicker) findViewById(R.id.np_set_end);
        np_set_end.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_set_end.setMinValue(0);
        np_set_end.setMaxValue(23);
        np_set_end.setDisplayedValues(TIME_VALUES);
        Utils.setDividerColor(np_set_end, ContextCompat.getColor(this, R.color.c_c7c7c7));

        rl_term = (RelativeLayout) findViewById(R.id.rl_term);
        rl_set_term = (RelativeLayout) findViewById(R.id.rl_set_term);

        rl_repeat = (RelativeLayout) findViewById(R.id.rl_repeat);
        rl_set_repeat = (RelativeLayout) findViewById(R.id.rl_set_repeat);

        tv_term_value = (TextView) findViewById(R.id.tv_term_value);
        tv_repeat_value = (TextView) findViewById(R.id.tv_repeat_value);

        // Order matters: positions 0 to 6 run Monday to Sunday, and setValues colors entries by
        // these fixed indices.
        mDayOfWeekTvList = new ArrayList<>();
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_mon));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_tou));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_wed));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_thu));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_fri));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_sar));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_sun));

        // Every day starts gray (unselected); setValues then turns the stored days blue, and
        // onClick toggles them.
        for(TextView tv : mDayOfWeekTvList) {
            tv.setTextColor(ContextCompat.getColor(this, R.color.repeat_text_gray));
            tv.setOnClickListener(this);
        }

        iv_term_arrow = (ImageView) findViewById(R.id.iv_term_arrow);
        iv_repeat_arrow = (ImageView) findViewById(R.id.iv_repeat_arrow);

        rl_lunch = (RelativeLayout) findViewById(R.id.rl_lunch);

        sw_movement = (SwitchCompat) findViewById(R.id.sw_movement);
        sw_lunch = (SwitchCompat) findViewById(R.id.sw_lunch);
        // Listeners are attached before setValues runs. Whenever setChecked there changes a
        // switch's state, it calls onCheckedChanged, which writes the preference and calls
        // setPedometer.
        sw_movement.setOnCheckedChangeListener(this);
        sw_lunch.setOnCheckedChangeListener(this);

        rl_term.setOnClickListener(this);
        rl_repeat.setOnClickListener(this);

        setValues();
    }

    /**
     * Rebuilds the repeat summary and bitmask from whichever day labels are currently blue, ORing
     * each chosen day's code. For Monday and Tuesday, 0xc0 | 0xa0 = 0xe0, and the text becomes the
     * two labels joined by " / ".
     */
    private void setRepeatDayOfWeekView() {
        ArrayList<BandMovementCode> dayOfWeekList = new ArrayList<>();
        for(TextView tv : mDayOfWeekTvList) {
            if(tv.getCurrentTextColor() == ContextCompat.getColor(this, R.color.repeat_text_blue)) {
                switch(tv.getId()) {
                    case R.id.tv_set_repeat_mon:
                        dayOfWeekList.add(new BandMovementCode("월", 0xc0));
                        break;

                    case R.id.tv_set_repeat_tou:
                        dayOfWeekList.add(new BandMovementCode("화", 0xa0));
                        break;

                    case R.id.tv_set_repeat_wed:
                        dayOfWeekList.add(new BandMovementCode("수", 0x90));
                        break;

                    case R.id.tv_set_repeat_thu:
                        dayOfWeekList.add(new BandMovementCode("목", 0x88));
                        break;

                    case R.id.tv_set_repeat_fri:
                        dayOfWeekList.add(new BandMovementCode("금", 0x84));
                        break;

                    case R.id.tv_set_repeat_sar:
                        dayOfWeekList.add(new BandMovementCode("토", 0x82));
                        break;

                    case R.id.tv_set_repeat_sun:
                        dayOfWeekList.add(new BandMovementCode("일", 0x81));
                        break;
                }
            }
        }

        String days = "";
        int dayCode = 0x00;
        for(BandMovementCode code : dayOfWeekList) {
            days += code.dayOfWeek;
            days += " / ";

            dayCode |= code.dayOfWeekCode;
        }

        // With no day chosen, nothing is shown or saved, so the previously stored mask and the
        // current summary text stay as they were.
        if(days.length() != 0) {
            // Drops the trailing three-character " / " separator.
            days = days.substring(0, days.length() - 3);

            tv_repeat_value.setText(days);

            mPrefEditor.putInt("CASHBAND_MOVEMENT_DAY_OF_WEEK", dayCode);
            mPrefEditor.commit();
        }
    }

    /**
     * Fills the views from preferences. The defaults are: switch on, no lunch, mask 0xff (which
     * passes every day test), and a window of 08:00 to 23:00.
     */
    private void setValues() {
        boolean isOn = mPref.getBoolean("CASHBAND_MOVEMENT_IS_ON", true);
        boolean isLunch = mPref.getBoolean("CASHBAND_MOVEMENT_LUNCH", false);
        int dayOfWeek = mPref.getInt("CASHBAND_MOVEMENT_DAY_OF_WEEK", 0xff);
        int startTime = mPref.getInt("CASHBAND_MOVEMENT_START_TIME", 8);
        int endTime = mPref.getInt("CASHBAND_MOVEMENT_END_TIME", 23);

        sw_movement.setChecked(isOn);
        sw_lunch.setChecked(isLunch);

        // Rows under the main switch are shown only while it is on, the same rule that
        // onCheckedChanged applies later.
        if (sw_movement.isChecked()) {
            rl_term.setVisibility(View.VISIBLE);
            rl_repeat.setVisibility(View.VISIBLE);
            rl_lunch.setVisibility(View.VISIBLE);
        } else {
            rl_term.setVisibility(View.GONE);
            rl_repeat.setVisibility(View.GONE);
            rl_lunch.setVisibility(View.GONE);
        }

        // Stored hours index TIME_VALUES directly, so they must lie in 0..23.
        String start = TIME_VALUES[startTime];
        String end = TIME_VALUES[endTime];

        tv_term_value.setText(start + " - " + end);
        np_set_start.setValue(startTime);
        np_set_end.setValue(endTime);

        // A day counts as chosen only if every bit of its code is present. With mask 0xe0, Monday
        // passes (0xe0 & 0xc0 = 0xc0) and Tuesday passes (0xe0 & 0xa0 = 0xa0). Wednesday fails
        // because 0xe0 & 0x90 = 0x80.
        String dayOfWeekStr = "";
        if((dayOfWeek & 0xc0) == 0xc0) {
            dayOfWeekStr += "월";
            dayOfWeekStr += " / ";

            mDayOfWeekTvList.get(0).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
        }

        if((dayOfWeek & 0xa0) == 0xa0) {
            dayOfWeekStr += "화";
            dayOfWeekStr += " / ";

            mDayOfWeekTvList.get(1).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
        }

        if((dayOfWeek & 0x90) == 0x90) {
            dayOfWeekStr += "수";
            dayOfWeekStr += " / ";

            mDayOfWeekTvList.get(2).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
        }

        if((dayOfWeek & 0x88) == 0x88) {
            dayOfWeekStr += "목";
            dayOfWeekStr += " / ";

            mDayOfWeekTvList.get(3).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
        }

        if((dayOfWeek & 0x84) == 0x84) {
            dayOfWeekStr += "금";
            dayOfWeekStr += " / ";

            mDayOfWeekTvList.get(4).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
        }

        if((dayOfWeek & 0x82) == 0x82) {
            dayOfWeekStr += "토";
            dayOfWeekStr += " / ";

            mDayOfWeekTvList.get(5).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
        }

        if((dayOfWeek & 0x81) == 0x81) {
            dayOfWeekStr += "일";
            dayOfWeekStr += " / ";

            mDayOfWeekTvList.get(6).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
        }

        // Removes the last separator. Masks written by setRepeatDayOfWeekView always contain at
        // least one day's full code, as does the 0xff default.
        dayOfWeekStr = dayOfWeekStr.substring(0, dayOfWeekStr.length() - 3);
        tv_repeat_value.setText(dayOfWeekStr);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a connection, the switch has already toggled on screen, but nothing is written
        // or sent.
        if(mCashBandManager == null) {
            Toast.makeText(this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (buttonView.getId()) {
            case R.id.sw_movement:
                if (sw_movement.isChecked()) {
                    rl_term.setVisibility(View.VISIBLE);
                    rl_repeat.setVisibility(View.VISIBLE);
                    rl_lunch.setVisibility(View.VISIBLE);
                } else {
                    rl_term.setVisibility(View.GONE);
                    rl_repeat.setVisibility(View.GONE);
                    rl_lunch.setVisibility(View.GONE);
                }

                // Only the main switch hides or shows the term, repeat and lunch rows; the lunch
                // switch just stores its flag.
                mPrefEditor.putBoolean("CASHBAND_MOVEMENT_IS_ON", isChecked);
                break;

            case R.id.sw_lunch:
                mPrefEditor.putBoolean("CASHBAND_MOVEMENT_LUNCH", isChecked);
                break;
        }

        // Commits whichever flag changed, then pushes the settings to the band.
        mPrefEditor.commit();
        mCashBandManager.setPedometer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_term:
                // Second tap: validate, save and close the time panel.
                if(mIsSetTermVisible) {
                    if(mCashBandManager == null) {
                        Toast.makeText(this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Equal start and end hours pass; only a start later than the end is refused.
                    // In that case the panel stays open so the pickers can be corrected.
                    if(np_set_start.getValue() > np_set_end.getValue()) {
                        Toast.makeText(this, "시작시간은 끝시간을 초과할 수 없습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    rl_set_term.setVisibility(View.GONE);

                    String start = TIME_VALUES[np_set_start.getValue()];
                    String end = TIME_VALUES[np_set_end.getValue()];

                    tv_term_value.setText(start + " - " + end);
                    iv_term_arrow.setImageResource(R.drawable.ic_right_brown);



                    // The hour is parsed back from the label's first two characters. For example,
                    // "08:00" gives 8, which equals the picker value itself.
                    String startStr = start.substring(0, 2);
                    String endStr = end.substring(0, 2);

                    mPrefEditor.putInt("CASHBAND_MOVEMENT_START_TIME", Integer.parseInt(startStr));
                    mPrefEditor.putInt("CASHBAND_MOVEMENT_END_TIME", Integer.parseInt(endStr));
                    mPrefEditor.commit();

                    mCashBandManager.setPedometer();

                    mIsSetTermVisible = false;

                } else {
                    // The first tap only opens the pickers and leaves preferences untouched.
                    rl_set_term.setVisibility(View.VISIBLE);
                    iv_term_arrow.setImageResource(R.drawable.ic_down_brown);
                    mIsSetTermVisible = true;
                }

                break;

            case R.id.rl_repeat:
                // Closing the repeat panel stores the day mask via setRepeatDayOfWeekView and then
                // calls setPedometer. It does this even when no day is chosen and nothing was
                // stored.
                if(mIsSetRepeatVisible) {

                    if(mCashBandManager == null) {
                        Toast.makeText(this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    rl_set_repeat.setVisibility(View.GONE);
                    iv_repeat_arrow.setImageResource(R.drawable.ic_right_brown);

                    setRepeatDayOfWeekView();

                    mCashBandManager.setPedometer();
                    mIsSetRepeatVisible = false;
                } else {
                    rl_set_repeat.setVisibility(View.VISIBLE);
                    iv_repeat_arrow.setImageResource(R.drawable.ic_down_brown);
                    mIsSetRepeatVisible = true;
                }

                break;

            // Tapping a day flips its color between gray and blue. Nothing is saved until the
            // repeat panel is closed with a second tap on rl_repeat.
            case R.id.tv_set_repeat_mon:
            case R.id.tv_set_repeat_tou:
            case R.id.tv_set_repeat_wed:
            case R.id.tv_set_repeat_thu:
            case R.id.tv_set_repeat_fri:
            case R.id.tv_set_repeat_sar:
            case R.id.tv_set_repeat_sun:
                for(TextView tv : mDayOfWeekTvList) {
                    if(tv.getId() == v.getId()) {
                        if(((TextView) v).getCurrentTextColor() == ContextCompat.getColor(this, R.color.repeat_text_gray)) {
                            ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_blue));
                        } else {
                            ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.repeat_text_gray));
                        }
                    }
                }

                break;
        }
    }
}
