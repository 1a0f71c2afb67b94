/*
 * Shows a feedback screen with three radio buttons kept mutually exclusive by hand, and reads a
 * timeline item from the launching intent. onCreate inflates the layout and ends the screen with
 * an error toast if there is no intent. Otherwise it wires the buttons through init and stores the
 * extra in item.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.network.model.TimelineItem;

@Deprecated
public class StepBetTimelineFeedbackActivity extends AppCompatActivity {

    private TimelineItem item;

    private RadioButton radio_1, radio_2, radio_3;

    private void init() {
        radio_1 = (RadioButton) findViewById(R.id.radio_1);
        radio_2 = (RadioButton) findViewById(R.id.radio_2);
        radio_3 = (RadioButton) findViewById(R.id.radio_3);
        // Each listener clears the other two only when its own button becomes checked. Clearing
        // them fires their listeners with isChecked false, which does nothing, so the chain stops
        // after one level. Example: checking radio_2 while radio_1 is on sets radio_1 false, and
        // radio_1's listener then returns without acting.
        radio_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_2.setChecked(false);
                    radio_3.setChecked(false);
                }
            }
        });
        radio_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_1.setChecked(false);
                    radio_3.setChecked(false);
                }
            }
        });
        radio_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_1.setChecked(false);
                    radio_2.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_feedback);
        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // init must run after setContentView, because findViewById returns null before the layout
        // is inflated and setting a listener on null would throw.
        init();
        // item stays null when the intent has no "item" extra, and the cast throws if the extra is
        // some other Serializable type.
        item = (TimelineItem) intent.getSerializableExtra("item");
    }
}
