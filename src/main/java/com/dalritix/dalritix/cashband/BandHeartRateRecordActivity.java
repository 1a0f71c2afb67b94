/*
 * Shows one month of band heart-rate history as a combined chart, with grouped min and max bars
 * per day under a line of daily averages, and text for the selected day. On every resume, and
 * whenever the month changes through the arrows or the picker, requestData fetches that month's
 * daily records from the server. For the current month it first seeds mRecordList from the local
 * database with today's aggregate and empty slots through month end, then prepends the server days
 * before it. mRecordList, HR_ITEM_COUNT and SELECT_ITEM_INDEX are shared by setChartView, both
 * data generators and setBpmTextView, so the list must be complete before the chart is drawn.
 */
package com.dalritix.dalritix.cashband;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.dalritix.dalritix.cashband.chartutil.HeartDateValueFormatter;
import com.dalritix.dalritix.cashband.util.CustomCalendarView;
import com.dalritix.dalritix.model.BandHeart;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class BandHeartRateRecordActivity extends BaseActivity implements OnChartValueSelectedListener, View.OnClickListener {

    /**
     * Horizontal zoom factor applied once in onCreate; since scaling gestures are turned off in
     * setChartView, it fixes how many day slots fit on screen, and the user drags to see the rest.
     */
    private final float CHART_ZOOM_LEVEL = 4.69697f;
    private CombinedChart chart_line_heartrate_record;
    private CustomCalendarView dp_calendar;
    private RelativeLayout rl_calendar;
    private LinearLayout li_calendar;
    private TextView tv_heartrate_avg, tv_heartrate_high, tv_heartrate_low, tv_calendar_date;
    private ImageView iv_right_btn, iv_left_btn;
    /**
     * Number of records in mRecordList, reset after each rebuild; both data generators read it, so
     * it must be updated before setChartView runs.
     */
    private int HR_ITEM_COUNT = 0;

    /**
     * Day of month (1-based) to scroll to and show in the text views; 0 means the first slot.
     * setTodayRecord sets it to today, and a response for any other month resets it to 0.
     */
    private int SELECT_ITEM_INDEX = 0;
    private ProgressBar progress;
    /**
     * Minimum number of chart slots; shorter lists are padded with leading zero entries.
     */
    private final int MIN_DATA_COUNT = 10;
    /**
     * Chart entries are kept so setBpmTextView can read values back by slot index; the line, low
     * and high lists are built with the same length and order.
     */
    private ArrayList<Entry> mLineDataEntry;
    private List<BarEntry> mBarDataLowEntry;
    private List<BarEntry> mBarDataHighEntry;
    /**
     * Daily records in date order; each request replaces it with a new list, and the response
     * callback compares list identity to spot responses from older requests.
     */
    private ArrayList<BandHeart> mRecordList;
    private DateTime mSelectDateTime = new DateTime();
    /**
     * True while the in-flight request covers the current month, so the response keeps
     * SELECT_ITEM_INDEX on today instead of resetting it.
     */
    private boolean isRequestTodayMonth = false;

    /**
     * Range for the next request: at first the 1st of the current month to now, later a whole
     * selected month.
     */
    private DateTime mFromDate = new DateTime().withDayOfMonth(1);
    private DateTime mToDate = new DateTime();
    /**
     * End date of the latest request; the response callback walks backwards from this field, not
     * from its own parameter.
     */
    private DateTime endDt;

    /**
     * Fixed when the activity is created; setTodayRecord uses it to place today's slot.
     */
    private final DateTime mTodayDate = new DateTime();


    /**
     * Builds the min (light) and max (dark) bar sets from mRecordList, one pair per slot. With 3
     * records the lists hold 7 zero bars at x 0..6, then the records at x 7..9. groupBars then
     * moves the entries: each group is 2*(0.2+0.1)+0.4 = 1.0 wide starting at 0.5, so group i is
     * centred on i+1, the same x as the matching line point.
     */
    private BarData generateBarData() {
        mBarDataLowEntry = new ArrayList<>();
        mBarDataHighEntry = new ArrayList<>();
        int count = 0;

        if (HR_ITEM_COUNT < MIN_DATA_COUNT) {
            count = HR_ITEM_COUNT;
            int i = 0;

            // Pad with empty bars so the chart always shows at least MIN_DATA_COUNT slots
            for (i = 0; i < MIN_DATA_COUNT - count; i++) {
                mBarDataLowEntry.add(new BarEntry(i, 0f));
                mBarDataHighEntry.add(new BarEntry(i, 0f));
            }

            // i carries on from the padding count, so the records follow the padding without a
            // gap.
            for (int j = 0; j < HR_ITEM_COUNT; j++) {
                mBarDataLowEntry.add(new BarEntry(i, mRecordList.get(j).min));
                mBarDataHighEntry.add(new BarEntry(i, mRecordList.get(j).max));
                i++;
            }
        } else {
            for (int i = 0; i < HR_ITEM_COUNT; i++) {
                mBarDataLowEntry.add(new BarEntry(i, mRecordList.get(i).min));
                mBarDataHighEntry.add(new BarEntry(i, mRecordList.get(i).max));
            }
        }

        BarDataSet lowSet = new BarDataSet(mBarDataLowEntry, "Bar 1");
        lowSet.setColor(Color.parseColor("#FFDDDD"));
        // Value labels are hidden by making their text transparent, and highlight alpha 0 keeps a
        // tapped bar from changing its look.
        lowSet.setValueTextColor(Color.TRANSPARENT);
        lowSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lowSet.setHighLightAlpha(0);

        BarDataSet highSet = new BarDataSet(mBarDataHighEntry, "Bar 2");
        highSet.setColors(new int[]{Color.parseColor("#ff5656")});
        highSet.setValueTextColor(Color.TRANSPARENT);
        highSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        highSet.setHighLightAlpha(0);

        BarData d = new BarData(new IBarDataSet[]{lowSet, highSet});
        d.setBarWidth(0.2f);
        d.groupBars(.5f, 0.4f, 0.1f);

        return d;
    }

    /**
     * Builds the average line with the same padding rule as the bars, but x starts at 1, so slot i
     * sits at x = i+1; setBpmTextView relies on this when it subtracts 1 from the tapped x.
     */
    private LineData generateLineData() {
        mLineDataEntry = new ArrayList<>();
        int count = 0;
        int i = 0;

        if (HR_ITEM_COUNT < MIN_DATA_COUNT) {
            count = HR_ITEM_COUNT;

            for (i = 0; i < MIN_DATA_COUNT - count; i++) {
                mLineDataEntry.add(new Entry(i + 1, 0));
            }

            for (int j = 0; j < HR_ITEM_COUNT; j++) {
                mLineDataEntry.add(new Entry(i + 1, mRecordList.get(j).avg));
                i++;
            }
        } else {
            for (i = 0; i < HR_ITEM_COUNT; i++) {
                mLineDataEntry.add(new Entry(i + 1, mRecordList.get(i).avg));
            }
        }

        LineDataSet set = new LineDataSet(mLineDataEntry, "Line DataSet");
        set.setDrawHighlightIndicators(false);
        set.setColor(Color.parseColor("#ff8f8f"));
        set.setLineWidth(1.5f);
        set.setCircleColor(Color.parseColor("#ff8f8f"));
        set.setCircleRadius(5f);
        set.setCircleHoleRadius(3.5f);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineData d = new LineData();
        d.addDataSet(set);

        return d;
    }

    /**
     * Looks up the views and sends clicks on the arrows, the date label and the picker panel to
     * onClick; it must run before requestData(DateTime, DateTime) touches progress or
     * tv_calendar_date.
     */
    private void initView() {
        progress = (ProgressBar) findViewById(R.id.progress);
        tv_heartrate_avg = (TextView) findViewById(R.id.tv_heartrate_avg);
        tv_heartrate_high = (TextView) findViewById(R.id.tv_heartrate_high);
        tv_heartrate_low = (TextView) findViewById(R.id.tv_heartrate_low);
        iv_right_btn = (ImageView) findViewById(R.id.iv_right_btn);
        iv_left_btn = (ImageView) findViewById(R.id.iv_left_btn);
        li_calendar = (LinearLayout) findViewById(R.id.li_calendar);
        rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
        dp_calendar = (CustomCalendarView) findViewById(R.id.dp_calendar);
        dp_calendar.setVisibleDay(false);
        tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);

        rl_calendar.setOnClickListener(this);
        iv_right_btn.setOnClickListener(this);
        iv_left_btn.setOnClickListener(this);
        li_calendar.setOnClickListener(this);
    }

    /**
     * Runs on every resume, rebinding the views and reloading mFromDate..mToDate, so the month
     * last shown is fetched again.
     */
    private void requestData() {
        initView();
        requestData(mFromDate, mToDate);
    }

    /**
     * Starts a server request for startDate..endDt and rebuilds mRecordList in the callback. If
     * the range ends in the current month, the list is first seeded from the local database and
     * the request end is clamped to today; the server days are then prepended in front of that
     * seed.
     */
    private void requestData(final DateTime startDate, DateTime endDt) {
        this.endDt = endDt;
        progress.setVisibility(View.VISIBLE);

        tv_calendar_date.setText(mSelectDateTime.toString("yyyy년 MM월"));
        DateTime todayDt = new DateTime();

        final String todayStr = todayDt.toString("yyyy-MM-dd");

        // A fresh list gives this request its own identity, which the callback checks to drop
        // responses from earlier requests.
        mRecordList = new ArrayList<>();
        isRequestTodayMonth = false;

        // The current month is requested only up to today; today's values come from the local DB
        if (this.endDt.toString("yyyy-MM").equals(todayDt.toString("yyyy-MM"))) {
            setTodayRecord();
            this.endDt = todayDt;
            isRequestTodayMonth = true;
        }

        final ArrayList<BandHeart> requestList = mRecordList;

        JsonObjectRequest req = RestClient.getCashBandHeartRecordData(startDate.toString("yyyy-MM-dd"), this.endDt.toString("yyyy-MM-dd"), new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject result) {
                // A response for a month that is no longer the latest request is ignored.
                if (requestList != mRecordList) {
                    return;
                }
                if (result != null) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(result.toString()).getAsJsonObject();
                    ArrayList<BandHeart> responseList = new Gson().fromJson(jsonObject.get("result"), new TypeToken<ArrayList<BandHeart>>() {
                    }.getType());
                    // Last day of the month before startDate, the exclusive stop of the backward
                    // walk; with startDate on the 1st, the walk covers every day from the end date
                    // back to the 1st.
                    DateTime beforeTime = startDate.minusDays(1).dayOfMonth().withMaximumValue();
                    boolean isDataExist = false;

                    // Walk backwards from the end date, filling days without data with empty records
                    for (DateTime startTime = BandHeartRateRecordActivity.this.endDt;
                         !beforeTime.toString("yyyy-MM-dd").equals(startTime.toString("yyyy-MM-dd")); startTime = startTime.minusDays(1)) {

                        isDataExist = false;
                        for (BandHeart heart : responseList) {
                            // Server dates are read in UTC and matched by calendar day only.
                            if (startTime.toString("yyyy-MM-dd").equals(new DateTime(heart.date, DateTimeZone.UTC).toString("yyyy-MM-dd"))) {
                                mRecordList.add(0, heart);
                                isDataExist = true;
                                break;
                            }
                        }

                        // Today gets no empty record here because, in the current month, the local
                        // seed already holds today's slot.
                        if (!isDataExist && !startTime.toString("yyyy-MM-dd").equals(todayStr)) {
                            mRecordList.add(0, new BandHeart());
                        }
                    }

                    // For a past or future month the view returns to the first day; for the
                    // current month SELECT_ITEM_INDEX stays on today as set by setTodayRecord.
                    if (!isRequestTodayMonth) {
                        SELECT_ITEM_INDEX = 0;
                    }

                    isRequestTodayMonth = false;
                    HR_ITEM_COUNT = mRecordList.size();
                    // The chart is rebuilt first because setBpmTextView reads the entry lists that
                    // setChartView regenerates.
                    setChartView();
                    setBpmTextView(-1);
                }

                // Runs whether or not a result arrived, so the spinner always clears once the
                // callback fires.
                progress.setVisibility(View.INVISIBLE);
            }
        });

        ((DalriTixApp) getApplicationContext()).requestQueue().add(req);
    }

    /**
     * Shows avg, high and low for one slot, read from the chart entry lists rather than
     * mRecordList. selectedIndex is a 1-based chart x, and -1 means use SELECT_ITEM_INDEX.
     * Example: today the 12th gives SELECT_ITEM_INDEX 12 and index 11, the twelfth slot.
     */
    private void setBpmTextView(int selectedIndex) {
        int index;
        if (selectedIndex == -1) {
            index = (SELECT_ITEM_INDEX == 0) ? 0 : (SELECT_ITEM_INDEX - 1);
        } else {
            index = selectedIndex - 1;
        }
        // Values are truncated to whole bpm for display.
        int avg = (int) mLineDataEntry.get(index).getY();
        int low = (int) mBarDataLowEntry.get(index).getY();
        int high = (int) mBarDataHighEntry.get(index).getY();
        tv_heartrate_avg.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), avg));
        tv_heartrate_high.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), high));
        tv_heartrate_low.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), low));
    }

    /**
     * Sets up the chart and swaps in fresh line and bar data built from mRecordList; dragging is
     * allowed but zoom gestures are not, so the onCreate zoom level stays in place.
     */
    private void setChartView() {
        chart_line_heartrate_record.setVisibility(View.VISIBLE);
        chart_line_heartrate_record.setTouchEnabled(true);
        chart_line_heartrate_record.getDescription().setEnabled(false);
        chart_line_heartrate_record.getAxisRight().setEnabled(false);
        chart_line_heartrate_record.setDoubleTapToZoomEnabled(false);
        chart_line_heartrate_record.setScaleEnabled(false);
        chart_line_heartrate_record.setPinchZoom(false);
        chart_line_heartrate_record.setOnChartValueSelectedListener(this);

        chart_line_heartrate_record.setHighlightFullBarEnabled(false);
        chart_line_heartrate_record.setDragEnabled(true);
        // Moves the left edge to one unit before the selected day's x, so that day is the first
        // slot in view.
        if (SELECT_ITEM_INDEX == 0) {
            chart_line_heartrate_record.moveViewToX(SELECT_ITEM_INDEX);
        } else {
            chart_line_heartrate_record.moveViewToX(SELECT_ITEM_INDEX - 1);
        }

        // Bars are drawn first so the average line sits on top of them.
        CombinedChart.DrawOrder[] orders = new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        };

        chart_line_heartrate_record.setDrawOrder(orders);
        chart_line_heartrate_record.getLegend().setEnabled(false);

        XAxis xAxis = chart_line_heartrate_record.getXAxis();

        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new HeartDateValueFormatter(mSelectDateTime));
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(BandHeartRateRecordActivity.this, R.color.c_c7c7c7));
        xAxis.setAxisLineColor(Color.parseColor("#979797"));
        xAxis.setAxisLineWidth(1.5f);

        YAxis rightAxis = chart_line_heartrate_record.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart_line_heartrate_record.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        // The y range is fixed at 0 to 200 whatever the data holds.
        leftAxis.setAxisMaximum(200f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridDashedLine(new DashPathEffect(new float[]{10f, 5f}, 0f));
        leftAxis.setGridColor(Color.parseColor("#979797"));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(ContextCompat.getColor(BandHeartRateRecordActivity.this, R.color.c_c7c7c7));

        CombinedData data = new CombinedData();
        data.setData(generateLineData());
        data.setData(generateBarData());

        // Adds a quarter unit beyond the largest x in the combined data, so the last group is not
        // drawn right at the edge.
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);
        chart_line_heartrate_record.setData(data);
        chart_line_heartrate_record.invalidate();
    }

    /**
     * Seeds mRecordList for the current month from the local database: today's samples are
     * averaged into one record placed first, followed by one empty record for each later day
     * through month end. On the 10th of a 30-day month that gives 21 entries for days 10..30. With
     * no valid samples, today's slot is an empty record too. It then draws the chart and sets
     * SELECT_ITEM_INDEX to today.
     */
    private void setTodayRecord() {
        mRecordList = new ArrayList<>();
        int avg = 0;
        int totalCount = 0;
        int max = 0;
        // Starts at 1000 so any valid sample below it becomes the minimum.
        int min = 1000;
        BandDBHelper db = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);
        ArrayList<BandHeart> recordList = db.selectHeartTodayResult();

        // 0 and 255 are treated as invalid measurements
        for (BandHeart rec : recordList) {
            if (rec.avg != 0 && rec.avg != 255) {
                avg += rec.avg;
                totalCount++;
                if (rec.avg > max) {
                    max = rec.avg;
                }

                if (rec.avg < min) {
                    min = rec.avg;
                }
            }
        }

        DateTime beforeTime = mTodayDate.dayOfMonth().withMaximumValue();
        boolean isDataExist = false;
        String todayStr = mTodayDate.toString("yyyy-MM-dd");
        int dateNumber;

        // The running sum stays 0 when no sample passed the filter, so entering here means
        // totalCount is at least 1 and the division below is defined.
        if (avg != 0) {
            BandHeart band = new BandHeart();
            // Integer division truncates the average.
            band.avg = avg / totalCount;
            band.max = max;
            band.min = min;

            // Walks back from the last day of the month, prepending an empty record per day until
            // today's date, where the aggregate is prepended and the loop stops.
            while (!isDataExist) {

                if (beforeTime.toString("yyyy-MM-dd").equals(todayStr)) {
                    mRecordList.add(0, band);
                    isDataExist = true;
                } else {
                    mRecordList.add(0, new BandHeart());
                }

                beforeTime = beforeTime.minusDays(1);
            }
        } else {
            dateNumber = mTodayDate.getDayOfMonth();

            while (!isDataExist) {
                int currentDay = beforeTime.getDayOfMonth();
                // Only days on or after today are added; the loop ends once today's empty slot is
                // in.
                if (dateNumber <= currentDay) {
                    mRecordList.add(0, new BandHeart());
                    beforeTime = beforeTime.minusDays(1);
                }

                if (dateNumber == currentDay) {
                    isDataExist = true;
                }
            }
        }


        HR_ITEM_COUNT = mRecordList.size();
        // SELECT_ITEM_INDEX is set after this draw, so it takes effect on the chart drawn when the
        // server response arrives.
        setChartView();
        SELECT_ITEM_INDEX = mTodayDate.getDayOfMonth();
    }


    /**
     * The picker panel and the picker are always hidden and shown together.
     */
    public void hideCalendar() {
        rl_calendar.setVisibility(View.GONE);
        dp_calendar.setVisibility(View.GONE);
    }

    public void showCalendar() {
        rl_calendar.setVisibility(View.VISIBLE);
        dp_calendar.setVisibility(View.VISIBLE);
    }

    /**
     * Arrow taps move the selected month by one and reload its whole range; the date label opens
     * the picker preset to the selected month; tapping the picker panel closes it and loads the
     * month chosen there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                //왼쪽버튼 선택
                hideCalendar();
                mSelectDateTime = mSelectDateTime.minusMonths(1);


                // From and to become the first and last day of the month, keeping the time of day,
                // which is harmless because requestData compares dates as strings.
                mFromDate = mSelectDateTime.dayOfMonth().withMinimumValue();
                mToDate = mSelectDateTime.dayOfMonth().withMaximumValue();

                requestData(mFromDate, mToDate);

                dp_calendar.setYear(mSelectDateTime.getYear());
                // The picker counts months from 0 and Joda from 1, hence the -1.
                dp_calendar.setMonth(mSelectDateTime.getMonthOfYear() - 1);

                break;
            case R.id.li_calendar:
                showCalendar();
                dp_calendar.setYear(mSelectDateTime.getYear());
                dp_calendar.setMonth(mSelectDateTime.getMonthOfYear() - 1);
                break;
            case R.id.iv_right_btn:
                //오른쪽 버튼 선택
                hideCalendar();
                mSelectDateTime = mSelectDateTime.plusMonths(1);

                mFromDate = mSelectDateTime.dayOfMonth().withMinimumValue();
                mToDate = mSelectDateTime.dayOfMonth().withMaximumValue();

                requestData(mFromDate, mToDate);

                dp_calendar.setYear(mSelectDateTime.getYear());
                dp_calendar.setMonth(mSelectDateTime.getMonthOfYear() - 1);

                break;
            case R.id.rl_calendar:
                hideCalendar();
                //캘린더 클릭이벤트
                mSelectDateTime = mSelectDateTime.withYear(dp_calendar.getYear()).withMonthOfYear(dp_calendar.getMonth() + 1);

                mFromDate = mSelectDateTime.dayOfMonth().withMinimumValue();
                mToDate = mSelectDateTime.dayOfMonth().withMaximumValue();
                requestData(mFromDate, mToDate);
                break;
            default:
                break;
        }
    }


    /**
     * Binds the chart and applies the zoom once; data loading waits for onResume.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_heartrate_record);
        chart_line_heartrate_record = (CombinedChart) findViewById(R.id.chart_line_heartrate_record);
        chart_line_heartrate_record.zoom(CHART_ZOOM_LEVEL, 0f, 0f, 0f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * A bar group and its line point both round to the same 1-based x, so tapping either selects
     * the same day.
     */
    @Override
    public void onValueSelected(Entry e, Highlight high) {
        setBpmTextView(Math.round(e.getX()));
    }

    @Override
    public void onNothingSelected() {

    }
}
