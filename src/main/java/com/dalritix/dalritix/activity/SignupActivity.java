/*
 * Runs a three-step signup flow in a pager: gender and birthday, then weight and height, then an
 * invite code. Each step hands a User to the listener callbacks here, which copy that step's
 * fields into the activity's shared User and move the pager forward. The last step calls register,
 * which posts the user, stores the returned profile in the default SharedPreferences and picks a
 * lockscreen background by gender. It then sends the invite code by one of two network paths, or
 * opens the main activity when there is no code. Back moves one page back, or from the first page
 * clears the preferences and returns to login.
 */
package com.dalritix.dalritix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.fragment.SignupFragmentListener;
import com.dalritix.dalritix.fragment.SignupGenderFragment;
import com.dalritix.dalritix.fragment.SignupInviteFragment;
import com.dalritix.dalritix.fragment.SignupWeightFragment;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Phone;
import com.dalritix.dalritix.util.network.model.User;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.ReturnBoolean;
import com.dalritix.dalritix.util.view.NonSwipeableViewPager;
import com.dalritix.dalritix.util.view.SpinnerDatePicker;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragments report finished steps through SignupFragmentListener; the date picker dialog reports
 * the chosen date through SpinnerDatePickerListener.
 */
public class SignupActivity extends AppCompatActivity implements SignupFragmentListener, SpinnerDatePicker.SpinnerDatePickerListener {

    /**
     * Page changes happen only in code here, each with paging switched on just for the
     * setCurrentItem call and off again right after.
     */
    private NonSwipeableViewPager pager;
    private SignupPagerAdpater adapter;

    private SharedPreferences pref;

    /**
     * Collects the signup answers step by step. It comes from the launching intent's "user" extra,
     * or from saved state after recreation, and register sends it.
     */
    private User user;

    /**
     * Set when the adapter creates page 0 and used only to pass the date picker's result on; it
     * stays null until that page exists.
     */
    private SignupGenderFragment mSignupGenderFragment = null;

    // put invite event API
    private void putInviteEventAPI(final String code) {
        // Uses Retrofit and the app-wide access token. Result true goes to the main screen; false
        // offers a retry. Error 210 means not found and 228 a duplicate; any other error code also
        // goes to main. An unsuccessful HTTP response or a null body does nothing.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", DalriTixApp.token);
        params.put("code", code);

        // A new API proxy is built from the shared Retrofit instance on every call, including each
        // retry.
        final DalriTixAPI dalriTixAPI = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
        Call<ReturnBoolean> call = dalriTixAPI.putInviteEvent(params);
        call.enqueue(new Callback<ReturnBoolean>() {
            @Override
            public void onResponse(Call<ReturnBoolean> call, Response<ReturnBoolean> response) {
                if(response.isSuccessful() && response.body() != null){
                    if(response.body().getError() == null){
                        if(response.body().isResult() == true){
                            // The callback can arrive after the activity has started finishing;
                            // this check keeps it from launching a screen or showing a dialog
                            // then.
                            if(isFinishing() == false) {
                                startActivity(new Intent(SignupActivity.this, DalriTixMainActivity.class));
                                finish();
                            }
                        }else{
                            if(isFinishing() == false) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                                builder.setMessage(getResources().getString(R.string.signup_invite_error));
                                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Retry sends user.friendCode again, which is the same
                                        // value register passed in as code.
                                        putInviteEventAPI(user.friendCode);
                                    }
                                });
                                builder.show();
                            }
                        }
                    }else{
                        // Error codes are compared as strings on this path, whereas setInviteCode
                        // reads them as ints.
                        if(response.body().getError().getCode().equals("210")){
                            // can't find friend code
                            if(isFinishing() == false){
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                                builder.setMessage(getResources().getString(R.string.signup_invite_not_found_error));
                                builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }else if(response.body().getError().getCode().equals("228")){
                            if(isFinishing() == false) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                                builder.setMessage(getResources().getString(R.string.signup_invite_duplicate));
                                builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }else{
                            // Any error code other than 210 or 228 is treated like success and
                            // continues to the main screen.
                            if(isFinishing() == false) {
                                startActivity(new Intent(SignupActivity.this, DalriTixMainActivity.class));
                                finish();
                            }
                        }
                    }
                }
            }

            // A network failure is ignored, so the user stays on the invite step with no message.
            @Override
            public void onFailure(Call<ReturnBoolean> call, Throwable t) {
            }
        });
    }

    private void setInviteCode(final String inviteCode) {
        // Same outcome mapping as putInviteEventAPI, but over Volley JSON and without isFinishing
        // checks. An error object with no usable code, or any parse exception, proceeds to the
        // main screen.
        JsonObjectRequest request = RestClient.setInvite(inviteCode, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try{
                    if(response.has("error")){
                        JSONObject errorJson = response.getJSONObject("error");
                        // isNull is true both for a null value and for a missing "code" key;
                        // either way the flow goes on to the main screen.
                        if(!errorJson.isNull("code")){
                            int errorCode = errorJson.getInt("code");
                            if(errorCode == 210){
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                                builder.setMessage(getResources().getString(R.string.signup_invite_not_found_error));
                                builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }else if(errorCode == 228){
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                                builder.setMessage(getResources().getString(R.string.signup_invite_duplicate));
                                builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }else{
                                // finish only marks the activity to close, so the startActivity
                                // after it still launches the main screen.
                                finish();
                                startActivity(new Intent(SignupActivity.this,DalriTixMainActivity.class));
                            }
                        }else{
                            finish();
                            startActivity(new Intent(SignupActivity.this,DalriTixMainActivity.class));
                        }
                    }else{
                        // getBoolean throws when "result" is missing or not a boolean; the catch
                        // below then sends the user to the main screen.
                        if(response.getBoolean("result")) {
                            finish();
                            startActivity(new Intent(SignupActivity.this,DalriTixMainActivity.class));
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                            builder.setMessage(getResources().getString(R.string.signup_invite_error));
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Retry sends the request again with the stored friend code;
                                    // each failed try shows a new dialog.
                                    setInviteCode(user.friendCode);
                                }
                            });
                            builder.show();
                        }
                    }
                }catch(Exception e){
                    finish();
                    startActivity(new Intent(SignupActivity.this,DalriTixMainActivity.class));
                    e.printStackTrace();
                }
            }
        });

        // The request goes onto the app-wide Volley queue; the handler above runs once the
        // response arrives.
        DalriTixApp app = (DalriTixApp) getApplication();
        app.requestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        // On page 2 Back goes to page 1, and on page 1 it goes to page 0. This mirrors the forward
        // moves in showWeight and showInvite.
        if(pager.getCurrentItem() == 1){
            pager.setPagingEnabled(true);
            pager.setCurrentItem(0);
            pager.setPagingEnabled(false);
        }else if(pager.getCurrentItem() == 2){
            pager.setPagingEnabled(true);
            pager.setCurrentItem(1);
            pager.setPagingEnabled(false);
        }else {
            // On the first page, the whole default preference file is cleared, not only signup
            // keys. commit writes it at once before the login screen opens with a slide-from-left
            // animation.
            finish();
            pref.edit().clear().commit();
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps are not restored by the system, which would recreate them without their
        // listener and user; the pager creates them again from the user saved below.
        super.onCreate(null);
        setContentView(R.layout.activity_signup);

        // The same default preferences that register fills and onBackPressed clears.
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        adapter = new SignupPagerAdpater(getSupportFragmentManager());
        pager.setAdapter(adapter);

        Intent parent = getIntent();
        if(parent != null){
            try{
                // A wrong extra type is caught here and leaves user null; a missing extra simply
                // returns null.
                this.user = (User) parent.getSerializableExtra("user");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Although super got null, the bundle is still read here. On recreation the saved user
        // replaces the intent's copy, so answers from earlier steps are kept.
        if (savedInstanceState != null) {
            this.user = (User) savedInstanceState.getSerializable("user");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the partly filled user so a recreated activity rebuilds the steps with the same
        // answers.
        outState.putSerializable("user", user);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
     * position. onCreate restores none, so every step is created here with the activity's user.
     */
    private class SignupPagerAdpater extends FragmentPagerAdapter{

        /**
         * Records the fragment getItem last created for each position; a later getItem call for
         * the same position replaces the entry.
         */
        private HashMap<Integer, Fragment> fragmentMap = new HashMap<>();

        public SignupPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // A position outside 0 to 2 would give a null fragment; getCount limits the pager to
            // these three.
            switch(position){
                case 0:
                    // gender & birthday
                    fragment = SignupGenderFragment.newInstance(SignupActivity.this, user);
                    // Kept so onDialogClick can send the picked birthday to this step.
                    mSignupGenderFragment = (SignupGenderFragment)fragment;
                    break;
                case 1:
                    // weight & height
                    fragment = SignupWeightFragment.newInstance(SignupActivity.this, user);
                    break;
                case 2:
                    // invite code
                    fragment = SignupInviteFragment.newInstance(SignupActivity.this, user);
                    break;
            }

            fragmentMap.put(position, fragment);

            return fragment;
        }

        /**
         * Returns the recorded fragment, or null when getItem has not yet run for that position.
         */
        public Fragment getFragment(int position){
            if(fragmentMap != null) {
                return fragmentMap.get(position);
            }else{
                return null;
            }
        }

        @Override
        public int getCount() {
            // One page per step, matching the three cases in getItem.
            return 3;
        }
    }

    /**
     * Shows the picker as a dialog tagged "fragment_dialog"; the activity implements the picker's
     * listener, and the chosen date comes back through onDialogClick.
     */
    public void showDatePicker(){
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment newFragment = new SpinnerDatePicker();
        newFragment.show(fm, "fragment_dialog");
    }

    @Override
    public void onDialogClick(DialogFragment dialog, String sDateTime, int yy, int mm, int dd) {

        // If page 0 was never created or its instance field is null, the date is dropped, but the
        // dialog is still dismissed below.
        if(mSignupGenderFragment != null) {
            if(mSignupGenderFragment.instance != null) {
                mSignupGenderFragment.instance.setBirthDay(sDateTime, yy, mm, dd);
            }
        }

        dialog.dismiss();
    }

    @Override
    public void showWeight(User user) {
        // Only gender and birthday are taken from the step's user; its other fields are ignored.
        this.user.gender = user.gender;
        this.user.birthday = user.birthday;
        pager.setPagingEnabled(true);
        pager.setCurrentItem(1, true);
        pager.setPagingEnabled(false);
    }

    @Override
    public void showInvite(User user) {
        // Only friendCode is copied before moving to the invite page.
        this.user.friendCode = user.friendCode;
        pager.setPagingEnabled(true);
        pager.setCurrentItem(2, true);
        pager.setPagingEnabled(false);
    }

    @Override
    public void register(User user) {
        // Height and weight are copied first; the phone details below are added only when Utils
        // returns a Phone, otherwise they keep earlier values.
        this.user.height = user.height;
        this.user.weight = user.weight;

        Phone phone = Utils.getPhoneNumber(this);
        if(phone != null) {
            this.user.phone = phone.number;
            this.user.countryCode = phone.countryCode;
        }

        // The handler is a three-stage chain: store the profile, choose the lockscreen background,
        // then handle the invite code or open the main screen. A failure in the first stage stops
        // the rest.
        JsonObjectRequest request = RestClient.setUser(user, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                // A missing "result" or a field of the wrong type lands in the catch and skips the
                // whole commit. The handler then returns without setting the lockscreen path or navigating.
                try{
                    // The "result" object is required, while each field inside it is optional.
                    // isNull is true for missing keys as well, so an absent field leaves the
                    // stored value as it was.
                    JSONObject responseResultJson = response.getJSONObject("result");
                    SharedPreferences.Editor editor = pref.edit();
                    if(!responseResultJson.isNull("nickname")) {
                        editor.putString("NICKNAME", responseResultJson.getString("nickname"));
                    }
                    if(!responseResultJson.isNull("profileUrl")) {
                        editor.putString("PROFILE_URL", responseResultJson.getString("profileUrl"));
                    }
                    if(!responseResultJson.isNull("height")) {
                        editor.putInt("HEIGHT", responseResultJson.getInt("height"));
                    }
                    if(!responseResultJson.isNull("weight")) {
                        editor.putInt("WEIGHT", responseResultJson.getInt("weight"));
                    }
                    if(!responseResultJson.isNull("gender")) {
                        editor.putString("GENDER", responseResultJson.getString("gender"));
                    }
                    if(!responseResultJson.isNull("birth")){
                        editor.putString("BIRTHDAY", responseResultJson.getString("birth"));
                    }
                    if(!responseResultJson.isNull("id")) {
                        editor.putString("USER_ID", responseResultJson.getString("id"));
                        // The server id is also passed to Utils.updateSecureToken, besides being
                        // stored as USER_ID.
                        Utils.updateSecureToken(responseResultJson.getString("id"));
                    }
                    if(!responseResultJson.isNull("createdAt")) {
                        editor.putString("CREATED_DATETIME", responseResultJson.getString("createdAt"));
                    }else {
                        // Without createdAt, the current local time is stored as Joda's ISO-8601
                        // string, for example 2020-01-02T03:04:05.000+09:00.
                        DateTime dt = new DateTime();
                        editor.putString("CREATED_DATETIME", dt.toString());
                    }
                    if(!responseResultJson.isNull("point")) {
                        editor.putInt("POINT", responseResultJson.getInt("point"));
                    }
                    if(!responseResultJson.isNull("code")){
                        editor.putString("CODE",responseResultJson.getString("code"));
                    }
                    // commit writes all the collected keys in one synchronous step.
                    editor.commit();

                }catch(Exception e){
                    e.printStackTrace();
                    return;
                }

                // Only a gender of exactly "m" picks re_6. Any other value, null included, picks
                // re_25, because equals is called on the literal.
                if("m".equals(user.gender)){
                    pref.edit().putString("LOCKSCREEN_BACKGROUND_PATH", "re_6").apply();
                }else{
                    pref.edit().putString("LOCKSCREEN_BACKGROUND_PATH", "re_25").apply();
                }

                // A non-empty friend code is sent by the Retrofit path when the FRIEND_EVENT flag
                // is true, and by the Volley path otherwise. Each path then handles navigation
                // itself; a null or empty code goes straight to the main screen.
                if(TextUtils.isEmpty(user.friendCode) == false) {
                    if (SP.getInstance().getBoolean("FRIEND_EVENT", false) == true) {
                        putInviteEventAPI(user.friendCode);
                    } else {
                        setInviteCode(user.friendCode);
                    }
                }else{
                    finish();
                    startActivity(new Intent(SignupActivity.this,DalriTixMainActivity.class));
                }
            }
        });

        // Queued on the shared Volley queue, like the invite request; nothing here shows a message
        // if the signup request itself fails.
        DalriTixApp app = (DalriTixApp) getApplication();
        app.requestQueue().add(request);
    }
}
