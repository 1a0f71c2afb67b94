/*
 * Shows a dimmed, untitled pop-up with three buttons. Close only dismisses; the ad button opens
 * FreeCashAdActivity; the invite button opens FriendInviteActivity or ViralActivity, depending on
 * a stored flag. The dialog keeps no bound view fields, and ButterKnife only wires up the click
 * handler.
 */
package com.dalritix.dalritix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.ViralActivity;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.util.SP;

public class PurchaseShortDialog extends Dialog {
    private Context mContext;

    public PurchaseShortDialog(Context context) {
        super(context);
        mContext = context;
        // Requires an Activity context, because any other Context type makes this cast throw
        // ClassCastException.
        setOwnerActivity((Activity) mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replacing the window attributes with fresh params keeps only the dim-behind flag, set to
        // 0.8.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(mLayoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_purchase_short);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.fl_close_btn, R.id.li_ad_free_btn, R.id.li_invite_btn})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.fl_close_btn:
                dismiss();
                break;
            // The dialog is dismissed before the next screen starts, so it is already gone when
            // that screen appears.
            case R.id.li_ad_free_btn:
                dismiss();
                intent = new Intent(mContext, FreeCashAdActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.li_invite_btn:
                dismiss();
                // FRIEND_EVENT is read from SP with a default of false, so an unset value sends
                // the user to ViralActivity.
                if (SP.getInstance().getBoolean("FRIEND_EVENT", false)) {
                    intent = new Intent(mContext, FriendInviteActivity.class);
                } else {
                    intent = new Intent(mContext, ViralActivity.class);
                }
                mContext.startActivity(intent);
                break;
        }
    }
}
