/*
 * Shows a month of band sleep records as a scrollable stacked bar chart of deep and light minutes
 * per day, with a pie chart and text fields for the selected day. Each resume or month change
 * calls requestData. It rebuilds mSleepDays as one entry per day of the month, with index 0 as the
 * first day, fetches that month's range from the server, and prepends server records or empty
 * placeholders in front of anything already in the list. For the current month, setTodayRecord
 * first fills today and the days after it from the local band database. Bar taps and month
 * navigation both set SELECT_ITEM_INDEX, a 1-based day number that setSleepTextView turns back
 * into a list index.
 */
package com.dalritix.dalritix.cashband;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.chartutil.PieChartFormatter;
import com.dalritix.dalritix.cashband.chartutil.SleepDateValueFormatter;
import com.dalritix.dalritix.cashband.util.CustomCalendarView;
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class BandSleepRecordActivity extends BaseActivity implements OnChartValueSelectedListener, View.OnClickListener {
    private ImageView iv_right_btn, iv_left_btn;
    private LinearLayout li_calendar;
    private CustomCalendarView dp_calendar;
    private View v_calendar_bg;
    private RelativeLayout rl_calendar;
    private PieChart chart_pie;
    private BarChart chart_bar_stacked;
    private TextView tv_calendar_date, tv_total_sleep, tv_deep_sleep ,
            tv_start_sleep, tv_end_sleep, tv_data_empty, tv_light_sleep;
    private ProgressBar progress;

    /**
     * Horizontal scale applied once to the bar chart in onCreate, with the vertical scale left at
     * 1, so only part of the month's bars fit on screen and the rest are reached by dragging.
     */
    private final float CHART_ZOOM_LEVEL = 4.69697f;

    /**
     * 1-based day of month of the shown day; setSleepTextView reads mSleepDays at this value minus
     * one, so it must be between 1 and the list size whenever that runs.
     */
    private int SELECT_ITEM_INDEX = 0;

    /**
     * One entry per calendar day of the shown month in ascending order; replaced by a new list on
     * each request, and the response handler uses that identity to spot stale replies.
     */
    private ArrayList<BandSleepGraph> mSleepDays;
    private String mSleepStart = "0시 0분", mSleepEnd = "0시 0분";
    private String mSleepAllTime = "0시간 0분";
    private String mSleepDeepTime = "0시간 0분";
    private String mSleepLightTime = "0시간 0분";
    private DateTime mFromDate = new DateTime().withDayOfMonth(1);
    private DateTime mToDate = new DateTime();
    private DateTime mSelectDate = new DateTime();
    private final DateTime mTodayDate = new DateTime();
    /**
     * Built from mSleepDays by setBarData with the same indexes, so a tapped bar's x value indexes
     * both lists.
     */
    private ArrayList<BarEntry> mChartBarEntry;
    /**
     * True until the first server reply is handled; while true, the pie keeps the values
     * setTodayRecord drew instead of being cleared.
     */
    private boolean mIsFirstEnter = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_sleep_record);

        chart_bar_stacked = (BarChart) findViewById(R.id.chart_bar_stacked);

        // Scales only the x axis, anchored at the origin; done once here because setBarChartView
        // does not touch the zoom.
        chart_bar_stacked.zoom(CHART_ZOOM_LEVEL, 1, 0, 0);
    }

    private void initView(){
        progress = (ProgressBar) findViewById(R.id.progress);
        tv_data_empty = (TextView) findViewById(R.id.tv_data_empty);
        tv_total_sleep = (TextView) findViewById(R.id.tv_total_sleep);
        tv_light_sleep = (TextView) findViewById(R.id.tv_light_sleep);
        tv_deep_sleep = (TextView) findViewById(R.id.tv_deep_sleep);
        tv_start_sleep = (TextView) findViewById(R.id.tv_start_sleep);
        tv_end_sleep = (TextView) findViewById(R.id.tv_end_sleep);

        iv_right_btn = (ImageView) findViewById(R.id.iv_right_btn);
        iv_left_btn = (ImageView) findViewById(R.id.iv_left_btn);
        li_calendar = (LinearLayout) findViewById(R.id.li_calendar);
        rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
        dp_calendar = (CustomCalendarView) findViewById(R.id.dp_calendar);
        dp_calendar.setVisibleDay(false);
        v_calendar_bg = findViewById(R.id.v_calendar_bg);
        tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);

        v_calendar_bg.setOnClickListener(this);
        iv_right_btn.setOnClickListener(this);
        iv_left_btn.setOnClickListener(this);
        li_calendar.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up and listeners attached on every resume, and a new request is issued
        // each time, so returning to the screen reloads the month.
        initView();
        setPieChartView();
        requestData();
    }

    private void requestData(){
        mSleepDays = new ArrayList<>();
        // Captured so the callback can tell whether mSleepDays has been replaced by a later
        // request before this reply arrived.
        final ArrayList<BandSleepGraph> requestDays = mSleepDays;
        progress.setVisibility(View.VISIBLE);
        tv_calendar_date.setText(mSelectDate.toString("yyyy년 MM월"));

        // Months are compared by their formatted year and month text. For the current month,
        // today's local record is added first and the server range is cut at today, overriding the
        // month end set by onClick.
        if(mSelectDate.toString("yyyy년 MM월").equals(mTodayDate.toString("yyyy년 MM월"))){
            setTodayRecord();
            mToDate = mTodayDate;

        }

        JsonObjectRequest jsonObjectRequest = RestClient.getCashBandSleepRecordData(mFromDate.toString("yyyy-MM-dd"),
                mToDate.toString("yyyy-MM-dd"), new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                // A newer request has rebuilt the list, so this response belongs to an older one.
                if(requestDays != mSleepDays){
                    // A stale reply leaves the progress bar for the current request's reply to
                    // hide.
                    mIsFirstEnter = false;
                    return;
                }
                if(response != null){
                    ArrayList<BandSleepGraph> tempGraphData;
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(response.toString());
                    JsonObject object = element.getAsJsonObject();
                    // The reply's result array is mapped to BandSleepGraph objects; records whose
                    // dates match no day in the walk below are ignored.
                    tempGraphData = gson.fromJson(object.get("result"), new TypeToken<ArrayList<BandSleepGraph>>() { }.getType());

                    // The last day of the previous month serves as an exclusive stop, so the loop
                    // covers mToDate down to mFromDate; e.g. mFromDate on 1 March gives a stop on
                    // the last day of February, and the walk ends after 1 March.
                    DateTime sDate = mFromDate.minusDays(1).dayOfMonth().withMaximumValue();
                    DateTime eDate = mToDate;
                    // Days are compared as yyyy-MM-dd strings so time-of-day differences between
                    // the DateTime values do not block the match. Walking backwards and inserting
                    // at index 0 leaves the list in ascending day order, ahead of any entries
                    // setTodayRecord added.
                    while (!sDate.toString("yyyy-MM-dd").equals(eDate.toString("yyyy-MM-dd"))) {

                        boolean hasData = false;
                        for(BandSleepGraph tempBand : tempGraphData){
                            // The first record whose date, read in UTC, falls on this day is used;
                            // the break skips any later record for the same day.
                            if(eDate.toString("yyyy-MM-dd").equals(new DateTime(tempBand.date, DateTimeZone.UTC).toString("yyyy-MM-dd"))){
                                mSleepDays.add(0, tempBand);
                                hasData = true;
                                break;
                            }
                        }

                        // Today gets no placeholder because, when the current month is shown,
                        // setTodayRecord has already inserted today's slot, either the local
                        // record or an empty one.
                        if(!hasData && !eDate.toString("yyyy-MM-dd").equals(mTodayDate.toString("yyyy-MM-dd"))){
                            mSleepDays.add(0, new BandSleepGraph());
                        }

                        eDate = eDate.minusDays(1);

                    }

                    // Order matters: setBarChartView scrolls using SELECT_ITEM_INDEX, setBarData
                    // builds mChartBarEntry, and setSleepTextView then reads the selected day from
                    // the finished list.
                    setBarChartView();
                    setBarData();
                    setPieChartView();
                    setSleepTextView();

                    // On later replies the pie is cleared to zero, matching the bar highlight that
                    // setBarChartView has just removed.
                    if(!mIsFirstEnter){
                        setPieData(0, 0);
                    }
                }
                mIsFirstEnter = false;
                progress.setVisibility(View.INVISIBLE);

            }
        });
        ((DalriTixApp) getApplicationContext()).requestQueue().add(jsonObjectRequest);
    }

    private void setBarChartView(){
        chart_bar_stacked.getDescription().setEnabled(false);
        chart_bar_stacked.getAxisRight().setEnabled(false);
        chart_bar_stacked.setDoubleTapToZoomEnabled(false);
        chart_bar_stacked.setScaleEnabled(false);
        chart_bar_stacked.setPinchZoom(false);
        chart_bar_stacked.setDragEnabled(true);
        chart_bar_stacked.setTouchEnabled(true);
        // Clears any earlier bar highlight because the data is about to be rebuilt.
        chart_bar_stacked.highlightValue(null);
        // Scrolls so the selected bar is not at the left edge: indexes 1 to 4 keep the view at the
        // start, while e.g. day 20 moves the left edge to x = 16.
        int moveX = SELECT_ITEM_INDEX < 5 ? 0 : SELECT_ITEM_INDEX - 4;
        chart_bar_stacked.moveViewToX(moveX);
        chart_bar_stacked.getLegend().setEnabled(false);
        chart_bar_stacked.setOnChartValueSelectedListener(this);

        YAxis leftAxis = chart_bar_stacked.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        XAxis xAxis = chart_bar_stacked.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setXOffset(1f);
        xAxis.setValueFormatter(new SleepDateValueFormatter(mSelectDate));
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
    }

    private void setBarData(){
        boolean isEmptyData = true;
        mChartBarEntry = new ArrayList<>();

        for(int i = 0; i < mSleepDays.size(); i++){
            BandSleepGraph graph = mSleepDays.get(i);
            // Each bar stacks sleepTimeHigh first and sleepTimeLow second, matching the two colors
            // set below; onValueSelected reads them back in this order.
            mChartBarEntry.add(new BarEntry(i, new float[]{graph.sleepTimeHigh, graph.sleepTimeLow}));

            // The empty message shows only when every day has zero in both parts, which also holds
            // for an empty list.
            if(graph.sleepTimeHigh != 0 || graph.sleepTimeLow != 0){
                isEmptyData = false;
            }
        }

        if(isEmptyData){
            tv_data_empty.setVisibility(View.VISIBLE);
        }else{
            tv_data_empty.setVisibility(View.INVISIBLE);
        }

        // An existing data set is updated in place and the chart is told its values changed; only
        // the first build creates the data set, colors and bar width.
        if (chart_bar_stacked.getData() != null &&
                chart_bar_stacked.getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) chart_bar_stacked.getData().getDataSetByIndex(0);
            set.setValues(mChartBarEntry);
            chart_bar_stacked.getData().notifyDataChanged();
            chart_bar_stacked.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(mChartBarEntry, "BarDataSet");
            set1.setDrawIcons(false);
            set1.setColors(new int[]{Color.parseColor("#834496"), Color.parseColor("#E6DAEA")});

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // Transparent value text hides the per-bar numbers while keeping the values.
            data.setValueTextColor(Color.TRANSPARENT);
            data.setBarWidth(.5f);
            chart_bar_stacked.setData(data);
        }

        chart_bar_stacked.setFitBars(true);
        chart_bar_stacked.invalidate();

    }

    private void setPieChartView(){
        // The pie is looked up here rather than in initView, so this must run before setPieData.
        chart_pie = (PieChart) findViewById(R.id.chart_pie);
        chart_pie.setUsePercentValues(true);
        chart_pie.setExtraOffsets(0, 0, 0, 0);
        chart_pie.setDrawHoleEnabled(true);
        chart_pie.setHoleRadius(30f);
        chart_pie.setHoleColor(Color.WHITE);
        chart_pie.setTransparentCircleRadius(0f);
        chart_pie.setTransparentCircleColor(Color.TRANSPARENT);
        chart_pie.setDrawCenterText(false);
        chart_pie.setRotationAngle(90);
        chart_pie.setRotationEnabled(false);
        chart_pie.setHighlightPerTapEnabled(false);
        chart_pie.getLegend().setEnabled(false);
        chart_pie.getDescription().setEnabled(false);
    }

    /**
     * Takes light time first and deep time second but adds the deep slice first, so the colors
     * line up with the bar chart's stack. With setUsePercentValues on, slices show each value's
     * share of the pair, formatted by PieChartFormatter.
     */
    private void setPieData(float lowSleepTime, float highSleepTime){
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(highSleepTime, highSleepTime));
        entries.add(new PieEntry(lowSleepTime, lowSleepTime));


        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(0f);
        dataSet.setColors(new int[]{Color.parseColor("#834496"), Color.parseColor("#E6DAEA")});
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieChartFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.WHITE);
        chart_pie.setData(data);


        chart_pie.invalidate();
    }



    private void setSleepTextView(){
        // Returns without touching the text views when no days are loaded.
        if(mSleepDays == null || mSleepDays.size() == 0){
            return;
        }
        // Converts the 1-based SELECT_ITEM_INDEX to a list index; day 1 reads index 0.
        BandSleepGraph graph = mSleepDays.get(SELECT_ITEM_INDEX - 1);

        // Clock times use mode 1 and durations use mode 0 of Utils.minuteToTimeString; all five
        // values come from the same day's record.
        mSleepStart = Utils.minuteToTimeString(graph.sleepTimeStart, 1);
        mSleepEnd = Utils.minuteToTimeString(graph.sleepTimeEnd, 1);

        mSleepAllTime = Utils.minuteToTimeString(graph.sleepTimeAll, 0);
        mSleepDeepTime = Utils.minuteToTimeString(graph.sleepTimeHigh, 0);
        mSleepLightTime = Utils.minuteToTimeString(graph.sleepTimeLow, 0);


        tv_total_sleep.setText(mSleepAllTime);
        tv_light_sleep.setText(mSleepLightTime);
        tv_deep_sleep.setText(mSleepDeepTime);

        tv_start_sleep.setText(mSleepStart);
        tv_end_sleep.setText(mSleepEnd);
    }

    private void setTodayRecord(){
        // Walk back from the last day of this month to today
        DateTime sDate = mTodayDate.dayOfMonth().withMaximumValue();
        String strDay = mTodayDate.toString("yyyy-MM-dd");

        // Today's rows are read from the local band database and reduced to one graph by
        // SleepDataManager; a null graph sends the code to the branch that adds only empty slots.
        BandDBHelper dbHelper = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);
        SleepDataManager dataManager = new SleepDataManager(dbHelper.selectSleepFromDate(mTodayDate.toString("yyyy-MM-dd")));
        BandSleepGraph graph = dataManager.getGraphData();
        if(graph != null){

            boolean isAttendance = false;
            // Prepends an empty slot for each day after today and then the local record for today;
            // e.g. today the 28th in a 30-day month gives entries for days 28 to 30, which the
            // server reply later precedes with days 1 to 27.
            while (!isAttendance){

                if(sDate.toString("yyyy-MM-dd").equals(strDay)){
                    mSleepDays.add(0, graph);
                    isAttendance = true;
                }else{
                    mSleepDays.add(0, new BandSleepGraph());
                }
                sDate = sDate.minusDays(1);
            }

            // These fields are set here, but the text views only change when setSleepTextView runs
            // after the server reply.
            mSleepStart = Utils.minuteToTimeString(graph.sleepTimeStart, 1);
            mSleepEnd = Utils.minuteToTimeString(graph.sleepTimeEnd, 1);

            mSleepAllTime = Utils.minuteToTimeString(graph.sleepTimeAll, 0);
            mSleepDeepTime = Utils.minuteToTimeString(graph.sleepTimeHigh, 0);
            mSleepLightTime = Utils.minuteToTimeString(graph.sleepTimeLow, 0);
            SELECT_ITEM_INDEX = mTodayDate.getDayOfMonth();

            // The charts are drawn right away from the local data, before the server reply
            // arrives.
            setBarChartView();
            setBarData();
            setPieData(graph.sleepTimeLow, graph.sleepTimeHigh);


        }else{

            int iMax = mTodayDate.getDayOfMonth();
            boolean isAttendance = false;
            // Adds empties from the month end down to today inclusive: a day is added while it is
            // not before today, and the loop stops after adding today; e.g. today the 20th of a
            // 31-day month gives 12 entries.
            while (!isAttendance){
                int iCurrent = sDate.getDayOfMonth();
                if(iMax <= iCurrent){
                    mSleepDays.add(0, new BandSleepGraph());
                    sDate = sDate.minusDays(1);

                }

                if(iMax == iCurrent){
                    isAttendance = true;
                }
            }
            // Parsing the two-digit day text gives the same number as getDayOfMonth, e.g. "05"
            // becomes 5.
            SELECT_ITEM_INDEX = Integer.parseInt(mTodayDate.toString("dd"));
            setPieData(0, 0);

        }


    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The bar's x is its index in both mChartBarEntry and mSleepDays.
        int x = (int) e.getX();
        float[] sleepTimes = mChartBarEntry.get(x).getYVals();
        float big = sleepTimes[0];
        float lit = sleepTimes[1];
        // Stack values are stored deep then light, so they are passed swapped to match
        // setPieData's light-first parameters.
        setPieData(lit, big);

        // Stored 1-based, so setSleepTextView reads back the same index x.
        SELECT_ITEM_INDEX = x + 1;
        setSleepTextView();

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left_btn:
                hideCalendar();
                // Moves the shown month back one and widens the range to that whole month;
                // requestData cuts the end at today if this is the current month.
                mSelectDate = mSelectDate.minusMonths(1);
                mFromDate = mSelectDate.dayOfMonth().withMinimumValue();
                mToDate = mSelectDate.dayOfMonth().withMaximumValue();
                requestData();
                dp_calendar.setYear(mSelectDate.getYear());
                // The calendar's month is 0-based, hence the minus one.
                dp_calendar.setMonth(mSelectDate.getMonthOfYear() - 1);
                // Set after requestData, so it replaces the day index setTodayRecord may have set;
                // the reply, handled later, then scrolls to the start and shows day 1.
                SELECT_ITEM_INDEX = 1;
                break;
            case R.id.iv_right_btn:
                hideCalendar();
                mSelectDate = mSelectDate.plusMonths(1);
                mFromDate = mSelectDate.dayOfMonth().withMinimumValue();
                mToDate = mSelectDate.dayOfMonth().withMaximumValue();
                requestData();
                dp_calendar.setYear(mSelectDate.getYear());
                dp_calendar.setMonth(mSelectDate.getMonthOfYear()-1);
                SELECT_ITEM_INDEX = 1;
                break;
            case R.id.li_calendar:
                // Opens the picker preset to the shown month; nothing is fetched until the
                // background is tapped.
                showCalendar();
                dp_calendar.setYear(mSelectDate.getYear());
                dp_calendar.setMonth(mSelectDate.getMonthOfYear()-1);
                break;
            case R.id.v_calendar_bg:
                hideCalendar();
                // Tapping the dim background closes the picker and applies its year and month,
                // converting the picker's 0-based month back.
                mSelectDate = mSelectDate.withYear(dp_calendar.getYear()).withMonthOfYear(dp_calendar.getMonth()+1);
                mFromDate = mSelectDate.dayOfMonth().withMinimumValue();
                mToDate = mSelectDate.dayOfMonth().withMaximumValue();
                requestData();
                SELECT_ITEM_INDEX = 1;
                break;
        }
    }


    /**
     * Hides the picker, its container and the dim background together; showCalendar shows all
     * three again.
     */
    public void hideCalendar(){
        rl_calendar.setVisibility(View.GONE);
        dp_calendar.setVisibility(View.GONE);
        v_calendar_bg.setVisibility(View.GONE);
    }

    public void showCalendar(){
        rl_calendar.setVisibility(View.VISIBLE);
        dp_calendar.setVisibility(View.VISIBLE);
        v_calendar_bg.setVisibility(View.VISIBLE);
    }
}
