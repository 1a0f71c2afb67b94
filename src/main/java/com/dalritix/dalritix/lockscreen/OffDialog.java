/*
 * Lets the user pick a lock-screen-off option from a spinner backed by the lockscreen_off array
 * and reports the choice through a Handler. Confirm sends the selected spinner position as the
 * message's what value, and cancel sends -1, which cannot collide with a position. Either button
 * dismisses the dialog.
 */
package com.dalritix.dalritix.lockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dalritix.dalritix.R;

public class OffDialog extends Dialog {
    /**
     * Starts at 0, matching the spinner's initial first item, so confirming without touching the
     * spinner reports position 0.
     */
    private int selected = 0;

    private Spinner spinner;
    private Button confirm;
    private Button cancel;
	
	public OffDialog(Context context, final Handler handler) {
		super(context);

		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		this.setOwnerActivity((Activity) context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Replaces the window attributes with only FLAG_DIM_BEHIND at 80% dim, giving the same
		// look as the other lock-screen dialogs.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lp.dimAmount = 0.8f;	// dim
		this.getWindow().setAttributes(lp);
		this.setContentView(R.layout.dialog_off);

        this.spinner = (Spinner)this.findViewById(R.id.spinner);
        this.confirm = (Button)this.findViewById(R.id.confirm);
        this.cancel = (Button)this.findViewById(R.id.cancel);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this.getContext(), R.array.lockscreen_off, android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(spinnerAdapter);
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only records the position; nothing is sent until confirm is pressed.
                OffDialog.this.selected = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        this.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(OffDialog.this.selected);
                OffDialog.this.dismiss();
            }
        });

        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends -1 to mark cancellation, kept apart from the zero-based spinner positions.
                handler.sendEmptyMessage(-1);
                OffDialog.this.dismiss();
            }
        });
	}
}
