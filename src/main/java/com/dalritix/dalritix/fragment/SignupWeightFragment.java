/*
 * Signup step that reads height and weight as integers into the User, then branches on the
 * IS_LOGIN flag in default preferences. When the flag is true, the user moves on to the invite
 * step through showInvite; otherwise register is called directly. The nickname greeting is filled
 * by a plain %s replace.
 */
package com.dalritix.dalritix.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.network.model.User;

public class SignupWeightFragment extends Fragment {


    private SignupFragmentListener listener;
    private SharedPreferences mPref;
    private TextView tv_nickname;
    private EditText et_height;
    private EditText et_weight;

    private User mUser;

    /**
     * Stores the listener and user directly on the new instance. mUser must be non-null before
     * initView reads its nickname.
     */
    public static SignupWeightFragment newInstance(SignupFragmentListener listener, User user) {
        SignupWeightFragment signupWeightFragment = new SignupWeightFragment();
        signupWeightFragment.listener = listener;
        signupWeightFragment.mUser = user;
        return signupWeightFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_weight, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.toolbar_title);
        tv_title.setText(getResources().getString(R.string.signup));

        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_nickname.setText(getString(R.string.signup_weight_desc).replace("%s",mUser.nickname));
        et_height = (EditText) view.findViewById(R.id.et_height);
        et_weight = (EditText) view.findViewById(R.id.et_weight);

        view.findViewById(R.id.tv_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only emptiness is checked here; for example, 170 and 65 pass and become height
                // 170 and weight 65.
                if (!checkData()) {
                    Toast.makeText(getContext(), getString(R.string.signup_weight_input), Toast.LENGTH_LONG).show();
                    return;
                }
                mUser.height = Integer.valueOf(et_height.getText().toString());
                mUser.weight = Integer.valueOf(et_weight.getText().toString());
                // When IS_LOGIN is true the user goes to the invite step; when it is missing or
                // false the user is registered right away.
                if (mPref.getBoolean("IS_LOGIN", false)) {
                    listener.showInvite(mUser);
                } else {
                    listener.register(mUser);
                }

            }
        });

        view.findViewById(R.id.toolbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private boolean checkData() {
        if (et_height.getText().toString().isEmpty() || et_weight.getText().toString().isEmpty())
            return false;
        return true;
    }

    /**
     * Swaps the user read by the next click; the greeting already set is not rewritten.
     */
    public void setUser(User user){
        mUser = user;
    }
}
