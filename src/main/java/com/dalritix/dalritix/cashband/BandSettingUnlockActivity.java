/*
 * Shows a screen whose button opens the system security settings.
 */
package com.dalritix.dalritix.cashband;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;

public class BandSettingUnlockActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_setting_unlock);

        findViewById(R.id.fl_go_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the platform's security-settings intent action, with slide_in_bottom as the
                // enter animation and R.anim.none for this screen's exit.
                Intent security = new Intent("android.settings.SECURITY_SETTINGS");
                startActivity(security);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
            }
        });
    }
}
