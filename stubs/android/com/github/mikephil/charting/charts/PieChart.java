// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.charts.PieChart), not served here.
// A plain view that takes the PieData and the settings the app hands it and draws the slices as arcs,
// with the hole and the slice labels from the data's value formatter (as percentages when the app asks).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the pie, the hole and the value labels from the PieData in onDraw. Unlike the library's
 * PieChart, which derives from its own chart view group, this is a plain FrameLayout. It draws no
 * legend, description, centre text or entry labels, and it takes no touch input.
 */
public class PieChart extends FrameLayout {

    private PieData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private int mHoleColor = Color.WHITE;
    private float mTransparentCircleRadius = 55f;
    private int mTransparentCircleColor = Color.WHITE;
    private float mRotationAngle = 270f;
    private final float[] mExtraOffsets = new float[4];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /**
     * These three setters ignore their argument here, whereas the library stores it for centre
     * text, tap highlighting and drag rotation.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    /** Percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    /** Degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Extra space around the pie, in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = mData != null ? mData.getDataSet() : null;
        if (set == null || getWidth() == 0 || getHeight() == 0) return;
        float d = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + mExtraOffsets[0] * d;
        float top = getPaddingTop() + mExtraOffsets[1] * d;
        float right = getWidth() - getPaddingRight() - mExtraOffsets[2] * d;
        float bottom = getHeight() - getPaddingBottom() - mExtraOffsets[3] * d;
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0f) return;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getY());
        if (total <= 0f) return;

        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            // Slice space is taken off each sweep here as degrees, whereas the library treats it
            // as a gap width in dp.
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            if (mTransparentCircleRadius > mHoleRadius) {
                mPaint.setColor(mTransparentCircleColor);
                // This circle is drawn opaque here, while the library paints it with a partial
                // alpha by default.
                canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }
        if (!set.isDrawValuesEnabled()) return;
        IValueFormatter formatter = set.getValueFormatter();
        float labelRadius = mDrawHole ? radius * (1f + mHoleRadius / 100f) / 2f : radius * 0.6f;
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(set.getValueTextSize() * d);
        mPaint.setTextAlign(Paint.Align.CENTER);
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float value = mUsePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
            String text = formatter != null ? formatter.getFormattedValue(value, e, 0, mViewPortHandler) : String.valueOf(value);
            if (sweep > 0f) {
                canvas.drawText(text, cx + (float) Math.cos(mid) * labelRadius, cy + (float) Math.sin(mid) * labelRadius, mPaint);
            }
            angle += sweep;
        }
    }
}
