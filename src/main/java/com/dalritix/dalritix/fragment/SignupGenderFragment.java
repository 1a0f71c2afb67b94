/*
 * Handles the gender and birthday step of signup for the User given to newInstance. Tapping a
 * gender box restyles both boxes and writes "m" or "f" into the user. Tapping the birthday box
 * asks the SignupActivity host for a date picker, and setBirthDay fills in a chosen date. The next
 * button passes only when a gender is picked and the birthday box has text. It then stores the
 * birthday on the user and hands the user to the listener's showWeight.
 */
package com.dalritix.dalritix.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.SignupActivity;
import com.dalritix.dalritix.util.network.model.User;

import org.joda.time.DateTime;

public class SignupGenderFragment extends Fragment implements View.OnClickListener {
    private SignupFragmentListener mSignUpListener;


    private SharedPreferences mPref;

    private TextView tv_nickname;
    private TextView tv_birthday_box;
    private TextView tv_male;
    private TextView tv_female;
    private TextView tv_next_btn;

    /**
     * GENDER holds MALE, FEMALE, or -1 while nothing is picked; isFillData treats -1 as missing.
     */
    private final int MALE = 0;
    private final int FEMALE = 1;
    private int GENDER = -1;

    private User mUser;
    private DateTime mBirthDay;
    public SignupGenderFragment instance;

    /**
     * Stores the listener and user directly on the new instance. A null user is replaced by an
     * empty User in initData.
     */
    public static SignupGenderFragment newInstance(SignupFragmentListener listener, User user) {
        SignupGenderFragment signupGenderFragment = new SignupGenderFragment();
        signupGenderFragment.mSignUpListener = listener;
        signupGenderFragment.mUser = user;
        return signupGenderFragment;
    }

    /**
     * Needs the view to exist, since it writes tv_birthday_box. The date starts from now and keeps
     * the current time of day. Months follow Joda's 1–12 range, and an out-of-range field throws.
     * Setting the day last avoids clipping to a month's length: on 31 January, (1990, 4, 15)
     * becomes 1990-01-31, then 1990-04-30, then 1990-04-15.
     */
    public void setBirthDay(String birthDay, int year, int month, int day) {
        mBirthDay = new DateTime().withYear(year).withMonthOfYear(month).withDayOfMonth(day);
        tv_birthday_box.setText(birthDay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        instance=this;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_gender, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.toolbar_title);
        tv_title.setText(getResources().getString(R.string.signup));

        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_birthday_box = (TextView) view.findViewById(R.id.tv_birthday_box);
        tv_male = (TextView) view.findViewById(R.id.tv_male);
        tv_female = (TextView) view.findViewById(R.id.tv_female);
        tv_next_btn = (TextView) view.findViewById(R.id.tv_next_btn);

        tv_birthday_box.setOnClickListener(this);
        tv_male.setOnClickListener(this);
        tv_female.setOnClickListener(this);
        tv_next_btn.setOnClickListener(this);

        view.findViewById(R.id.toolbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

    }

    private void initData() {
        if(mUser == null) {
            mUser = new User();
        }
        // A missing nickname falls back to the generic user string, which is also saved under
        // NICKNAME in default preferences.
        if(mUser.nickname == null) {
            mUser.nickname = getString(R.string.user);
            mPref.edit().putString("NICKNAME", getString(R.string.user)).apply();
        }

        // A plain text replace swaps every literal %s for the nickname and applies no other format
        // specifiers.
        tv_nickname.setText(getString(R.string.signup_gender_desc).replace("%s", mUser.nickname));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next_btn:
                if (!isFillData()) {
                    Toast.makeText(getContext(),getString(R.string.signup_gender_input),Toast.LENGTH_LONG).show();
                    return;
                }
                // The birthday is copied onto the user only here, after validation; clickGenderBox
                // has already written the gender.
                mUser.birthday = mBirthDay;
                mSignUpListener.showWeight(mUser);

                break;
            case R.id.tv_male:
                clickGenderBox(view);
                break;
            case R.id.tv_female:
                clickGenderBox(view);
                break;
            // The cast requires the host activity to be SignupActivity.
            case R.id.tv_birthday_box:
                ((SignupActivity)getActivity()).showDatePicker();
                break;
        }
    }

    /**
     * The tapped box gets the dark background and white text, and the other box returns to the
     * light style, so after the first tap exactly one box looks selected.
     */
    private void clickGenderBox(View view) {
        if (view.getId() == R.id.tv_male) {
            GENDER = MALE;
            mUser.gender = "m";
            tv_male.setBackgroundResource(R.drawable.round_box_5e5050);
            tv_male.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_ffffff));
            tv_female.setBackgroundResource(R.drawable.round_box_ffffff);
            tv_female.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_383838));
        } else if (view.getId() == R.id.tv_female) {
            GENDER = FEMALE;
            mUser.gender = "f";
            tv_male.setBackgroundResource(R.drawable.round_box_ffffff);
            tv_male.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_383838));
            tv_female.setBackgroundResource(R.drawable.round_box_5e5050);
            tv_female.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_ffffff));
        }
    }


    /**
     * The birthday counts as set when its box shows any text; mBirthDay is not checked.
     */
    private boolean isFillData() {
        if (GENDER == -1 || tv_birthday_box.getText().toString().isEmpty()) {
            return false;
        }
        return true;
    }

}
