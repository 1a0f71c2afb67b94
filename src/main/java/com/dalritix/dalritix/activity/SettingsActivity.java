/*
 * Builds the settings screen from R.xml.settings and wires each preference. The sound, vibration
 * and news switches copy their new value into static flags on lock screen fragments. The weather
 * switch is gated on location permission, and the OnPermissionCallback methods below write the
 * final result. The version entry opens the store, and a network version check sets its title.
 * Turning off "show on lock screen" opens OffDialog, whose handler stores an off-until time in
 * LOCKSCREEN_OFF_DATETIME. The permission helper is created on demand and shared by the weather
 * dialog, activity results and permission results.
 */
package com.dalritix.dalritix.activity;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.lockscreen.BackgroundSelectActivity;
import com.dalritix.dalritix.lockscreen.LockScreenCenterFragment;
import com.dalritix.dalritix.lockscreen.LockScreenMainFragment;
import com.dalritix.dalritix.lockscreen.OffDialog;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.permission.DalriTixPermissionHelper;
import com.dalritix.dalritix.util.permission.PermissionAlertDialog;
import com.dalritix.dalritix.util.permission.callback.OnPermissionCallback;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatPreferenceActivity implements OnPermissionCallback {
    /**
     * Null until the user accepts the weather dialog or a permission result arrives;
     * onActivityResult does nothing while it is null.
     */
    private DalriTixPermissionHelper mDalriTixPermissionHelper;
    /**
     * Makes onPermissionReallyDeclined show its dialog and reset the weather switch at most once
     * per activity instance.
     */
    private boolean isSettingCallbackCheck = false;

    private SharedPreferences    pref;
    /**
     * Kept as a field because dialog buttons and permission callbacks change it after
     * onPreferenceChange has returned.
     */
    private SwitchPreference     prefWeather;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDalriTixPermissionHelper != null) {
            mDalriTixPermissionHelper.onActivityForResult(requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //noinspection deprecation
        addPreferencesFromResource(R.xml.settings);

        // Thin dividers between the preference rows.
        getListView().setDividerHeight(1);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // True while the keyguard is showing; the toast tells the user to dismiss the lock screen.
        if(mKeyguardManager.inKeyguardRestrictedInputMode()) {
            Toast.makeText(this, getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
        }

        SwitchPreference prefSound  = (SwitchPreference) findPreference("SETTINGS_LOCKSCREEN_SOUND");
        prefSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the preference store the value, and the static flag updates
                // the lock screen fragment without it rereading preferences.
                LockScreenCenterFragment.bSound = (boolean)newValue;
                return true;
            }
        });

        SwitchPreference prefVibration  = (SwitchPreference) findPreference("SETTINGS_LOCKSCREEN_VIBRATION");
        prefVibration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LockScreenCenterFragment.bVibration = (boolean)newValue;
                return true;
            }
        });

        SwitchPreference prefNews  = (SwitchPreference) findPreference("SETTINGS_LOCKSCREEN_NEWS");
        prefNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LockScreenMainFragment.IS_NEWS_SHOW_ENABLED = (boolean)newValue;
                return true;
            }
        });

        prefWeather = (SwitchPreference) findPreference("SETTINGS_LOCKSCREEN_WEATHER");
        prefWeather.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean isCheck = (boolean) newValue;
                // Turning weather off needs no permission and is stored right away.
                if (isCheck == false) {
                    pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER", false).apply();
                    return true;
                }
                else {
                    // true
                    if(Utils.checkLocationPermission(SettingsActivity.this, DalriTixApp.LOCATION_PERMISSION)) {
                        pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER", true).apply();
                        return true;
                    }else {
                        // Without permission, an explanation dialog opens. The switch ends up on
                        // only if a permission callback later sets it.
                        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(SettingsActivity.this)
                                .setTitle("안내")
                                .create();

                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "권한동의", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // setChecked also persists the value, so the switch is stored as
                                // off until onPermissionGranted or onPermissionPreGranted turns it
                                // on.
                                prefWeather.setChecked(false);

                                mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(SettingsActivity.this);
                                mDalriTixPermissionHelper.setForceAccepting(false)
                                        .request(DalriTixApp.LOCATION_PERMISSION);
                            }
                        });

                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining leaves weather off in both the switch and storage.
                                prefWeather.setChecked(false);
                                dialog.dismiss();
                            }
                        });

                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog by Back or by tapping outside also counts
                                // as declining.
                                prefWeather.setChecked(false);
                            }
                        });
                        // Setting Dialog Message
                        dialog.setMessage("잠금화면에서 날씨정보를 사용하기 위해서는 위치정보 사용동의를 해주셔야 합니다.");
                        dialog.show();
                    }

                    // The change is accepted here even while the dialog is open; its buttons and
                    // cancel listener switch it back off afterwards.
                    return true;
                }
            }
        });

        // Syncs the switch with the stored value, so the checked state always matches what the
        // permission flow last wrote.
        if(pref.getBoolean("SETTINGS_LOCKSCREEN_WEATHER", false) == true) {
            prefWeather.setChecked(true);
        }else{
            prefWeather.setChecked(false);
        }

        final Preference prefVersion = findPreference("preference_version");
        prefVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String appPackageName = getPackageName();
                // The store app is tried first; when no activity handles the market scheme, the
                // web store page opens instead.
                try {
                    // 마켓이 설치되어 있을 때
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // 마켓이 설치되어 있지 않을 때
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Returning false leaves the default click handling in place.
                return false;
            }
        });

        // check latest app version
        JsonObjectRequest request = RestClient.getRecentVersion(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                // Both the force and the required update results switch the title to the update
                // text; any other result shows the plain version title.
                Enum<Utils.Version> reason = Utils.appVersionChecker(SettingsActivity.this, response);

                if (reason == Utils.Version.VERSION_FORCE_UPDATE || reason == Utils.Version.VERSION_REQUIRE_UPDATE) {
                    prefVersion.setTitle(getString(R.string.settings_app_version_update));
                } else {
                    prefVersion.setTitle(getString(R.string.settings_app_version));
                }
            }
        });

        ((DalriTixApp) getApplication()).requestQueue().add(request);

        // The profile, wallpaper and FAQ entries only start another activity.
        Preference prefProfile = findPreference("preference_profile_info");
        prefProfile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, MyPageActivity.class);
                startActivity(intent);
                return false;
            }
        });

        Preference prefBackground = findPreference("preference_wallpaper");
        prefBackground.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, BackgroundSelectActivity.class);
                startActivity(intent);
                return false;
            }
        });

        Preference feedback = findPreference("preference_feedback");
        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Both buttons send the customer-service email and differ only in the boolean flag
                // passed to sendCsEmail.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage(getString(R.string.coinbox_help_msg));
                builder.setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.sendCsEmail(SettingsActivity.this, pref, false);
                            }
                        });
                builder.setPositiveButton(getString(R.string.cs_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.sendCsEmail(SettingsActivity.this, pref, true);

                            }
                        });
                builder.show();
                return false;
            }
        });


        Preference faq = findPreference("preference_faq");
        faq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, DalriTixCommonWebviewActivity.class);
                // NEW_TASK starts the web view in a separate task; the URL and title travel as
                // extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", AppConstants.DALRITIX_FAQ_URL);
                intent.putExtra("title", getString(R.string.setting_faq));
                startActivity(intent);
                return false;
            }
        });

        final SwitchPreference prefShowOnLockscreen = (SwitchPreference) findPreference("SETTINGS_SHOW_ON_LOCKSCREEN");
        prefShowOnLockscreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                boolean bShowOnLockscreen = (boolean) newValue;

                if(bShowOnLockscreen == false) {
                    // OffDialog reports the choice in msg.what. -1 turns the switch back on, 0 to
                    // 2 store now plus 1, 4 or 8 hours in milliseconds, 3 stores 23:59:59 of
                    // today, and 4 stores -1. For example, case 1 stores now plus 14,400,000 ms.
                    OffDialog offDialog = new OffDialog(SettingsActivity.this, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            switch(msg.what) {
                                case -1:
                                    // setChecked(true) also persists true, undoing the off change
                                    // that this listener accepted.
                                    prefShowOnLockscreen.setChecked(true);
                                    break;
                                case 0: // 1시간 뒤
                                    pref.edit().putLong("LOCKSCREEN_OFF_DATETIME", new DateTime().plusHours(1).getMillis()).apply();
                                    break;
                                case 1: // 4시간 뒤
                                    pref.edit().putLong("LOCKSCREEN_OFF_DATETIME", new DateTime().plusHours(4).getMillis()).apply();
                                    break;
                                case 2: // 8시간 뒤
                                    pref.edit().putLong("LOCKSCREEN_OFF_DATETIME", new DateTime().plusHours(8).getMillis()).apply();
                                    break;
                                case 3: // 현재 날짜 오늘의 끝날
                                    pref.edit().putLong("LOCKSCREEN_OFF_DATETIME", new DateTime().withTime(23, 59, 59, 0).getMillis()).apply();
                                    break;
                                case 4:
                                    pref.edit().putLong("LOCKSCREEN_OFF_DATETIME", -1).apply();
                                    break;
                            }
                        }
                    });

                    // With cancel disabled, the dialog can only close through one of its choices,
                    // so the handler always receives a message.
                    offDialog.setCancelable(false);
                    offDialog.show();
                } else { // 즉시 잠금화면을 보이게 한다.
                    // Zero is written whenever the switch is turned on, replacing any earlier
                    // off-until time.
                    pref.edit().putLong("LOCKSCREEN_OFF_DATETIME", 0).apply();
                }

                // The off change is accepted at once; the -1 message from the dialog reverts it.
                return true;
            }
        });
    }

    @Override
    public void onNoPermissionNeeded() {
        Utils.LOG("##### 1111");
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Each permission callback writes the weather flag and the switch together, so storage and
        // UI stay in step.
        pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER",true).apply();
        prefWeather.setChecked(true);
        Utils.LOG("##### 6666");
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER",false).apply();
        prefWeather.setChecked(false);
        Utils.LOG("##### 5555");
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER",true).apply();
        prefWeather.setChecked(true);
        Utils.LOG("##### 444");
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER",false).apply();
        prefWeather.setChecked(false);
        Utils.LOG("##### 13333111");
        // The switch is reset first; the helper then asks again after the explanation, and a later
        // grant turns it back on.
        mDalriTixPermissionHelper.requestAfterExplanation(permissionName);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Utils.LOG("##### 2222");
        if(!isSettingCallbackCheck) {
            isSettingCallbackCheck = true;

            // The dialog gets the helper so that it can act on it; the switch is reset because
            // permission stays refused.
            PermissionAlertDialog mPermissionAlertDialog = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
            mPermissionAlertDialog.show(null, null);

            pref.edit().putBoolean("SETTINGS_LOCKSCREEN_WEATHER",false).apply();
            prefWeather.setChecked(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mDalriTixPermissionHelper == null) {
            // Creates the helper when a permission result arrives before the weather dialog has
            // made one, so the result is still forwarded.
            mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(this);
        }
        mDalriTixPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The app-bar home button acts like Back; other items fall through to the default
                // handling.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
