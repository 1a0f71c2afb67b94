/*
 * Shows one day's band heart rate as an hourly line chart, with average, highest and lowest bpm.
 * The selected day is held in mNowSelectDate and is changed by the arrow buttons or the calendar
 * picker. Every change, and every onResume, goes through selectDate. For today the values come
 * from the local database through BandDBHelper; for any other day they come from a server request
 * placed on the app's Volley queue. Once mHeartDatas is filled, refreshViews draws the chart,
 * restyles its axes and sets the bpm labels.
 */
package com.dalritix.dalritix.cashband;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.chartutil.TimeAxisValueFormatter;
import com.dalritix.dalritix.model.BandHeart;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class BandHeartRateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds one heart-rate value per hour, in hour order, where zero means no reading. selectDate
     * swaps in a new list on each call, so the list's identity also tells a server callback
     * whether it still belongs to the latest request.
     */
    private List<Integer> mHeartDatas;
    private MenuItem mRecordMenu;
    /**
     * The day being shown; only its date part is used for lookups and labels.
     */
    private DateTime mNowSelectDate;


    private LineChart chart_line_heartrate;
    private ProgressBar progress;

    private TextView tv_heartrate_avg;
    private TextView tv_heartrate_high;
    private TextView tv_heartrate_low;
    private TextView tv_data_empty;

    private RelativeLayout rl_calendar;
    private TextView tv_calendar_date;
    private MaterialCalendarView cv_calendar;

    /**
     * Hour of day of the first value in mHeartDatas, added to each index to get its x position. It
     * is 0 for server data and the first row's hour for today's local data.
     */
    private int START_HOUR_VALUE = 0;

    /**
     * mNowSelectDate must be set before initView, which writes it into the date label; the data
     * itself is loaded later by onResume.
     */
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_heartrate);
        mNowSelectDate = new DateTime();
        initView();
    }

    /**
     * Adds a single always-shown toolbar item that opens BandHeartRateRecordActivity, sliding it
     * in from the bottom.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mRecordMenu = menu.add("기록");
        mRecordMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mRecordMenu.setIcon(R.drawable.btn_record);
        mRecordMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(BandHeartRateActivity.this, BandHeartRateRecordActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloading here refreshes the chart every time the screen comes back to the front, for
     * instance after the record screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        selectDate(mNowSelectDate);
    }

    private void initView() {
        chart_line_heartrate = findViewById(R.id.chart_line_heartrate);

        progress = findViewById(R.id.progress);

        tv_heartrate_avg = findViewById(R.id.tv_heartrate_avg);
        tv_heartrate_high = findViewById(R.id.tv_heartrate_high);
        tv_heartrate_low = findViewById(R.id.tv_heartrate_low);
        tv_data_empty = findViewById(R.id.tv_data_empty);
        rl_calendar = findViewById(R.id.rl_calendar);
        tv_calendar_date = findViewById(R.id.tv_calendar_date);
        tv_calendar_date.setText(mNowSelectDate.toString("MM월 dd일"));
        cv_calendar = findViewById(R.id.cv_calendar);
        cv_calendar.setTopbarVisible(false);
        cv_calendar.setDateTextAppearance(R.style.CustomTextAppearance);
        cv_calendar.setSelectedDate(Calendar.getInstance());
        // Paging the calendar to another month only moves the selection and the label to the day
        // it reports. It neither changes mNowSelectDate nor loads data.
        cv_calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                CalendarDay newDate = CalendarDay.from(date.getYear(), date.getMonth(), date.getDay());
                cv_calendar.setSelectedDate(newDate);
                // CalendarDay months start at 0 while Joda months start at 1, so March comes in as
                // 2 and becomes 3.
                DateTime dateTime = new DateTime(newDate.getYear(), newDate.getMonth() + 1, newDate.getDay(), 0, 0);
                tv_calendar_date.setText(dateTime.toString("MM월 dd일"));
            }
        });
        // Picking a day stores it, hides the picker and updates the label, then loads that day.
        cv_calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                DateTime dateTime = new DateTime(date.getYear(), date.getMonth() + 1, date.getDay(), 0, 0);
                refreshDate(dateTime);
                CalendarDay newDate = CalendarDay.from(date.getYear(), date.getMonth(), date.getDay());
                cv_calendar.setSelectedDate(newDate);
                selectDate(dateTime);
            }
        });
        rl_calendar.setOnClickListener(this);

        findViewById(R.id.iv_right_btn).setOnClickListener(this);
        findViewById(R.id.iv_left_btn).setOnClickListener(this);
        findViewById(R.id.li_calendar).setOnClickListener(this);
    }

    private void showCalendar() {
        rl_calendar.setVisibility(View.VISIBLE);
        cv_calendar.setVisibility(View.VISIBLE);
    }

    private void hideCalendar() {
        rl_calendar.setVisibility(View.GONE);
        cv_calendar.setVisibility(View.GONE);
    }

    /**
     * Stores the day, closes the picker and writes the label in "MM월 dd일" form. It does not load
     * data, so callers follow it with selectDate.
     */
    private void refreshDate(DateTime nowSelectDate) {
        mNowSelectDate = nowSelectDate;
        hideCalendar();
        tv_calendar_date.setText(nowSelectDate.toString("MM월 dd일"));
    }

    /**
     * With no values the chart is hidden and the empty message is shown instead. setChartData is
     * skipped in that case, so the chart keeps its old entries while hidden. Axis styling and the
     * bpm labels are applied either way, with the labels falling to 0.
     */
    private void refreshViews() {
        if (mHeartDatas == null || mHeartDatas.size() == 0) {
            chart_line_heartrate.setVisibility(View.INVISIBLE);
            tv_data_empty.setVisibility(View.VISIBLE);
        } else {
            chart_line_heartrate.setVisibility(View.VISIBLE);
            tv_data_empty.setVisibility(View.INVISIBLE);
            setChartData();
        }

        setChartView();
        setBpmView();
    }

    /**
     * Loads one day's values into a fresh mHeartDatas and then redraws. The day counts as today
     * when its "yyyy-MM-dd" text equals that of the current time, so the time of day in dateTime
     * is ignored.
     */
    private void selectDate(DateTime dateTime) {
        mHeartDatas = new ArrayList<>();
        if (dateTime.toString("yyyy-MM-dd").equals((new DateTime()).toString("yyyy-MM-dd"))) {
            BandDBHelper bandDBHelper = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);
            ArrayList<BandHeart> bandHearts = bandDBHelper.selectHeartTodayResult();
            if (bandHearts != null && bandHearts.size() != 0) {
                // The code treats local rows as hourly and in order, so the first row's hour sets
                // the x offset. For example, a first hour of "9" puts row 0 at x 9.
                START_HOUR_VALUE = Integer.parseInt(bandHearts.get(0).hour);
                for (int i = 0; i < bandHearts.size(); i ++) {
                    if (bandHearts.get(i).avg != 0)
                        mHeartDatas.add(i, bandHearts.get(i).avg);
                    else mHeartDatas.add(i, 0);
                }
            }
            // An earlier server request may still have the spinner showing. Its callback will now
            // return early, so the spinner has to be hidden here.
            progress.setVisibility(View.GONE);
            refreshViews();
            return;
        }
        // The spinner is only shown for server loads; the latest request's callback hides it
        // whether or not a response body arrived.
        progress.setVisibility(View.VISIBLE);
        // Keeps the list this request will fill. A later selectDate swaps in a new list, which
        // makes this callback do nothing.
        final List<Integer> requestDatas = mHeartDatas;
        JsonObjectRequest bandHeartRecordRequest = RestClient.getCashBandHeartDayData(dateTime, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                if (requestDatas != mHeartDatas) return;
                if (response != null) {
                    JsonParser parser = new JsonParser();
                    JsonObject gsonObject = parser.parse(response.toString()).getAsJsonObject();
                    JsonElement jsonArray = gsonObject.get("result");
                    Gson gson = new Gson();
                    ArrayList<BandHeart> bandHearts = gson.fromJson(jsonArray, new TypeToken<ArrayList<BandHeart>>() {}.getType());
                    // The code treats server records as starting at midnight, so the offset goes
                    // back to 0 and record i is drawn at hour i. Only the first element of
                    // "result" is used.
                    START_HOUR_VALUE = 0;
                    if (bandHearts != null && bandHearts.size() != 0) {
                        for (int records : bandHearts.get(0).records) {
                            // Responses from an earlier selectDate call are ignored above, so
                            // this adds to the list of the latest call.
                            mHeartDatas.add(records);
                        }
                    }
                }
                // A null response leaves the list empty, so the empty message and 0 bpm are shown.
                refreshViews();
                progress.setVisibility(View.GONE);
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(bandHeartRecordRequest);
    }

    /**
     * Sets the three bpm labels from mHeartDatas, skipping zero entries so hours without a reading
     * don't pull the average or the low down. For [0, 70, 90, 81]: the sum is 241 and the count is
     * 3, so avg is 80 by integer division, high is 90 and low is 70.
     */
    private void setBpmView() {
        if (mHeartDatas != null && mHeartDatas.size() != 0) {
            int avg = 0;
            int high = 0;
            // 1000 is a start value above any expected reading. If every entry is zero it survives
            // the loop and is turned back into 0 below.
            int low = 1000;
            int sum = 0;
            int count = 0;
            for (Integer i : mHeartDatas) {
                if (i == 0) continue;
                sum += i;
                if (i > high ) high = i;
                if (i < low) low = i;
                count ++;
            }
            // When all entries are zero, count is 0, and this check avoids dividing by it, leaving
            // avg at 0.
            if (sum != 0) avg = sum / count;
            if (low == 1000) low = 0;

            tv_heartrate_avg.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), avg));
            tv_heartrate_high.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), high));
            tv_heartrate_low.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), low));
        } else {
            tv_heartrate_avg.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), 0));
            tv_heartrate_high.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), 0));
            tv_heartrate_low.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), 0));
        }

    }

    /**
     * Turns mHeartDatas into chart entries at x = START_HOUR_VALUE + index. With an offset of 9
     * and three values, they land at hours 9, 10 and 11.
     */
    private void setChartData() {

        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < mHeartDatas.size(); i ++) {
            int value = mHeartDatas.get(i);
            lineEntries.add(new Entry((float) (START_HOUR_VALUE + i), value));
        }

        // Once the chart has data, only the first (heart rate) data set gets the new entries, and
        // both the data and the chart are told of the change before redrawing. The second set is
        // left as it is.
        if (chart_line_heartrate.getData() != null &&
                ((LineData) chart_line_heartrate.getData()).getDataSetCount() > 0) {
            ((LineDataSet) ((LineData) chart_line_heartrate.getData()).getDataSetByIndex(0))
                    .setValues(lineEntries);
            ((LineData) chart_line_heartrate.getData()).notifyDataChanged();
            chart_line_heartrate.notifyDataSetChanged();
            chart_line_heartrate.invalidate();
        } else {
            // Value labels are drawn in a transparent colour, so the line is shown without
            // numbers.
            LineDataSet lineDataSet = new LineDataSet(lineEntries, "heartrate");
            lineDataSet.setValueTextColor(Color.TRANSPARENT);
            lineDataSet.setDrawIcons(false);
            lineDataSet.setColor(Color.parseColor("#ff5656"));
            lineDataSet.setDrawCircles(false);
            lineDataSet.setLineWidth(1f);

            // A second set with a single point at (0, 0), drawn without circle or value, makes the
            // data start at x 0. The x axis, whose minimum is never set, therefore spans the whole
            // day up to the fixed maximum of 24.
            List<Entry> posY = new ArrayList<>();
            posY.add(new Entry(0, 0));
            LineDataSet setDummy = new LineDataSet(posY, "TEST");

            setDummy.setDrawIcons(false);
            setDummy.setDrawCircles(false);
            setDummy.setDrawValues(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            dataSets.add(setDummy);

            LineData lineData = new LineData(dataSets);
            chart_line_heartrate.setData(lineData);
        }
    }

    /**
     * Restyles the chart on every refresh: touch, scaling and dragging are off, and the legend,
     * description and right axis are hidden.
     */
    private void setChartView() {
        chart_line_heartrate.setTouchEnabled(false);
        chart_line_heartrate.getDescription().setEnabled(false);
        chart_line_heartrate.getAxisRight().setEnabled(false);
        chart_line_heartrate.setDoubleTapToZoomEnabled(false);
        chart_line_heartrate.setScaleEnabled(false);
        chart_line_heartrate.setPinchZoom(true);
        chart_line_heartrate.setDragEnabled(false);

        Legend legend = chart_line_heartrate.getLegend();
        legend.setEnabled(false);

        XAxis chartXAxis = chart_line_heartrate.getXAxis();
        chartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Eight x labels are forced at even spacing, and TimeAxisValueFormatter turns the hour
        // values into label text.
        chartXAxis.setLabelCount(8, true);
        chartXAxis.setDrawGridLines(false);
        chartXAxis.setValueFormatter(new TimeAxisValueFormatter());
        chartXAxis.setTextColor(ContextCompat.getColor(this, R.color.c_c7c7c7));
        chartXAxis.setAxisLineColor(Color.parseColor("#979797"));
        chartXAxis.setAxisLineWidth(1.5f);
        chartXAxis.setAxisMaximum(24f);
        chartXAxis.setXOffset(0f);

        YAxis leftAxis = chart_line_heartrate.getAxisRight();
        leftAxis.setEnabled(false);

        // The left y axis is fixed to 0–200 bpm with dashed grid lines, so charts from different
        // days share one scale.
        YAxis rightAxis = chart_line_heartrate.getAxisLeft();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setAxisMaximum(200f);
        rightAxis.setDrawGridLines(true);

        rightAxis.setGridDashedLine(new DashPathEffect(new float[]{10f, 5f}, 0f));
        rightAxis.setGridColor(Color.parseColor("#979797"));
        rightAxis.setDrawAxisLine(false);

        rightAxis.setTextColor(ContextCompat.getColor(this, R.color.c_c7c7c7));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                mNowSelectDate = mNowSelectDate.minusDays(1);
                // Joda months run from 1 and Calendar months from 0, hence the minus one. This
                // keeps the calendar widget on the same day as the arrows move.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mNowSelectDate.getYear());
                calendar.set(Calendar.MONTH, mNowSelectDate.getMonthOfYear() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, mNowSelectDate.getDayOfMonth());
                cv_calendar.setSelectedDate(calendar);

                // refreshDate stores the same day again and updates the label before selectDate
                // loads it.
                refreshDate(mNowSelectDate);
                selectDate(mNowSelectDate);
                break;
            case R.id.iv_right_btn:
                mNowSelectDate = mNowSelectDate.plusDays(1);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.YEAR, mNowSelectDate.getYear());
                calendar1.set(Calendar.MONTH, mNowSelectDate.getMonthOfYear() - 1);
                calendar1.set(Calendar.DAY_OF_MONTH, mNowSelectDate.getDayOfMonth());
                cv_calendar.setSelectedDate(calendar1);
                refreshDate(mNowSelectDate);
                selectDate(mNowSelectDate);
                break;
            // Opens the picker on the month of the shown day without changing the selection.
            case R.id.li_calendar:
                showCalendar();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Calendar.YEAR, mNowSelectDate.getYear());
                calendar2.set(Calendar.MONTH, mNowSelectDate.getMonthOfYear() - 1);
                calendar2.set(Calendar.DAY_OF_MONTH, mNowSelectDate.getDayOfMonth());
                cv_calendar.setCurrentDate(calendar2);
                break;
            // Tapping the calendar's container closes the picker without changing the day.
            case R.id.rl_calendar:
                hideCalendar();
                break;
        }
    }
}
