/*
 * Runs a camera screen whose shutter can be fired from a connected wristband as well as on screen.
 * Each onResume asks the permission helper for camera permission, and the granting callbacks call
 * checkBluetooth. A successful connection stores the CashBandManager, puts it in camera mode, and
 * only then calls initView to start the CameraView and wire the buttons and the band's capture
 * listener. Every capture ends in mCallback.onPictureTaken, which saves the JPEG, then
 * refreshGallery shows a rotated thumbnail and asks the media scanner to index the file. onPause
 * stops the camera and leaves camera mode, so the chain reruns on the next resume.
 */
package com.dalritix.dalritix.cashband;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.util.permission.DalriTixPermissionHelper;
import com.dalritix.dalritix.util.permission.PermissionAlertDialog;
import com.dalritix.dalritix.util.permission.callback.OnPermissionCallback;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BandCameraActivity extends BaseActivity implements View.OnClickListener, OnPermissionCallback {
    private static int BAND_CAMERA_RESULT_CODE = 3251;

    private Handler mBackgroundHandler;
    private CameraView cv_camera_finder;
    private ImageView iv_camera_preview;
    private View fl_camera_preview;
    private ProgressBar progress;
    private boolean isSinglePermission = false;
    private DalriTixPermissionHelper mDalriTixPermissionHelper;
    private PermissionAlertDialog mPermissionAlertDialog;

    /**
     * Stays null until a Bluetooth connection succeeds and is reset to null on failure; onPause
     * checks it before leaving camera mode.
     */
    private CashBandManager mCashBandManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_camera);
    }

    /**
     * Receives pictures from both the on-screen shutter and the band's capture event, since both
     * end in cv_camera_finder.takePicture().
     */
    private CameraView.Callback mCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(final CameraView cameraView, final byte[] data) {
            // The preview container is shown before the image exists; refreshGallery fills its
            // ImageView once the file has been written.
            fl_camera_preview.setVisibility(View.VISIBLE);
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
            // The Handler is bound to the Looper of the thread delivering this callback, so the
            // write and thumbnail update run after this callback returns. A failure to open or
            // write is only printed, and refreshGallery is then skipped.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        File externalStorageDirectory = Environment.getExternalStorageDirectory();
                        File path = new File(externalStorageDirectory.getAbsolutePath() + "/dalritix");
                        path.mkdirs();
                        // Files are named by the current millisecond, e.g. "<millis>.jpg", inside
                        // a "dalritix" folder on external storage.
                        File file = new File(path, String.format("%d.jpg", System.currentTimeMillis()));
                        FileOutputStream os = new FileOutputStream(file);
                        os.write(data);
                        os.flush();
                        os.close();
                        refreshGallery(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };

    /**
     * Shows the progress bar while connecting and hides it on either outcome. On failure initView
     * is never called, so the camera is not started and no buttons are wired.
     */
    private void checkBluetooth() {
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        BluetoothConnectionManager bluetoothConnectionManager = new BluetoothConnectionManager(this);
        bluetoothConnectionManager.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onFailed(int errorCode) {
                progress.setVisibility(View.INVISIBLE);
                mCashBandManager = null;
                Toast.makeText(BandCameraActivity.this, getResources().getString(R.string.cashband_camera_connect_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CashBandManager cashBandManager) {
                progress.setVisibility(View.INVISIBLE);
                mCashBandManager = cashBandManager;
                // Camera mode is switched on before initView registers the capture listener;
                // onPause switches it off again.
                mCashBandManager.setWristBandCamera(true);
                initView();
            }
        });
    }

    /**
     * Called only after a successful connection, because the capture listener below dereferences
     * mCashBandManager. Because onResume re-runs the permission chain, this can run again after
     * each pause, restarting the camera that onPause stopped.
     */
    private void initView() {
        cv_camera_finder = (CameraView) findViewById(R.id.cv_camera_finder);
        if (cv_camera_finder != null) {
            cv_camera_finder.addCallback(mCallback);
            cv_camera_finder.start();
        }

        View iv_camera_shot = findViewById(R.id.iv_camera_shot);
        iv_camera_shot.setOnClickListener(this);

        View iv_camera_self = findViewById(R.id.iv_camera_self);
        iv_camera_self.setOnClickListener(this);

        View iv_back_btn = findViewById(R.id.iv_back_btn);
        iv_back_btn.setOnClickListener(this);

        fl_camera_preview = findViewById(R.id.fl_camera_preview);

        iv_camera_preview = (ImageView) findViewById(R.id.iv_camera_preview);
        iv_camera_preview.setOnClickListener(this);

        // A capture signal from the band triggers the same takePicture path as the on-screen
        // shutter, so both results arrive in mCallback.
        mCashBandManager.setOnCameraCaptureListener(new CashBandManager.OnCameraCaptureListener() {
            @Override
            public void onCapture() {
                if (cv_camera_finder != null) {
                    cv_camera_finder.takePicture();
                }
            }
        });
    }

    /**
     * Builds a small thumbnail by reading the saved JPEG back from disk instead of decoding the
     * in-memory bytes.
     */
    private void refreshGallery(File imageFile) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds inSampleSize down to a power of two, so 10 acts as 8: a 4000x3000
        // JPEG decodes to about 500x375.
        options.inSampleSize = 10;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
        // The 90-degree rotation swaps the sides, so the 500x375 example becomes 375x500; the
        // filter flag smooths the resampled pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        iv_camera_preview.setImageBitmap(bitmap);
        // Asks the media scanner to index the new file, so the gallery opened from the preview
        // click can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is forwarded, so the helper can re-check permission after a return
        // from a settings screen it may have opened.
        if (mDalriTixPermissionHelper != null)
            mDalriTixPermissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_shot:
                cv_camera_finder.takePicture();
                break;
            case R.id.iv_camera_self:
                if (cv_camera_finder != null) {
                    // Toggles between front and back; any other facing value also switches to
                    // front.
                    cv_camera_finder.setFacing(cv_camera_finder.getFacing() == CameraView.FACING_FRONT ? CameraView.FACING_BACK : CameraView.FACING_FRONT);
                }
                break;

            case R.id.iv_back_btn:
                finish();
                break;
            case R.id.iv_camera_preview:
                // Opens the shared external images collection, not the specific photo just taken.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            // On API 18 and later quitSafely lets messages that are already due finish before the
            // looper stops, while quit drops every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the camera and removing the callback here pairs with initView, which adds the
        // callback and starts the camera again after the next successful connection.
        if (cv_camera_finder != null) {
            cv_camera_finder.stop();
            cv_camera_finder.removeCallback(mCallback);
        }
        if (mCashBandManager != null) {
            mCashBandManager.setWristBandCamera(false);
        }
    }

    @Override
    public void onNoPermissionNeeded() {
        checkBluetooth();
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        checkBluetooth();
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // Shows the alert with an explanatory message and the declined permission names.
        if (!isSinglePermission) {
            mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
            mPermissionAlertDialog.show(null, "캐시워크를 사용하기 위해 아래와 같은 권한이 필요로 합니다.\n\n카메라 권한: 사진 촬영을 위해 필요합니다.\n", permissionName);
        } else {
            mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
            mPermissionAlertDialog.show(null, null, permissionName);
        }
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        checkBluetooth();
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
        mPermissionAlertDialog.show(null, null, permissionName);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
        // Unlike the other dialog calls, no permission names are passed here.
        mPermissionAlertDialog.show(null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so a decline is handled through the first, explanatory branch of
        // onPermissionDeclined.
        isSinglePermission = false;

        mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(this);
        // Each resume requests camera permission again; the granted, pre-granted and not-needed
        // callbacks all lead to checkBluetooth.
        mDalriTixPermissionHelper.setForceAccepting(false).request(DalriTixApp.CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mDalriTixPermissionHelper != null) {
            // The helper reports the outcome through this activity's OnPermissionCallback methods.
            mDalriTixPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
