/*
 * Shows and edits how the band vibrates for calls, messages and movement, keeping each event's
 * mode name and repeat count in the default shared preferences. Each time the screen resumes it
 * starts a Bluetooth connection and rebuilds its views from those preferences. Mode rows open
 * BandSettingVibrateModeActivity with the event type, which stores the chosen mode and name.
 * Repeat rows open a count dialog handled here. Both screens need a connected CashBandManager
 * before they store anything, and they call setVibrate after committing.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.dialog.VibrateRepeatCountDialog;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;

import java.util.ArrayList;

public class BandSettingVibrateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the connection callback succeeds, and set back to null on failure. Repeat-count
     * changes are refused with a toast while it is null.
     */
    private CashBandManager mCashBandManager;

    /**
     * Each value view shows one stored preference, either a mode name or a repeat count, and is
     * found again on every initView call.
     */
    private TextView tv_call_vibrate_mode_value;
    private TextView tv_call_repeat_mode_value;
    private TextView tv_movement_vibrate_mode_value;
    private TextView tv_movement_repeat_mode_value;
    private TextView tv_msg_vibrate_mode_value;
    private TextView tv_msg_repeat_mode_value;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_setting_vibrate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the mode screen, so the band connection
        // is checked again each time.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.band_connection_check_progress_msg));
        progress.show();
        new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onFailed(int errorCode) {
                progress.dismiss();
                // Dropping the manager makes later repeat selections show the connection-required
                // toast instead of saving.
                mCashBandManager = null;
            }

            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                progress.dismiss();
                mCashBandManager = cashBandManager;
            }
        });
        // Runs right after the connection request, without waiting for its callback. Values saved
        // by the mode screen therefore reappear when this screen resumes, even if the band is not
        // connected.
        initView();
    }

    private void initView() {

        TextView tv_desc = findViewById(R.id.tv_vibrate_set_sub_title);
        // Clearing first keeps repeated resumes from appending the subtitle more than once.
        tv_desc.setText("");
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.band_setting_vibrate_sub_title));
        // Highlight two fixed ranges of the subtitle
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#007aff")), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#007aff")), 20, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_desc.append(builder);

        tv_call_vibrate_mode_value = findViewById(R.id.tv_call_vibrate_mode_value);
        tv_call_repeat_mode_value = findViewById(R.id.tv_call_repeat_mode_value);
        tv_movement_vibrate_mode_value = findViewById(R.id.tv_movement_vibrate_mode_value);
        tv_movement_repeat_mode_value = findViewById(R.id.tv_movement_repeat_mode_value);
        tv_msg_vibrate_mode_value = findViewById(R.id.tv_msg_vibrate_mode_value);
        tv_msg_repeat_mode_value = findViewById(R.id.tv_msg_repeat_mode_value);

        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(findViewById(R.id.rl_call_vibrate_mode));
        viewList.add(findViewById(R.id.rl_call_repeat_mode));
        viewList.add(findViewById(R.id.rl_movement_vibrate_mode));
        viewList.add(findViewById(R.id.rl_movement_repeat_mode));
        viewList.add(findViewById(R.id.rl_msg_vibrate_mode));
        viewList.add(findViewById(R.id.rl_msg_repeat_mode));

        // Every row sends its clicks to onClick, which tells them apart by view id.
        for (View v : viewList) {
            v.setOnClickListener(this);
        }


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // An unset mode name shows as empty text, and an unset count shows as 1. For example, with
        // nothing stored the call count reads "1" followed by the suffix.
        tv_call_vibrate_mode_value.setText(pref.getString("CASHBAND_VIBRATE_CALL_MODE_NAME", ""));
        tv_call_repeat_mode_value.setText(pref.getInt("CASHBAND_VIBRATE_CALL_MODE_COUNT", 1) + " 번");

        tv_movement_vibrate_mode_value.setText(pref.getString("CASHBAND_VIBRATE_MOVEMENT_MODE_NAME", ""));
        tv_movement_repeat_mode_value.setText(pref.getInt("CASHBAND_VIBRATE_MOVEMENT_MODE_COUNT", 1) + " 번");

        tv_msg_vibrate_mode_value.setText(pref.getString("CASHBAND_VIBRATE_MSG_MODE_NAME", ""));
        tv_msg_repeat_mode_value.setText(pref.getInt("CASHBAND_VIBRATE_MSG_MODE_COUNT", 1) + " 번");
    }

    /**
     * Takes one of the mode constants from BandSettingVibrateModeActivity. It updates the matching
     * count view and the _COUNT preference only after the user picks a value and only while
     * connected.
     */
    private void showRepeatDialog(final int modeType) {
        VibrateRepeatCountDialog dialog = new VibrateRepeatCountDialog(this);
        dialog.setOnSelectRepeatCount(new VibrateRepeatCountDialog.OnSelectRepeatCount() {

            @Override
            public void onSelect(int repeatCount) {
                if (mCashBandManager == null) {
                    Toast.makeText(BandSettingVibrateActivity.this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BandSettingVibrateActivity.this).edit();

                    // No default branch, so an unknown modeType stores nothing, yet the empty edit
                    // is still committed and setVibrate still runs.
                    switch (modeType) {
                        case BandSettingVibrateModeActivity.CALL_VIBRATE_MODE:
                            tv_call_repeat_mode_value.setText(repeatCount + " 번");
                            editor.putInt("CASHBAND_VIBRATE_CALL_MODE_COUNT",repeatCount);
                            break;
                        case BandSettingVibrateModeActivity.MSG_VIBRATE_MODE:
                            tv_msg_repeat_mode_value.setText(repeatCount + " 번");
                            editor.putInt("CASHBAND_VIBRATE_MSG_MODE_COUNT",repeatCount);
                            break;
                        case BandSettingVibrateModeActivity.MOVEMENT_VIBRATE_MODE:
                            tv_movement_repeat_mode_value.setText(repeatCount + " 번");
                            editor.putInt("CASHBAND_VIBRATE_MOVEMENT_MODE_COUNT",repeatCount);
                            break;
                    }

                    // commit writes synchronously, so the new count is stored before setVibrate is
                    // called.
                    editor.commit();

                    mCashBandManager.setVibrate();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this,BandSettingVibrateModeActivity.class);

        // Vibrate-mode rows open the mode list for their event type with a slide-in animation.
        // Repeat rows stay on this screen and open the count dialog for the same type.
        switch (view.getId()) {
            case R.id.rl_call_vibrate_mode:
                intent.putExtra(BandSettingVibrateModeActivity.VIBRATE_MODE,BandSettingVibrateModeActivity.CALL_VIBRATE_MODE);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.none);
                break;
            case R.id.rl_call_repeat_mode:
                showRepeatDialog(BandSettingVibrateModeActivity.CALL_VIBRATE_MODE);
                break;
            case R.id.rl_movement_vibrate_mode:
                intent.putExtra(BandSettingVibrateModeActivity.VIBRATE_MODE,BandSettingVibrateModeActivity.MOVEMENT_VIBRATE_MODE);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.none);
                break;
            case R.id.rl_movement_repeat_mode:
                showRepeatDialog(BandSettingVibrateModeActivity.MOVEMENT_VIBRATE_MODE);
                break;
            case R.id.rl_msg_vibrate_mode:
                intent.putExtra(BandSettingVibrateModeActivity.VIBRATE_MODE,BandSettingVibrateModeActivity.MSG_VIBRATE_MODE);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.none);
                break;
            case R.id.rl_msg_repeat_mode:
                showRepeatDialog(BandSettingVibrateModeActivity.MSG_VIBRATE_MODE);
                break;
        }
    }
}
