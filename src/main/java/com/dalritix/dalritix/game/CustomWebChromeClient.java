/*
 * Shows a page's JavaScript alert and confirm calls as native dialogs that cannot be dismissed by
 * back press or outside touch, tied to the hosting activity, and reports the user's answer through
 * the JsResult. Each handler builds its dialog, answers the result at once instead of showing it
 * when the activity is finishing, and returns true so the WebView treats the call as handled and
 * waits for confirm or cancel.
 */
package com.dalritix.dalritix.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Owner of every dialog built here; its finishing state decides whether a dialog is shown or
     * the result is answered straight away.
     */
    private Activity activity;

    public CustomWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
        // setCancelable(false) blocks back-button and outside-touch dismissal, so the OK button is
        // the user's way out of the alert.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .create();
        // Runs on any dismissal, including the one that follows an OK click, and calls cancel on
        // the result.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });

        if (activity.isFinishing()) {
            result.confirm(); // activity가 죽을것같으면 바로 confirm
        } else {
            dialog.show();
        }
        // Avoid `leaked window` error
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same flow as onJsAlert with a second button: OK confirms and Cancel cancels, which the
        // page receives as true or false from confirm().
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create();
        // A dismissal without a button press also ends as cancel, so the page never waits forever.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });

        if (activity.isFinishing()) {
            result.cancel(); // activity가 죽을것같으면 바로 cancel
        } else {
            dialog.show();
        }
        // Avoid `leaked window` error
        return true;
    }
}
