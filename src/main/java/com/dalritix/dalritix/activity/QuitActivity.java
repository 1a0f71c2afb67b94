/*
 * Account-deletion screen: the confirm button stays enabled only while the checkbox is ticked. A
 * tap sends a delete-user request through the app's Volley queue and shows the progress bar. A
 * failed or refused response only shows an error toast. Success calls reset(), which wipes local
 * session and preference data, seeds a few lock-screen defaults, restarts the lock screen service
 * and relaunches SplashActivity in a fresh task. reset() depends on pref, which onCreate assigns
 * before any listener can run.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class QuitActivity extends AppCompatActivity {

    /**
     * Default shared preferences; onCreate assigns this before the confirm listener is set, and
     * reset() relies on it.
     */
    private SharedPreferences pref;

    private CheckBox     check;
    private Button       confirm;
    private ProgressBar  progress;

    /**
     * The order matters: in-memory session statics and every stored preference are cleared first,
     * then defaults are written, and only then is the service restarted and the splash launched,
     * so both start from the reset state.
     */
    private void reset() {

        Toast.makeText(this, getString(R.string.settings_lockscreen_profile_quit_completed), Toast.LENGTH_SHORT).show();

        /*
            앱 정보를 리셋한다. 프로필, 코인박스, 앱 설정 정보 전부를
         */

        DalriTixApp.token = null;
        DalriTixApp.u     = null;
        // apply() updates the in-memory preferences at once, so the editor opened below already
        // sees the cleared map before its own writes.
        pref.edit().clear().apply();

        DateTime dt     = new DateTime();
        // The current local date as an eight-digit year-month-day string, stored as the last lock
        // screen unlock date.
        String   bfDate = dt.toString("yyyyMMdd");

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0);
        editor.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
        editor.putInt("steps", 0); //걸음 수 초기화
        editor.putString("LOCKSCREEN_UNLOCK_DATE", bfDate);
        editor.apply();

        // Starts the lock screen service again so it runs against the freshly reset preferences.
        startService(new Intent(this, LockScreenService.class));

        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; the pair removes every activity in the
        // task, so Back cannot return to this screen or to pages of the deleted account.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Analytics failures are caught and printed so they cannot stop the screen from opening.
        try {
            FirebaseAnalytics.getInstance(this).logEvent("viral_enter", new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        check    = (CheckBox) findViewById(R.id.checkbox);
        confirm  = (Button) findViewById(R.id.confirm);
        progress = (ProgressBar) findViewById(R.id.progress);

        // Both the enabled state and the text color follow the checkbox; the two colors mark
        // enabled and disabled.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    confirm.setEnabled(true);
                    confirm.setTextColor(0xfffffefe);
                } else {
                    confirm.setEnabled(false);
                    confirm.setTextColor(0x8cfffefe);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap is checked against the checkbox again; when unticked, a prompt toast is
                // shown and no request is sent.
                if(check.isChecked()) {
                    progress.setVisibility(View.VISIBLE);

                    JsonObjectRequest request = RestClient.deleteUser(new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            // The progress bar is hidden before branching, so both the error and
                            // the success paths remove it.
                            progress.setVisibility(View.GONE);
                            // A failed request (null) or a refusal keeps the account's local data.
                            if (response == null || response.has("error")) {
                                Toast.makeText(QuitActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Reached only for a non-null response without an "error" key.
                            reset();
                        }
                    });

                    ((DalriTixApp) getApplication()).requestQueue().add(request);

                } else {
                    Toast.makeText(QuitActivity.this, getString(R.string.settings_lockscreen_profile_quit_check), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
