/*
 * Asks the user to rate the app. The store row and the confirm button both open the app's store
 * listing and record that the review was chosen, while cancel records the current date and time
 * instead. Every click ends in dismiss. Each choice is written to the default SharedPreferences,
 * so it persists across launches.
 */
package com.dalritix.dalritix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;

import org.joda.time.DateTime;

public class ReviewDialog extends Dialog {
    /**
     * Default shared preferences, written once per click with apply, which saves asynchronously.
     */
    private SharedPreferences mPref;
    private Context mContext;

    @BindView(R.id.li_go_store_btn)
    LinearLayout li_go_store_btn;

    @BindView(R.id.tv_cancel_btn)
    TextView tv_cancel_btn;

    @BindView(R.id.tv_confirm_btn)
    TextView tv_confirm_btn;

    public ReviewDialog(Context context) {
        super(context);

        mPref = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException.
        setOwnerActivity((Activity) mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // No transparent background is set here, so the window keeps its themed background behind
        // the layout.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(mLayoutParams);
        setContentView(R.layout.dialog_review);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_confirm_btn, R.id.tv_cancel_btn, R.id.li_go_store_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.li_go_store_btn:
            // The two ids fall through to the same store-opening code.
            case R.id.tv_confirm_btn:
                KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                // On a locked screen a toast asks the user to dismiss the lock, but the store
                // intent is still sent afterwards.
                if (km != null && km.inKeyguardRestrictedInputMode()) {
                    Toast.makeText(mContext, mContext.getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
                }
                final String appPackageName = mContext.getPackageName();
                try {
                    // The market scheme opens the store app; if no activity handles it,
                    // ActivityNotFoundException triggers the web listing for the same package id.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // This is written only after a launch succeeds; if the fallback launch also
                // throws, the exception leaves onClick before the flag is saved or dismiss runs.
                mPref.edit().putBoolean("PREFERENCE_REVIEW_CLICKED", true).apply();
                break;
            case R.id.tv_cancel_btn:
                // Stores DateTime's default string, a full ISO 8601 timestamp that includes the
                // time zone offset.
                mPref.edit().putString("PREFERENCE_REVIEW_CANCEL_DATETIME", new DateTime().toString()).apply();
                break;
        }
        // Runs after every id, including any that matched no case above.
        dismiss();
    }
}
