/*
 * Shows one day's sleep data, loading today from the local band database and any other day from
 * the server. The data is drawn as two bar charts, a pie chart and text totals. selectDate is the
 * one loader: onResume, the arrow buttons and calendar taps all set mNowSelectDate and then call
 * it, and both of its paths finish in refreshViews. mGraphData and mGraphDrawData are replaced at
 * the start of each load and read afterwards by the chart and text setters. A server reply for a
 * day that is no longer selected is dropped, so an older reply cannot overwrite the current view.
 */
package com.dalritix.dalritix.cashband;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.dalritix.dalritix.cashband.chartutil.PieChartFormatter;
import com.dalritix.dalritix.cashband.util.SleepDataManager;
import com.dalritix.dalritix.model.BandSleepGraph;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class BandSleepActivity extends BaseActivity implements View.OnClickListener  {

    private PieChart chart_pie;
    private BarChart chart_bar_sleep_low, chart_bar_sleep_high;
    private TextView tv_calendar_date, tv_start_time, tv_end_time, tv_total_sleep, tv_deep_sleep, tv_light_sleep, tv_data_empty;
    private RelativeLayout rl_calendar;
    private MaterialCalendarView cv_calendar;
    private ProgressBar progress;

    private MenuItem mRecordMenu;
    /**
     * Day being shown; selectDate compares it with today only at yyyy-MM-dd granularity, so its
     * time of day does not choose the data source.
     */
    private DateTime mNowSelectDate;
    /**
     * Totals and start/end minutes for the text views and the pie chart; refreshTextViewData
     * replaces a null value with an empty graph before reading its fields.
     */
    private BandSleepGraph mGraphData;
    /**
     * Per-slot values from SleepDataManager.convertDrawData; each element becomes one bar on both
     * bar charts, and an empty list switches the screen to the no-data state.
     */
    private ArrayList<Integer> mGraphDrawData;

    /**
     * Bar heights in axis units. Both bar charts span 0 to HIGH_VALUE, so low bars (3) fill 3/5 of
     * the height and high bars the full height; LOW_VALUE is also the slot value that setHighData
     * turns into a high bar.
     */
    private final int HIGH_VALUE = 5;
    private final int LOW_VALUE = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_sleep);

        // Must be set before initView, which reads it for the header label.
        mNowSelectDate = new DateTime();

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Opens BandSleepRecordActivity; when that screen closes, onResume reloads the selected
        // day, so newly recorded data appears.
        mRecordMenu = menu.add("기록");
        mRecordMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mRecordMenu.setIcon(R.drawable.btn_record);
        mRecordMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(BandSleepActivity.this, BandSleepRecordActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first start after onCreate and on every return to the foreground, so the shown
        // day is always reloaded here.
        selectDate(mNowSelectDate);
    }

    private void initView() {

        progress = findViewById(R.id.progress);
        tv_data_empty = findViewById(R.id.tv_data_empty);

        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);

        tv_total_sleep = findViewById(R.id.tv_total_sleep);
        tv_light_sleep = findViewById(R.id.tv_light_sleep);
        tv_deep_sleep = findViewById(R.id.tv_deep_sleep);

        chart_pie = (PieChart)findViewById(R.id.chart_pie);
        chart_bar_sleep_low = (BarChart)findViewById(R.id.chart_bar_sleep_low);
        chart_bar_sleep_high = (BarChart)findViewById(R.id.chart_bar_sleep_high);

        tv_calendar_date = findViewById(R.id.tv_calendar_date);

        tv_calendar_date = findViewById(R.id.tv_calendar_date);
        tv_calendar_date.setText(mNowSelectDate.toString("MM월 dd일"));

        rl_calendar = findViewById(R.id.rl_calendar);
        cv_calendar =  findViewById(R.id.cv_calendar);
        cv_calendar.setTopbarVisible(false);
        cv_calendar.setDateTextAppearance(R.style.CustomTextAppearance);
        // Starts on today, matching the initial mNowSelectDate.
        cv_calendar.setSelectedDate(Calendar.getInstance());
        cv_calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Paging months only moves the selection and the header label; mNowSelectDate and
                // the charts keep the previous day until a date is tapped. The +1 converts the
                // widget's 0-based month to Joda's 1-based month.
                CalendarDay day = CalendarDay.from(date.getYear(), date.getMonth(), date.getDay());
                cv_calendar.setSelectedDate(day);
                DateTime nowDate2 = new DateTime(day.getYear(), day.getMonth()+1, day.getDay(), 0, 0);
                tv_calendar_date.setText(nowDate2.toString("MM월 dd일"));
            }
        });
        cv_calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // refreshDate stores this same object in mNowSelectDate before selectDate runs,
                // which the stale-reply check inside selectDate relies on.
                DateTime nowDate = new DateTime(date.getYear(), date.getMonth()+1, date.getDay(), 0, 0);
                refreshDate(nowDate);
                CalendarDay day = CalendarDay.from(date.getYear(), date.getMonth(), date.getDay());
                cv_calendar.setSelectedDate(day);
                selectDate(nowDate);
            }
        });

        // Tapping rl_calendar hides the calendar, the arrows step one day, and li_calendar opens
        // the calendar.
        rl_calendar.setOnClickListener(this);
        findViewById(R.id.iv_right_btn).setOnClickListener(this);
        findViewById(R.id.iv_left_btn).setOnClickListener(this);
        findViewById(R.id.li_calendar).setOnClickListener(this);
    }

    private void hideCalendar() {
        rl_calendar.setVisibility(View.GONE);
        cv_calendar.setVisibility(View.GONE);
    }

    private void showCalendar()
    {
        rl_calendar.setVisibility(View.VISIBLE);
        cv_calendar.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the shown day and closes the calendar without loading data; callers follow it with
     * selectDate.
     */
    private void refreshDate(DateTime date) {
        mNowSelectDate = date;
        hideCalendar();
        tv_calendar_date.setText(date.toString("MM월 dd일"));
    }

    /**
     * Called at the end of every refreshViews, including the no-data case, where the reset graph's
     * default fields are formatted.
     */
    private void refreshTextViewData() {
        if (mGraphData == null) {
            mGraphData = new BandSleepGraph();
        }

        tv_calendar_date.setText(mNowSelectDate.toString("MM월 dd일"));

        tv_total_sleep.setText(Utils.minuteToTimeString(mGraphData.sleepTimeAll, 0));
        tv_deep_sleep.setText(Utils.minuteToTimeString(mGraphData.sleepTimeHigh, 0));
        tv_light_sleep.setText(Utils.minuteToTimeString(mGraphData.sleepTimeLow, 0));

        tv_start_time.setText(Utils.minuteToTime(mGraphData.sleepTimeStart));
        tv_end_time.setText(Utils.minuteToTime(mGraphData.sleepTimeEnd));

    }

    private void refreshViews() {
        // The empty state depends on the draw slots alone, even if totals exist. INVISIBLE, not
        // GONE, keeps the charts' layout space.
        if (mGraphDrawData == null || mGraphDrawData.size() == 0) {
            tv_data_empty.setVisibility(View.VISIBLE);

            chart_pie.setVisibility(View.INVISIBLE);
            chart_bar_sleep_low.setVisibility(View.INVISIBLE);
            chart_bar_sleep_high.setVisibility(View.INVISIBLE);
        } else {
            tv_data_empty.setVisibility(View.INVISIBLE);

            chart_pie.setVisibility(View.VISIBLE);
            chart_bar_sleep_low.setVisibility(View.VISIBLE);
            chart_bar_sleep_high.setVisibility(View.VISIBLE);

            // Axis setup must run before the data setters. The pie uses the mGraphData totals,
            // while both bar charts use mGraphDrawData.
            setBarChartView();

            setLowData();
            setHighData();
            setPieChartView();
            setPieData(mGraphData.sleepTimeLow, mGraphData.sleepTimeHigh);
        }

        refreshTextViewData();
    }

    private void selectDate(final DateTime selectDate) {
        // Reset first so a failed or empty load shows the empty state instead of the previous
        // day's data.
        mGraphData = new BandSleepGraph();
        mGraphDrawData = new ArrayList<>();

        // Any time on today's date takes the synchronous database path; every other day is
        // requested from the server and shows the progress bar until the reply arrives.
        if (selectDate.toString("yyyy-MM-dd").equals( new DateTime().toString("yyyy-MM-dd")) ){
            // 오늘은 db에서 데이터를 가져온다.
            BandDBHelper helper = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);
            SleepDataManager manager = new SleepDataManager(helper.selectSleepFromDate(new DateTime().toString("yyyy-MM-dd")));
            mGraphData = manager.getGraphData();

            // getGraphData may return null; the draw list then stays empty and refreshViews shows
            // the no-data state.
            if (mGraphData != null) {
                mGraphDrawData =  SleepDataManager.convertDrawData(mGraphData.record);
            }

            refreshViews();
            progress.setVisibility(View.INVISIBLE);

        }
        else  {
            progress.setVisibility(View.VISIBLE);
            JsonObjectRequest request = RestClient.getCashBandSleepDayData(selectDate, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    // Ignore the reply if the user has moved to another day while it was in
                    // flight; the newer load refreshes the views and hides the progress bar
                    // itself.
                    if (!selectDate.equals(mNowSelectDate)) {
                        return;
                    }
                    // A null response skips parsing and reaches refreshViews with the reset, empty
                    // data.
                    if (response != null) {
                        Gson gson = new Gson();
                        JsonElement element = new JsonParser().parse(response.toString()).getAsJsonObject().get("result");
                        // Only the first element of the result array is used; an empty array
                        // leaves the empty state in place.
                        if (element.getAsJsonArray().size() != 0) {

                            JsonElement graphElement = element.getAsJsonArray().get(0);

                            mGraphData = gson.fromJson(graphElement, BandSleepGraph.class);

                            if (mGraphData != null) {
                                mGraphDrawData = SleepDataManager.convertDrawData(mGraphData.records);
                            }
                        }
                    }

                    refreshViews();
                    progress.setVisibility(View.INVISIBLE);
                }
            });

            ((DalriTixApp) getApplication()).requestQueue().add(request);
        }

    }


    /**
     * Both bar charts are static: touch, scaling, pinch zoom and drag are off, and the
     * description, legend, right axis, grid lines and labels are hidden, so only the bars show.
     * Only the high chart draws a grey bottom axis line, with x granularity 1.
     */
    private void setBarChartView() {
        // 수면 낮음 차트.
        chart_bar_sleep_low.setTouchEnabled(false);
        chart_bar_sleep_low.getDescription().setEnabled(false);
        chart_bar_sleep_low.getAxisRight().setEnabled(false);
        chart_bar_sleep_low.setDoubleTapToZoomEnabled(false);
        chart_bar_sleep_low.setScaleEnabled(false);
        chart_bar_sleep_low.setPinchZoom(false);
        chart_bar_sleep_low.setDragEnabled(false);
        chart_bar_sleep_low.zoom(0f, 1f, 0, 0);
        chart_bar_sleep_low.getLegend().setEnabled(false);

        YAxis lefty = chart_bar_sleep_low.getAxisLeft();
        lefty.setDrawGridLines(false);
        lefty.setAxisMinimum(0);
        // Both charts use the same 0 to HIGH_VALUE range so their bar heights line up.
        lefty.setAxisMaximum(HIGH_VALUE);
        lefty.setDrawAxisLine(false);
        lefty.setDrawLabels(false);

        XAxis bottomX = chart_bar_sleep_low.getXAxis();
        bottomX.setDrawGridLines(false);
        bottomX.setDrawLabels(false);
        bottomX.setDrawAxisLine(false);
        bottomX.setXOffset(0);

        // 수면 높음 차트.
        chart_bar_sleep_high.setTouchEnabled(false);
        chart_bar_sleep_high.getDescription().setEnabled(false);
        chart_bar_sleep_high.getAxisRight().setEnabled(false);
        chart_bar_sleep_high.setDoubleTapToZoomEnabled(false);
        chart_bar_sleep_high.setScaleEnabled(false);
        chart_bar_sleep_high.setPinchZoom(false);
        chart_bar_sleep_high.setDragEnabled(false);
        chart_bar_sleep_high.zoom(0f, 1f, 0, 0);
        chart_bar_sleep_high.getLegend().setEnabled(false);

        YAxis lefty2 = chart_bar_sleep_high.getAxisLeft();
        lefty2.setDrawGridLines(false);
        lefty2.setAxisMinimum(0);
        lefty2.setAxisMaximum(HIGH_VALUE);
        lefty2.setDrawAxisLine(false);
        lefty2.setDrawLabels(false);

        XAxis bottomX2 = chart_bar_sleep_high.getXAxis();
        bottomX2.setDrawGridLines(false);
        bottomX2.setDrawLabels(false);
        bottomX2.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomX2.setAxisLineColor(Color.parseColor("#979797"));
        bottomX2.setAxisLineWidth(1.5f);
        bottomX2.setXOffset(0);
        bottomX2.setGranularity(1f);
    }

    /**
     * Draws a full-height bar where the slot value equals LOW_VALUE and a zero bar elsewhere,
     * keeping one entry per slot so x positions match the low chart. For example, slots [1,3,3,2]
     * give heights [0,5,5,0].
     */
    private void setHighData() {
        List<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < mGraphDrawData.size(); i++) {
            if (mGraphDrawData.get(i) == LOW_VALUE) {
                entries.add(new BarEntry(i,  HIGH_VALUE  ));
            }  else {
                entries.add(new BarEntry(i, 0));
            }
        }

        BarDataSet set = new BarDataSet(entries, "label");
        set.setDrawIcons(true);

        set.setColors(new int[] {Color.parseColor("#834496")});
        set.setHighlightEnabled(true);
        // Zero alpha makes any highlight invisible; value labels are hidden the same way by a
        // transparent text colour below.
        set.setHighLightColor(Color.argb(0, 255, 255, 255));

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setValueTextColor(Color.TRANSPARENT);
        // Width 1 equals the x spacing between entries, so neighbouring bars touch with no gap;
        // setFitBars then pads the x range by half a bar so the edge bars are not clipped.
        data.setBarWidth(1f);

        chart_bar_sleep_high.setData(data);
        chart_bar_sleep_high.setFitBars(true);
        chart_bar_sleep_high.invalidate();
    }

    /**
     * One constant LOW_VALUE bar per slot, so this chart forms a continuous band the length of the
     * record behind the high chart's bars.
     */
    private void setLowData() {
        List<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < mGraphDrawData.size(); i++) {
            entries.add(new BarEntry(i, LOW_VALUE));
        }

        BarDataSet set = new BarDataSet(entries,"label");
        set.setDrawIcons(true);
        set.setColors(new int[] {Color.parseColor("#E6DAEA")});
        set.setHighlightEnabled(true);
        set.setHighLightColor(Color.argb(0, 255, 255, 255));

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setValueTextColor(Color.TRANSPARENT);
        data.setBarWidth(1f);

        chart_bar_sleep_low.setData(data);
        chart_bar_sleep_low.setFitBars(true);
        chart_bar_sleep_low.invalidate();
    }

    private void setPieChartView() {
        // With percent values on, the slice values handed to PieChartFormatter are shares of the
        // total, not raw minutes.
        chart_pie.setUsePercentValues(true);
        chart_pie.setExtraOffsets(0, 0, 0, 0);
        chart_pie.setDrawHoleEnabled(true);
        chart_pie.setHoleRadius(30f);
        chart_pie.setHoleColor(Color.WHITE);
        chart_pie.setTransparentCircleRadius(0f);
        chart_pie.setTransparentCircleColor(Color.TRANSPARENT);
        chart_pie.setDrawCenterText(false);
        // Changes where the first slice (high) starts; rotation by touch is disabled, so it stays
        // fixed.
        chart_pie.setRotationAngle(90);
        chart_pie.setRotationEnabled(false);
        chart_pie.setHighlightPerTapEnabled(false);
        chart_pie.getLegend().setEnabled(false);
        chart_pie.getDescription().setEnabled(false);
    }

    /**
     * Adds high before low so each slice takes the colour at the same index, matching the high and
     * low bar colours. For example, low=120 and high=60 minutes give slices of about 33.3% high
     * and 66.7% low.
     */
    private void setPieData(int low, int high) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(high, high));
        entries.add(new PieEntry(low, low));

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(0f);
        dataSet.setColors(new int[] { Color.parseColor("#834496"), Color.parseColor("#E6DAEA")});

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieChartFormatter());
        data.setValueTextSize(10);
        data.setValueTextColor(Color.WHITE);

        chart_pie.setData(data);
        chart_pie.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rl_calendar: {
                hideCalendar();
                break;
            }
            case R.id.iv_left_btn: {
                // Steps back one day. Joda months run 1 to 12 and Calendar.MONTH runs 0 to 11,
                // hence the -1; for example, March 1 steps to February, which is stored as
                // Calendar.MONTH 1.
                mNowSelectDate = mNowSelectDate.minusDays(1);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mNowSelectDate.getYear());
                calendar.set(Calendar.MONTH, mNowSelectDate.getMonthOfYear()-1);
                calendar.set(Calendar.DAY_OF_MONTH, mNowSelectDate.getDayOfMonth());

                // Keeps the calendar's selection in step with the arrows even while the calendar
                // is hidden, then loads the new day.
                cv_calendar.setSelectedDate(calendar);

                refreshDate(mNowSelectDate);
                selectDate(mNowSelectDate);
                break;
            }
            case R.id.iv_right_btn: {
                // Same as the left arrow, one day forward; the day after today is also sent to the
                // server path.
                mNowSelectDate = mNowSelectDate.plusDays(1);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mNowSelectDate.getYear());
                calendar.set(Calendar.MONTH, mNowSelectDate.getMonthOfYear()-1);
                calendar.set(Calendar.DAY_OF_MONTH, mNowSelectDate.getDayOfMonth());

                cv_calendar.setSelectedDate(calendar);
                refreshDate(mNowSelectDate);
                selectDate(mNowSelectDate);
                break;
            }
            case R.id.li_calendar: {
                showCalendar();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mNowSelectDate.getYear());
                calendar.set(Calendar.MONTH, mNowSelectDate.getMonthOfYear()-1);
                calendar.set(Calendar.DAY_OF_MONTH, mNowSelectDate.getDayOfMonth());

                // setCurrentDate only pages the calendar to the shown day's month; it neither
                // changes the selection nor loads data.
                cv_calendar.setCurrentDate(calendar);
                break;
            }
            default:
                break;
        }
    }
}
