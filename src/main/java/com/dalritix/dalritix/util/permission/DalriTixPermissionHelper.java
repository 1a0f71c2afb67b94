package com.dalritix.dalritix.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalritix.dalritix.util.permission.callback.OnActivityPermissionCallback;
import com.dalritix.dalritix.util.permission.callback.OnPermissionCallback;

import java.util.ArrayList;

/**
 * Asks for runtime permissions on behalf of an activity that implements OnPermissionCallback, and
 * reports the outcome through it. The activity forwards its onRequestPermissionsResult and
 * onActivityResult calls here.
 */
public class DalriTixPermissionHelper implements OnActivityPermissionCallback {

    private static final int REQUEST_PERMISSIONS = 1001;

    private final Activity mActivity;
    private final OnPermissionCallback mCallback;

    // 거부되면 다시 요청할지 여부
    private boolean mForceAccepting = false;

    private String[] mLastRequested = new String[0];

    private DalriTixPermissionHelper(Activity activity) {
        mActivity = activity;
        mCallback = (OnPermissionCallback) activity;
    }

    /**
     * The activity must implement OnPermissionCallback.
     */
    public static DalriTixPermissionHelper getInstance(Activity activity) {
        return new DalriTixPermissionHelper(activity);
    }

    /**
     * With true, a declined permission that may still be asked for is asked for again at once.
     */
    public DalriTixPermissionHelper setForceAccepting(boolean forceAccepting) {
        mForceAccepting = forceAccepting;
        return this;
    }

    /**
     * Already granted → onPermissionPreGranted. Declined before, so an explanation is due →
     * onPermissionNeedExplanation. Otherwise the system dialog is shown.
     */
    public void request(String permission) {
        if (isPermissionGranted(permission)) {
            mCallback.onPermissionPreGranted(permission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
            mCallback.onPermissionNeedExplanation(permission);
        } else {
            requestPermissions(new String[]{permission});
        }
    }

    /**
     * Nothing left to grant → onNoPermissionNeeded. A missing one that needs an explanation →
     * onPermissionNeedExplanation with its name. Otherwise every missing one is asked for.
     */
    public void request(String[] permissions) {
        String[] missing = declinedPermissions(mActivity, permissions);
        if (missing.length == 0) {
            mCallback.onNoPermissionNeeded();
            return;
        }
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                mCallback.onPermissionNeedExplanation(permission);
                return;
            }
        }
        requestPermissions(missing);
    }

    /**
     * Shows the system dialog straight away, after the app has explained why it asks.
     */
    public void requestAfterExplanation(String permission) {
        if (isPermissionGranted(permission)) {
            mCallback.onPermissionPreGranted(permission);
        } else {
            requestPermissions(new String[]{permission});
        }
    }

    public void requestAfterExplanation(String[] permissions) {
        String[] missing = declinedPermissions(mActivity, permissions);
        if (missing.length == 0) {
            mCallback.onNoPermissionNeeded();
        } else {
            requestPermissions(missing);
        }
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionDeclined(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The given permissions that are not granted, in their order.
     */
    public static String[] declinedPermissions(Context context, String[] permissions) {
        ArrayList<String> declined = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionDeclined(context, permission)) {
                declined.add(permission);
            }
        }
        return declined.toArray(new String[0]);
    }

    /**
     * Opens the app's page in the system settings, where permissions can be switched on.
     */
    public static void openSettingsScreen(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void requestPermissions(String[] permissions) {
        mLastRequested = permissions;
        ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_PERMISSIONS);
    }

    /**
     * Results for other request codes are ignored.
     */
    @Override
    public void onActivityForResult(int requestCode) {
        if (requestCode != REQUEST_PERMISSIONS || mLastRequested.length == 0) {
            return;
        }
        String[] declined = declinedPermissions(mActivity, mLastRequested);
        if (declined.length == 0) {
            mCallback.onPermissionGranted(mLastRequested);
        } else {
            mCallback.onPermissionDeclined(declined);
        }
    }

    /**
     * All granted → onPermissionGranted. A declined one that the system will no longer ask for
     * ("don't ask again") → onPermissionReallyDeclined. Otherwise asks again with force accepting,
     * or reports onPermissionDeclined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }

        ArrayList<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                declined.add(permissions[i]);
            }
        }

        if (permissions.length == 0) {
            // 요청이 취소된 경우
            mCallback.onPermissionDeclined(mLastRequested);
            return;
        }

        if (declined.isEmpty()) {
            mCallback.onPermissionGranted(permissions);
            return;
        }

        for (String permission : declined) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                mCallback.onPermissionReallyDeclined(permission);
                return;
            }
        }

        String[] declinedArray = declined.toArray(new String[0]);
        if (mForceAccepting) {
            requestPermissions(declinedArray);
        } else {
            mCallback.onPermissionDeclined(declinedArray);
        }
    }
}
