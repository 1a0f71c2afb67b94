/*
 * Presents two terms documents in web views with a checkbox for each and an "agree all" checkbox,
 * then picks the next signup screen once both are accepted. Checkbox changes go through
 * onCheckedChanged into the check array. The next button in onClick reads that array, records
 * acceptance in the default shared preferences, and routes by the IS_LOGIN preference and the
 * user's smsAuth flag. Both back paths wipe the default preferences and return to LoginActivity.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.network.model.User;
import com.crashlytics.android.Crashlytics;

public class TOSActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TOS1_URL = "https://docs.google.com/document/d/1DIG8zc_bsu2IjXlnkc7kBU4-idQErEeaFL7viPagefM/pub";
    public static final String TOS2_URL = "https://docs.google.com/document/d/1_nB5oMA1BBlycwbQlyT9Q_CtSD3_GoJmWG9hNkgUZqY/pub";

    private SharedPreferences mPref;

    private User mUser;

    private AppCompatCheckBox cb_agree_1;
    private AppCompatCheckBox cb_agree_2;
    private AppCompatCheckBox cb_all_agree;

    /**
     * check[0] and check[1] mirror cb_agree_1 and cb_agree_2, and both start false, so nothing
     * counts as accepted until a box is actually checked.
     */
    private boolean[] check = new boolean[2];

    private void initView() {
        TextView titleText = (TextView)findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.signup));

        WebView tosWebView1 = (WebView) findViewById(R.id.twv_tos_1);
        WebView tosWebView2 = (WebView) findViewById(R.id.twv_tos_2);

        tosWebView1.loadUrl(TOS1_URL);
        tosWebView2.loadUrl(TOS2_URL);

        cb_agree_1 = (AppCompatCheckBox) findViewById(R.id.cb_agree_1);
        cb_agree_2 = (AppCompatCheckBox) findViewById(R.id.cb_agree_2);
        cb_all_agree = (AppCompatCheckBox) findViewById(R.id.cb_all_agree);

        cb_agree_1.setOnCheckedChangeListener(this);
        cb_agree_2.setOnCheckedChangeListener(this);
        cb_all_agree.setOnCheckedChangeListener(this);

        findViewById(R.id.tv_open_all_txt_1).setOnClickListener(this);
        findViewById(R.id.tv_open_all_txt_2).setOnClickListener(this);
        findViewById(R.id.tv_next_btn).setOnClickListener(this);
        findViewById(R.id.toolbar_back_btn).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // clear() removes every key in the default preferences, including IS_LOGIN and
        // PREFERENCE_TOS_ACCEPTED, not just the terms state.
        mPref.edit().clear().apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_agree_1:
                check[0] = isChecked;
                break;
            case R.id.cb_agree_2:
                check[1] = isChecked;
                break;
            // Setting the two single boxes fires this method again for each of them, and those
            // calls update check[]. Unchecking a single box afterwards does not uncheck
            // cb_all_agree.
            case R.id.cb_all_agree:
                cb_agree_1.setChecked(isChecked);
                cb_agree_2.setChecked(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_next_btn:
                // Example: checking all-agree and then unchecking box 2 leaves check as {true,
                // false}, so only the toast is shown.
                if (check[0] && check[1]) {
                    mPref.edit().putBoolean("PREFERENCE_TOS_ACCEPTED", true).apply();
                    // Routing: with IS_LOGIN true the user goes straight to ProfileActivity, even
                    // if mUser is null. Otherwise a user with smsAuth set also goes to
                    // ProfileActivity, and anyone else, including a null mUser, goes to
                    // AuthSMSActivity with type "join".
                    if (mPref.getBoolean("IS_LOGIN", false)) {
                        startActivity(new Intent(this, ProfileActivity.class).putExtra("user", mUser).putExtra("from_signup", true).putExtra("root", "login"));
                        finish();
                    } else {
                        if (mUser != null && mUser.smsAuth) {
                            startActivity(new Intent(this, ProfileActivity.class).putExtra("user", mUser).putExtra("from_signup", true).putExtra("root", "login"));
                            finish();
                        } else {
                            startActivity(new Intent(this, AuthSMSActivity.class).putExtra("type", "join").putExtra("root", "login"));
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.signup_tos_please), Toast.LENGTH_LONG).show();
                }
                break;
            // Opens the full document outside the app through an ACTION_VIEW intent, while the
            // embedded web views stay in place.
            case R.id.tv_open_all_txt_1:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TOS1_URL)));
                break;
            case R.id.tv_open_all_txt_2:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TOS2_URL)));
                break;
            // Same as onBackPressed, so the toolbar button and the system back key behave the same
            // way.
            case R.id.toolbar_back_btn:
                mPref.edit().clear().apply();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing extra leaves mUser null. An extra of another type throws on the cast, which is
        // logged and also leaves mUser null, so the non-login path then goes to SMS
        // authentication.
        try {
            mUser = (User) getIntent().getSerializableExtra("user");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        initView();
    }
}
