/*
 * Activity that only hosts a non-cancelable dialog showing the coinbox help message. Each of its
 * two buttons dismisses the dialog, hands off to Utils.sendCsEmail, then closes the activity. The
 * buttons differ only in the boolean passed: false for the "no" button and true for the CS button.
 * LockScreenService is started first on every creation.
 */
package com.dalritix.dalritix.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.lockscreen.LockScreenService;

// popup-dialog for sending feedback email
public class FeedbackDialog extends Activity {

    /**
     * Default shared preferences, passed to Utils.sendCsEmail.
     */
    private SharedPreferences pref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including recreation after a configuration change.
        startService(new Intent(this, LockScreenService.class));    // start service

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackDialog.this, R.style.AppDialogTheme);
        String DialogMsg = getString(R.string.coinbox_help_msg);
        builder.setMessage(DialogMsg);

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.sendCsEmail(FeedbackDialog.this, pref, false);
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.sendCsEmail(FeedbackDialog.this, pref, true);
                finish();
            }
        });
        // If the dialog could be cancelled, back or an outside touch would close it while leaving
        // this activity open with nothing on screen.
        builder.setCancelable(false);
        builder.show();
    }
}
