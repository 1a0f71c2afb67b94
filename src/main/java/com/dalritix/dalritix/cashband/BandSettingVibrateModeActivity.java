/*
 * Lists vibration patterns for one event type (call, message or movement), taken from the intent
 * extra, and saves the user's pick. onCreate reads the stored name for that type and sets the
 * title, then fills the adapter with a fixed list of modes. Tapping an item records it and passes
 * it to the band through checkVibrate. The save menu writes the chosen index and name to
 * preferences, calls setVibrate, and closes the screen. The band connection is requested again on
 * each resume, and both tap and save need it.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.adapter.VibrateListAdapter;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.model.VibrateMode;

import java.util.ArrayList;

public class BandSettingVibrateModeActivity extends BaseActivity implements VibrateListAdapter.OnItemClickListener{
    /**
     * Intent extra key carrying one of the three type constants below, which the first settings
     * screen also uses as its switch labels.
     */
    public static final String VIBRATE_MODE = "VIBRATE_MODE";
    public static final int CALL_VIBRATE_MODE = 0;
    public static final int MSG_VIBRATE_MODE = 1;
    public static final int MOVEMENT_VIBRATE_MODE = 2;

    /**
     * -1 means no known type. Titles are then left unset, the stored name is null, and saving
     * writes nothing.
     */
    private int mSelectType = -1;
    private CashBandManager mCashBandManager;
    private TextView tv_mode_title;
    private TextView tv_mode_description;
    private VibrateListAdapter mVibrateAdapter;
    private ArrayList<VibrateMode> mModes;
    private MenuItem mSaveMenu;

    /**
     * Last tapped mode. It stays set even when the band is not connected, so it can be saved once
     * a connection arrives.
     */
    private VibrateMode mSelectedMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_setting_vibrate_mode);
        initView();
        // Must follow initView, because setModes hands the list to the adapter that initView
        // creates.
        setModes();
    }

    private void initView() {
        mSelectType = getIntent().getIntExtra(VIBRATE_MODE, -1);
        tv_mode_title = findViewById(R.id.tv_mode_title);
        tv_mode_description = findViewById(R.id.tv_mode_description);

        RecyclerView rv_mode_list = findViewById(R.id.rv_vibrate_modes);
        // The adapter receives the stored name for this type, or null if none is stored or the
        // type is unknown.
        mVibrateAdapter = new VibrateListAdapter(getSelectedModeName());
        mVibrateAdapter.setOnItemClickListener(this);
        rv_mode_list.setAdapter(mVibrateAdapter);
        rv_mode_list.setLayoutManager(new LinearLayoutManager(this));

        setTitle();
    }

    /**
     * Reads the _MODE_NAME key that the first screen displays, with null rather than an empty
     * string as the default.
     */
    private String getSelectedModeName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        switch (mSelectType) {
            case CALL_VIBRATE_MODE:

                return preferences.getString("CASHBAND_VIBRATE_CALL_MODE_NAME", null);
            case MSG_VIBRATE_MODE:
                return preferences.getString("CASHBAND_VIBRATE_MSG_MODE_NAME", null);
            case MOVEMENT_VIBRATE_MODE:
                return preferences.getString("CASHBAND_VIBRATE_MOVEMENT_MODE_NAME", null);
        }
        return null;
    }

    private void setTitle() {
        switch (mSelectType) {
            case CALL_VIBRATE_MODE:
                tv_mode_title.setText(getResources().getString(R.string.band_setting_vibrate_get_call));
                String call = getResources().getString(R.string.band_setting_vibrate_get_call_description);

                // Drops the first and last character of the resource text. For example, a
                // 10-character string becomes its characters 1 through 8, which is 8 characters. A
                // string shorter than 2 characters would throw.
                tv_mode_description.setText(call.substring(1, call.length() - 1));
                break;
            case MSG_VIBRATE_MODE:
                tv_mode_title.setText(getResources().getString(R.string.band_setting_vibrate_get_msg));
                String msg = getResources().getString(R.string.band_setting_vibrate_get_msg_description);
                tv_mode_description.setText(msg.substring(1, msg.length() - 1));
                break;
            case MOVEMENT_VIBRATE_MODE:
                tv_mode_title.setText(getResources().getString(R.string.band_setting_vibrate_movement));
                String movement = getResources().getString(R.string.band_setting_vibrate_movement_description);
                tv_mode_description.setText(movement.substring(1, movement.length() - 1));
                break;
        }
    }


    /**
     * The indexes are not consecutive (0, 2, 4, 5, 7, 11, 13). Each index is stored under the
     * _MODE key, and its name is stored separately under _MODE_NAME.
     */
    private void setModes() {
        mModes = new ArrayList<>();
        mModes.add(new VibrateMode("Wave",0));
        mModes.add(new VibrateMode("Staccato",2));
        mModes.add(new VibrateMode("Heartbeat",4));
        mModes.add(new VibrateMode("Lighthouse",5));
        mModes.add(new VibrateMode("Radiation",7));
        mModes.add(new VibrateMode("Symphony",11));
        mModes.add(new VibrateMode("Fast",13));

        mVibrateAdapter.setList(mModes);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Added as a menu item shown always in the action bar. Its listener does all the saving,
        // and it returns true so the click counts as handled.
        mSaveMenu = menu.add("저장");
        mSaveMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSaveMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mCashBandManager == null) {
                    Toast.makeText(BandSettingVibrateModeActivity.this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                } else {
                    // With no mode tapped, save just closes the screen and the stored settings
                    // stay as they were.
                    if (mSelectedMode != null) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BandSettingVibrateModeActivity.this).edit();

                        switch (mSelectType) {
                            case CALL_VIBRATE_MODE:
                                editor.putInt("CASHBAND_VIBRATE_CALL_MODE",mSelectedMode.modeIndex);
                                editor.putString("CASHBAND_VIBRATE_CALL_MODE_NAME",mSelectedMode.modeName);
                                break;
                            case MSG_VIBRATE_MODE:
                                editor.putInt("CASHBAND_VIBRATE_MSG_MODE",mSelectedMode.modeIndex);
                                editor.putString("CASHBAND_VIBRATE_MSG_MODE_NAME",mSelectedMode.modeName);
                                break;
                            case MOVEMENT_VIBRATE_MODE:
                                editor.putInt("CASHBAND_VIBRATE_MOVEMENT_MODE",mSelectedMode.modeIndex);
                                editor.putString("CASHBAND_VIBRATE_MOVEMENT_MODE_NAME",mSelectedMode.modeName);
                                break;
                        }

                        // commit finishes writing before setVibrate is called. finish then brings
                        // back the first screen, whose onResume re-reads the new name.
                        editor.commit();

                        mCashBandManager.setVibrate();
                    }
                    // Not reached when disconnected, so the user stays on the screen after the
                    // toast.
                    finish();
                }

                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onItemClick(VibrateMode vibrateMode) {
        mSelectedMode = vibrateMode;

        if (mCashBandManager == null) {
            Toast.makeText(BandSettingVibrateModeActivity.this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
        } else {
            // Only the tapped mode is sent here. Preferences change only when save is pressed.
            mCashBandManager.checkVibrate(vibrateMode);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager from an earlier resume stays in use until this new attempt replaces it or
        // clears it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.band_connection_check_progress_msg));
        progress.show();
        new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onFailed(int errorCode) {
                progress.dismiss();
                mCashBandManager = null;
            }

            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                progress.dismiss();
                mCashBandManager = cashBandManager;
            }
        });
    }
}
