/*
 * Shows the band schedules stored for one day and lets the user step between days, pick a date
 * from a collapsible calendar, or open the editor for a new schedule. The chosen day is kept in
 * mSelectDate. Each navigation path writes that field and then calls refreshData: the arrow
 * buttons, a calendar date tap, a month swipe, onRefresh from the host and onResume. refreshData
 * reloads the list from the database and redraws the label, the calendar selection and the
 * empty-state text. When the host reports a band through onResult, the band's schedules are
 * cleared and then rewritten from the future schedules in the database.
 */
package com.dalritix.dalritix.cashband.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.dalritix.dalritix.cashband.BandAlarmScheduleTabActivity;
import com.dalritix.dalritix.cashband.BandScheduleActivity;
import com.dalritix.dalritix.cashband.OnAlarmScheduleListener;
import com.dalritix.dalritix.cashband.adapter.ScheduleListAdapter;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.model.BandSchedule;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;

public class ScheduleListFragment extends Fragment implements View.OnClickListener, OnAlarmScheduleListener<CashBandManager> {
    /**
     * Flipped only by the date-header toggle in onClick; hideCalendar and showCalendar leave it
     * unchanged.
     */
    boolean isCalendarOpen = false;
    private ProgressBar progress;
    private TextView tv_center_desc;
    private ScheduleListAdapter mScheduleListAdapter;
    /**
     * The day whose schedules are listed; it starts as the current moment and becomes midnight of
     * a day whenever a calendar date or month is chosen.
     */
    private DateTime mSelectDate = new DateTime();
    private TextView tv_calendar_date;
    private View rl_calendar;
    private MaterialCalendarView cv_calendar;
    private BandDBHelper mBandDBHelper;

    /**
     * Binds views and wires listeners; mScheduleListAdapter must already exist because it is
     * attached to the RecyclerView here.
     */
    private void initView(View v) {
        tv_center_desc = (TextView) v.findViewById(R.id.tv_center_desc);
        tv_calendar_date = (TextView) v.findViewById(R.id.tv_calendar_date);
        progress = (ProgressBar) v.findViewById(R.id.progress);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv_schedule);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mScheduleListAdapter);
        rl_calendar = v.findViewById(R.id.rl_calendar);
        cv_calendar = (MaterialCalendarView) v.findViewById(R.id.cv_calendar);
        cv_calendar.setTopbarVisible(false);
        cv_calendar.setDateTextAppearance(R.style.CustomTextAppearance);
        // Highlights today so the calendar matches the initial mSelectDate before the first
        // refreshData in onResume.
        cv_calendar.setSelectedDate(Calendar.getInstance());

        cv_calendar.setOnMonthChangedListener(new OnMonthChangedListener() {

            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // CalendarDay months are zero-based and Joda months are 1-based, hence the +1; a
                // CalendarDay with month 0 and day 15 becomes January 15 at 00:00. A month swipe
                // therefore also changes the listed day.
                mSelectDate = new DateTime(date.getYear(), date.getMonth() + 1, date.getDay(), 0, 0);
                refreshData();
            }
        });

        cv_calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Closing the panel first means one tap both picks the date and collapses the
                // calendar.
                hideCalendar();
                mSelectDate = new DateTime(date.getYear(), date.getMonth() + 1, date.getDay(), 0, 0);
                refreshData();
            }
        });
        v.findViewById(R.id.fab_add_schedule).setOnClickListener(this);
        v.findViewById(R.id.li_calendar).setOnClickListener(this);
        v.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        v.findViewById(R.id.iv_right_btn).setOnClickListener(this);
        rl_calendar.setOnClickListener(this);
    }

    /**
     * Loads the selected day's schedules into the adapter, then syncs the calendar highlight and
     * the header label to mSelectDate. The empty-state check runs after setList so getItemCount
     * sees the new list. Hiding the progress bar here ends the initial loading state on the first
     * call.
     */
    private void refreshData() {
        ArrayList<BandSchedule> list = mBandDBHelper.selectDateSchedule(mSelectDate);
        mScheduleListAdapter.setList(list);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectDate.getMillis());
        cv_calendar.setSelectedDate(calendar);
        tv_calendar_date.setText(mSelectDate.toString("YYYY년 MM월 dd일"));
        // A non-empty day clears the center text; an empty day shows the
        // cashband_schedule_txt_max_item string there.
        if (mScheduleListAdapter.getItemCount() != 0) {
            tv_center_desc.setText(null);
        } else {
            tv_center_desc.setText(getString(R.string.cashband_schedule_txt_max_item));
        }
        progress.setVisibility(View.GONE);
    }

    /**
     * Hides both the dimmed backdrop and the calendar widget together.
     */
    public void hideCalendar() {
        rl_calendar.setVisibility(View.GONE);
        cv_calendar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_add_schedule:
                hideCalendar();
                // Two limits gate a new schedule: fewer than 32 future schedules overall and fewer
                // than 4 on the selected day. Reaching either limit shows a toast and skips the
                // editor; with 3 entries on the day the editor opens, with 4 it does not.
                if (mBandDBHelper.futureSchedule().size() >= 32) {
                    Toast.makeText(getActivity(), getString(R.string.cashband_schedule_txt_all_max_item), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mScheduleListAdapter.getItemCount() >= 4) {
                    Toast.makeText(getActivity(), getString(R.string.cashband_schedule_txt_max_item), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), BandScheduleActivity.class);
                // The editor gets the selected day as epoch millis plus a new-schedule flag; its
                // result returns under SCHEDULE_REQUEST_CODE.
                intent.putExtra("INTENT_KEY_TIME", mSelectDate.getMillis());
                intent.putExtra("INTENT_KEY_IS_NEW_SCHEDULE", true);
                startActivityForResult(intent, BandAlarmScheduleTabActivity.SCHEDULE_REQUEST_CODE);
                break;
            case R.id.li_calendar:
                if (isCalendarOpen) {
                    hideCalendar();
                    isCalendarOpen = false;
                } else {
                    showCalendar();
                    isCalendarOpen = true;
                }
                // Whether the panel opens or closes, the calendar scrolls to mSelectDate's month
                // and the label is redrawn, without reloading the list.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mSelectDate.getMillis());
                cv_calendar.setCurrentDate(calendar);
                tv_calendar_date.setText(mSelectDate.toString("YYYY년 MM월 dd일"));
                break;
            case R.id.iv_left_btn:
                hideCalendar();
                // Each arrow steps exactly one day and Joda handles month and year rollover, so
                // minusDays(1) from March 1 gives the last day of February.
                mSelectDate = mSelectDate.minusDays(1);
                refreshData();
                break;
            case R.id.iv_right_btn:
                hideCalendar();
                mSelectDate = mSelectDate.plusDays(1);
                refreshData();
                break;

            // Tapping the dimmed area outside the calendar closes it.
            case R.id.rl_calendar:
                hideCalendar();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The helper and adapter must be created before initView uses them. The cast requires the
        // host to be a BandAlarmScheduleTabActivity, which then delivers band results to onResult.
        super.onCreateView(inflater, container, savedInstanceState);
        mBandDBHelper = new BandDBHelper(getContext(), null, BandDBHelper.DB_VERSION);
        mScheduleListAdapter = new ScheduleListAdapter(getActivity());
        View v = inflater.inflate(R.layout.fragment_cashband_schedule, container, false);
        initView(v);
        ((BandAlarmScheduleTabActivity) getActivity()).setScheduleDataListener(this);
        return v;
    }

    /**
     * Lets the host jump to a given day; a null date is ignored and the current day stays shown.
     */
    public void onRefresh(DateTime dt) {
        if (dt != null) {
            mSelectDate = dt;
            refreshData();
        }
    }

    @Override
    public void onResult(final CashBandManager cm) {
        if (getActivity() == null) {
            return;
        }
        if (cm == null) {
            tv_center_desc.setText(getString(R.string.cashband_alarm_txt_not_connected));
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("알람 및 스케줄 데이터를 동기화중입니다...");
        progressDialog.show();
        final CashBandManager.OnFinishListener finishListener = new CashBandManager.OnFinishListener() {

            @Override
            public void onFinish() {
                ArrayList<BandSchedule> list = mBandDBHelper.futureSchedule();
                cm.setWriteScheduleFinishListener(new CashBandManager.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                }, list.size());
                for (BandSchedule data : list) {
                    cm.writeSchedule(data.getDate(), data.memo);
                }
            }
        };
        cm.clearAllSchedule(finishListener);
    }

    /**
     * Reloads on each resume so schedules saved in the editor appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    public void showCalendar() {
        rl_calendar.setVisibility(View.VISIBLE);
        cv_calendar.setVisibility(View.VISIBLE);
    }
}
