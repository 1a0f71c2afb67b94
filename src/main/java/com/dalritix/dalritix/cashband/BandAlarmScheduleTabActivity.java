/*
 * Hosts a two-tab pager, alarms and schedules, and feeds its pages data from the band. Pages
 * register callbacks through the two setters. Registering the schedule listener starts a Bluetooth
 * connection. On success the alarm listener receives the alarm list read from the band, and the
 * schedule listener receives the connected manager. On failure both get null. A date returned from
 * BandScheduleActivity is passed on to the pager adapter.
 */
package com.dalritix.dalritix.cashband;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.adapter.TabPagerAdapter;
import com.dalritix.dalritix.cashband.fragment.ScheduleListFragment;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.model.BandAlarm;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class BandAlarmScheduleTabActivity extends BaseActivity {

    private TabLayout tl_alarm_schedule;
    private ViewPager vp_alarm_schedule;

    private TabPagerAdapter mPagerAdapter;

    /**
     * One callback receives the band's alarm list and the other the connected manager. Both are
     * set by the hosted pages.
     */
    private OnAlarmScheduleListener<ArrayList<BandAlarm>> mAlarmListener;
    private OnAlarmScheduleListener<CashBandManager> mScheduleListener;

    public static final int SCHEDULE_REQUEST_CODE = 998;

    public void setAlarmDataListener(OnAlarmScheduleListener<ArrayList<BandAlarm>> listener) {
        mAlarmListener = listener;
    }

    /**
     * Each call starts a new connection attempt through connectBt.
     */
    public void setScheduleDataListener(ScheduleListFragment listener) {
        mScheduleListener = listener;
        connectBt();
    }

    private void connectBt() {
        BluetoothConnectionManager connection = new BluetoothConnectionManager(this);
        connection.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onFailed(int resultCode) {
                // On failure each registered listener gets null, so receivers must treat null as
                // "not connected".
                if (mAlarmListener != null) {
                    mAlarmListener.onResult(null);
                }
                if (mScheduleListener != null) {
                    mScheduleListener.onResult(null);
                }
            }

            @Override
            public void onSuccess(final CashBandManager manager) {
                // The alarm list arrives later through its own callback, while the manager reaches
                // the schedule listener right away. This path calls both listeners directly, so
                // both must be registered before the connection succeeds.
                manager.getAlarm(new CashBandManager.OnAlarmListFinishListener() {
                    @Override
                    public void onResult(ArrayList<BandAlarm> results) {
                        mAlarmListener.onResult(results);
                    }
                });
                mScheduleListener.onResult(manager);
            }
        });
    }

    private void initView() {
        tl_alarm_schedule = findViewById(R.id.tl_alarm_schedule);
        tl_alarm_schedule.addTab(tl_alarm_schedule.newTab().setText(getString(R.string.cashband_alarm)));
        tl_alarm_schedule.addTab(tl_alarm_schedule.newTab().setText(getString(R.string.cashband_schedule)));
        tl_alarm_schedule.setTabTextColors(ContextCompat.getColor(BandAlarmScheduleTabActivity.this, R.color.c_c7c7c7), ContextCompat.getColor(BandAlarmScheduleTabActivity.this, R.color.c_5e5050));
        tl_alarm_schedule.setSelectedTabIndicatorColor(ContextCompat.getColor(BandAlarmScheduleTabActivity.this, R.color.c_5e5050));
        tl_alarm_schedule.setTabGravity(TabLayout.GRAVITY_FILL);

        // The page count comes from the tab count, which is 2 after the tabs added above, so tab
        // positions map one to one onto pages.
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tl_alarm_schedule.getTabCount());
        vp_alarm_schedule = findViewById(R.id.vp_alarm_schedule);
        vp_alarm_schedule.setAdapter(mPagerAdapter);
        // Syncing works both ways: swiping the pager moves the tab indicator, and selecting a tab
        // below moves the pager.
        vp_alarm_schedule.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_alarm_schedule));
        tl_alarm_schedule.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp_alarm_schedule.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code INTENT_SCHEDULE_RESULT_CODE is handled, and the request code is not
        // checked. The data must carry a DateTime under "INTENT_SCHEDULE_RESULT_DATE".
        if (resultCode == BandScheduleActivity.INTENT_SCHEDULE_RESULT_CODE) {
            DateTime date = (DateTime) data.getSerializableExtra("INTENT_SCHEDULE_RESULT_DATE");
            // The adapter receives the chosen date, so the date selection reaches the schedule
            // page through it.
            mPagerAdapter.setScheduleSelectDate(date);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_alarm_schadule);

        initView();
    }
}
