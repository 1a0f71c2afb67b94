/*
 * Starts LockScreenService and closes at once, with transition animations turned off so the
 * activity never visibly appears.
 */
package com.dalritix.dalritix.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalritix.dalritix.lockscreen.LockScreenService;

public class AvoidSmartManagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);          // for no animation

        startService(new Intent(this, LockScreenService.class));
        finish();
    }
}
