/*
 * Shows one day's walking activity as an hourly line chart, with summary figures for steps,
 * calories, distance, walking time and speed. The arrow images and chart swipes move the today
 * field and call refreshData. For the current day, refreshData draws from the local step database
 * when it has rows; otherwise it fetches the day from the server through the app's request queue
 * and hands the records to drawTodayChart. drawTodayChart turns per-hour step records into running
 * totals and converts them by the unit chosen in setMenu (SELECT_TYPE); setTodayData then fills
 * the LineChart. The views bound in onCreateView must exist before refreshData or setMenu run, and
 * the first view creation also uploads yesterday's stored steps.
 */
package com.dalritix.dalritix.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.OnSwipeTouchListener;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.model.StepsTableModel;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Stat;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Registered as the click listener for the four unit tabs; see onClick.
 */
public class StatLineChartFragment extends Fragment implements
        View.OnClickListener{

    /**
     * Set to the instance in onCreate, so it points at whichever instance was created most
     * recently; nothing here clears it.
     */
    public static StatLineChartFragment mInstance;
    private LineChart mLineChart;
    /**
     * Looked up but hidden in onCreateView; only the line chart is drawn.
     */
    private BarChart mBarChart;

    /**
     * The four unit tabs; setMenu gives the selected one a light gray background and the rest
     * white.
     */
    private RelativeLayout rl_menu_calorie;

    private RelativeLayout rl_menu_km;

    private RelativeLayout rl_menu_time;

    private RelativeLayout rl_menu_speed;

    /**
     * Summary labels that setStepsData fills from the day's total step count.
     */
    private TextView tv_calorie;

    private TextView tv_km;

    private TextView tv_time;

    private TextView tv_speed;

    private TextView tv_step_count;

    /**
     * Shows the selected day as month, day and weekday.
     */
    private TextView tv_duration;

    /**
     * Unit captions for the chart axes, set by setMenu.
     */
    private TextView tv_chart_y_text;

    private TextView tv_chart_x_text;

    private ImageView iv_date_left;

    private ImageView iv_date_right;

    private RelativeLayout rl_step_layout;

    /**
     * Shown while a server request is running and hidden when its reply arrives.
     */
    private ProgressBar progress;

    /**
     * The selected day. It is created with the clock time of construction, and arrows and swipes
     * shift it by whole days, so that time stays on it; the forward check compares against it.
     */
    private DateTime today = new DateTime();

    /**
     * Stats last drawn. When the view is recreated and this is non-empty, onCreateView redraws
     * from it without a request.
     */
    private ArrayList<Stat> mChartData;

    /**
     * Chart unit: 0 cumulative steps, 1 kcal, 2 metres, 3 minutes, 4 km/h per hour; changed only
     * through setMenu.
     */
    private int SELECT_TYPE = 0;

    /**
     * Read in refreshData for the "steps" count that decides whether the current day goes through
     * syncLocalDB.
     */
    private SharedPreferences pref;

    private StepsDBHelper mStepsDBHelper;

    /**
     * False until the first onCreateView of this instance, which then runs the initial load and
     * yesterday's upload once.
     */
    private boolean isFrist = false;
    /**
     * Number of hour records counted for the current day in the last drawTodayChart call; used as
     * the x-axis maximum.
     */
    int todayXcount = 0;

    private View mRootView;

    public StatLineChartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        mChartData = new ArrayList<>();
        // The helper lives in a static field of DalriTixApp and is created here only while that
        // field is null, so instances of this fragment reuse it.
        if(DalriTixApp.StepsDBHelper == null){
            DalriTixApp.StepsDBHelper = new StepsDBHelper(getActivity(),null);
        }
        mStepsDBHelper = DalriTixApp.StepsDBHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the selected day each time the fragment returns to the foreground, after
        // onCreateView has bound the views.
        refreshData(today);
    }

    /**
     * Fetches the current day's stat from the server, whatever setDate is, and stores its hourly
     * records in the local database before drawing. When setDate is also the current day, the
     * stored rows are read back and drawn through getTodayLocalDBStep, so the chart shows what the
     * database now holds. Otherwise the server result is drawn directly. An error reply only hides
     * the progress bar; an empty result or a parse failure shows a toast and an all-zero chart.
     */
    private void syncLocalDB(final DateTime setDate){
        DateTime today = new DateTime();
        progress.setVisibility(View.VISIBLE);

        JsonObjectRequest request = RestClient.getTodayStat(today, today, false, new ResponseHandler() {
            @Override
            public void handleResponse(final JSONObject response) {
                progress.setVisibility(View.GONE);
                // A reply after the user left the screen has no activity to show it in.
                if (getActivity() == null) return;
                if (response == null || response.has("error")) {
                    return;
                } else {
                    try {
                        ArrayList<Stat> result = new ArrayList<>();
                        result = ResponseParser.parseStatList(response.getJSONArray("result"));
                        if (result == null || result.size() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.error_stat), Toast.LENGTH_SHORT).show();

                            drawTodayChart(null);
                            return;
                        } else {

                            // Only the first stat is stored: its records are the hourly counts and
                            // its date is the day they belong to.
                            mStepsDBHelper.insert(result.get(0).records,result.get(0).date);

                            DateTime today = new DateTime();
                            if(setDate != null){
                                if (today.toString("YYYY-MM-dd").equals(setDate.toString("YYYY-MM-dd"))){
                                    ArrayList<StepsTableModel> getTimeStepsList = mStepsDBHelper.getTodaySteps();
                                    if(getTimeStepsList.size() != 0){
                                        getTodayLocalDBStep(getTimeStepsList);
                                    }else{
                                        mChartData = result;
                                        drawTodayChart(result);
                                    }

                                }else{
                                    mChartData = result;
                                    drawTodayChart(result);
                                }

                            }else{
                                mChartData = result;
                                drawTodayChart(result);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.error_stat), Toast.LENGTH_SHORT).show();
                        drawTodayChart(null);
                    }
                }
            }
        });
        // The request goes onto the application's shared Volley queue; the handler above runs when
        // the reply arrives.
        DalriTixApp app = (DalriTixApp) getActivity().getApplication();
        app.requestQueue().add(request);
    }

    /**
     * Loads and draws setDate; null means now. For the current day, local data is preferred: rows
     * in the step database are drawn at once with no request. Every other case, including past
     * days, sets the date label and requests that day from the server.
     */
    public void refreshData(DateTime setDate)
    {
        DateTime today = new DateTime();
        DateTime setDay = null;

        if(setDate == null){
            setDay = today;
        }else{
            setDay = setDate;

            // The YYYY-MM-dd strings compare calendar days only, so the clock time carried by
            // setDate does not matter.
            if (today.toString("YYYY-MM-dd").equals(setDate.toString("YYYY-MM-dd"))){
                ArrayList<StepsTableModel> getTimeStepsList = mStepsDBHelper.getTodaySteps();
                if(getTimeStepsList.size() != 0){
                    getTodayLocalDBStep(getTimeStepsList);
                    return;
                }else{

                    // With no local rows, a "steps" preference above zero sends the current day
                    // through syncLocalDB, which stores the server's records before drawing; zero
                    // falls through to the plain request below.
                    int getSteps = pref.getInt("steps",0);

                    if (getSteps > 0) {

                        syncLocalDB(setDate);
                        return;
                    }
                }
            }
        }




        tv_duration.setText(setDay.toString("MM월 dd일 E요일"));

        progress.setVisibility(View.VISIBLE);

        final DateTime requestDay = setDay;
        JsonObjectRequest request = RestClient.getTodayStat(setDay, setDay, false, new ResponseHandler() {
            @Override
            public void handleResponse(final JSONObject response) {
                progress.setVisibility(View.GONE);
                // A reply for a day the arrows have already left is dropped.
                if (requestDay != StatLineChartFragment.this.today) return;
                if (response == null || response.has("error")) {
                    return;
                } else {
                    try {
                        // Replaces the held data with the parsed list; drawTodayChart treats a
                        // null or empty list as a day of zeros.
                        mChartData = new ArrayList<>();
                        mChartData = ResponseParser.parseStatList(response.getJSONArray("result"));

                        drawTodayChart(mChartData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse failure the previous chart stays on screen and only the held
                        // data is emptied.
                        mChartData = new ArrayList<>();
                        return;
                    }
                }
            }
        });
        DalriTixApp app = (DalriTixApp) getActivity().getApplication();
        app.requestQueue().add(request);
    }

    /**
     * Builds the chart from the first stat in dailyStat. Each record is one hour's steps, by
     * position. vals keeps running totals and recordsValues the raw counts. For example, records
     * [100, 200, 50] on a past day give vals [0, 100, 300, 350] once the leading zero is added.
     * The values are then converted by SELECT_TYPE, the axes are scaled, and setTodayData puts
     * them on the chart.
     */
    private void drawTodayChart(ArrayList<Stat> dailyStat) {
        // The label always follows the selected day, even when the data came from the local
        // database.
        tv_duration.setText(today.toString("MM월 dd일 E요일"));
        int TotalCount = 0;
        ArrayList<Integer> vals = new ArrayList<>();
        ArrayList<Integer> recordsValues = new ArrayList<>();

        todayXcount = 0;
        isToday = false;
        // With no data, the chart gets 24 zero hours and the summary labels show zeros.
        if (dailyStat == null || dailyStat.size() == 0) {
            TotalCount = 0;
            setStepsData(0);
            for (int j = 0; j < 24; j++) {
                vals.add(j, Integer.valueOf(0));
            }
        } else {
            for (int i = 0; i < dailyStat.get(0).records.size(); i++) {
                DateTime today = new DateTime();
                if (today.toString("YYYY-MM-dd").equals(this.today.toString("YYYY-MM-dd"))) {
                    isToday = true;
                    // only hours up to the current one are counted for today
                    int Thour = Integer.valueOf(today.toString("HH")).intValue();
                    // Example: records [100, 200, 50] read during hour 1 give vals [100, 300, 0]
                    // and todayXcount 2. The later hour adds 0 to vals and nothing to
                    // recordsValues, so the per-hour list used by type 4 is shorter.
                    if (Thour >= i) {
                        TotalCount += dailyStat.get(0).records.get(i).intValue();
                        vals.add(TotalCount);
                        recordsValues.add(dailyStat.get(0).records.get(i));
                        todayXcount++;
                    } else {
                        vals.add(Integer.valueOf(0));
                    }
                } else {
                    TotalCount += dailyStat.get(0).records.get(i).intValue();
                    vals.add(TotalCount);
                    recordsValues.add(dailyStat.get(0).records.get(i));
                }
            }

            setStepsData(TotalCount);
        }

        // The leading zero sits at x = 0, so x = i + 1 holds the value through hour i and the line
        // starts from nothing.
        vals.add(0, Integer.valueOf(0));
        recordsValues.add(0, Integer.valueOf(0));

        ArrayList<Integer> yVals1 = new ArrayList<>();

        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getContext());
        // Height in cm, default 170. The formulas use height - 100 as the stride in cm, so 170
        // gives 70 cm per step.
        int height = sharedPreferences.getInt("HEIGHT", 170);


        // Types 0 to 3 convert the running totals, and the integer steps truncate: 1000 steps give
        // 33 kcal, 700 m and 10 min (700 / 4000 * 60 = 10.5).
        if(SELECT_TYPE == 0){
            yVals1 = vals;
        }else if(SELECT_TYPE == 1){
            for (int j = 0; j < vals.size(); j++) {
                yVals1.add(Integer.valueOf(vals.get(j).intValue() / 30));
            }
        }else if(SELECT_TYPE == 2){
            for (int j = 0; j < vals.size(); j++) {
                int meters = vals.get(j).intValue() * (height - 100) / 100;
                yVals1.add(meters);
            }
        }else if(SELECT_TYPE == 3){
            for (int j = 0; j < vals.size(); j++) {
                int meters = vals.get(j).intValue() * (height - 100) / 100;
                // Walking time assumes 4000 m per hour, that is 15 minutes per km.
                int minutes = (int) ((meters / 4000.0) * 60);
                yVals1.add(minutes);
            }
        }else if(SELECT_TYPE == 4){
            // Type 4 uses per-hour counts, not totals. The metres cancel in the speed formula, so
            // every hour with at least one whole minute gets the same figure from the 4000 m per
            // hour constant divided by 1000. That needs at least 67 m, since 67 / 4000 * 60 =
            // 1.005; quieter hours get 0.
            for (int j = 0; j < recordsValues.size(); j++) {
                int meters = recordsValues.get(j).intValue() * (height - 100) / 100;
                int minutes = (int) ((meters / 4000.0) * 60);
                int Speed = 0;
                if(meters > 0 && minutes > 0){
                    Speed = (int) ((meters / ((meters / 4000.0) * 60)) * 60);
                    Speed /= 1000;
                }
                yVals1.add(Speed);
            }
        }

        // Y range: a peak above 10 gets 25% headroom, so 800 becomes 1000; otherwise the axis is
        // fixed at 0 to 10. The catch covers an empty list, on which Collections.max throws.
        int getMaxSteps = 10;
        int getMinSteps = 0;
        try {
            getMaxSteps = Collections.max(yVals1);
            getMinSteps = Collections.min(yVals1);
        } catch (Exception e) {
            getMaxSteps = 15;
            getMinSteps = 0;
        }
        if (getMaxSteps > 10) {
            getMaxSteps += Double.valueOf(getMaxSteps * 0.25).intValue();
        } else {
            getMinSteps = 0;
            getMaxSteps = 10;
        }

        mLineChart.setDrawGridBackground(false);

        mLineChart.getDescription().setEnabled(false);

        mLineChart.setTouchEnabled(false);

        // scaling enabled, dragging disabled
        mLineChart.setDragEnabled(false);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0);
        // On the current day the axis ends at the last counted hour, which keeps the zero points
        // after it off the chart, with about one label per two hours. A past day spans 24 hours
        // with 12 labels.
        if (isToday) {
            isToday = false;
            xAxis.setAxisMaximum(todayXcount);
            xAxis.setLabelCount(todayXcount/2);
        } else {
            xAxis.setAxisMaximum(24);
            xAxis.setLabelCount(12);
        }
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMaximum(getMaxSteps);
        leftAxis.setAxisMinimum(getMinSteps);
        leftAxis.setZeroLineColor(Color.TRANSPARENT);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(false);

        mLineChart.getAxisRight().setEnabled(false);

        // setTodayData ends with the invalidate that redraws the chart using the axis settings
        // made above.
        setTodayData(yVals1);

        com.github.mikephil.charting.components.Legend l = mLineChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.NONE);
        l.setEnabled(false);

    }

    /**
     * Set while drawTodayChart works on the current day, and cleared again once the x axis has
     * been scaled.
     */
    boolean isToday = false;
    /**
     * Turns the local database rows into one Stat for drawTodayChart. Each row's steps becomes one
     * record by position, so the first row is drawn as hour 0, and their sum becomes the stat's
     * step total. For example, rows of 120, 0 and 300 steps give records [120, 0, 300] and 420
     * steps. An empty list draws nothing.
     */
    private void getTodayLocalDBStep(ArrayList<StepsTableModel> getTimeStepsList){

        Utils.LOG("#### 로컬DB 걸음 수 표시");
        if(getTimeStepsList.size()!=0){
            int StepsSum = 0;
            ArrayList recordsArray = new ArrayList<Integer>();
            for (int i = 0; i < getTimeStepsList.size(); i++) {
                StepsSum += getTimeStepsList.get(i).steps;
                int getSelectArray = getTimeStepsList.get(i).steps;
                recordsArray.add(getSelectArray);
            }
            mChartData = new ArrayList<>();
            Stat stat = new Stat();
            stat.date = new DateTime();
            stat.steps = StepsSum;
            stat.records = recordsArray;
            mChartData.add(stat);
            drawTodayChart(mChartData);
        }


    }

    /**
     * Plots vals with x equal to the list index.
     */
    private void setTodayData(ArrayList<Integer> vals) {
        // 시간  칼로리 킬로메터 속도

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < vals.size(); i++) {
            entries.add(new Entry(i, vals.get(i), null));
        }

        // When the chart already has a data set, only its values are replaced, so the styling
        // built on first use is kept.
        if (mLineChart.getData() != null && ((LineData) mLineChart.getData()).getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) ((LineData) mLineChart.getData()).getDataSetByIndex(0);
            set1.setValues(entries);
        } else {

            int lineColor = 0xFF5E5050;

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(entries, null);

            set1.setDrawIcons(false);

            set1.setColor(lineColor);
            set1.setCircleColor(lineColor);
            set1.setLineWidth(1f);
            set1.setCircleRadius(2f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            set1.setFormLineWidth(1f);

            set1.setFormLineDashEffect(new DashPathEffect(new float[] { 10f, 5f }, 0f));
            set1.setFormSize(15.f);

            // The faded drawable fill is used on API 18 and above; older devices get a translucent
            // flat fill of the line color.
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.chart_bg_fade);
                set1.setFillDrawable(drawable);
            }
            else {
                set1.setFillColor(0x335E5050);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            // set data
            mLineChart.setData(data);


            // Runs only when the data set is first created and inverts its draw-values flag; later
            // value swaps keep that setting.
            for (ILineDataSet iSet : ((LineData)mLineChart.getData()).getDataSets())
            {
                LineDataSet set = (LineDataSet) iSet;
                set.setDrawValues(!set.isDrawValuesEnabled());
            }

        }

        // The notify calls make the chart recompute its data bounds after values were swapped into
        // the existing set.
        mLineChart.invalidate();
        ((LineData) mLineChart.getData()).notifyDataChanged();
        mLineChart.notifyDataSetChanged();

        // The chart starts INVISIBLE in onCreateView and is shown once its first data is set.
        if (mLineChart.getVisibility() == View.INVISIBLE || mLineChart.getVisibility() == View.GONE) {
            mLineChart.setVisibility(View.VISIBLE);
        }
        
        
    }

    /**
     * Selects the chart unit. It highlights the matching tab (type 0 leaves all four white),
     * stores SELECT_TYPE and sets the axis captions. When isRefresh is true it also reloads the
     * selected day, so drawTodayChart converts with the new unit. Unknown types fall back to
     * steps.
     */
    private void setMenu(int _type, boolean isRefresh)
    {
        tv_chart_y_text.setVisibility(View.VISIBLE);
        tv_chart_x_text.setVisibility(View.VISIBLE);
        switch (_type) {
            case 0:

                rl_menu_calorie.setBackgroundColor(0xFFFFFFFF);
                rl_menu_km.setBackgroundColor(0xFFFFFFFF);
                rl_menu_time.setBackgroundColor(0xFFFFFFFF);
                rl_menu_speed.setBackgroundColor(0xFFFFFFFF);
                SELECT_TYPE = 0;
                tv_chart_y_text.setText("(단위 : 걸음)");
                tv_chart_x_text.setText("(단위 : 시간)");
                if(isRefresh){
                    refreshData(today);
                }

                break;
            case 1:

                rl_menu_calorie.setBackgroundColor(0xFFF2F2F2);
                rl_menu_km.setBackgroundColor(0xFFFFFFFF);
                rl_menu_time.setBackgroundColor(0xFFFFFFFF);
                rl_menu_speed.setBackgroundColor(0xFFFFFFFF);
                SELECT_TYPE = 1;
                tv_chart_y_text.setText("(단위 : kcal)");
                tv_chart_x_text.setText("(단위 : 시간)");
                if(isRefresh){
                    refreshData(today);
                }
                break;
            case 2:
                rl_menu_calorie.setBackgroundColor(0xFFFFFFFF);
                rl_menu_km.setBackgroundColor(0xFFF2F2F2);
                rl_menu_time.setBackgroundColor(0xFFFFFFFF);
                rl_menu_speed.setBackgroundColor(0xFFFFFFFF);
                SELECT_TYPE = 2;
                tv_chart_y_text.setText("(단위 : m)");
                tv_chart_x_text.setText("(단위 : 시간)");
                if(isRefresh){
                    refreshData(today);
                }
                break;
            case 3:
                rl_menu_calorie.setBackgroundColor(0xFFFFFFFF);
                rl_menu_km.setBackgroundColor(0xFFFFFFFF);
                rl_menu_time.setBackgroundColor(0xFFF2F2F2);
                rl_menu_speed.setBackgroundColor(0xFFFFFFFF);
                SELECT_TYPE = 3;
                tv_chart_y_text.setText("(단위 : 분)");
                tv_chart_x_text.setText("(단위 : 시간)");
                if(isRefresh){
                    refreshData(today);
                }
                break;
            case 4:
                rl_menu_calorie.setBackgroundColor(0xFFFFFFFF);
                rl_menu_km.setBackgroundColor(0xFFFFFFFF);
                rl_menu_time.setBackgroundColor(0xFFFFFFFF);
                rl_menu_speed.setBackgroundColor(0xFFF2F2F2);
                SELECT_TYPE = 4;
                tv_chart_y_text.setText("(단위 : km/h)");
                tv_chart_x_text.setText("(단위 : 시간)");
                if(isRefresh){
                    refreshData(today);
                }
                break;
            default:
                rl_menu_calorie.setBackgroundColor(0xFFFFFFFF);
                rl_menu_km.setBackgroundColor(0xFFFFFFFF);
                rl_menu_time.setBackgroundColor(0xFFFFFFFF);
                rl_menu_speed.setBackgroundColor(0xFFFFFFFF);
                SELECT_TYPE = 0;
                tv_chart_y_text.setText("(단위 : 걸음)");
                tv_chart_x_text.setText("(단위 : 시간)");
                if(isRefresh){
                    refreshData(today);
                }
                break;
        }
    }

    /**
     * Fills the summary labels from the day's total steps with the same rules as the chart: kcal
     * is steps / 30, metres come from the height preference, and minutes assume 4000 m per hour. A
     * total of zero or less skips the maths and shows zeros.
     */
    private void setStepsData(int totalCount)
    {
        String getKM       = "0";
        String getKMUnit   = "m";
        int getCalorie  = 0;
        int getMinutes = 0;
        float getSpeed   = 0;
        if(totalCount > 0){
            try {

                SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getContext());
                int height = sharedPreferences.getInt("HEIGHT", 170);
                int calorie = totalCount / 30;
                int meters = totalCount * (height - 100) / 100;
                int minutes = (int) ((meters / 4000.0) * 60);
                float speed = 0.0F;
                if(meters > 0 && minutes > 0){
                    // Metres per minute converted to km/h. For example, 10000 steps at height 170
                    // gives 7000 m and 105 min, 7000 / 105 * 60 / 1000 = 4.00, shown as "4.00 km/h".
                    speed = meters / (float) minutes;
                    speed = speed * 60 / 1000;
                }



                // Below 1000 m whole metres are shown, otherwise km with two decimals. For
                // example, 2000 steps at height 170 give 1400 m shown as "1.40 km", with 66 kcal
                // and 21 min.
                if (meters < 1000) {
                    getKM = String.valueOf(meters);
                    getKMUnit = "m";
                } else {
                    getKM = String.format("%.2f", meters / 1000.0);
                    getKMUnit = "km";
                }


                getCalorie = calorie;
                getMinutes = minutes;
                getSpeed   = speed;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        tv_step_count.setText(String.valueOf(totalCount));
        tv_calorie.setText(String.valueOf(getCalorie) + " kcal");
        tv_km.setText(getKM + " " + getKMUnit);
        tv_time.setText(String.valueOf(getMinutes) + " 분");
        String getSpeedText = String.format("%.2f", getSpeed);
        tv_speed.setText(getSpeedText + " km/h");
    }

    /**
     * Binds the views and wires the arrows, swipes and tabs, then either runs a first load or
     * redraws held data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_stat2, container, false);


        pref = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());

        mLineChart = (LineChart) mRootView.findViewById(R.id.line_chart);
        mBarChart = (BarChart) mRootView.findViewById(R.id.bar_chart);
        rl_menu_calorie = (RelativeLayout) mRootView.findViewById(R.id.rl_menu_calorie);
        rl_menu_km = (RelativeLayout) mRootView.findViewById(R.id.rl_menu_km);
        rl_menu_time = (RelativeLayout) mRootView.findViewById(R.id.rl_menu_time);
        rl_menu_speed = (RelativeLayout) mRootView.findViewById(R.id.rl_menu_speed);

         tv_calorie = (TextView) mRootView.findViewById(R.id.tv_calorie);
         tv_km = (TextView) mRootView.findViewById(R.id.tv_km);
         tv_time = (TextView) mRootView.findViewById(R.id.tv_time);
         tv_speed = (TextView) mRootView.findViewById(R.id.tv_speed);
         tv_step_count = (TextView) mRootView.findViewById(R.id.tv_step_count);
        tv_duration = (TextView) mRootView.findViewById(R.id.tv_duration);
        tv_chart_y_text = (TextView) mRootView.findViewById(R.id.tv_chart_y_text);
        tv_chart_x_text = (TextView) mRootView.findViewById(R.id.tv_chart_x_text);
        iv_date_left = (ImageView) mRootView.findViewById(R.id.iv_date_left);
        iv_date_right = (ImageView) mRootView.findViewById(R.id.iv_date_right);
        rl_step_layout =(RelativeLayout)mRootView.findViewById(R.id.rl_step_layout);
        progress = (ProgressBar) mRootView.findViewById(R.id.progress);

        mBarChart.setVisibility(View.GONE);
        mLineChart.setVisibility(View.INVISIBLE);
        // Swipes on the chart move the day like the arrow images: a right swipe goes back one day,
        // a left swipe goes forward one day.
        mLineChart.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeRight() {
                today = today.minusDays(1);
                refreshData(today);
            }

            @Override
            public void onSwipeLeft() {
                // only move forward while the next day is not in the future
                DateTime currentDate = new DateTime();
                DateTime pastDate = today.plusDays(1);
                // today keeps its construction-time clock. If it was created at 09:00 and shows
                // yesterday, the next day is today at 09:00, earlier than now, so it moves. If it
                // already shows today, tomorrow at 09:00 is later than now, so the move is
                // refused.
                if(currentDate.getMillis() > pastDate.getMillis()){
                    today = today.plusDays(1);
                    refreshData(today);
                }

            }

            @Override
            public void onSwipeBottom() {

            }

        });

        // Tapping the step summary returns the chart to cumulative steps and reloads the selected
        // day.
        rl_step_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenu(0, true);
                refreshData(today);
            }
        });
        iv_date_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                today = today.minusDays(1);
                refreshData(today);
            }
        });
        iv_date_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTime currentDate = new DateTime();
                DateTime pastDate = today.plusDays(1);
                // Same forward limit as the left swipe: the day after the selected one must
                // already have begun by its clock time.
                if(currentDate.getMillis() > pastDate.getMillis()){
                    today = today.plusDays(1);
                    refreshData(today);
                }
            }
        });

        rl_menu_calorie.setOnClickListener(this);
        rl_menu_km.setOnClickListener(this);
        rl_menu_time.setOnClickListener(this);
        rl_menu_speed.setOnClickListener(this);

        // The first view of this instance selects steps, which loads the day, and starts
        // yesterday's upload. A recreated view redraws held data without a request and restores
        // only the tab, or reloads when nothing is held.
        if (!isFrist) {
            setMenu(0, true);
            isFrist = true;
            dayStepUploadCheck();
        } else {
            if(mChartData == null || mChartData.size() == 0){
                setMenu(SELECT_TYPE, true);
            }else{
                drawTodayChart(mChartData);
                setMenu(SELECT_TYPE, false);
            }
        }

        return mRootView;
    }


    /**
     * Maps the four tabs to types 1 to 4; other view ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu_calorie:
                setMenu(1, true);
                break;

            case R.id.rl_menu_km:
                setMenu(2, true);
                break;

            case R.id.rl_menu_time:
                setMenu(3, true);
                break;

            case R.id.rl_menu_speed:
                setMenu(4, true);
                break;
        }
    }


    /**
     * Sends yesterday's rows from the step database to the server, and deletes them locally once
     * the reply's "result" is true. The deletion uses the first row's createAt for the whole
     * batch. A false or missing result, or an exception while reading the reply, leaves the rows
     * in place, and nothing here retries the upload.
     */
    private void dayStepUploadCheck(){

        ArrayList<StepsTableModel> getTimeStepsList = new ArrayList<>();
        getTimeStepsList = mStepsDBHelper.getYesterdaySteps();
        if(getTimeStepsList.size() != 0){

            String getDate = getTimeStepsList.get(0).createAt;
            Utils.LOG("#### 일일 걸음수 동기화 요청");

            JsonObjectRequest request  = RestClient.syncDayStep(getTimeStepsList, new ResponseHandler(){

                @Override
                public void handleResponse(JSONObject response) {
                    try{

                        if(!response.isNull("result"))
                        {
                            boolean result = response.getBoolean("result");
                            if (result) {
                                mStepsDBHelper.deleteDay(getDate);
                                return;
                            }
                        }
                    }catch (final Exception e){
                        e.printStackTrace();
                    }
                }
            });
            DalriTixApp app = (DalriTixApp) getActivity().getApplication();
            app.requestQueue().add(request);

        }else{
            Utils.LOG("#### 동기화할 전일 걸음 수 없음");
        }


    }


}
