/*
 * Opens the phone dialer or the image gallery, chosen by the "type" extra, and then closes itself.
 * When the keyguard is up, a toast first asks the user to dismiss the lock screen.
 */
package com.dalritix.dalritix.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalritix.dalritix.R;

public class AppLaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_app);
    }

    @Override
    public void onResume() {
        super.onResume();

        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // The check runs on every resume, so the toast can appear again whenever the screen
        // returns while locked.
        if(myKM.inKeyguardRestrictedInputMode()) {
            // 잠금화면에서
            Toast.makeText(this, getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
        }

        try {
            // Without a "type" extra this is null, so equals throws and the catch finishes the
            // activity; any other value leaves the layout on screen.
            String type = getIntent().getStringExtra("type");
            if (type.equals("call")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                startActivity(intent);
                finish();
                return;
            } else if (type.equals("gallery")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivity(intent);
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
