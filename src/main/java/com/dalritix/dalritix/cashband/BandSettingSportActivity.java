/*
 * Lets the user choose which sport modes the band offers, from a fixed list of 18 shown three per
 * row in a grid. The selection is restored from a preference holding a JSON array of list
 * positions and handed to SportModeListAdapter along with the selected count. When the save menu
 * item is tapped, the selection is written back and sent to the band as mode codes via
 * setSportMode. Each onResume tries a Bluetooth connection; saving needs that connection to have
 * succeeded, while the list works either way.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.adapter.SportModeListAdapter;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.model.SportMode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BandSettingSportActivity extends BaseActivity {
    /**
     * Counts the positions restored from preferences; it is passed to the adapter once, in
     * initView.
     */
    private int mSelectedCount = 0;
    private ArrayList<SportMode> mSportModes;
    private MenuItem mSaveMenu;

    private SportModeListAdapter mSportModeListAdapter;

    private SharedPreferences mPref;

    private CashBandManager mCashBandManager;

    /**
     * Stored selections are positions in this list, not mode codes. Reordering or inserting
     * entries therefore changes which modes a saved preference restores.
     */
    private ArrayList<SportMode> initSportModes() {
        mSportModes = new ArrayList<>();

        mSportModes.add(new SportMode("축구", "img_football_", 0x82));          // 0
        mSportModes.add(new SportMode("테니스", "img_tennis_", 0x87));          // 1
        mSportModes.add(new SportMode("농구", "img_basketball_", 0x81));        // 2
        mSportModes.add(new SportMode("배구", "img_volleyball_", 0x84));        // 3
        mSportModes.add(new SportMode("탁구", "img_tabletennis_", 0x85));       // 4
        mSportModes.add(new SportMode("배드민턴", "img_badminton_", 0x80));     // 5
        mSportModes.add(new SportMode("볼링", "img_bowling_", 0x86));           // 6
        mSportModes.add(new SportMode("줄넘기", "img_ropeskipping_", 0x04));    // 7
        mSportModes.add(new SportMode("헬스", "img_fitness_", 0x8c));           // 8
        mSportModes.add(new SportMode("스케이트", "img_skate_", 0x8a));         // 9
        mSportModes.add(new SportMode("클라이밍", "img_rockclimbing_", 0x8b));  // 10
        mSportModes.add(new SportMode("스키", "img_ski_", 0x89));               // 11
        mSportModes.add(new SportMode("에어로빅", "img_aerobics_", 0x8f));      // 12
        mSportModes.add(new SportMode("등산", "img_climbing_", 0x05));          // 13
        mSportModes.add(new SportMode("자전거", "img_bike_", 0x88));            // 14
        mSportModes.add(new SportMode("댄스", "img_dance_", 0x8d));             // 15
        mSportModes.add(new SportMode("수영", "img_swimming_", 0x83));          // 16
        mSportModes.add(new SportMode("플랭크", "img_plank_", 0x8e));           // 17

        try {
            // A missing key yields "[]" and no selection. Each stored position marks its entry and
            // adds to the count, so a repeated position counts twice. A JSON error is logged and
            // leaves marked any entries processed before it.
            JSONArray selectArray = new JSONArray(mPref.getString("CASHBAND_SETTING_SPORT_MODE_ITEM", "[]"));
                for(int i = 0; i < selectArray.length(); i++) {
                    mSportModes.get(selectArray.getInt(i)).isSelect = true;
                    mSelectedCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mSportModes;
    }

    private void initView() {
        RecyclerView rv_sport_mode = (RecyclerView) findViewById(R.id.rv_sport_mode);
        rv_sport_mode.setNestedScrollingEnabled(false);
        rv_sport_mode.setFocusable(false);
        mSportModeListAdapter = new SportModeListAdapter(this);
        // initSportModes must run before setSelectCount, since it is what fills mSelectedCount.
        mSportModeListAdapter.setList(initSportModes());
        mSportModeListAdapter.setSelectCount(mSelectedCount);
        rv_sport_mode.setLayoutManager(new GridLayoutManager(this, 3));
        rv_sport_mode.setAdapter(mSportModeListAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_setting_sport);

        // Preferences must be loaded before initView, which reads the saved selection.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mSaveMenu = menu.add("저장");
        mSaveMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSaveMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Without a connection, the item is consumed with a toast and nothing is saved.
                if(mCashBandManager == null) {
                    Toast.makeText(BandSettingSportActivity.this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                    return true;
                }

                ArrayList<Integer> selectModes = new ArrayList<>();
                JSONArray selectArray = new JSONArray();

                int count = 0;

                // Reads isSelect on the same SportMode objects given to the adapter. For example,
                // choosing football (0) and basketball (2) stores "[0,2]" and sends codes [0x82,
                // 0x81], in list order.
                for(int i = 0; i < mSportModes.size(); i++) {
                    if(mSportModes.get(i).isSelect) {
                        try {
                            // Writing at count rather than i keeps the JSON array dense, whatever
                            // gaps lie between the selected positions.
                            selectArray.put(count, i);
                            count++;

                            selectModes.add(mSportModes.get(i).modeCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                SharedPreferences.Editor editor = mPref.edit();
                editor.putString("CASHBAND_SETTING_SPORT_MODE_ITEM", selectArray.toString());
                // apply writes asynchronously; the band call and finish do not wait for it.
                editor.apply();

                mCashBandManager.setSportMode(selectModes);

                Toast.makeText(BandSettingSportActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();

                finish();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.band_connection_check_progress_msg));
        progress.show();

        // The dialog is dismissed on both outcomes; only success leaves a manager that saving can
        // use.
        new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                progress.dismiss();
                mCashBandManager = cashBandManager;
            }

            @Override
            public void onFailed(int error) {
                progress.dismiss();
                mCashBandManager = null;
            }
        });
    }
}
