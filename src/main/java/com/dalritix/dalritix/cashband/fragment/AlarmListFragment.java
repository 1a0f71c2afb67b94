/*
 * Lists the band's alarms in a RecyclerView and opens BandAlarmActivity to add a new one. It
 * registers itself with the hosting BandAlarmScheduleTabActivity, so the activity must be of that
 * type. When the activity reports the alarms read from the band, onResult syncs each one into the
 * local database and shows the database rows. onResume shows the database rows too. Both paths
 * compute the lowest free alarm slot, which the add button passes to BandAlarmActivity.
 */
package com.dalritix.dalritix.cashband.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.BandAlarmActivity;
import com.dalritix.dalritix.cashband.BandAlarmScheduleTabActivity;
import com.dalritix.dalritix.cashband.OnAlarmScheduleListener;
import com.dalritix.dalritix.cashband.adapter.AlarmListAdapter;
import com.dalritix.dalritix.model.BandAlarm;
import com.dalritix.dalritix.util.db.BandDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlarmListFragment extends Fragment implements OnAlarmScheduleListener<ArrayList<BandAlarm>>, View.OnClickListener {

    private AlarmListAdapter mAlarmListAdapter;
    private BandDBHelper mBandDBHelper;
    private ProgressBar progress;
    private TextView tv_center_desc;
    /**
     * True only after onResult receives a non-null list. The add button checks this flag.
     */
    private boolean mBluetoothConnected = false;
    /**
     * Lowest slot id from 0 to 5 with no active alarm. It is set by pickUpAlarmIndex and falls
     * back to 0 when every slot is used.
     */
    private int mAddAlarmIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mBandDBHelper = new BandDBHelper(getContext(), null, BandDBHelper.DB_VERSION);
        mAlarmListAdapter = new AlarmListAdapter(getActivity());

        View view = inflater.inflate(R.layout.fragment_cashband_alarm, container, false);
        initView(view);

        ((BandAlarmScheduleTabActivity)getActivity()).setAlarmDataListener(this);

        return view;
    }

    private void initView(View view) {
        progress = (ProgressBar) view.findViewById(R.id.progress);
        tv_center_desc = (TextView) view.findViewById(R.id.tv_center_desc);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_alarm);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAlarmListAdapter);

        view.findViewById(R.id.fab_add_alarm).setOnClickListener(this);
    }

    @Override
    public void onResult(ArrayList<BandAlarm> bandAlarms) {

        // A result can come in after the fragment has left its activity, and getString would then
        // fail.
        if(getActivity() == null)
            return;

        if(progress != null) {
            progress.setVisibility(View.GONE);
        }

        // A null list means the band could not be read, so adding alarms is blocked.
        if(bandAlarms == null) {
            mBluetoothConnected = false;

            tv_center_desc.setText(getString(R.string.cashband_alarm_txt_not_connected));
        } else {
            mBluetoothConnected = true;

            for (BandAlarm bandAlarm : bandAlarms) {
                // Each alarm from the band is written into the local database before the adapter
                // is refilled from there.
                mBandDBHelper.syncAlarm(bandAlarm.id, bandAlarm.day, bandAlarm.hour, bandAlarm.minute, true);
            }
            mAlarmListAdapter.setList(mBandDBHelper.selectAllAlarm());

            // Slots are worked out from the band's own list, which is sorted in place.
            pickUpAlarmIndex(bandAlarms);

            if(mAlarmListAdapter.getItemCount() == 0) {
                tv_center_desc.setText(getString(R.string.cashband_alarm_txt_max_item));
            } else {
                tv_center_desc.setText(null);
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fab_add_alarm:
                if (mBluetoothConnected) {
                    // Six is the most alarms allowed. It matches the six slots tracked in
                    // pickUpAlarmIndex.
                    if (mAlarmListAdapter.getItemCount() == 6) {
                        Toast.makeText(getContext(), getString(R.string.cashband_alarm_txt_max_item), Toast.LENGTH_SHORT).show();

                    } else {
                        Intent intent = new Intent(getActivity(), BandAlarmActivity.class);
                        intent.putExtra("ALARM_INDEX_KEY", mAddAlarmIndex);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.cashband_alarm_txt_not_connected), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the database so that changes made in BandAlarmActivity show up on return.
        // The connection flag is left as it was.
        ArrayList<BandAlarm> bandAlarms = mBandDBHelper.selectAllAlarm();

        pickUpAlarmIndex(bandAlarms);

        if(bandAlarms.size() == 0) {
            tv_center_desc.setText(getString(R.string.cashband_alarm_txt_max_item));
        } else {
            tv_center_desc.setText(null);
        }

        mAlarmListAdapter.setList(bandAlarms);
    }

    private void pickUpAlarmIndex(ArrayList<BandAlarm> bandAlarms) {

        mAddAlarmIndex = 0;

        // Sorts the caller's list in place by ascending id. In onResume that sorted list goes to
        // the adapter, so rows appear in id order.
        Collections.sort(bandAlarms, new Comparator<BandAlarm>() {
            @Override
            public int compare(BandAlarm o1, BandAlarm o2) {
                if(o1.id > o2.id) {
                    return 1;
                } else if(o1.id < o2.id) {
                    return -1;
                }
                return 0;
            }
        });

        // Index i marks slot id i as taken. Ids must be from 0 to 5, or the marking throws
        // ArrayIndexOutOfBoundsException.
        boolean[] usingIds = new boolean[6];

        for(BandAlarm bandAlarm : bandAlarms) {
            // An alarm with day 0 does not hold its slot. For example, if ids 0 and 1 have days
            // set and id 2 has day 0, the free index is 2.
            if(bandAlarm.day == 0)
                continue;

            usingIds[bandAlarm.id] = true;
        }

        // Picks the first unmarked slot. If all six are marked, the index stays at 0.
        for(int i = 0; i<usingIds.length; i++) {
            if(!usingIds[i]) {
                mAddAlarmIndex = i;
                break;
            }
        }
    }

}
