/*
 * Shows the band settings screen: four two-way display options and two automatic-measurement
 * switches, all stored as booleans in the default shared preferences, plus rows that open further
 * setting screens. Each resume shows a progress dialog, starts a Bluetooth connection and redraws
 * the rows from the stored preferences. The connection callback fills or clears mCashBandManager,
 * which every band-changing action checks first. A unit row opens a single-choice dialog whose
 * pick is kept in mSelectInt until Confirm hands it to setSelectType, which saves the preference,
 * pushes display and weather info to the band and redraws.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the setting rows and its own checked-change listener for both
 * switches, so both handlers dispatch on the view id.
 */
public class BandSettingActivity extends BaseActivity  implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

    private SharedPreferences mPref;
    /**
     * Dialog type keys passed from onClick through selectDialog to setSelectType; only their
     * distinctness matters, since they are only compared in switch statements.
     */
    private static final int TIME_TYPE = 1111;
    private static final int TEMP_TYPE = 1112;
    private static final int DATE_TYPE = 1113;
    private static final int METER_TYPE = 1114;

    /**
     * Each pair maps a stored boolean to a label: true shows index 0 and false shows index 1, and
     * the same index is the dialog's checked item.
     */
    private String[] mSelectValueTime = {"24시간", "12시간"};
    private String[] mSelectValueTemp = {"섭씨","화씨"};
    private String[] mSelectValueDate = {"월/일", "일/월"};
    private String[] mSelectValueMeter = {"미터", "마일"};

    private SwitchCompat sw_auto_heart;
    private SwitchCompat sw_auto_sleep;
    private TextView tv_time_value, tv_temp_value, tv_date_value, tv_meter_value;
    /**
     * Cached copies of the four unit preferences, reloaded by refreshSelectData and read by
     * selectDialog to preselect the current entry.
     */
    private boolean mIsSelectTime = false;
    private boolean mIsSelectTemp = false;
    private boolean mIsSelectDate = false;
    private boolean mIsSelectMeter = false;

    /**
     * Index picked in the open dialog, where -1 means no pending pick; written by the dialog
     * listeners and consumed by setSelectType.
     */
    private int mSelectInt = -1;

    /**
     * Non-null only after a successful connection in onResume; null makes band actions show the
     * connection toast instead.
     */
    private CashBandManager mCashBandManager = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_setting);
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new dialog and a new connection attempt are made on every resume, including returns
        // from the sub-screens opened in onClick.
        final ProgressDialog progress = new ProgressDialog(BandSettingActivity.this);
        progress.setMessage(getString(R.string.band_connection_check_progress_msg));
        progress.show();

        // Either callback dismisses the progress dialog; failure also clears any manager from an
        // earlier resume, so later actions stop using it. The error code is not inspected.
        new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                progress.dismiss();
                mCashBandManager = cashBandManager;
            }

            @Override
            public void onFailed(int errorCode) {
                mCashBandManager = null;
                progress.dismiss();
            }
        });

        // Runs right after connect is called, not from a callback, so the rows show stored values
        // whatever the connection outcome.
        refreshSelectData();
    }

    private void initView() {
        sw_auto_heart = findViewById(R.id.sw_auto_heart);
        sw_auto_sleep = findViewById(R.id.sw_auto_sleep);

        tv_time_value = findViewById(R.id.tv_time_value);
        tv_temp_value = findViewById(R.id.tv_temp_value);
        tv_date_value = findViewById(R.id.tv_date_value);
        tv_meter_value = findViewById(R.id.tv_meter_value);

        // Every row gets this activity as click listener; rows with no case in onClick, such as
        // rl_auto_heart and rl_auto_sleep, do nothing on click, and their switches are handled by
        // onCheckedChanged.
        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(findViewById(R.id.rl_unlock));
        viewArrayList.add(findViewById(R.id.rl_vibrate));
        viewArrayList.add(findViewById(R.id.rl_firmware));
        viewArrayList.add(findViewById(R.id.rl_time));
        viewArrayList.add(findViewById(R.id.rl_temp));
        viewArrayList.add(findViewById(R.id.rl_date));
        viewArrayList.add(findViewById(R.id.rl_meter));
        viewArrayList.add(findViewById(R.id.rl_movement));
        viewArrayList.add(findViewById(R.id.rl_sport));
        viewArrayList.add(findViewById(R.id.rl_auto_heart));
        viewArrayList.add(findViewById(R.id.rl_auto_sleep));
        viewArrayList.add(findViewById(R.id.rl_schedule));

        for(View v : viewArrayList) {
            v.setOnClickListener(this);
        }

        // Attached before refreshSelectData first runs in onResume, so the setChecked calls there
        // can already reach onCheckedChanged.
        sw_auto_heart.setOnCheckedChangeListener(this);
        sw_auto_sleep.setOnCheckedChangeListener(this);
    }

    private void refreshSelectData() {
        // Every key defaults to true, so with no stored values each row shows index 0 of its label
        // pair and both switches are on.
        mIsSelectTime = mPref.getBoolean("CASHBAND_SETTING_SELECT_TIME",true);
        mIsSelectTemp = mPref.getBoolean("CASHBAND_SETTING_SELECT_TEMP",true);
        mIsSelectDate = mPref.getBoolean("CASHBAND_SETTING_SELECT_DATE",true);
        mIsSelectMeter = mPref.getBoolean("CASHBAND_SETTING_SELECT_METER",true);
        boolean isAutoHeart = mPref.getBoolean("CASHBAND_SETTING_SELECT_AUTO_HEART",true);
        boolean isAutoSleep = mPref.getBoolean("CASHBAND_SETTING_SELECT_AUTO_SLEEP",true);

        if (mIsSelectTime) {
            tv_time_value.setText(mSelectValueTime[0]);
        } else {
            tv_time_value.setText(mSelectValueTime[1]);
        }

        if (mIsSelectTemp) {
            tv_temp_value.setText(mSelectValueTemp[0]);
        } else {
            tv_temp_value.setText(mSelectValueTemp[1]);
        }

        if (mIsSelectDate) {
            tv_date_value.setText(mSelectValueDate[0]);
        } else {
            tv_date_value.setText(mSelectValueDate[1]);
        }

        if (mIsSelectMeter) {
            tv_meter_value.setText(mSelectValueMeter[0]);
        } else {
            tv_meter_value.setText(mSelectValueMeter[1]);
        }

        // setChecked notifies onCheckedChanged only when the state actually changes, so a stored
        // value that differs from the switch re-enters that handler. It then writes the same value
        // back or, with no connection yet, shows the connection toast.
        sw_auto_heart.setChecked(isAutoHeart);
        sw_auto_sleep.setChecked(isAutoSleep);
    }

    /**
     * Builds a single-choice dialog for one unit type. Example: with mIsSelectTemp false,
     * TEMP_TYPE gives the temperature title, mSelectValueTemp as items and checked index 1.
     */
    private void selectDialog(final int type) {
        // These defaults remain for a type outside the four cases, giving an untitled dialog with
        // an empty list.
        String[] selectValue = new String[]{};
        int select = 0;
        String title = "";

        switch (type) {
            case TIME_TYPE:
                title = getResources().getString(R.string.band_setting_data_type_time);
                selectValue = mSelectValueTime;
                if (mIsSelectTime) {
                    select = 0;
                } else {
                    select = 1;
                }
                break;
            case TEMP_TYPE:
                title = getResources().getString(R.string.band_setting_data_type_temp);
                selectValue = mSelectValueTemp;
                if (mIsSelectTemp) {
                    select = 0;
                } else {
                    select = 1;
                }
                break;
            case DATE_TYPE:
                title = getResources().getString(R.string.band_setting_data_type_date);
                selectValue = mSelectValueDate;
                if (mIsSelectDate) {
                    select = 0;
                } else {
                    select = 1;
                }
                break;
            case METER_TYPE:
                title = getResources().getString(R.string.band_setting_data_type_meter);
                selectValue = mSelectValueMeter;
                if (mIsSelectMeter) {
                    select = 0;
                } else {
                    select = 1;
                }
                break;
        }

        // Seeded with the preselected index so that pressing Confirm without touching the list
        // keeps the current value.
        mSelectInt = select;
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(title);
        // Tapping an item only records its index; nothing is saved until the positive button is
        // pressed.
        alert_confirm.setSingleChoiceItems(selectValue, select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mSelectInt = which;
            }
        });

        alert_confirm.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setSelectType(type);
            }
        });
        alert_confirm.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel discards the pick; closing the dialog another way leaves mSelectInt set,
                // but the next selectDialog call overwrites it.
                mSelectInt = -1;
            }
        });
        alert_confirm.show();
    }

    /**
     * Saves the pick for one type and pushes it to the band. Example: picking index 1 under
     * DATE_TYPE stores false under CASHBAND_SETTING_SELECT_DATE, and refreshSelectData then shows
     * mSelectValueDate[1].
     */
    private void setSelectType(int type) {
        // Without a connection nothing is saved, so the stored value and the label stay as before.
        if (mCashBandManager == null) {
            Toast.makeText(BandSettingActivity.this,getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog starts from the preselected index. A value of -1 is treated as index 0, the
        // first entry of the list.
        if (mSelectInt == -1) {
            mSelectInt = 0;
        }

        // Index 0 maps to true and any other index to false, matching the order of the label
        // pairs.
        boolean select = (mSelectInt == 0)?true:false;
        SharedPreferences.Editor edit = mPref.edit();

        switch (type) {
            case TIME_TYPE:
                edit.putBoolean("CASHBAND_SETTING_SELECT_TIME",select);
                break;
            case TEMP_TYPE:
                edit.putBoolean("CASHBAND_SETTING_SELECT_TEMP",select);
                break;
            case DATE_TYPE:
                edit.putBoolean("CASHBAND_SETTING_SELECT_DATE",select);
                break;
            case METER_TYPE:
                edit.putBoolean("CASHBAND_SETTING_SELECT_METER",select);
                break;
        }

        // commit writes synchronously, so the new value is stored before the band calls below run.
        edit.commit();
        mCashBandManager.setBandDisplayInfo();
        mCashBandManager.setWeather();
        // Redraws the labels from the saved preferences, then clears the pick so the next dialog
        // starts fresh.
        refreshSelectData();
        mSelectInt = -1;
    }

    @Override
    public void onCheckedChanged(CompoundButton itemView, boolean isChecked) {
        // With no connection the switch keeps the state the user set while the preference stays
        // unchanged, until the next refreshSelectData sets the switch back.
        if (mCashBandManager == null) {
            Toast.makeText(BandSettingActivity.this,getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences.Editor edit = mPref.edit();

        switch (itemView.getId()) {
            case R.id.sw_auto_heart:
                // Only the sleep switch also sends display info to the band; the heart switch is
                // only stored.
                edit.putBoolean("CASHBAND_SETTING_SELECT_AUTO_HEART",isChecked);
                edit.commit();
                break;
            case R.id.sw_auto_sleep:
                edit.putBoolean("CASHBAND_SETTING_SELECT_AUTO_SLEEP",isChecked);
                edit.commit();
                mCashBandManager.setBandDisplayInfo();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_unlock:
                startActivity(new Intent(BandSettingActivity.this, BandSettingUnlockActivity.class));
                BandSettingActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_vibrate:
                startActivity(new Intent(BandSettingActivity.this, BandSettingVibrateActivity.class));
                BandSettingActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_firmware:
                // Firmware is the only sub-screen gated on a connection; the others open
                // regardless of mCashBandManager.
                if (mCashBandManager == null) {
                    Toast.makeText(BandSettingActivity.this,getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(BandSettingActivity.this, BandSettingFirmwareActivity.class));
                BandSettingActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_time:
                selectDialog(TIME_TYPE);
                break;
            case R.id.rl_temp:
                selectDialog(TEMP_TYPE);
                break;
            case R.id.rl_date:
                selectDialog(DATE_TYPE);
                break;
            case R.id.rl_meter:
                selectDialog(METER_TYPE);
                break;
            case R.id.rl_movement:
                startActivity(new Intent(BandSettingActivity.this, BandSettingMovementActivity.class));
                BandSettingActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_sport:
                startActivity(new Intent(BandSettingActivity.this, BandSettingSportActivity.class));
                BandSettingActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_schedule:
                startActivity(new Intent(BandSettingActivity.this, BandAlarmScheduleTabActivity.class));
                BandSettingActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
        }
    }
}
