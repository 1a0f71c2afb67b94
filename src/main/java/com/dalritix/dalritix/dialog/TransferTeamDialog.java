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

/**
 * Asks a user who is already in a team whether to leave it for another one. Only the use button
 * reports back, through DialogViewClick.
 */
public class TransferTeamDialog extends Dialog {

    public interface DialogViewClick {
        void onUseClick();
    }

    private DialogViewClick mDialogViewClick;

    /**
     * This only stores the listener. Set it before the user taps the use button.
     */
    public void onClick(DialogViewClick dialogViewClick) {
        mDialogViewClick = dialogViewClick;
    }

    @BindView(R.id.tv_cancel)
    TextView tv_cancel; // 취소

    @BindView(R.id.tv_use)
    TextView tv_use;    // 이동

    public TransferTeamDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_transfer_team);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_use})
    public void dialogClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_use:
                if (mDialogViewClick != null) {
                    mDialogViewClick.onUseClick();
                }
                dismiss();
                break;
        }
    }
}
