/*
 * Shows BandAlarm entries in a RecyclerView. Each row gets a 12-hour time with a 오전/오후 label, and
 * each day label is coloured blue when the alarm's day bitmask selects it. Tapping a row opens
 * BandAlarmActivity with that alarm's id. setList sorts the alarms by updateAt, newest first, and
 * replaces the list; until it is called, the adapter reports zero items.
 */
package com.dalritix.dalritix.cashband.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.BandAlarmActivity;
import com.dalritix.dalritix.model.BandAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<BandAlarm> mList;
    /**
     * Both colours are resolved once in the constructor, so binding does not look up resources
     * again.
     */
    private int mFontColorGray;
    private int mFontColorBlue;

    public AlarmListAdapter(Context context) {
        this.mContext = context;
        this.mFontColorBlue = ContextCompat.getColor(context, R.color.repeat_text_blue);
        this.mFontColorGray = ContextCompat.getColor(mContext, R.color.repeat_text_gray);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_band_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BandAlarm alarm = mList.get(position);

        String strAmPm;
        int strHour;
        // Converts 0–23 to a 12-hour value. For example, 13 gives 오후 01, 0 gives 오전 00, and 12
        // gives 오후 00.
        if (alarm.hour > 11) {
            strAmPm = "오후";
            strHour = alarm.hour - 12;
        } else {
            strAmPm = "오전";
            strHour = alarm.hour;
        }

        holder.tv_am_pm.setText(strAmPm);
        holder.tv_time.setText(String.format(Locale.KOREA, "%02d", strHour) + ":" + String.format(Locale.KOREA, "%02d", alarm.minute));

        // Every label is reset to gray first, because holders are recycled and would otherwise
        // keep blue labels from a previously bound alarm.
        holder.tv_day_mon.setTextColor(mFontColorGray);
        holder.tv_day_tou.setTextColor(mFontColorGray);
        holder.tv_day_wed.setTextColor(mFontColorGray);
        holder.tv_day_thu.setTextColor(mFontColorGray);
        holder.tv_day_fri.setTextColor(mFontColorGray);
        holder.tv_day_sar.setTextColor(mFontColorGray);
        holder.tv_day_sun.setTextColor(mFontColorGray);

        // Each test needs bit 0x80 set together with one day bit, from 0x40 for tv_day_mon down to
        // 0x01 for tv_day_sun. For example, day 0xC1 turns tv_day_mon and tv_day_sun blue, while
        // 0x41 turns none blue because 0x80 is clear.
        if ((alarm.day & 0xC0) == 0xC0) {
            holder.tv_day_mon.setTextColor(mFontColorBlue);
        }
        if ((alarm.day & 0xA0) == 0xA0) {
            holder.tv_day_tou.setTextColor(mFontColorBlue);
        }
        if ((alarm.day & 0x90) == 0x90) {
            holder.tv_day_wed.setTextColor(mFontColorBlue);
        }
        if ((alarm.day & 0x88) == 0x88) {
            holder.tv_day_thu.setTextColor(mFontColorBlue);
        }
        if ((alarm.day & 0x84) == 0x84) {
            holder.tv_day_fri.setTextColor(mFontColorBlue);
        }
        if ((alarm.day & 0x82) == 0x82) {
            holder.tv_day_sar.setTextColor(mFontColorBlue);
        }
        if ((alarm.day & 0x81) == 0x81) {
            holder.tv_day_sun.setTextColor(mFontColorBlue);
        }

        // The listener is replaced on every bind, so a tap opens the alarm currently bound to this
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 기존 알람 정보를 가지고 BandAlarmActivity 로 이동
                Intent i = new Intent(mContext, BandAlarmActivity.class);
                i.putExtra("ALARM_INDEX_KEY", alarm.id);
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setList has supplied a list.
        return mList == null ? 0 : mList.size();
    }

    public void setList(ArrayList<BandAlarm> list) {
        // A null list is ignored, and the previous list stays displayed.
        if (list != null) {
            // Sorts the caller's list in place, in descending updateAt order; for example,
            // updateAt 500 comes before 300.
            Collections.sort(list, new Comparator<BandAlarm>() {
                @Override
                public int compare(BandAlarm o1, BandAlarm o2) {
                    if (o1.updateAt < o2.updateAt) {
                        return 1;
                    } else if (o1.updateAt > o2.updateAt) {
                        return -1;
                    }
                    return 0;
                }
            });

            mList = list;
            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_am_pm;
        private TextView tv_time;

        private TextView tv_day_mon;
        private TextView tv_day_tou;
        private TextView tv_day_wed;
        private TextView tv_day_thu;
        private TextView tv_day_fri;
        private TextView tv_day_sar;
        private TextView tv_day_sun;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_am_pm = (TextView) itemView.findViewById(R.id.tv_am_pm);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);

            tv_day_mon = (TextView) itemView.findViewById(R.id.tv_day_mon);
            tv_day_tou = (TextView) itemView.findViewById(R.id.tv_day_tou);
            tv_day_wed = (TextView) itemView.findViewById(R.id.tv_day_wed);
            tv_day_thu = (TextView) itemView.findViewById(R.id.tv_day_thu);
            tv_day_fri = (TextView) itemView.findViewById(R.id.tv_day_fri);
            tv_day_sar = (TextView) itemView.findViewById(R.id.tv_day_sar);
            tv_day_sun = (TextView) itemView.findViewById(R.id.tv_day_sun);
        }
    }
}
