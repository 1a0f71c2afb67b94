/*
 * Drives the profile screen: nickname, team, point balance, invite code, height and weight, plus
 * rows for logout, leaving and unlinking contacts or Facebook. Values come from the default
 * SharedPreferences held in one field shared by every method. onCreate obtains it before
 * initLayout reads it, and onResume re-reads the values other screens may change. Height and
 * weight edits are saved to preferences, shown at once and sent through RestClient on the app's
 * Volley queue. Logout first uploads any pending step count, then reset wipes local data and
 * session fields and restarts the app at the splash screen.
 */
package com.dalritix.dalritix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.dalritix.mypage.activity.MyCashHistoryActivity;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.dalritix.dalritix.util.db.ContactsDBHelper;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.User;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Registers itself as the single click listener for every row and the back button, and onClick
 * dispatches on the view id.
 */
public class MyPageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Default preferences, set in onCreate; every other method reads or writes through it, so none
     * may run before onCreate assigns it.
     */
    private SharedPreferences pref;
    private ImageView iv_profile_image;

    private RelativeLayout rl_update_profile;
    private RelativeLayout rl_my_invite_code;
    private RelativeLayout rl_my_point_history;
    private RelativeLayout rl_logout;
    private RelativeLayout rl_quit;

    private RelativeLayout rl_weight;
    private RelativeLayout rl_height;

    private RelativeLayout rl_reset_contacts;
    private RelativeLayout rl_reset_facebook;

    private TextView tv_nickname;
    private TextView tv_team_name;
    private TextView tv_point;
    private TextView tv_edit_nickname;
    private TextView tv_my_invite_code;

    private TextView tv_height;
    private TextView tv_weight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypage);

        // These flags let the screen appear over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Analytics failures are caught and printed so they cannot stop the screen from opening.
        try {
            FirebaseAnalytics.getInstance(this).logEvent("mypage", new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must follow the pref assignment above, because initLayout reads preference values
        // straight away.
        initLayout();
    }

    private void initLayout() {
        ImageView iv_back = (ImageView) findViewById(R.id.toolbar_back_btn);
        TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_title.setText(getString(R.string.profile_info));

        rl_update_profile = (RelativeLayout) findViewById(R.id.rl_update_profile);
        rl_my_invite_code = (RelativeLayout) findViewById(R.id.rl_my_invite_code);
        rl_my_point_history = (RelativeLayout) findViewById(R.id.rl_my_point_history);
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
        rl_quit = (RelativeLayout) findViewById(R.id.rl_quit);
        rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
        rl_height = (RelativeLayout) findViewById(R.id.rl_height);

        rl_reset_contacts = (RelativeLayout) findViewById(R.id.rl_reset_contacts);
        rl_reset_facebook = (RelativeLayout) findViewById(R.id.rl_reset_facebook);

        iv_profile_image = (ImageView) findViewById(R.id.iv_profile_image);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_team_name = (TextView) findViewById(R.id.tv_team_name);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_edit_nickname = (TextView) findViewById(R.id.tv_edit_nickname);
        tv_my_invite_code = (TextView) findViewById(R.id.tv_my_invite_code);

        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_weight = (TextView) findViewById(R.id.tv_weight);

        // The contacts-connect check below sets the same row's visibility again, so the outcome
        // depends on IS_CONTACTS_CONNECT.
        if (Utils.isDebug()) {
            rl_reset_contacts.setVisibility(View.VISIBLE);
        } else {
            rl_reset_contacts.setVisibility(View.GONE);
        }

        if (pref.getBoolean("IS_CONTACTS_CONNECT", false)) {
            rl_reset_contacts.setVisibility(View.VISIBLE);
        } else {
            rl_reset_contacts.setVisibility(View.GONE);
        }

        // The Facebook reset row is shown only while the account is marked as linked; the dialog
        // confirm in onClick hides it again.
        if (pref.getBoolean("IS_FACEBOOK_CONNECT", false)) {
            rl_reset_facebook.setVisibility(View.VISIBLE);
        } else {
            rl_reset_facebook.setVisibility(View.GONE);
        }

        // Height and weight fall back to 0 when absent, so a fresh install shows "0cm" and "0Kg";
        // setHeight and setWeight use this text as their input hint.
        tv_my_invite_code.setText(pref.getString("CODE", ""));
        tv_height.setText(String.valueOf(pref.getInt("HEIGHT", 0)) + "cm");
        tv_weight.setText(String.valueOf(pref.getInt("WEIGHT", 0)) + "Kg");

        iv_back.setOnClickListener(this);
        rl_update_profile.setOnClickListener(this);
        rl_my_invite_code.setOnClickListener(this);
        rl_my_point_history.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        rl_quit.setOnClickListener(this);
        rl_weight.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_reset_contacts.setOnClickListener(this);
        rl_reset_facebook.setOnClickListener(this);

    }

    /**
     * Clears the session: it nulls the static token, clears every preference, empties the
     * contacts, steps and band step tables, then seeds a few lockscreen and step keys with
     * starting values. It finishes by restarting LockScreenService and launching SplashActivity in
     * a new, cleared task.
     */
    private void reset() {
        DalriTixApp.token = null;
        DalriTixApp.u = null;
        // apply() queues the clear asynchronously, and the commit() below writes the seeded keys
        // on top of the emptied preferences.
        pref.edit().clear().apply();

        ContactsDBHelper contactsDBHelper = new ContactsDBHelper(this, null);
        // Creates the shared steps helper on the app class if it does not exist yet, so the clear
        // call below always has an instance.
        if (DalriTixApp.StepsDBHelper == null) {
            DalriTixApp.StepsDBHelper = new StepsDBHelper(this, null);
        }
        StepsDBHelper stepsDBHelper = DalriTixApp.StepsDBHelper;
        BandDBHelper dbHelper = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);
        dbHelper.clearStep();

        contactsDBHelper.clear();
        stepsDBHelper.clear();

        // Holds the current date as an eight-digit yyyyMMdd string and is stored as
        // LOCKSCREEN_UNLOCK_DATE.
        String yesterday = new DateTime().toString("yyyyMMdd");
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("LOCKSCREEN_HARVESTED_STEPS", 0);
        edit.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
        edit.putInt("steps", 0);
        edit.putInt("CASHBAND_TOTAL_STEPS", 0);
        edit.putString("LOCKSCREEN_UNLOCK_DATE", yesterday);
        edit.commit();
        startService(new Intent(MyPageActivity.this, LockScreenService.class));
        Intent intent = new Intent(MyPageActivity.this, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from the
        // splash screen cannot return to the logged-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AlertDialog.Builder alertDialog;
        switch (id) {
            case R.id.toolbar_back_btn:
                finish();
                break;
            case R.id.rl_update_profile:
                startActivity(new Intent(MyPageActivity.this, ProfileActivity.class));
                break;
            case R.id.rl_my_invite_code:
                // A boolean from the SP singleton picks the invite screen: FriendInviteActivity
                // when FRIEND_EVENT is true, ViralActivity otherwise or when the key is missing.
                if (SP.getInstance().getBoolean("FRIEND_EVENT", false)) {
                    startActivity(new Intent(MyPageActivity.this, FriendInviteActivity.class));
                } else {
                    startActivity(new Intent(MyPageActivity.this, ViralActivity.class));
                }
                break;
            case R.id.rl_height:
                setHeight();
                break;
            case R.id.rl_weight:
                setWeight();
                break;
            case R.id.rl_my_point_history:
                startActivity(new Intent(MyPageActivity.this, MyCashHistoryActivity.class));
                break;
            case R.id.rl_reset_contacts:
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.friend_disable_sync));
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Confirm empties the local contacts table and clears the link flag, then hides
                // the row so it cannot be pressed twice.
                alertDialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ContactsDBHelper contactsDBHelper = new ContactsDBHelper(MyPageActivity.this, null);
                        contactsDBHelper.clear();
                        pref.edit().putBoolean("IS_CONTACTS_CONNECT", false).apply();
                        rl_reset_contacts.setVisibility(View.GONE);
                        Toast.makeText(MyPageActivity.this, getString(R.string.friend_disable_sync_done), Toast.LENGTH_SHORT).show();
                    }
                });
                alertDialog.show();
                break;
            case R.id.rl_reset_facebook:
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.friend_disable_sync));
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Unlike the contacts case, only the preference flag changes here; no local table
                // is cleared.
                alertDialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean("IS_FACEBOOK_CONNECT", false).apply();
                        rl_reset_facebook.setVisibility(View.GONE);
                        Toast.makeText(MyPageActivity.this, getString(R.string.friend_disable_sync_done), Toast.LENGTH_SHORT).show();
                    }
                });
                alertDialog.show();
                break;
            case R.id.rl_logout:
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getResources().getString(R.string.settings_logout_title));
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setPositiveButton(getResources().getString(R.string.settings_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(MyPageActivity.this, getResources().getString(R.string.settings_logout_done), Toast.LENGTH_SHORT).show();

                        // A non-zero stored step count is uploaded before reset, because reset
                        // sets "steps" to 0. With 0 steps there is nothing to send and reset runs
                        // at once.
                        int steps = pref.getInt("steps", 0);
                        if (steps != 0) {
                            uploadSteps(steps);
                        } else {
                            reset();
                        }
                    }
                });
                alertDialog.show();
                break;
            case R.id.rl_quit:
                startActivity(new Intent(MyPageActivity.this, QuitActivity.class));
                break;
        }
    }

    /**
     * Opens a numeric input dialog for height and shows the current value as the hint. Confirm
     * rejects input over five characters, empty input or 0 with a toast. Any other number is saved
     * as HEIGHT, shown with "cm" and sent to the server as a User with only height set.
     */
    private void setHeight() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.settings_lockscreen_profile_height));
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setMaxLines(1);
        et.setHint(tv_height.getText());
        et.setMaxEms(5);
        builder.setView(et);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {
                try {
                    String value = et.getText().toString();

                    // Five digits at most keeps Integer.valueOf well within int range; for
                    // example, "123456" is refused here before parsing.
                    if (value.length() > 5) {
                        Toast.makeText(MyPageActivity.this, "유요한 값을 입력해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Parsing non-digit text throws NumberFormatException, which the catch below
                    // turns into the same invalid-value toast.
                    if (value.equals("") || Integer.valueOf(value) == 0) {
                        Toast.makeText(MyPageActivity.this, getResources().getString(R.string.signup_tall_input_edit), Toast.LENGTH_SHORT).show();
                    } else {
                        // For input "175" this stores 175, and the label reads back the stored
                        // value as "175cm".
                        pref.edit().putInt("HEIGHT", Integer.valueOf(value)).apply();
                        String cm = String.valueOf(pref.getInt("HEIGHT", 0)) + "cm";
                        tv_height.setText(cm);
                        User user = new User();
                        user.height = Integer.valueOf(value);
                        JsonObjectRequest request = RestClient.setUser(user, new ResponseHandler() {
                            @Override
                            public void handleResponse(JSONObject result) {

                            }
                        });
                        ((DalriTixApp) getApplication()).requestQueue().add(request);
                    }

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(MyPageActivity.this, "유요한 값을 입력해주세요.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Works the same way as setHeight, but for weight: it checks length and zero, then writes
     * WEIGHT, shows the value with "Kg" and sends a User with only weight set.
     */
    private void setWeight() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.settings_lockscreen_profile_weight));
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setMaxLines(1);
        et.setMaxEms(5);
        et.setHint(tv_weight.getText());
        builder.setView(et);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {
                try {
                    String value = et.getText().toString();

                    if (value.length() > 5) {
                        Toast.makeText(MyPageActivity.this, "유요한 값을 입력해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Empty or zero input shows the weight prompt toast and leaves the stored
                    // WEIGHT unchanged; for example, "0" and "00" both land here.
                    if (value.equals("") || Integer.valueOf(value) == 0) {
                        Toast.makeText(MyPageActivity.this, getResources().getString(R.string.signup_weight_input_edit), Toast.LENGTH_SHORT).show();
                    } else {
                        pref.edit().putInt("WEIGHT", Integer.valueOf(value)).apply();
                        String kg = String.valueOf(pref.getInt("WEIGHT", 0)) + "Kg";
                        tv_weight.setText(kg);
                        User user = new User();
                        user.weight = Integer.valueOf(value);
                        JsonObjectRequest request = RestClient.setUser(user, new ResponseHandler() {
                            @Override
                            public void handleResponse(JSONObject result) {

                            }
                        });
                        ((DalriTixApp) getApplication()).requestQueue().add(request);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    Toast.makeText(MyPageActivity.this, "유요한 값을 입력해주세요.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Only logout calls this. Counts below 0 or above 400000 skip the upload and go straight to
     * reset. Other counts are sent with updateSteps, and reset runs inside the response handler,
     * so logout completes only after the server replies.
     */
    private void uploadSteps(int stepDownloaded) {

        if (stepDownloaded < 0 || stepDownloaded > 400000) {
            reset();
            return;
        }

        JsonObjectRequest request = RestClient.updateSteps(stepDownloaded, false, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject result) {
                // Resets LockScreenService's static step difference and timestamp so the upload is
                // not counted again.
                LockScreenService.stepDiff = 0;
                LockScreenService.lastMillis = System.currentTimeMillis();
                reset();
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);

    }

    /**
     * Returns true without inflating a menu, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes to the parent activity declared for this screen instead of simply
            // finishing.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on every return to the screen, so a nickname, team or photo changed in ProfileActivity
     * shows without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tv_edit_nickname.setText(pref.getString("NICKNAME", null));
        tv_nickname.setText(pref.getString("NICKNAME", null));
        String teamName = pref.getString("KEY_MY_TEAM_NAME", null);

        // With an empty or missing team name the label is not updated and keeps whatever text it
        // already had.
        if (!TextUtils.isEmpty(teamName))
            tv_team_name.setText("#" + teamName);
        // Utils.numberFormat formats the stored point total, and the Korean currency word is
        // appended as the unit.
        tv_point.setText(Utils.numberFormat(pref.getInt("POINT", 0)) + " 캐시");

        String url = pref.getString("PROFILE_URL", null);
        // A missing or empty URL leaves the current image in place. URLs not starting with "http"
        // are resolved through ImageUrlCache first, and both paths crop the image to a circle.
        if (url != null && !url.isEmpty()) {
            if (!url.startsWith("http")) {
                Picasso.with(this).load(ImageUrlCache.getInstance().getImageUrl(url)).transform(new CircleTransformation()).into(iv_profile_image);
            } else {
                Picasso.with(this).load(url).transform(new CircleTransformation()).into(iv_profile_image);
            }
        }


    }

}
