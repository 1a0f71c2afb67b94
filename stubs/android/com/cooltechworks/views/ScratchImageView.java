// Stand-in for cooltechworks ScratchView (com.cooltechworks.views.ScratchImageView), which is not served here.
// Written from the app's calls only: the image is covered by a grey layer that a finger scratches away
// (tracked on a 20 x 20 grid, stroke width in dp). After each touch event that uncovers more of it the
// listener gets the scratched fraction (0..1); reveal() uncovers everything and calls onRevealed once.
// A disabled view takes no scratches.
package com.cooltechworks.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Keeps the cover as a 20 by 20 grid of cells. Each cell is marked once the stroke's circle
 * touches it; the circle's radius is half the stroke width in pixels, and at least 1. So the
 * fraction given to the listener moves in steps of 1/400 = 0.0025, and the grey cover is drawn
 * cell by cell. The library instead erases its cover bitmap along the finger's path.
 */
public class ScratchImageView extends ImageView {

    public interface IRevealListener {

        void onRevealed(ScratchImageView tv);

        void onRevealPercentChangedListener(ScratchImageView imageView, float percent);
    }

    private static final int GRID = 20;

    private final boolean[] mScratched = new boolean[GRID * GRID];
    private final Paint mCoverPaint = new Paint();
    private IRevealListener mRevealListener;
    private int mStrokeWidth = 12;
    private boolean mRevealed;
    private float mLastX;
    private float mLastY;

    public ScratchImageView(Context context) {
        this(context, null);
    }

    public ScratchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCoverPaint.setColor(Color.rgb(192, 192, 192));
        mCoverPaint.setStyle(Paint.Style.FILL);
    }

    public void setRevealListener(IRevealListener listener) {
        mRevealListener = listener;
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
    }

    public boolean isRevealed() {
        return mRevealed;
    }

    /** The scratched fraction of the cover, 0 to 1. */
    public float getRevealPercent() {
        int count = 0;
        for (boolean b : mScratched) if (b) count++;
        return count / (float) mScratched.length;
    }

    public void reveal() {
        if (mRevealed) return;
        mRevealed = true;
        for (int i = 0; i < mScratched.length; i++) mScratched[i] = true;
        invalidate();
        if (mRevealListener != null) {
            mRevealListener.onRevealed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRevealed || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        boolean changed;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                changed = scratch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                changed = scratchLine(mLastX, mLastY, event.getX(), event.getY());
                break;
            default:
                return true;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        if (changed) {
            invalidate();
            if (mRevealListener != null) {
                mRevealListener.onRevealPercentChangedListener(this, getRevealPercent());
            }
        }
        return true;
    }

    private boolean scratchLine(float x0, float y0, float x1, float y1) {
        float radius = radius();
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) Math.ceil(length / Math.max(1f, radius)));
        boolean changed = false;
        for (int i = 1; i <= steps; i++) {
            changed |= scratch(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        return changed;
    }

    /** Marks every grid cell that the stroke's circle at (x, y) touches. */
    private boolean scratch(float x, float y) {
        float cellW = getWidth() / (float) GRID;
        float cellH = getHeight() / (float) GRID;
        float radius = radius();
        boolean changed = false;
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                float nearX = Math.max(col * cellW, Math.min(x, (col + 1) * cellW));
                float nearY = Math.max(row * cellH, Math.min(y, (row + 1) * cellH));
                if (Math.hypot(nearX - x, nearY - y) <= radius && !mScratched[row * GRID + col]) {
                    mScratched[row * GRID + col] = true;
                    changed = true;
                }
            }
        }
        return changed;
    }

    private float radius() {
        return Math.max(1f, mStrokeWidth * getResources().getDisplayMetrics().density / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRevealed) return;
        float cellW = getWidth() / (float) GRID;
        float cellH = getHeight() / (float) GRID;
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                if (!mScratched[row * GRID + col]) {
                    canvas.drawRect(col * cellW, row * cellH, (col + 1) * cellW, (row + 1) * cellH, mCoverPaint);
                }
            }
        }
    }
}
