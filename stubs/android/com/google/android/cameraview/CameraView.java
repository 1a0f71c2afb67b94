// Stand-in for google/cameraview (com.google.android.cameraview.CameraView), which is not published.
// Written from the app's calls only. There is no camera here: start() "opens" it, the preview is a plain
// colour, and takePicture() hands the callbacks the JPEG bytes of a plain bitmap of that colour, on the
// main thread. stop() "closes" it.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mFacing = FACING_BACK;
    private boolean mOpened;

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void addCallback(Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void start() {
        if (mOpened) return;
        mOpened = true;
        invalidate();
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!mOpened) return;
        mOpened = false;
        invalidate();
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public void setFacing(int facing) {
        mFacing = facing;
        invalidate();
    }

    public int getFacing() {
        return mFacing;
    }

    /** Takes a picture when the camera is open; the bytes arrive through onPictureTaken on the main thread. */
    public void takePicture() {
        if (!mOpened) return;
        int width = getWidth() > 0 ? getWidth() : 640;
        int height = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(previewColor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        final byte[] data = out.toByteArray();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(mCallbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    private int previewColor() {
        return mFacing == FACING_FRONT ? Color.rgb(90, 110, 140) : Color.rgb(110, 140, 90);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mOpened ? previewColor() : Color.BLACK);
    }
}
