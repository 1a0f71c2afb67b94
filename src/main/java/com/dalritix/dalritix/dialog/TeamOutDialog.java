/*
 * Confirmation pop-up with no and yes buttons: no only dismisses, while yes calls the registered
 * DialogViewClick and then dismisses. The layout is set in onCreate rather than in the
 * constructor, so the views exist only once the dialog is being shown.
 */
package com.dalritix.dalritix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;

public class TeamOutDialog extends Dialog {

    /**
     * Callback for the yes button; there is no matching callback for no.
     */
    public interface DialogViewClick{
        void onClickPositive();
    }

    private DialogViewClick mDialogViewClick;
    /**
     * Registers the yes callback, which may be set before or after show; if none is set, yes just
     * closes the dialog.
     */
    public void onClick(DialogViewClick dialogViewClick){
        mDialogViewClick = dialogViewClick;
    }

    @BindView(R.id.tv_dialog_no)
    TextView tv_dialog_no;  // 취소

    @BindView(R.id.tv_dialog_yes)
    TextView tv_dialog_yes; // 확인

    public TeamOutDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_team_out_dialog);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_dialog_no,R.id.tv_dialog_yes})
    public void viewClick(View view){
        switch (view.getId()){
            case R.id.tv_dialog_no:
                dismiss();
                break;
            case R.id.tv_dialog_yes:
                // The null check lets the dialog be used without a callback.
                if (mDialogViewClick != null){
                    mDialogViewClick.onClickPositive();
                }
                dismiss();
                break;
        }
    }
}
