/*
 * Reports each permission-check outcome: granted, already granted before asking, explanation
 * needed, really declined, declined, or no permission needed at all.
 */
package com.dalritix.dalritix.util.permission.callback;

import android.support.annotation.NonNull;

public interface OnPermissionCallback {

    void onPermissionGranted(@NonNull String[] permissionName);

//    퍼미션 동의 이전에 이미 확인 되었을경우
    void onPermissionPreGranted(@NonNull String permissionsName);
    void onPermissionNeedExplanation(@NonNull String permissionName);
    void onPermissionReallyDeclined(@NonNull String permissionName);
    void onNoPermissionNeeded();


//    퍼미션 거부
    void onPermissionDeclined(@NonNull String[] permissionName);
}
