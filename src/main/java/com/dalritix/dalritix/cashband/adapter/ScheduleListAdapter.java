/*
 * Shows a list of schedules in time order, one row per schedule with a morning or afternoon label,
 * a 12-hour "hh:mm" time and the memo. setList sorts the list it is given and keeps it as the data
 * source. onBindViewHolder reads each row's schedule from that list and gives the row a click
 * handler. A click opens BandScheduleActivity for a result, carrying the schedule's memo and time
 * and marking it as an existing schedule.
 */
package com.dalritix.dalritix.cashband.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.BandAlarmScheduleTabActivity;
import com.dalritix.dalritix.cashband.BandScheduleActivity;
import com.dalritix.dalritix.model.BandSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.joda.time.DateTime;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {

    /**
     * Holds the same list object that was passed to setList. It is null until setList first
     * receives a non-null list.
     */
    private ArrayList<BandSchedule> mList;
    private Context mContext;

    public ScheduleListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_band_schedule, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // mList is never null here, because getItemCount reports zero rows while it is null.
        final BandSchedule schedule = mList.get(position);

        final DateTime date = schedule.getDate();
        // The label and hour follow one rule: hours 12 to 23 get the afternoon label and lose 12.
        // For example, 14:05 becomes the afternoon label with "02:05", and 09:30 stays "09:30"
        // with the morning label.
        String am_pm = date.getHourOfDay() > 11 ? "오후" : "오전";
        int loadTodayHour = date.getHourOfDay() > 11 ?
                date.getHourOfDay() - 12 : date.getHourOfDay();

        holder.tv_am_pm.setText(am_pm);
        // "%02d" pads the hour and minute to two digits, so 9 hours 5 minutes shows as "09:05".
        holder.tv_time.setText(String.format(Locale.KOREA, "%02d", loadTodayHour)
                + ":" +
                String.format(Locale.KOREA, "%02d", date.getMinuteOfHour()));
        holder.tv_memo.setText(schedule.memo);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity because the result is requested through it. The
                // result comes back with request code SCHEDULE_REQUEST_CODE, and the schedule's own
                // millis identify its time.
                Intent intent = new Intent(mContext, BandScheduleActivity.class);
                intent.putExtra("INTENT_KEY_TITLE", schedule.memo);
                intent.putExtra("INTENT_KEY_TIME", date.getMillis());
                intent.putExtra("INTENT_KEY_IS_NEW_SCHEDULE", false);
                ((Activity) mContext).startActivityForResult(intent, BandAlarmScheduleTabActivity.SCHEDULE_REQUEST_CODE);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Before the first non-null setList there are no rows.
        if (mList == null)
            return 0;
        return mList.size();
    }

    /**
     * A null argument is ignored and the current rows stay. The sort reorders the caller's own
     * list in place, and the adapter then keeps that same object.
     */
    public void setList(ArrayList<BandSchedule> list) {
        if (list != null) {
            mList = null;
            mList = new ArrayList<>();

            // Sort schedules by date, earliest first
            Collections.sort(list, new Comparator<BandSchedule>() {
                @Override
                public int compare(BandSchedule o1, BandSchedule o2) {
                    // The millis are compared rather than subtracted, so a long difference is
                    // never squeezed into an int. Equal times return 0, and Collections.sort is
                    // stable, so such schedules keep their input order.
                    if (o1.getDate().getMillis() > o2.getDate().getMillis())
                        return 1;
                    if (o1.getDate().getMillis() < o2.getDate().getMillis())
                        return -1;
                    return 0;
                }
            });
            mList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the three text views once per inflated row, so binding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_am_pm;
        private TextView tv_time;
        private TextView tv_memo;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_am_pm = (TextView) itemView.findViewById(R.id.tv_am_pm);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_memo = (TextView) itemView.findViewById(R.id.tv_memo);
        }
    }
}
