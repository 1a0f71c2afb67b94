/*
 * Shows a user's daily step statistics for one week or one month as a bar chart, with totals for
 * steps, calories, distance, walking time and speed above it. Arrow taps and horizontal swipes
 * move the shown period. Each move, and each change of metric tile, calls refreshData, which
 * fetches the period through RestClient and Volley. The reply is spread over one slot per day and
 * cached in mWeekData or mMonthData, then drawBarChart converts steps to the chosen metric and
 * setData feeds the chart. The mode in isType and the metric in SELECT_TYPE are shared state that
 * every step reads.
 */
package com.dalritix.dalritix.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.DayAxisValueFormatter;
import com.dalritix.dalritix.util.OnSwipeTouchListener;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Stat;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two modes are kept apart: week mode works from mWeekDay and mWeekData, and month mode from
 * mMonthDay and mMonthData. The cached lists let a recreated view redraw without a new request.
 */
public class StatBarChartFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onCreate to the most recently created instance, so it refers to whichever
     * fragment was created last.
     */
    public static StatBarChartFragment mInstance;

    private View mRootView;

    private LineChart mLineChart;
    private ArrayList<Stat> mTodayData;
    private ArrayList<Stat> mWeekData;
    /**
     * Any instant inside the displayed week, and its Monday is the anchor for requests and labels.
     * Arrows replace it with a new object each time, which the stale-reply check in refreshData
     * relies on.
     */
    private DateTime mWeekDay = new DateTime();

    private ArrayList<Stat> mMonthData;
    /**
     * Any instant inside the displayed month, and only its month is read. It is replaced on every
     * move in the same way as mWeekDay.
     */
    private DateTime mMonthDay = new DateTime();
    /**
     * First day handed to DayAxisValueFormatter and to the month start label. It is set in the
     * response handler before drawing, so the first draw after a reply sees the new period.
     */
    private DateTime mChartStartDate = new DateTime();

    private RelativeLayout rl_menu_calorie, rl_menu_km, rl_menu_time, rl_menu_speed;
    private TextView tv_step_count, tv_calorie, tv_km, tv_time, tv_speed, tv_duration;
    private ImageView iv_date_left, iv_date_right;

    private TextView tv_chart_y_text,tv_chart_x_text,tv_chart_x_start,tv_chart_x_center,tv_chart_x_end;
    private ProgressBar progress;

    private RelativeLayout rl_step_layout;

    private BarChart mBarChart;
    /**
     * Metric shown by the bars and the unit labels: 0 steps, 1 kcal, 2 metres, 3 minutes, 4 km/h.
     * Only setMenu writes it, and drawBarChart reads it.
     */
    private int SELECT_TYPE = 0;



    private DateTime today = new DateTime();

    // 1: week, 2: month
    private int isType = 1;

    private SharedPreferences pref;

    /**
     * Label count for the week x axis. refreshData sets it to 7 in week mode and to the number of
     * days in the month in month mode, but the month axis draws its own text views and never reads
     * it.
     */
    private int CHART_X_LABEL_COUNT = 7;

    /**
     * Stays false until the first onCreateView. When the view is rebuilt later on the same
     * instance, cached data is drawn instead of always fetching again.
     */
    private boolean isFrist = false;

    public StatBarChartFragment(){

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both charts start hidden: the line chart stays GONE, and the bar chart is only made
        // visible by setData once data is drawn, so an empty chart never flashes.
        mRootView = inflater.inflate(R.layout.fragment_stat2, container, false);

        pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        mLineChart = mRootView.findViewById(R.id.line_chart);
        mBarChart = mRootView.findViewById(R.id.bar_chart);
        rl_menu_calorie = mRootView.findViewById(R.id.rl_menu_calorie);
        rl_menu_km = mRootView.findViewById(R.id.rl_menu_km);
        rl_menu_time = mRootView.findViewById(R.id.rl_menu_time);
        rl_menu_speed = mRootView.findViewById(R.id.rl_menu_speed);
        tv_calorie = mRootView.findViewById(R.id.tv_calorie);
        tv_km = mRootView.findViewById(R.id.tv_km);
        tv_time = mRootView.findViewById(R.id.tv_time);
        tv_speed = mRootView.findViewById(R.id.tv_speed);
        tv_step_count = mRootView.findViewById(R.id.tv_step_count);
        tv_duration = mRootView.findViewById(R.id.tv_duration);
        iv_date_left = mRootView.findViewById(R.id.iv_date_left);
        iv_date_right = mRootView.findViewById(R.id.iv_date_right);
        rl_step_layout = mRootView.findViewById(R.id.rl_step_layout);
        tv_chart_y_text = mRootView.findViewById(R.id.tv_chart_y_text);
        tv_chart_x_text = mRootView.findViewById(R.id.tv_chart_x_text);
        tv_chart_x_start = mRootView.findViewById(R.id.tv_chart_x_start);
        tv_chart_x_center = mRootView.findViewById(R.id.tv_chart_x_center);
        tv_chart_x_end = mRootView.findViewById(R.id.tv_chart_x_end);
        progress = mRootView.findViewById(R.id.progress);

        mLineChart.setVisibility(View.GONE);
        mBarChart.setVisibility(View.INVISIBLE);


        // Swipes on the chart do what the arrows do. The chart's own touch handling is switched
        // off in drawBarChart, so the view-level listener gets the gestures without drag or zoom
        // competing.
        mBarChart.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                if(isType == 1){
                    // The end date sent is one week after the new anchor. For example, with the
                    // anchor on a Wednesday, the request runs from that week's Monday to the next
                    // Wednesday. The response handler keeps only the seven days of the shown week,
                    // so extra days in the reply are ignored.
                    mWeekDay = mWeekDay.minusWeeks(1);
                    refreshData(isType, mWeekDay.plusWeeks(1));
                } else if(isType == 2){
                    // The month request needs no end date argument, because refreshData derives
                    // both ends from mMonthDay.
                    mMonthDay = mMonthDay.minusMonths(1);

                    refreshData(isType, null);
                }

            }

            @Override
            public void onSwipeLeft() {
                if(isType == 1){
                    // The Monday of each week is compared, so forward moves stop at the current
                    // week, also across a year boundary.
                    if(DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay().isAfter(mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay())){
                        mWeekDay = mWeekDay.plusWeeks(1);
                        refreshData(isType, mWeekDay.plusWeeks(1));
                    }
                } else if(isType == 2){
                    // Moving forward is allowed only while now is later than mMonthDay plus one
                    // month. From last month the sum lands at the past creation instant, so the
                    // move goes ahead. From the current month the sum is in the future, so the
                    // swipe does nothing.
                    DateTime today = new DateTime();
                    DateTime nextDate = mMonthDay.plusMonths(1);

                    long currentMillis = today.getMillis();
                    long nextMillis = nextDate.getMillis();

                    if(currentMillis > nextMillis){
                        mMonthDay = mMonthDay.plusMonths(1);
                        refreshData(isType, null);
                    }

                }
            }

            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeBottom() {

            }

        });


        // Tapping the step area goes back to the plain step metric for the current period.
        rl_step_layout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenu(0,true);
                refreshData(isType,null);
            }
        });

        // Same steps as the right swipe. The two copies must be kept in step when either changes.
        iv_date_left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isType == 1){
                    mWeekDay = mWeekDay.minusWeeks(1);
                    refreshData(isType,mWeekDay.plusWeeks(1));
                } else if(isType == 2){
                    mMonthDay = mMonthDay.minusMonths(1);

                    refreshData(isType,null);
                }

            }
        });

        iv_date_right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isType == 1){
                    // Same Monday-to-Monday check as the left swipe, so the right arrow cannot go
                    // past the current week.
                    if(DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay().isAfter(mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay())){
                        mWeekDay = mWeekDay.plusWeeks(1);
                        refreshData(isType,mWeekDay.plusWeeks(1));
                    }
                } else if(isType == 2){
                    // Same future check as the left swipe, so the arrow stops at the current
                    // month.
                    DateTime today = new DateTime();
                    DateTime nextDate = mMonthDay.plusMonths(1);

                    long currentMillis = today.getMillis();
                    long nextMillis = nextDate.getMillis();

                    if(currentMillis > nextMillis){
                        mMonthDay = mMonthDay.plusMonths(1);

                        refreshData(isType,null);
                    }


                }

            }
        });


        rl_menu_calorie.setOnClickListener(this);
        rl_menu_km.setOnClickListener(this);
        rl_menu_time.setOnClickListener(this);
        rl_menu_speed.setOnClickListener(this);

        // First creation selects the step metric, and setMenu with true starts the first request.
        if(!isFrist){
            setMenu(0,true);

            isFrist = true;
        }else{
            // On a rebuilt view the kept metric is restored. Cached data is drawn at once with no
            // request, and an empty cache triggers a fetch through setMenu.
            if(isType == 1){
                if(mWeekData == null || mWeekData.size() == 0){
                    setMenu(SELECT_TYPE,true);

                }else{
                    drawBarChart(mWeekData);
                    setMenu(SELECT_TYPE,false);
                }
            }else if(isType == 2){
                if(mMonthData == null || mMonthData.size() == 0){
                    setMenu(SELECT_TYPE,true);

                }else{
                    drawBarChart(mMonthData);
                    setMenu(SELECT_TYPE,false);
                }
            }else{
                setMenu(0,true);

            }

        }



        return mRootView;
    }


    /**
     * Renders one period. It updates the period label, sums raw steps into the summary row through
     * setStepsData, converts each day's steps to the metric in SELECT_TYPE, styles the axes, and
     * hands the values to setData. The data holds one Stat per day in display order.
     */
    private void drawBarChart(ArrayList<Stat> data){

        if(isType == 1){
            if (mWeekDay.equals(new DateTime())){
                tv_duration.setText(mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY).toString("MM월 dd일")+ " - " + mWeekDay.toString("MM월 dd일"));
            } else {
                // The week label runs from Monday to the day with the highest day-of-week value,
                // which is Sunday under Joda's ISO numbering.
                tv_duration.setText(mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY).toString("MM월 dd일")+ " - " + mWeekDay.withDayOfWeek(mWeekDay.dayOfWeek().getMaximumValue()).toString("MM월 dd일"));
            }
        }else if(isType == 2){
            tv_duration.setText(mMonthDay.getMonthOfYear() + getString(R.string.month));
        }

        ArrayList<Integer> steps = new ArrayList<>();

        // Totals always use raw steps, whatever metric the bars show. An empty list still resets
        // the summary to zeros.
        if(data.size() != 0){
            int total= 0;
            for(int i =0; i < data.size(); i++){
                total = total + data.get(i).steps;

                steps.add(data.get(i).steps);
            }


            setStepsData(total);
        } else {
            setStepsData(0);
        }


        // Height in centimetres, with a default of 170, gives the stride used by the
        // distance-based metrics: (height - 100) / 100 metres per step, so 0.70 m at 170.
        int height = SP.getInstance().getInt("HEIGHT", 170);

        // steps, kcal, distance, time, speed
        if(SELECT_TYPE == 1){
            ArrayList<Integer> array = new ArrayList<>();

            for(int i =0; i < steps.size(); i++){
                int step = steps.get(i);

                // Integer division truncates. For example, 10000 steps give 333 kcal and 29 steps
                // give 0.
                int cal = step / 30;

                array.add((cal));
            }

            steps = array;
        }else if(SELECT_TYPE == 2){
            ArrayList<Integer> array = new ArrayList<>();

            for(int i =0; i < steps.size(); i++){
                int step = steps.get(i);

                // The result is in metres despite the name. At height 170, 10000 steps give 10000
                // * 70 / 100 = 7000.
                int km = step * (height-100) / 100 ;

                array.add((km));
            }

            steps = array;
        }else if(SELECT_TYPE == 3){
            ArrayList<Integer> array = new ArrayList<>();

            for(int i =0; i < steps.size(); i++){
                int distance = steps.get(i);

                int km = distance * (height-100) / 100 ;

                // Minutes at an assumed 4000 metres per hour, so 7000 m gives 7000 / 4000.0 * 60 =
                // 105, truncated to an int for the bar.
                int time = (int)(km / 4000.0 * 60);

                array.add((time));
            }

            steps = array;
        }else if(SELECT_TYPE == 4){
            ArrayList<Integer> array = new ArrayList<>();

            for(int i =0; i < steps.size(); i++){
                int distance = steps.get(i);

                int km = distance * (height-100) / 100 ;

                int minute = (int)(km / 4000.0 * 60);

                int speed = 0;
                // A day with no distance or with under one derived minute stays at speed 0, which
                // avoids dividing by zero.
                if(km > 0 && minute > 0){
                    speed = (int)(km/ (km / 4000.0 * 60) * 60) / 1000;
                }

                array.add((speed));
            }

            steps = array;
        }




        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);

        mBarChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        mBarChart.setPinchZoom(false);

        mBarChart.setDrawGridBackground(false);

        mBarChart.setHighlightFullBarEnabled(false);


        mBarChart.setHorizontalScrollBarEnabled(false);

        // Only the chart's built-in gestures are off. Swipes still reach the OnSwipeTouchListener
        // set in onCreateView.
        mBarChart.setTouchEnabled(false);
        mBarChart.setDragEnabled(false);

        mBarChart.setScaleEnabled(true);



        // The formatter gets the mode, the first date and the number of bars, so x positions
        // 0..n-1 can be turned into labels for the current period.
        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(mLineChart,mChartStartDate,isType,steps.size());

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setValueFormatter(xAxisFormatter);

        // Month mode hides the axis labels and shows three text views instead: the first day as
        // MM/dd, a fixed "15" and the last day number, for example "30" for a 30-day month.
        if(isType == 2){
            tv_chart_x_start.setText(mChartStartDate.toString("MM/dd"));
            tv_chart_x_center.setText("15");
            tv_chart_x_end.setText(mMonthDay.dayOfMonth().withMaximumValue().toString("dd"));
            tv_chart_x_start.setVisibility(View.VISIBLE);
            tv_chart_x_center.setVisibility(View.VISIBLE);
            tv_chart_x_end.setVisibility(View.VISIBLE);

            xAxis.setDrawLabels(false);
        }else{
            tv_chart_x_start.setVisibility(View.GONE);
            tv_chart_x_center.setVisibility(View.GONE);
            tv_chart_x_end.setVisibility(View.GONE);

            xAxis.setDrawLabels(true);

            xAxis.setLabelCount(CHART_X_LABEL_COUNT);
        }



        YAxis leftAxis = mBarChart.getAxisLeft();
        // Up to 8 y labels, with 15% headroom above the tallest bar. The floor is fixed at 0
        // because no metric can be negative.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mBarChart.getLegend();
        l.setEnabled(false);

        setData(steps);
    }

    /**
     * Turns the values into bars where x is the list index, so bar 0 is Monday in a week or day 1
     * in a month.
     */
    private void setData(ArrayList<Integer> list) {

        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            float val = (float) list.get(i);

            values.add(new BarEntry(i, val));
        }

        // If the chart already holds a data set, its values are swapped in place, which keeps the
        // colour and bar width set on the first call. Otherwise one dark single-colour set is
        // built.
        if (mBarChart.getData() != null &&
                mBarChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();

        } else {
            BarDataSet set1;

            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);

            int startColor1 = 0xFF5E5050;

            set1.setColors(new int[]{startColor1});

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(0.90f);

            mBarChart.setData(data);
        }

        // Value numbers over the bars are turned off on every set, whichever branch ran.
        for( IDataSet<?> set: mBarChart.getData().getDataSets())
            set.setDrawValues(false);

        mBarChart.invalidate();
        mBarChart.notifyDataSetChanged();

        // The first successful draw reveals the chart that onCreateView hid.
        if(mBarChart.getVisibility() == View.INVISIBLE ||mBarChart.getVisibility() == View.GONE){
            mBarChart.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Maps each metric tile to its setMenu index 1-4 and refreshes at once. The step tile is
     * handled by its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_menu_calorie:
                setMenu(1,true);
                break;
            case R.id.rl_menu_km:
                setMenu(2,true);
                break;
            case R.id.rl_menu_time:
                setMenu(3,true);
                break;
            case R.id.rl_menu_speed:
                setMenu(4,true);
                break;
        }
    }

    /**
     * Highlights the chosen tile in light grey and the rest in white, stores the metric in
     * SELECT_TYPE, and sets the unit captions. When isUpdate is true it refetches the current
     * period, and with false only the look changes, so the caller must draw. Index 0 and any
     * unknown index behave the same.
     */
    private void setMenu(int index,boolean isUpdate){

        tv_chart_y_text.setVisibility(View.VISIBLE);
        tv_chart_x_text.setVisibility(View.VISIBLE);

        switch(index){
            case 0:
                rl_menu_calorie.setBackgroundColor(Color.WHITE);
                rl_menu_km.setBackgroundColor(Color.WHITE);
                rl_menu_time.setBackgroundColor(Color.WHITE);
                rl_menu_speed.setBackgroundColor(Color.WHITE);
                SELECT_TYPE = 0;
                tv_chart_y_text.setText("(단위 : 걸음)");
                tv_chart_x_text.setText("(단위 : 일)");

                if(isUpdate){
                    refreshData(isType,null);
                }
                break;
            case 1:
                rl_menu_calorie.setBackgroundColor(0xFFF2F2F2);
                rl_menu_km.setBackgroundColor(Color.WHITE);
                rl_menu_time.setBackgroundColor(Color.WHITE);
                rl_menu_speed.setBackgroundColor(Color.WHITE);
                SELECT_TYPE = 1;
                tv_chart_y_text.setText("(단위 : kcal)");
                tv_chart_x_text.setText("(단위 : 일)");

                if(isUpdate){
                    refreshData(isType,null);
                }
                break;
            case 2:
                rl_menu_calorie.setBackgroundColor(Color.WHITE);
                rl_menu_km.setBackgroundColor(0xFFF2F2F2);
                rl_menu_time.setBackgroundColor(Color.WHITE);
                rl_menu_speed.setBackgroundColor(Color.WHITE);
                SELECT_TYPE = 2;
                tv_chart_y_text.setText("(단위 : m)");
                tv_chart_x_text.setText("(단위 : 일)");

                if(isUpdate){
                    refreshData(isType,null);
                }
                break;
            case 3:
                rl_menu_calorie.setBackgroundColor(Color.WHITE);
                rl_menu_km.setBackgroundColor(Color.WHITE);
                rl_menu_time.setBackgroundColor(0xFFF2F2F2);
                rl_menu_speed.setBackgroundColor(Color.WHITE);
                SELECT_TYPE = 3;
                tv_chart_y_text.setText("(단위 : 분)");
                tv_chart_x_text.setText("(단위 : 일)");

                if(isUpdate){
                    refreshData(isType,null);
                }
                break;
            case 4:
                rl_menu_calorie.setBackgroundColor(Color.WHITE);
                rl_menu_km.setBackgroundColor(Color.WHITE);
                rl_menu_time.setBackgroundColor(Color.WHITE);
                rl_menu_speed.setBackgroundColor(0xFFF2F2F2);
                SELECT_TYPE = 4;
                tv_chart_y_text.setText("(단위 : km/h)");
                tv_chart_x_text.setText("(단위 : 일)");

                if(isUpdate){
                    refreshData(isType,null);
                }
                break;

            default:
                rl_menu_calorie.setBackgroundColor(Color.WHITE);
                rl_menu_km.setBackgroundColor(Color.WHITE);
                rl_menu_time.setBackgroundColor(Color.WHITE);
                rl_menu_speed.setBackgroundColor(Color.WHITE);
                SELECT_TYPE = 0;
                tv_chart_y_text.setText("(단위 : 걸음)");
                tv_chart_x_text.setText("(단위 : 일)");

                if(isUpdate){
                    refreshData(isType,null);
                }
                break;
        }
    }

    /**
     * Only records the mode (1 week, 2 month). Nothing is redrawn until the next refreshData.
     */
    public void setType(int type) {
        isType = type;
    }

    /**
     * Sends one stats request for the shown period and shows the spinner until a reply arrives. In
     * week mode the range is Monday of mWeekDay to selectDate, which may be null. In month mode it
     * is the first to the last day of mMonthDay's month. The handler fills in day slots and calls
     * drawBarChart. Any mode other than 1 or 2 sends the current instant as the start with a null
     * end.
     */
    private void refreshData(int type,DateTime selectDate) {
        progress.setVisibility(View.VISIBLE);
        DateTime startDate = new DateTime();
        DateTime endDate = null;

        if(type == 1) {

            CHART_X_LABEL_COUNT = 7;

            startDate = mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY);
            endDate = selectDate;

            if (mWeekDay.equals(new DateTime())){
                tv_duration.setText(mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY).toString("MM월 dd일")+ " - " + mWeekDay.toString("MM월 dd일"));
            } else {
                tv_duration.setText(mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY).toString("MM월 dd일")+ " - " + mWeekDay.withDayOfWeek(mWeekDay.dayOfWeek().getMaximumValue()).toString("MM월 dd일"));
            }

        }else if(type == 2){
            startDate = mMonthDay.dayOfMonth().withMinimumValue();
            endDate = mMonthDay.dayOfMonth().withMaximumValue();

            // The last day number, for example 31 for a 31-day month, read back from the formatted
            // "dd" string.
            CHART_X_LABEL_COUNT = Integer.valueOf(mMonthDay.dayOfMonth().withMaximumValue().toString("dd"));
            tv_duration.setText(mMonthDay.getMonthOfYear() + getString(R.string.month));

        }

        // The anchors are captured by reference. Joda DateTime is immutable and every move assigns
        // a new object, so a changed reference means the user moved on while the request was in
        // flight.
        final DateTime requestWeek = mWeekDay, requestMonth = mMonthDay;
        JsonObjectRequest jsonObjectRequest = RestClient.getStat(startDate, endDate, true, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                // The spinner is hidden before any early return, so stale, null and error replies
                // all clear it.
                progress.setVisibility(View.GONE);
                // A reply for a week or month the arrows have already left is dropped.
                if (requestWeek != mWeekDay || requestMonth != mMonthDay) return;

                if (response == null || response.has("error") == true) {
                    return;
                }

                try {
                    JSONArray result = response.getJSONArray("result");
                    ArrayList<Stat> list = ResponseParser.parseStatList(result);

                    // The handler branches on isType at reply time, not on the type the request
                    // was sent with.
                    if(isType == 1){
                        ArrayList<Stat> monthArray = new ArrayList<>();

                        DateTime firstDate = mWeekDay.withDayOfWeek(DateTimeConstants.MONDAY);

                        // Pre-fills seven zero-step days from Monday, so days missing from the
                        // reply show as empty bars instead of being left out.
                        for(int i=0; i<7; i++){
                            Stat stat = new Stat();
                            stat.records = new ArrayList<>();
                            stat.steps = 0;
                            stat.date = firstDate.plusDays(i);

                            monthArray.add(stat);
                        }

                        for(int i=0; i<monthArray.size(); i++){
                            for(int j=0; j<list.size(); j++){

                                // Days are matched on their formatted day strings, so the time of
                                // day is ignored. If the reply has two entries for the same day,
                                // the later one wins.
                                if(monthArray.get(i).date.toString("YYYY-MM-dd").equals(list.get(j).date.toString("YYYY-MM-dd"))){
                                    monthArray.get(i).steps = list.get(j).steps;
                                }
                            }


                        }

                        // The week start given to the axis formatter is one day after Monday.
                        mChartStartDate = firstDate.plusDays(1);
                        mWeekData = monthArray;
                        drawBarChart(mWeekData);
                    } else if(isType == 2){
                        ArrayList<Stat> monthArray = new ArrayList<>();

                        DateTime firstDate = mMonthDay.dayOfMonth().withMinimumValue();

                        // One slot per calendar day, for example 28 or 29 slots for February.
                        int count =  Integer.valueOf(mMonthDay.dayOfMonth().withMaximumValue().toString("dd"));

                        for(int i=0; i<count; i++){
                            Stat stat = new Stat();
                            stat.records = new ArrayList<>();
                            stat.steps = 0;
                            stat.date = firstDate.plusDays(i);

                            monthArray.add(stat);
                        }


                        for(int i=0; i<monthArray.size(); i++){
                            for(int j=0; j<list.size(); j++){

                                if(monthArray.get(i).date.toString("YYYY-MM-dd").equals(list.get(j).date.toString("YYYY-MM-dd"))){
                                    monthArray.get(i).steps = list.get(j).steps;
                                }
                            }

                        }

                        mChartStartDate = firstDate;
                        mMonthData = monthArray;
                        drawBarChart(mMonthData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(jsonObjectRequest);
    }

    // steps, kcal, distance, time, speed
    private void setStepsData(int steps){
        String distanceText = "0";
        String distanceUnit = "m";

        int cal = 0;
        int distance = 0;
        int time = 0;
        float speed = 0;

        if(steps > 0){
            try{
                int height = SP.getInstance().getInt("HEIGHT", 170);

                cal = steps / 30;

                distance = steps * (height-100) / 100 ;

                time = (int)(distance / 4000.0 * 60);
                if(distance > 0 && time > 0){
                    // Metres per minute converted to km/h. For example, 7000 / 105 * 60 / 1000 =
                    // 4.00 is shown.
                    speed = (float)(distance / (double)time) ;

                    speed = speed * 60 / 1000;
                }


                // Below 1000 m the distance is shown as whole metres, and from 1000 m up as
                // kilometres with two decimals in the default locale's number format.
                if(distance < 1000){
                    distanceText = String.valueOf(distance);
                    distanceUnit = "m";
                }else {
                    distanceText = String.format("%.2f",(distance / 1000.0));
                    distanceUnit = "km";
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        // The views are set even when the calculation above threw, so the row shows whatever
        // values were reached.
        tv_step_count.setText(String.valueOf(steps));
        tv_calorie.setText(String.valueOf(cal)+" kcal");
        tv_km.setText(distanceText + " " + distanceUnit);
        tv_time.setText(String.valueOf(time) + " 분");
        String speed_format = String.format("%.2f",speed);
        tv_speed.setText(speed_format + " km/h");

    }
}
