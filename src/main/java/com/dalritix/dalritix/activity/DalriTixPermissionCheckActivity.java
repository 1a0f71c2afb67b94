/*
 * Gates app entry on runtime permissions. Tapping the confirm button asks the singleton helper for
 * the start-up set, and the helper reports back through the OnPermissionCallback methods; each
 * successful path calls startApp. startApp runs one extra location request before opening splash,
 * and a saved preference flag keeps that request to a single time. isSinglePermission and
 * isLocationPermission mark that second phase, where a refusal records the lockscreen weather
 * setting as off and still moves on instead of blocking.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.OnSingleClickListener;
import com.dalritix.dalritix.util.permission.DalriTixPermissionHelper;
import com.dalritix.dalritix.util.permission.PermissionAlertDialog;
import com.dalritix.dalritix.util.permission.callback.OnPermissionCallback;

import java.util.Arrays;

// 앱 인트로 권한 체크
public class DalriTixPermissionCheckActivity extends BaseActivity implements OnPermissionCallback {

    private final String TAG = getClass().getSimpleName();

    private FrameLayout fl_confirm_btn;

    private DalriTixPermissionHelper mDalriTixPermissionHelper; // 권한 관련 헬퍼클래스
    /**
     * True while the location request is pending; it selects the single-permission handling in the
     * callbacks.
     */
    private boolean isSinglePermission = false;
    private PermissionAlertDialog mPermissionAlertDialog;

    private String[] neededPermission;

    private SharedPreferences pref;

    private boolean isSettingCallbackCheck = false; // 한번만 호출되도록 함
    private boolean isLocationPermission = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dalritix_permission);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDalriTixPermissionHelper != null) {
            // Only the request code is forwarded; the result code and data are not used.
            mDalriTixPermissionHelper.onActivityForResult(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mDalriTixPermissionHelper != null) {
            mDalriTixPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initView() {
        fl_confirm_btn = (FrameLayout) findViewById(R.id.fl_confirm_btn);
        fl_confirm_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Resets to the multi-permission phase before each request, since startApp may
                // have switched it.
                isSinglePermission = false;
                checkPermission();
            }
        });
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permission) {
        if (isLocationPermission) {
            // A grant during the location phase turns the lockscreen weather setting on; startApp
            // then finds the flag already set and opens splash.
            pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER", true).apply();
        }

        startApp();
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissions) {
        if (isLocationPermission) {
            pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER", true).apply();
        }

        startApp();
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permission) {
        if(!isSinglePermission) {
            // Rebuilds the list from the whole start-up set instead of using the one permission
            // passed in, so the dialog names every still-declined permission, one per line.
            neededPermission = DalriTixPermissionHelper.declinedPermissions(this, DalriTixApp.APP_START_PERMISSIONS);

            StringBuilder sb = new StringBuilder(neededPermission.length);
            if (neededPermission.length > 0) {
                for (String permissionName : neededPermission) {
                    sb.append(permissionName).append("\n");
                }
            }

            mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
            mPermissionAlertDialog.show(null, null, neededPermission, sb.toString());
            return;
        }

        // 단일 권한 체크시 위치 권한 처리
        if(isLocationPermission) {
            // Location denial does not block: weather is set off, then startApp moves on to splash
            // because its flag was already written.
            pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER", false).apply();
            startApp();
            return;
        }

        mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
        mPermissionAlertDialog.show(null, null, permission);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permission) {
        mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);

        if(!isSinglePermission) {
            // isSettingCallbackCheck is never reset in this class, so repeated hard denials show
            // the settings dialog only once per activity instance.
            if(!isSettingCallbackCheck) {
                isSettingCallbackCheck = true;
                mPermissionAlertDialog.show(null, null);
            }
        } else {
            if(!isSettingCallbackCheck) {
                isSettingCallbackCheck = true;
                // 단일 권한 체크시 위치 권한 처리
                if(isLocationPermission) {
                    pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER", false).apply();
                    startApp();
                    return;
                }
                mPermissionAlertDialog.show(null, null);
            }
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissions) {
        mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);

        if(!isSinglePermission) {
            mPermissionAlertDialog.show(null, getString(R.string.dalritix_permission_info), permissions);
        } else {
            // 단일 권한 체크시 위치 권한 처리
            if(isLocationPermission) {
                // A plain location decline moves on without writing the weather setting, so its
                // earlier value stays.
                startApp();
                return;
            }
            mPermissionAlertDialog.show(null, null, Arrays.toString(permissions));
        }
    }

    @Override
    public void onNoPermissionNeeded() {
        startApp();
    }

    private void startApp() {
        // 0 means the location request has not been made yet. Writing 1 before requesting sends
        // any later startApp call, from any callback, straight to splash. If the helper is null,
        // nothing happens.
        if(pref.getInt("is_location_permission", 0) == 0) {
            if(mDalriTixPermissionHelper != null) {
                isSinglePermission = true;
                isLocationPermission = true;

                pref.edit().putInt("is_location_permission", 1).apply();
                mDalriTixPermissionHelper.setForceAccepting(false).request(DalriTixApp.LOCATION_PERMISSION);
            }
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    private void checkPermission() {
        // The helper is created only here, so the forwarding methods above do nothing until the
        // first tap.
        mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(this);
        mDalriTixPermissionHelper.setForceAccepting(false).request(DalriTixApp.APP_START_PERMISSIONS);
    }
}
