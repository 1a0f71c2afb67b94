// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.charts.BarLineChartBase), which is not served here.
// A plain view that keeps what the app hands a bar or line chart (data, axes, legend, description) so it can be
// read back, and draws the entries as plain bars, lines and dots. A tap selects the nearest entry and reports it
// to the OnChartValueSelectedListener; a drag scrolls a zoomed chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Unlike MPAndroidChart, this chart places its content area with fixed dp margins instead of
 * measuring label text. It never draws the legend, the description or the right axis. The only
 * gestures it knows are a tap and a one-finger horizontal drag, so there is no pinch or double-tap
 * zoom.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends FrameLayout {

    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * Kept only to be read back: nothing draws it, and every data set is scaled on the left axis's
     * range, whereas MPAndroidChart draws the right axis by default.
     */
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mHighlighted;

    /**
     * Starts true, so the grey content background shows until setDrawGridBackground(false) is
     * called; MPAndroidChart starts with it off.
     */
    private boolean mDrawGridBackground = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private float mZoomX = 1f;
    private float mViewX = Float.NaN;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private float mDownX;
    private float mLastX;
    private boolean mMoved;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Ranges are computed from the data on every draw, so a redraw is all a data change needs. */
    public void notifyDataSetChanged() {
        // MPAndroidChart only recalculates here and leaves the invalidate() call to the caller;
        // this one redraws by itself.
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Marks the value as selected (null clears it) without calling the listener. */
    public void highlightValue(Highlight highlight) {
        mHighlighted = highlight;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Ignored here, like setPinchZoom and setDoubleTapToZoomEnabled below: no gesture changes the
     * scale, only zoom() does.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Multiplies the current x zoom by scaleX; a zoom below 1 (the whole range) is kept at 1. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // scaleY, x and y are ignored, and the left edge stays where it was instead of the zoom
        // centring on (x, y) as in MPAndroidChart: with an x range of 0 to 10, zoom(2, 1, x, y)
        // from scale 1 shows 0 to 5.
        mZoomX = Math.max(1f, mZoomX * scaleX);
        invalidate();
    }

    /** Scrolls so that the given x value is the left edge of the visible range. */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    /** The x value at the left edge of the visible range. */
    public float getLowestVisibleX() {
        float[] r = xRange();
        float visible = (r[1] - r[0]) / mZoomX;
        float left = Float.isNaN(mViewX) ? r[0] : mViewX;
        return Math.max(r[0], Math.min(left, r[1] - visible));
    }

    /** Draw order of bars and lines; CombinedChart changes it. */
    protected boolean drawLinesFirst() {
        return false;
    }

    // ---- ranges and positions ----

    private BarData barData() {
        if (mData instanceof BarData) return (BarData) mData;
        if (mData instanceof CombinedData) return ((CombinedData) mData).getBarData();
        return null;
    }

    private float[] xRange() {
        float min = 0f;
        float max = 1f;
        if (mData != null && mData.getEntryCount() > 0) {
            BarData bars = barData();
            float pad = bars != null ? bars.getBarWidth() / 2f : 0f;
            min = mData.getXMin() - pad;
            max = mData.getXMax() + pad;
        }
        if (mXAxis.isAxisMinCustom()) min = mXAxis.getAxisMinimum();
        if (mXAxis.isAxisMaxCustom()) max = mXAxis.getAxisMaximum();
        if (max <= min) max = min + 1f;
        return new float[]{min, max};
    }

    private float[] yRange() {
        float min = 0f;
        float max = 1f;
        if (mData != null && mData.getEntryCount() > 0) {
            min = Math.min(0f, mData.getYMin());
            max = mData.getYMax();
            max += (max - min) * mAxisLeft.getSpaceTop() / 100f;
        }
        if (mAxisLeft.isAxisMinCustom()) min = mAxisLeft.getAxisMinimum();
        if (mAxisLeft.isAxisMaxCustom()) max = mAxisLeft.getAxisMaximum();
        if (max <= min) max = min + 1f;
        return new float[]{min, max};
    }

    private float contentLeft() {
        boolean labels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        return getPaddingLeft() + (labels ? 32f : 8f) * mDensity;
    }

    private float contentRight() {
        return getWidth() - getPaddingRight() - 8f * mDensity;
    }

    private float contentTop() {
        return getPaddingTop() + 8f * mDensity;
    }

    private float contentBottom() {
        boolean labels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        return getHeight() - getPaddingBottom() - (labels ? 18f : 4f) * mDensity;
    }

    private float xToPx(float x) {
        float[] r = xRange();
        float visible = (r[1] - r[0]) / mZoomX;
        return contentLeft() + (x - getLowestVisibleX()) / visible * (contentRight() - contentLeft());
    }

    private float pxToX(float px) {
        float[] r = xRange();
        float visible = (r[1] - r[0]) / mZoomX;
        return getLowestVisibleX() + (px - contentLeft()) / (contentRight() - contentLeft()) * visible;
    }

    private float yToPx(float y) {
        float[] r = yRange();
        return contentBottom() - (y - r[0]) / (r[1] - r[0]) * (contentBottom() - contentTop());
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) return;
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft(), contentTop(), contentRight(), contentBottom(), mPaint);
        }
        drawYAxis(canvas);
        drawXAxis(canvas);
        if (mData == null) return;
        canvas.save();
        canvas.clipRect(contentLeft(), 0, contentRight(), getHeight());
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int pass = 0; pass < 2; pass++) {
            boolean lines = (pass == 0) == drawLinesFirst();
            for (int i = 0; i < sets.size(); i++) {
                IDataSet<? extends Entry> set = sets.get(i);
                if (lines && set instanceof ILineDataSet) drawLine(canvas, (ILineDataSet) set, i);
                if (!lines && set instanceof IBarDataSet) drawBars(canvas, (IBarDataSet) set, i);
            }
        }
        canvas.restore();
    }

    /**
     * Labels sit at plain fractions of the range rather than at MPAndroidChart's rounded
     * intervals. A label count of 6, unforced, on 0 to 10 gives a step of 10/6 (about 1.67), a
     * first label of 0 and floor(6 + 1e-4) + 1 = 7 labels: 0, 1.67, ..., 10.
     */
    private float[] labelSteps(AxisBase axis, float min, float max) {
        int count = Math.max(2, axis.getLabelCount());
        float step = (max - min) / (axis.isForceLabelsEnabled() ? count - 1 : count);
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) step = axis.getGranularity();
        if (step <= 0f) step = 1f;
        float first = axis.isForceLabelsEnabled() ? min : (float) Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(0, n)];
        for (int i = 0; i < values.length; i++) values[i] = first + i * step;
        return values;
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) return;
        float bottom = contentBottom();
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(mXAxis.getAxisLineWidth() * mDensity);
            canvas.drawLine(contentLeft(), bottom, contentRight(), bottom, mPaint);
        }
        float[] r = xRange();
        float left = getLowestVisibleX();
        float[] values = labelSteps(mXAxis, left, left + (r[1] - r[0]) / mZoomX);
        mPaint.setTextSize(10f * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : values) {
            float px = xToPx(v);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mXAxis.getGridColor());
                mPaint.setStrokeWidth(mDensity);
                mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
                canvas.drawLine(px, contentTop(), px, bottom, mPaint);
                mPaint.setPathEffect(null);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(mXAxis.getFormattedLabel(v), px, bottom + 14f * mDensity, mPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas) {
        if (!mAxisLeft.isEnabled()) return;
        float[] r = yRange();
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            mPaint.setStrokeWidth(mAxisLeft.getAxisLineWidth() * mDensity);
            canvas.drawLine(contentLeft(), contentTop(), contentLeft(), contentBottom(), mPaint);
        }
        mPaint.setTextSize(10f * mDensity);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v : labelSteps(mAxisLeft, r[0], r[1])) {
            float py = yToPx(v);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mAxisLeft.getGridColor());
                mPaint.setStrokeWidth(mDensity);
                mPaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
                canvas.drawLine(contentLeft(), py, contentRight(), py, mPaint);
                mPaint.setPathEffect(null);
            }
            if (mAxisLeft.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mAxisLeft.getTextColor());
                canvas.drawText(mAxisLeft.getFormattedLabel(v), contentLeft() - 4f * mDensity, py, mPaint);
            }
        }
        if (mAxisLeft.isDrawZeroLineEnabled() && r[0] < 0f && r[1] > 0f) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mAxisLeft.getZeroLineColor());
            canvas.drawLine(contentLeft(), yToPx(0f), contentRight(), yToPx(0f), mPaint);
        }
    }

    private void drawBars(Canvas canvas, IBarDataSet set, int setIndex) {
        BarData bars = barData();
        float width = bars != null ? bars.getBarWidth() : 0.85f;
        float zero = yToPx(Math.max(0f, yRange()[0]));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (int j = 0; j < set.getEntryCount(); j++) {
            BarEntry e = set.getEntryForIndex(j);
            float l = xToPx(e.getX() - width / 2f);
            float r = xToPx(e.getX() + width / 2f);
            float[] stack = e.getYVals();
            if (stack == null) {
                mPaint.setColor(set.getColor(j));
                canvas.drawRect(l, Math.min(zero, yToPx(e.getY())), r, Math.max(zero, yToPx(e.getY())), mPaint);
            } else {
                float base = 0f;
                for (int k = 0; k < stack.length; k++) {
                    mPaint.setColor(set.getColor(k));
                    canvas.drawRect(l, yToPx(base + stack[k]), r, yToPx(base), mPaint);
                    base += stack[k];
                }
            }
            if (mHighlighted != null && mHighlighted.getDataSetIndex() == setIndex
                    && mHighlighted.getX() == e.getX() && set instanceof BarDataSet) {
                BarDataSet barSet = (BarDataSet) set;
                int c = barSet.getHighLightColor();
                mPaint.setColor(Color.argb(barSet.getHighLightAlpha() * Color.alpha(c) / 255,
                        Color.red(c), Color.green(c), Color.blue(c)));
                canvas.drawRect(l, Math.min(zero, yToPx(e.getY())), r, Math.max(zero, yToPx(e.getY())), mPaint);
            }
            drawValue(canvas, set, e, setIndex, (l + r) / 2f, yToPx(e.getY()));
        }
    }

    /**
     * A selected entry is marked only on bars; MPAndroidChart also draws highlight lines through a
     * selected line-chart value.
     */
    private void drawLine(Canvas canvas, ILineDataSet set, int setIndex) {
        if (set.getEntryCount() == 0) return;
        LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
        Path path = new Path();
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (j == 0) path.moveTo(xToPx(e.getX()), yToPx(e.getY()));
            else path.lineTo(xToPx(e.getX()), yToPx(e.getY()));
        }
        if (line != null && line.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(xToPx(set.getEntryForIndex(set.getEntryCount() - 1).getX()), contentBottom());
            fill.lineTo(xToPx(set.getEntryForIndex(0).getX()), contentBottom());
            fill.close();
            Drawable drawable = line.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) contentLeft(), (int) contentTop(), (int) contentRight(), (int) contentBottom());
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(line.getFillColor());
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth((line != null ? line.getLineWidth() : 1f) * mDensity);
        canvas.drawPath(path, mPaint);
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            float px = xToPx(e.getX());
            float py = yToPx(e.getY());
            if (line != null && line.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(line.getCircleColor());
                canvas.drawCircle(px, py, line.getCircleRadius() * mDensity, mPaint);
                if (line.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, line.getCircleHoleRadius() * mDensity, mPaint);
                }
            }
            drawValue(canvas, set, e, setIndex, px, py);
        }
    }

    private void drawValue(Canvas canvas, IDataSet<? extends Entry> set, Entry e, int setIndex, float px, float py) {
        if (!set.isDrawValuesEnabled()) return;
        IValueFormatter formatter = set.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(e.getY(), e, setIndex, mViewPortHandler)
                : String.valueOf(e.getY());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(set.getValueTextSize() * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, px, py - 4f * mDensity, mPaint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = event.getX();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                }
                // A drag on an unzoomed chart does nothing and no fling follows the release,
                // whereas MPAndroidChart by default highlights values along such a drag and lets a
                // fling keep scrolling.
                if (mMoved && mDragEnabled && mZoomX > 1f) {
                    float[] r = xRange();
                    float visible = (r[1] - r[0]) / mZoomX;
                    mViewX = getLowestVisibleX() + (mLastX - event.getX()) / (contentRight() - contentLeft()) * visible;
                    invalidate();
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                    selectAt(pxToX(event.getX()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the entry nearest to the x value; tapping the selected entry again clears the selection. */
    private void selectAt(float x) {
        Entry best = null;
        int bestSet = -1;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (set instanceof DataSet && !((DataSet<?>) set).isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null || (mHighlighted != null && mHighlighted.getDataSetIndex() == bestSet
                && mHighlighted.getX() == best.getX())) {
            mHighlighted = null;
            invalidate();
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
            return;
        }
        mHighlighted = new Highlight(best.getX(), best.getY(), bestSet);
        invalidate();
        if (mSelectionListener != null) mSelectionListener.onValueSelected(best, mHighlighted);
    }
}
