// Stand-in for at.grabner:circleprogress (CircleProgressView), which is not served here.
// Written from the app's calls only: a view that keeps a value and a maximum and draws the rim and an
// arc for value / maximum.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleProgressView extends FrameLayout {

    private float mValue;
    private float mMaxValue = 100f;
    private int mRimColor = Color.LTGRAY;
    private int mRimWidth;
    private int mBarColor = Color.rgb(94, 80, 80);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes in attrs go only to FrameLayout. Unlike the library view, which reads its
     * value, maximum and colours from its styled attributes, this stub reads none of them.
     */
    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mRimWidth = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    /** Sets the value at once; the stand-in draws no animation. */
    public void setValueAnimated(float value) {
        setValue(value);
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setRimColor(int color) {
        mRimColor = color;
        invalidate();
    }

    public void setRimWidth(int width) {
        mRimWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(mRimWidth, 1);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0f) return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        RectF oval = new RectF(left, top, left + size, top + size);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        if (mRimWidth > 0) {
            mPaint.setColor(mRimColor);
            canvas.drawArc(oval, 0f, 360f, false, mPaint);
        }
        float fraction = mMaxValue > 0f ? Math.max(0f, Math.min(1f, mValue / mMaxValue)) : 0f;
        mPaint.setColor(mBarColor);
        canvas.drawArc(oval, 270f, 360f * fraction, false, mPaint);
    }
}
