/*
 * Lets an activity pass activity results and permission request results, each tagged with its
 * request code, to a handler.
 */
package com.dalritix.dalritix.util.permission.callback;

import android.support.annotation.NonNull;

public interface OnActivityPermissionCallback {

    void onActivityForResult(int requestCode);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
