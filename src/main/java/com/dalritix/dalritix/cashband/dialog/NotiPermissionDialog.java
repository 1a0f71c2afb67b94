/*
 * Builds an AlertDialog that asks the user to let this app listen to notifications, and shows it
 * only when that access is missing. checkAndShow reads the access state from
 * isNotiPermissionAllowed. If access is already granted, the optional listener is told at once.
 * Otherwise, declining closes the dialog and tells the listener, while accepting opens the system
 * settings screen. In the shown code the listener always receives false.
 */
package com.dalritix.dalritix.cashband.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;

import com.dalritix.dalritix.R;

import java.util.Set;

@Deprecated
public class NotiPermissionDialog extends AlertDialog.Builder {

    /**
     * The activity that gets the result of the settings screen sees it under this request code in
     * onActivityResult.
     */
    public static final int NOTI_DIALOG_REQUEST_CODE = 4327;

    private OnDialogClosedListener mOnDialogClosedListener;

    public NotiPermissionDialog(@NonNull Context context)
    {
        super(context);
    }

    public void checkAndShow(final Activity activity)
    {
        // setOnDialogClosedListener has to be called before this method, or neither path reports
        // to the listener.
        if(isNotiPermissionAllowed() == false) {
            setTitle(getContext().getResources().getString(R.string.band_noti_dialog_title));
            setMessage(getContext().getResources().getString(R.string.band_noti_dialog_msg));

            setNegativeButton(getContext().getResources().getString(R.string.band_noti_dialog_disable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mOnDialogClosedListener != null) {
                        mOnDialogClosedListener.onClosed(false);
                    }
                }
            });

            setPositiveButton(getContext().getResources().getString(R.string.band_noti_dialog_enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is not called on this path. The caller has to learn the outcome
                    // from the activity result tagged with NOTI_DIALOG_REQUEST_CODE.
                    Intent intent2 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    activity.startActivityForResult(intent2, NOTI_DIALOG_REQUEST_CODE);
                    dialog.dismiss();
                }
            });

            show();
        } else if(mOnDialogClosedListener != null) {
            mOnDialogClosedListener.onClosed(false);
            return;
        }
    }

    public boolean isNotiPermissionAllowed()
    {
        // Access counts as granted only when this app's package name is among the enabled
        // notification listener packages.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(getContext());
        String pkgName = getContext().getPackageName();
        for (String name : packageNames) {
            // Null entries in the set are skipped instead of compared.
            if (name != null) {
                if (name.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnDialogClosedListener(OnDialogClosedListener listener)
    {
        mOnDialogClosedListener = listener;
    }

    public interface OnDialogClosedListener {

        void onClosed(boolean isOperating);
    }
}
