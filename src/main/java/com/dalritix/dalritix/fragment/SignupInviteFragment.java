/*
 * Final, optional signup step: collects an invite code and hands the User to the listener's
 * register. The button label switches between skip and confirm as the field empties or fills. A
 * click stores the trimmed code, or null when there is none, before registering.
 */
package com.dalritix.dalritix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.network.model.User;

public class SignupInviteFragment extends Fragment {

    private SignupFragmentListener listener;

    private TextView tv_nickname;
    private TextView tv_next_btn;
    private TextView tv_skip;
    private EditText et_invite_code;

    private User mUser;


    /**
     * Stores the listener and user directly on the new instance. mUser must be non-null before the
     * view is built, because initView reads its nickname.
     */
    public static SignupInviteFragment newInstance(SignupFragmentListener listener, User user) {
        SignupInviteFragment signupInviteFragment = new SignupInviteFragment();
        signupInviteFragment.listener = listener;
        signupInviteFragment.mUser = user;
        return signupInviteFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_invite, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.toolbar_title);
        tv_title.setText(getResources().getString(R.string.signup));

        et_invite_code = (EditText) view.findViewById(R.id.et_invite_code);
        et_invite_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The label follows the raw length, so a field holding only spaces shows confirm,
                // while the click below trims the text and sends null.
                if (editable.length() != 0)
                    tv_next_btn.setText(getResources().getString(R.string.confirm));
                else
                    tv_next_btn.setText(getResources().getString(R.string.skip));

            }
        });


        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        // String.format fills the resource's format specifiers with the nickname.
        tv_nickname.setText(String.format(getResources().getString(R.string.signup_invite_desc),mUser.nickname));

        tv_next_btn = (TextView) view.findViewById(R.id.tv_next_btn);
        tv_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input becomes friendCode. Empty or whitespace-only input sets it to
                // null, clearing any code left from an earlier tap.
                if (et_invite_code.getText().toString().trim().length() != 0)
                    mUser.friendCode =  et_invite_code.getText().toString().trim();
                else
                    mUser.friendCode = null;
                listener.register(mUser);
            }
        });

        view.findViewById(R.id.toolbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Replaces the user that later clicks register; the nickname already on screen is not updated.
     */
    public void setUser(User user){
        mUser = user;
    }
}
