/*
 * Acts as a pass-through that turns its "url" extra into a plain-text ACTION_SEND chooser and then
 * finishes. If the keyguard still restricts input, it first shows a toast telling the user to
 * dismiss the lock screen.
 */
package com.dalritix.dalritix.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalritix.dalritix.R;

public class UrlShareActivity extends AppCompatActivity {
    private KeyguardManager keyguardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_share);

        keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, because the lock state may change between launches.
        KeyguardManager myKM = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        if( myKM.inKeyguardRestrictedInputMode()) {
            Toast.makeText(this, getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"));
        shareIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start in its own task. Calling finish() right
        // afterwards removes this screen.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_where)));
        finish();
    }
}
