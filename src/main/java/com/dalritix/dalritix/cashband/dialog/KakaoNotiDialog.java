/*
 * Shows a titleless info dialog with a dimmed background, which closes itself when its confirm
 * view is tapped.
 */
package com.dalritix.dalritix.cashband.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalritix.dalritix.R;

public class KakaoNotiDialog extends Dialog {

    public KakaoNotiDialog(@NonNull Context context)
    {
        super(context);

        // The context must be an Activity, or this cast throws ClassCastException.
        setOwnerActivity((Activity) context);
        // A window feature has to be requested before setContentView runs, so this call must stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        // Replaces the window attributes with fresh ones whose only change is an 80% dim behind
        // the dialog.
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_kakao_noti_info);

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
