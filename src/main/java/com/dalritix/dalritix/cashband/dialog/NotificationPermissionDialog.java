/*
 * Full-screen translucent dialog that asks for notification listener access, with ignore and
 * submit buttons. show() checks the access first and never displays the dialog when it is already
 * granted. In that case it tells the listener right away. onCreate dims the window, inflates the
 * layout and then wires both buttons to onClick. Submit opens the system settings screen from the
 * owning activity, and the outcome comes back to that activity as a result.
 */
package com.dalritix.dalritix.cashband.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.view.WindowManager;

import com.dalritix.dalritix.R;

import java.util.Set;

public class NotificationPermissionDialog extends Dialog implements View.OnClickListener {


    public static final int NOTI_DIALOG_REQUEST_CODE = 4327;
    private OnDialogClosedListener mOnDialogClosedListener;

    /**
     * Kept so that onClick can start the settings screen for a result; it must be an Activity.
     */
    private Context mContext;

    public NotificationPermissionDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    /**
     * Has to run after setContentView, or the button lookups return null.
     */
    public void initView() {
        findViewById(R.id.tv_ignore_btn).setOnClickListener(this);
        findViewById(R.id.tv_submit_btn).setOnClickListener(this);
    }
    /**
     * Granted only if this app's package name appears in the enabled notification listener
     * packages. Null names are skipped.
     */
    public boolean isAlreadyAllow()
    {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(getContext());
        String pkgName = getContext().getPackageName();
        for (String name : packageNames) {
            if (name != null) {
                if (name.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ignore_btn:
                dismiss();
                if (mOnDialogClosedListener != null)
                    mOnDialogClosedListener.onClosed(false);
                break;
            case R.id.tv_submit_btn:
                // The listener is not told here. The result arrives in the activity's
                // onActivityResult with NOTI_DIALOG_REQUEST_CODE.
                Intent intent2 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                ((Activity)mContext).startActivityForResult(intent2, NOTI_DIALOG_REQUEST_CODE);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Sets a light 30% dim behind the dialog on top of the translucent theme.
        lpWindow.dimAmount = 0.3f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_noti_permission);
        initView();
    }

    public void setOnDialogClosedListener(OnDialogClosedListener listener) {
        mOnDialogClosedListener = listener;
    }

    @Override
    public void show() {
        // When access already exists the dialog never appears, and an attached listener gets false
        // instead.
        if (isAlreadyAllow()) {
            if (mOnDialogClosedListener != null)
                mOnDialogClosedListener.onClosed(false);
        } else
            super.show();
    }

    public interface OnDialogClosedListener {

        void onClosed(boolean isOperating);
    }
}
