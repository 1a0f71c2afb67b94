/*
 * Prompts the user to update the app in one of two modes chosen at construction. Optional mode
 * shows cancel and update buttons; forced mode shows different title texts, hides cancel, and
 * blocks dismissal by back press or outside touch. Cancel stores the current month and day in SP
 * before dismissing, and update dismisses and then opens the Play Store web listing. The mode is
 * applied once, right after binding, and is never changed later.
 */
package com.dalritix.dalritix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.SP;

import org.joda.time.DateTime;

public class UpdateRequireDialog extends Dialog {
    private Context mContext;
    /**
     * True selects forced mode in initView; false leaves the layout as inflated.
     */
    private boolean mIsForceUpdate;

    /**
     * ButterKnife.bind fills in the string resources along with the views, so these are null
     * before binding.
     */
    @BindString(R.string.dialog_update_force_msg_1)
    String dialog_update_force_msg_1;

    @BindString(R.string.dialog_update_force_msg_2)
    String dialog_update_force_msg_2;

    @BindView(R.id.tv_cancel_btn)
    TextView tv_cancel_btn;

    @BindView(R.id.tv_update_btn)
    TextView tv_update_btn;

    @BindView(R.id.tv_dialog_title)
    TextView tv_dialog_title;

    @BindView(R.id.tv_dialog_subtitle)
    TextView tv_dialog_subtitle;

    @BindView(R.id.tv_dialog_msg)
    TextView tv_dialog_msg;

    @BindView(R.id.v_divider)
    View v_divider;

    public UpdateRequireDialog(Context context, boolean isForceUpdate) {
        super(context);
        mContext = context;
        mIsForceUpdate = isForceUpdate;
        // Requires an Activity context, because the cast throws for any other type.
        setOwnerActivity((Activity) mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_update_require);
        // initView reads bound fields, so it must come after bind.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Only the forced case changes anything; the optional case keeps the layout's own defaults.
     */
    private void initView() {
        if (mIsForceUpdate) {
            tv_dialog_title.setText(dialog_update_force_msg_1);
            tv_dialog_subtitle.setText(dialog_update_force_msg_2);
            tv_dialog_subtitle.setVisibility(View.VISIBLE);
            tv_cancel_btn.setVisibility(View.GONE);
            v_divider.setVisibility(View.GONE);
            // With cancel hidden and cancelable turned off, the update button is the only way to
            // close the dialog.
            setCancelable(false);
        }
    }

    @OnClick({R.id.tv_cancel_btn, R.id.tv_update_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_btn:
                // Saved as month and day only, so month 3, day 5 gives 0305, and the same value
                // recurs every year.
                SP.getInstance().put("UPDATE_POPUP_CANCEL_DATE", new DateTime().toString("MMdd"), false);
                dismiss();
                break;
            case R.id.tv_update_btn:
                // Dismissing first means the dialog is gone before the browser or store app comes
                // to the front.
                dismiss();
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on top of
                // the app's back stack.
                marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(marketLaunch);
                break;
        }
    }
}
