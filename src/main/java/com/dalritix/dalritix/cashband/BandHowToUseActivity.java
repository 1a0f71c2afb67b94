/*
 * Shows the band usage guide, records in the default shared preferences that it has been viewed,
 * and adds an always-visible action bar item that opens the manual PDF in the app's common web
 * view through the Google Drive viewer.
 */
package com.dalritix.dalritix.cashband;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;

public class BandHowToUseActivity extends BaseActivity {

    /**
     * Viewer prefix; the manual address is appended as it is to form the url parameter.
     */
    private final String GOOGLE_DRIVE_URL = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
    private final String MANUAL_URL = "https://files.example/MANUAL.pdf";

    /**
     * Sets the viewed flag to true on every open; apply writes it in the background.
     */
    private void isView() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("CASHBAND_IS_VIEWING_HOW_TO_USE", true);
        editor.apply();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_how_to_use);
        isView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem myActionMenuItem = menu.add("메뉴얼");
        myActionMenuItem.setTitle("메뉴얼");
        myActionMenuItem.setIcon(R.drawable.btn_menual);
        myActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true marks the tap as handled once the web view activity has been started.
        myActionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(BandHowToUseActivity.this, DalriTixCommonWebviewActivity.class);
                intent.putExtra("url", GOOGLE_DRIVE_URL + MANUAL_URL);
                startActivity(intent);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
