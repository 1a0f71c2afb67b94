/*
 * Decides whether the cash band can proceed by checking Bluetooth, four runtime permissions and
 * push notification permission; when all six are already satisfied it forwards straight to
 * BandSearchActivity. Otherwise it hides the rows that are already satisfied and waits for the
 * confirm button. A click starts a fixed chain: the system Bluetooth enable request (code 100),
 * then the runtime permission request, then the push dialog, and finally nextActivity. The six
 * boolean fields are the shared state of that chain: checkPermissions fills them, results update
 * them, and nextActivity passes two of them on as extras.
 */
package com.dalritix.dalritix.cashband;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.dialog.NotificationPermissionDialog;
import com.dalritix.dalritix.util.permission.DalriTixPermissionHelper;
import com.dalritix.dalritix.util.permission.callback.OnPermissionCallback;

import java.util.ArrayList;

public class PermissionCheckActivity extends BaseActivity implements View.OnClickListener, OnPermissionCallback {
    private final String TAG = getClass().getSimpleName();

    /**
     * Extra keys under which nextActivity passes mIsEnableBluetooth and mIsEnablePush to
     * BandSearchActivity.
     */
    public static final String BLUETOOTH_PERMISSION_KEY = "BLUETOOTH_PERMISSION_KEY";
    public static final String PUSH_PERMISSION_KEY = "PUSH_PERMISSION_KEY";

    /**
     * Filled by checkPermissions. Later, only the Bluetooth flag (in onActivityResult) and the
     * push flag (in the push dialog listener) are updated; the permission flags keep their initial
     * values after the request.
     */
    private boolean mIsEnableBluetooth = false;
    private boolean mIsEnableSMSPermission = false;
    private boolean mIsEnableContactPermission = false;
    private boolean mIsEnableLocationPermission = false;
    private boolean mIsEnableCameraPermission = false;
    private boolean mIsEnablePush = false;

    /**
     * Obtained in processPermission, and only when at least one permission still has to be
     * requested.
     */
    private DalriTixPermissionHelper mDalriTixPermissionHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_permission);
        initView();
    }

    /**
     * Must run before the visibility checks in initView and before processPermission, which builds
     * its request list from these flags.
     */
    private void checkPermissions() {
        mIsEnableBluetooth = isEnableBluetooth();                               // 블루투스
        mIsEnableSMSPermission = isEnableSMSPermission();                       // SMS 권한
        mIsEnableContactPermission = isEnableContactPermission();               // 전화 권한
        mIsEnableLocationPermission = isEnableLocationPermission();             // 위치 권한
        mIsEnableCameraPermission = isEnableCameraPermission();                 // 카메라 권한
        mIsEnablePush = isEnablePush();                                         // 알림 허용
    }

    private void initView() {
        checkPermissions();

        // 모든 권한, 알림 등 과 같이 모든 설정이 완료 되었다면, 바로 넘긴다.
        if (mIsEnableBluetooth && mIsEnableSMSPermission && mIsEnableContactPermission && mIsEnableLocationPermission && mIsEnableCameraPermission && mIsEnablePush) {
            nextActivity();
            return;
        }

        // Each satisfied item's row is hidden, so the screen lists only what is still missing.
        if (mIsEnableBluetooth)
            findViewById(R.id.rl_bluetooth).setVisibility(View.GONE);

        if (mIsEnableSMSPermission)
            findViewById(R.id.rl_sms).setVisibility(View.GONE);

        if (mIsEnableContactPermission)
            findViewById(R.id.rl_call).setVisibility(View.GONE);

        if (mIsEnableLocationPermission)
            findViewById(R.id.rl_location).setVisibility(View.GONE);

        if (mIsEnableCameraPermission)
            findViewById(R.id.rl_camera).setVisibility(View.GONE);

        if (mIsEnablePush)
            findViewById(R.id.rl_push).setVisibility(View.GONE);

        // -------- Button ---------

        findViewById(R.id.fl_confirm_btn).setOnClickListener(this);
    }

    private boolean isEnableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    // check SMS permission
    private boolean isEnableSMSPermission() {
        // Counts as enabled unless the helper reports the permission as declined.
        return !(DalriTixPermissionHelper.isPermissionDeclined(this, DalriTixApp.SMS_RECEIVE_PERMISSION));
    }

    // check call permission
    private boolean isEnableContactPermission() {
        return !(DalriTixPermissionHelper.isPermissionDeclined(this, DalriTixApp.FRIEND_PERMISSION));
    }

    // check location permission
    private boolean isEnableLocationPermission() {
        return !(DalriTixPermissionHelper.isPermissionDeclined(this, DalriTixApp.LOCATION_PERMISSION));
    }

    // check camera permission
    private boolean isEnableCameraPermission() {
        return !(DalriTixPermissionHelper.isPermissionDeclined(this, DalriTixApp.CAMERA_PERMISSION));
    }

    // check push permission
    private boolean isEnablePush() {
        // Builds the dialog just to query its stored state; it is not shown here.
        NotificationPermissionDialog dialog = new NotificationPermissionDialog(this);
        return dialog.isAlreadyAllow();
    }

    /**
     * Collects the permissions that are still missing. For example, if only location and camera
     * are missing, the array is [LOCATION_PERMISSION, CAMERA_PERMISSION]. Bluetooth is not part of
     * this list because the system intent in onClick handles it. An empty list goes straight to
     * the push dialog.
     */
    private void processPermission() {
        // 권한 체크 No. 2
        ArrayList<String> permissions = new ArrayList<>();
        if(!mIsEnableSMSPermission) permissions.add(DalriTixApp.SMS_RECEIVE_PERMISSION);
        if(!mIsEnableContactPermission) permissions.add(DalriTixApp.FRIEND_PERMISSION);
        if(!mIsEnableLocationPermission) permissions.add(DalriTixApp.LOCATION_PERMISSION);
        if(!mIsEnableCameraPermission) permissions.add(DalriTixApp.CAMERA_PERMISSION);

        String[] permissionsArr = new String[permissions.size()];
        for(int i = 0; i < permissions.size(); i++) {
            permissionsArr[i] = permissions.get(i);
        }
        if(permissions.size() != 0) {
            mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(this);
            mDalriTixPermissionHelper.setForceAccepting(false)
                    .request(permissionsArr);
        } else {
            processPush();
        }
    }

    /**
     * Shows the push dialog. A refusal moves on to BandSearchActivity at once. When push is
     * allowed this listener does not move on; the only other exit shown here is a result with
     * request code NotificationPermissionDialog.NOTI_DIALOG_REQUEST_CODE in onActivityResult.
     */
    private void processPush() {
        NotificationPermissionDialog dialog = new NotificationPermissionDialog(this);
        dialog.setOnDialogClosedListener(new NotificationPermissionDialog.OnDialogClosedListener() {
            @Override
            public void onClosed(boolean state) {
                mIsEnablePush = state;
                if(!mIsEnablePush) {
                    nextActivity();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Bluetooth comes first. Its result returns to onActivityResult with code 100, and the
        // chain continues from there.
        if (!mIsEnableBluetooth) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(i, 100);
        } else
            processPermission();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 matches the request code used in onClick.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                mIsEnableBluetooth = true;
            } else {
                // A refusal is recorded, but the flow still continues, and the false value is
                // passed on as an extra.
                mIsEnableBluetooth = false;
            }
            // Runs whether or not Bluetooth was enabled.
            processPermission();
        } else if (requestCode == NotificationPermissionDialog.NOTI_DIALOG_REQUEST_CODE) {
            // The result of the notification dialog ends the chain.
            nextActivity();
        }
    }

    /**
     * Marks the permission step as done in the default preferences, then finish removes this
     * activity from the back stack.
     */
    private void nextActivity() {
        Intent i = new Intent(PermissionCheckActivity.this, BandSearchActivity.class);
        i.putExtra(BLUETOOTH_PERMISSION_KEY, mIsEnableBluetooth);
        i.putExtra(PUSH_PERMISSION_KEY, mIsEnablePush);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // False is written whatever the individual flags hold, so declined permissions also clear
        // this key.
        editor.putBoolean("CASHBAND_REQUIRE_PERMISSION", false);
        editor.apply();

        startActivity(i);
        finish();
    }

    /////////////////////// PERMISSION CALL BACK ///////////////////////////
    @Override
    public void onNoPermissionNeeded() {

    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {

    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {

    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {

    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {

    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reached whatever grantResults contain, so a denied permission still moves on to the push
        // dialog.
        processPush();
    }
}
