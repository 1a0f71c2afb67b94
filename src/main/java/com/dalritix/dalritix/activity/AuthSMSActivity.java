/*
 * Runs the check in two steps that share mIsSent and the spinner: sendSms validates and normalises
 * the number and asks the server to text a code, then checkCode sends the typed code back. Each
 * step disables its button while its request is in flight. A passed check sets the GUEST_AUTH_SMS
 * preference before the screen moves on. On the join path goProfile makes a third request for the
 * user first, while the shop path leaves at once. A missing intent or "type" extra counts as the
 * join path.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Phone;
import com.dalritix.dalritix.util.network.model.User;

import org.json.JSONObject;

/**
 * Checks the user's phone by SMS: the server texts a code to the number and the user types it
 * back. The "type" extra decides where a passed check goes: "join" continues the signup at the
 * profile screen, "shop" returns to the shop item given by the "id" extra.
 */
public class AuthSMSActivity extends AppBarActivity implements View.OnClickListener {

    private static final String TYPE_JOIN = "join";
    private static final String TYPE_SHOP = "shop";
    private static final String ROOT_LOGIN = "login";

    private EditText et_phone;
    private EditText et_auth_code;
    private TextView tv_submit_btn;
    private TextView tv_confirm_btn;
    private ProgressBar progress;

    private SharedPreferences mPref;

    private String mType;
    private String mItemId;
    private String mRoot;

    /**
     * True once a code has been sent, so a code can be checked only after a send.
     */
    private boolean mIsSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_sms);
        // The screen is shown over the lock screen, and the keyguard is dismissed when it comes
        // up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getStringExtra("type");
            mItemId = intent.getStringExtra("id");
            mRoot = intent.getStringExtra("root");
        }
        if (mType == null) {
            // With no type given, a passed check goes to goProfile, and back can return to login
            // when the root is "login".
            mType = TYPE_JOIN;
        }

        setAppBarTitle("휴대폰 인증");

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        tv_submit_btn = (TextView) findViewById(R.id.tv_submit_btn);
        tv_confirm_btn = (TextView) findViewById(R.id.tv_confirm_btn);
        progress = (ProgressBar) findViewById(R.id.progress);

        tv_submit_btn.setOnClickListener(this);
        tv_confirm_btn.setOnClickListener(this);
        progress.setVisibility(View.GONE);

        // The device's own number is offered, in local form, when it can be read.
        Phone phone = Utils.getPhoneNumber(this);
        if (phone != null && !TextUtils.isEmpty(phone.number)) {
            et_phone.setText(toLocalNumber(phone.number));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_btn:
                sendSms();
                break;
            case R.id.tv_confirm_btn:
                checkCode();
                break;
        }
    }

    /**
     * Keeps digits only and turns a +82 number into its local 0-prefixed form, e.g. "+82 10-1234-5678"
     * becomes "01012345678".
     */
    private String toLocalNumber(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        // The raw text must start with +82, so a number typed without the plus, such as
        // "821012345678", keeps all 12 digits and then fails sendSms's length check.
        if (number.trim().startsWith("+82") && digits.startsWith("82")) {
            digits = "0" + digits.substring(2);
        }
        return digits;
    }

    private void sendSms() {
        // Typed separators are accepted because the field goes through the same normalising:
        // "010-1234-5678" becomes "01012345678", 11 digits starting with 01.
        final String phone = toLocalNumber(et_phone.getText().toString());
        // Korean mobile numbers have 10 or 11 digits and start with 01.
        if (phone.length() < 10 || phone.length() > 11 || !phone.startsWith("01")) {
            Toast.makeText(this, "휴대폰 번호를 정확히 입력해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        Utils.hideSoftKeyboard(this);
        progress.setVisibility(View.VISIBLE);
        // Disabled until the reply arrives, so a second press cannot send a second request; the
        // handler enables it again on every outcome, including null and error replies.
        tv_submit_btn.setEnabled(false);

        JsonObjectRequest request = RestClient.sendSMS(phone, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                progress.setVisibility(View.GONE);
                tv_submit_btn.setEnabled(true);

                // A null reply is treated as a network failure.
                if (response == null) {
                    Toast.makeText(AuthSMSActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.has("error")) {
                    Utils.LOG("sendSMS error: " + response.toString());
                    Toast.makeText(AuthSMSActivity.this, "인증번호를 보내지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stays true once set; a later send that fails does not clear it, so a code from
                // an earlier send can still be checked.
                mIsSent = true;
                tv_submit_btn.setText("재전송");
                et_auth_code.requestFocus();
                Toast.makeText(AuthSMSActivity.this, "인증번호를 보냈습니다.", Toast.LENGTH_SHORT).show();
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    private void checkCode() {
        if (!mIsSent) {
            Toast.makeText(this, "먼저 인증번호를 받아 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Surrounding spaces are dropped before the empty check and before the code is sent.
        String code = et_auth_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "인증번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        Utils.hideSoftKeyboard(this);
        progress.setVisibility(View.VISIBLE);
        // Stays disabled after a passed check: the shop path finishes the activity, and goProfile
        // enables it again when its user request returns.
        tv_confirm_btn.setEnabled(false);

        JsonObjectRequest request = RestClient.checkSmsAuthCode(code, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                if (response == null) {
                    progress.setVisibility(View.GONE);
                    tv_confirm_btn.setEnabled(true);
                    Toast.makeText(AuthSMSActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.has("error")) {
                    Utils.LOG("checkSmsAuthCode error: " + response.toString());
                    progress.setVisibility(View.GONE);
                    tv_confirm_btn.setEnabled(true);
                    Toast.makeText(AuthSMSActivity.this, "인증번호가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Written before either path is taken, so it is set even if the later user fetch
                // fails.
                mPref.edit().putBoolean("GUEST_AUTH_SMS", true).apply();
                Toast.makeText(AuthSMSActivity.this, "인증되었습니다.", Toast.LENGTH_SHORT).show();

                // Any type other than "shop" goes to the profile screen.
                if (TYPE_SHOP.equals(mType)) {
                    goShopItem();
                } else {
                    goProfile();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    /**
     * Back to the item the purchase was started from; ShopItemActivity reloads the user before
     * buying, so it sees the passed check.
     */
    private void goShopItem() {
        // The spinner that checkCode turned on is hidden here; goProfile instead keeps it on until
        // its own request returns.
        progress.setVisibility(View.GONE);
        Intent intent = new Intent(this, ShopItemActivity.class);
        // The item id is passed on as received; with no "id" extra it is null.
        intent.putExtra("id", mItemId);
        startActivity(intent);
        finish();
    }

    /**
     * The signup goes on at the profile screen with the user as the server now has it, so the
     * profile screen stays in signup mode.
     */
    private void goProfile() {
        JsonObjectRequest request = RestClient.getUser(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                // Both are reset on every outcome, so after a failed user fetch the user can press
                // confirm again, which checks the code anew.
                progress.setVisibility(View.GONE);
                tv_confirm_btn.setEnabled(true);
                try {
                    // An error reply, or a result that cannot be parsed, falls through to the
                    // toast below and leaves this screen open.
                    if (response != null && !response.has("error")) {
                        User user = ResponseParser.parseUser(response.getJSONObject("result"));
                        startActivity(new Intent(AuthSMSActivity.this, ProfileActivity.class)
                                .putExtra("user", user)
                                .putExtra("from_signup", true)
                                .putExtra("root", ROOT_LOGIN));
                        // Fade animation for the switch to the profile screen.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(AuthSMSActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        // During signup, leaving the check goes back to login, as the profile screen does.
        if (TYPE_JOIN.equals(mType) && ROOT_LOGIN.equals(mRoot)) {
            // On any other path back only closes this screen.
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
