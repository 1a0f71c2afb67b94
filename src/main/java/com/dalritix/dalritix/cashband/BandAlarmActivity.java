/*
 * Edits one alarm slot on the band, whose index arrives in the launching intent. onCreate fills
 * the picker labels, binds the views, then loads any stored alarm from BandDBHelper into the hour
 * and minute pickers and the seven day labels. A day label's text color is its selected state:
 * onClick toggles it, and getDayCode folds the blue labels into one day code. Save and remove each
 * open a new Bluetooth connection. Only on success do they update the local database and the band
 * with the same index, then close the screen.
 */
package com.dalritix.dalritix.cashband;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.model.BandAlarm;
import com.dalritix.dalritix.util.db.BandDBHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

public class BandAlarmActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Intent extra naming the alarm slot. A missing extra reads as -1, which setValues treats as
     * an error.
     */
    public final static String ALARM_INDEX_KEY = "ALARM_INDEX_KEY";

    /**
     * Picker label counts: 24 labels for hour values 0..23 and 60 for minute values 0..59.
     */
    private final static int MAX_HOUR = 24;
    private final static int MAX_MINUTE = 60;

    private String[] mHourArray = new String[MAX_HOUR];
    private String[] mMinuteArray = new String[MAX_MINUTE];
    private ProgressBar progress;
    private TextView tv_full_save_btn;

    private NumberPicker np_set_hour;
    private NumberPicker np_set_minute;
    /**
     * Filled Monday to Sunday in initView. setValues relies on index 0 being tv_set_repeat_mon
     * through index 6 being tv_set_repeat_sun.
     */
    private ArrayList<TextView> mDayOfWeekTvList;

    private BandDBHelper mBandDBHelper;
    /**
     * -1 means "not set". The index comes from the intent, while day, hour and minute are filled
     * only in onClickSave.
     */
    private int mAlarmIndex = -1;
    private int mAlarmDay = -1;
    private int mAlarmHour = -1;
    private int mAlarmMinute = -1;

    /**
     * 요일 값을 조합
     */
    private int getDayCode() {
        // A label counts as selected only when its current text color equals repeat_text_blue, the
        // state that onClick toggles. Every day code has bit 0x80 plus one day bit, so Monday 0xC0
        // OR Sunday 0x81 gives 0xC1. With no day selected the result stays 0, which onClickSave
        // rejects.
        int result = 0;

        ArrayList<Integer> dayGroup = new ArrayList<>();

        for (TextView tv : mDayOfWeekTvList) {
            if (tv.getCurrentTextColor() == ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue)) {
                switch (tv.getId()) {
                    case R.id.tv_set_repeat_sun:
                        dayGroup.add(0x81);
                        break;
                    case R.id.tv_set_repeat_mon:
                        dayGroup.add(0xC0);
                        break;
                    case R.id.tv_set_repeat_tou:
                        dayGroup.add(0xA0);
                        break;
                    case R.id.tv_set_repeat_wed:
                        dayGroup.add(0x90);
                        break;
                    case R.id.tv_set_repeat_thu:
                        dayGroup.add(0x88);
                        break;
                    case R.id.tv_set_repeat_fri:
                        dayGroup.add(0x84);
                        break;
                    case R.id.tv_set_repeat_sar:
                        dayGroup.add(0x82);
                        break;
                }
            }
        }

        for (int day : dayGroup) {
            result |= day;
        }

        return result;
    }

    private void initView() {

        progress = findViewById(R.id.progress);
        tv_full_save_btn = findViewById(R.id.tv_full_save_btn);

        np_set_hour = findViewById(R.id.np_set_hour);
        np_set_minute = findViewById(R.id.np_set_minute);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes only by scrolling.
        np_set_hour.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_set_hour.setMinValue(0);
        np_set_hour.setMaxValue(23);
        // The displayed labels replace the raw numbers for values 0..23. setTime has already
        // filled mHourArray by the time this runs.
        np_set_hour.setDisplayedValues(mHourArray);

        np_set_minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_set_minute.setMinValue(0);
        np_set_minute.setMaxValue(59);
        np_set_minute.setDisplayedValues(mMinuteArray);

        mDayOfWeekTvList = new ArrayList<>();

        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_mon));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_tou));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_wed));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_thu));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_fri));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_sar));
        mDayOfWeekTvList.add((TextView) findViewById(R.id.tv_set_repeat_sun));

        findViewById(R.id.tv_remove_btn).setOnClickListener(this);
        findViewById(R.id.tv_save_btn).setOnClickListener(this);

        // Every day starts gray, meaning unselected. setValues then turns the stored days blue.
        for (TextView tv : mDayOfWeekTvList) {
            tv.setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_gray));
            tv.setOnClickListener(this);
        }
    }

    /**
     * 알람 지우기
     */
    private void onClickRemove() {
        // The spinner stays visible until one of the connection callbacks hides it.
        progress.setVisibility(View.VISIBLE);
        BluetoothConnectionManager connection = new BluetoothConnectionManager(BandAlarmActivity.this);
        connection.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onFailed(int resultCode) {
                Toast.makeText(BandAlarmActivity.this, getString(R.string.cashband_alarm_txt_not_connected), Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(CashBandManager manager) {
                // The local row is deleted, then the band's alarm at the same index is closed.
                // Both happen only after a successful connection, so a failed connection leaves
                // both unchanged.
                mBandDBHelper.deleteAlarm(mAlarmIndex);
                manager.closeAlarm(mAlarmIndex);
                Toast.makeText(BandAlarmActivity.this, getString(R.string.cashband_alarm_delete), Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * 알람 쓰기
     */
    private void onClickSave() {
        progress.setVisibility(View.VISIBLE);
        // The capacity check runs before day validation and before any Bluetooth connection is
        // attempted.
        if (!mBandDBHelper.isWriteEnableAlarm()) {
            Toast.makeText(BandAlarmActivity.this, getString(R.string.cashband_alarm_txt_max_item), Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
            return;
        }

        // Kept in a field so the asynchronous success callback below can use it.
        mAlarmDay = getDayCode();
        if (mAlarmDay == 0) {
            Toast.makeText(BandAlarmActivity.this, getString(R.string.cashband_alarm_day_err), Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
            return;
        }

        BluetoothConnectionManager connection = new BluetoothConnectionManager(BandAlarmActivity.this);
        connection.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onFailed(int resultCode) {
                Toast.makeText(BandAlarmActivity.this, getString(R.string.cashband_alarm_txt_not_connected), Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(CashBandManager manager) {
                // Picker values are read when the connection succeeds, not when the button was
                // tapped.
                mAlarmHour = np_set_hour.getValue();
                mAlarmMinute = np_set_minute.getValue();

                // The database is updated first, then the band gets the same index, hour, minute
                // and day code. Afterwards the screen closes.
                mBandDBHelper.syncAlarm(mAlarmIndex, mAlarmDay, mAlarmHour, mAlarmMinute, false);
                manager.writeAlarm(mAlarmIndex, mAlarmHour, mAlarmMinute, mAlarmDay);

                Toast.makeText(BandAlarmActivity.this, getString(R.string.cashband_alarm_commit), Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * numberpicker에 사용할 값 만들기
     */
    private void setTime() {

        // Hour labels are unpadded ("7"), while minute labels use %02d and become two digits
        // ("07").
        for (int i = 0; i < MAX_HOUR; i++) {
            mHourArray[i] = String.valueOf(i);
        }

        for (int i = 0; i < MAX_MINUTE; i++) {
            mMinuteArray[i] = String.format(Locale.KOREA, "%02d", i);
        }
    }

    private void setValues() {

        // The helper is created before the index check, so the save and remove paths always have a
        // database.
        mBandDBHelper = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);

        mAlarmIndex = getIntent().getIntExtra(ALARM_INDEX_KEY, -1);
        // A missing index only shows a toast. The screen stays open with the pickers at 0 and the
        // alarm fields at -1.
        if (mAlarmIndex == -1) {
            Toast.makeText(this, getString(R.string.cashband_alarm_data_err), Toast.LENGTH_SHORT).show();
            return;
        }

        BandAlarm bandAlarm = mBandDBHelper.selectAlarm(mAlarmIndex);

        // No stored alarm means a new one. The pickers start at the current time from a Joda
        // DateTime, and tv_full_save_btn is shown and wired into the same save path.
        if (bandAlarm == null) {
            DateTime nowDay = new DateTime();

            np_set_hour.setValue(nowDay.getHourOfDay());
            np_set_minute.setValue(nowDay.getMinuteOfHour());

            tv_full_save_btn.setVisibility(View.VISIBLE);
            tv_full_save_btn.setOnClickListener(this);
            return;
        }

        int setHour = bandAlarm.hour;
        int setMinute = bandAlarm.minute;

        np_set_hour.setValue(setHour);
        np_set_minute.setValue(setMinute);

        // Each test needs both 0x80 and that day's bit. For example, a stored 0xC1 matches 0xC0
        // (index 0, mon) and 0x81 (index 6, sun) and nothing else.
        if ((bandAlarm.day & 0xC0) == 0xC0) {
            mDayOfWeekTvList.get(0).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
        }

        if ((bandAlarm.day & 0xA0) == 0xA0) {
            mDayOfWeekTvList.get(1).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
        }

        if ((bandAlarm.day & 0x90) == 0x90) {
            mDayOfWeekTvList.get(2).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
        }

        if ((bandAlarm.day & 0x88) == 0x88) {
            mDayOfWeekTvList.get(3).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
        }

        if ((bandAlarm.day & 0x84) == 0x84) {
            mDayOfWeekTvList.get(4).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
        }

        if ((bandAlarm.day & 0x82) == 0x82) {
            mDayOfWeekTvList.get(5).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
        }

        if ((bandAlarm.day & 0x81) == 0x81) {
            mDayOfWeekTvList.get(6).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remove_btn:
                // Removal runs only after confirmation. The positive button calls onClickRemove,
                // and the negative button just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(BandAlarmActivity.this);
                builder.setMessage(getString(R.string.cashband_alarm_delete_popup));
                builder.setPositiveButton(getString(R.string.cashband_as_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickRemove();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.tv_save_btn:
            case R.id.tv_full_save_btn:
                onClickSave();
                break;
            case R.id.tv_set_repeat_sun:
            case R.id.tv_set_repeat_mon:
            case R.id.tv_set_repeat_tou:
            case R.id.tv_set_repeat_wed:
            case R.id.tv_set_repeat_thu:
            case R.id.tv_set_repeat_fri:
            case R.id.tv_set_repeat_sar:
                // The loop only confirms that v is one of the day labels. A gray label turns blue
                // and any other color turns gray, and getDayCode reads that color back as the
                // selection.
                for (TextView tv : mDayOfWeekTvList) {
                    if (tv.getId() == v.getId()) {
                        if (((TextView) v).getCurrentTextColor() == ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_gray)) {
                            ((TextView) v).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_blue));
                        } else {
                            ((TextView) v).setTextColor(ContextCompat.getColor(BandAlarmActivity.this, R.color.repeat_text_gray));
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_alarm);

        // Order matters. setTime fills the label arrays before initView hands them to the pickers,
        // and setValues needs the pickers and day labels that initView binds.
        setTime();
        initView();
        setValues();
    }
}
