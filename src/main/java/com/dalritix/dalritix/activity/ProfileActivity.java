/*
 * Lets the user set a nickname and a profile picture, either during sign-up or when editing an
 * existing profile. setData picks the mode from a serialized "user" extra, fills the form from the
 * NICKNAME and PROFILE_URL preferences and puts a 20-character limit on the nickname field.
 * Tapping the picture starts a pick, then a square crop, then an upload whose first returned
 * filename becomes the new profile URL. The next button validates the form, writes both values to
 * preferences and sends the user through RestClient on the app's Volley queue. It then either
 * opens SignupActivity or simply finishes.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUploader;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.User;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 가입 시 / 정보수정 프로파일변경 Activity - AppBarActivity를 상속 <br>
 * SharedPreferences: NICKNAME, PROFILE_URL <br>
 */
public class ProfileActivity extends AppBarActivity implements AppBarActivity.OnAppBarBackClickListener {

    /**
     * Value of the "root" extra that makes back navigation open LoginActivity instead of just
     * finishing.
     */
    private final String INTENT_ROOT ="login";
    /**
     * Request code for the gallery pick; the crop that follows comes back under
     * UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_PICK = 119;
    private static final int NAME_TEXT_LIMIT = 20;
    /**
     * 72dp converted to pixels, computed when the instance is created and used to size the
     * uploaded profile preview.
     */
    private final int PX = Utils.dpToPx(72);

    @BindView(R.id.et_nickname)
    EditText et_nickname;
    @BindView(R.id.tv_next_btn)
    TextView tv_next_btn;
    @BindView(R.id.iv_profile)
    ImageView iv_profile;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.tv_name_count)
    TextView tv_name_count;
    @BindView(R.id.tv_name_count_limit_msg)
    TextView tv_name_count_limit_msg;
    @BindView(R.id.progress)
    ProgressBar progress;


    @BindString(R.string.signup)
    String signup;
    @BindString(R.string.profile_info)
    String profile_info;
    @BindString(R.string.image_select_error)
    String image_select_error;
    @BindString(R.string.signup_profile_desc)
    String signup_profile_desc;
    @BindString(R.string.signup_profile_name_limit_count)
    String signup_profile_name_limit_count;
    @BindString(R.string.signup_profile_input_edit)
    String signup_profile_input_edit;
    @BindString(R.string.signup_profile_input_picture)
    String signup_profile_input_picture;

    private SharedPreferences mPref;
    private User mUser;
    /**
     * Filename returned by the last successful upload on this screen; it stays null until one
     * succeeds.
     */
    private String mUpdateProfileUrl = null;
    /**
     * Snapshot of the nickname, taken whenever its length is exactly NAME_TEXT_LIMIT and used to
     * undo longer input.
     */
    private String mNameTempStorage;
    /**
     * True only when the intent carried a non-null "user" extra.
     */
    private boolean mIsFromSignUp = false;
    /**
     * True when a stored profile URL already exists, which lets sign-up continue without a new
     * upload.
     */
    private boolean mIsPhotoFill = false;


    private void onClickNextBtn() {

        // Validation stops at the first failure with a toast and sends nothing.
        if (TextUtils.isEmpty(et_nickname.getText().toString())) {
            Toast.makeText(this, signup_profile_input_edit, Toast.LENGTH_LONG).show();
            return;
        }

        // In sign-up a picture is required: either one uploaded here or one already stored in
        // preferences. Editing mode skips this check.
        if(mIsFromSignUp && TextUtils.isEmpty(mUpdateProfileUrl) && !mIsPhotoFill){
            Toast.makeText(this, signup_profile_input_picture, Toast.LENGTH_LONG).show();
            return;
        }

        // A new upload replaces the user's profile URL and is written to preferences before the
        // request is sent.
        if(!TextUtils.isEmpty(mUpdateProfileUrl)){
            mUser.profileUrl = mUpdateProfileUrl;
            mPref.edit().putString("PROFILE_URL", mUser.profileUrl).apply();
        }

        // The spinner is hidden only in the success handlers below.
        progress.setVisibility(View.VISIBLE);
        mUser.nickname = et_nickname.getText().toString();
        mPref.edit().putString("NICKNAME", mUser.nickname).apply();

        // Both branches send the same request and differ only in the success action: sign-up
        // passes the updated user on to SignupActivity, while editing just closes the screen.
        if (mIsFromSignUp) {
            JsonObjectRequest jsonObjectRequest = RestClient.setUser(mUser, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    progress.setVisibility(View.GONE);
                    startActivity(new Intent(ProfileActivity.this, SignupActivity.class).putExtra("user", mUser));
                    finish();
                }
            });
            ((DalriTixApp) getApplication()).requestQueue().add(jsonObjectRequest);
        } else {
            JsonObjectRequest jsonObjectRequest = RestClient.setUser(mUser, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    progress.setVisibility(View.GONE);
                    finish();
                }
            });
            ((DalriTixApp) getApplication()).requestQueue().add(jsonObjectRequest);
        }
    }

    private void setData() {

        Intent intent = getIntent();

        // A "user" extra marks the sign-up flow. Without one, an empty User is created and the
        // screen acts as the profile editor.
        if (intent != null) {
            mUser = (User) intent.getSerializableExtra("user");
            if (mUser == null)
                mUser = new User();
            else
                mIsFromSignUp = true;
        }

        if (mIsFromSignUp) {
            setAppBarTitle(signup);
        } else {
            setAppBarTitle(profile_info);
        }

        String nickName = mPref.getString("NICKNAME", null);

        // A stored nickname equal to the default user label is not put into the field but still
        // fills the description. With no stored nickname, the default label is used.
        if (!TextUtils.isEmpty(nickName)) {
            if (!nickName.equals(getString(R.string.user))) {
                et_nickname.setText(nickName);
            }
            tv_nickname.setText(signup_profile_desc.replace("%s", nickName));
        } else {
            tv_nickname.setText(signup_profile_desc.replace("%s", getString(R.string.user)));
        }

        String profile = mPref.getString("PROFILE_URL", null);
        // Stored values starting with "http" load directly, and others are resolved through
        // ImageUrlCache. Either way the image is cut to a circle, with the camera icon as
        // placeholder.
        if (profile != null && !profile.isEmpty()) {
            mIsPhotoFill = true;
            if(profile.startsWith("http")) {
                Picasso.with(this)
                        .load(mPref.getString("PROFILE_URL", null))
                        .placeholder(R.drawable.ic_camera)
                        .transform(new CircleTransformation())
                        .into(iv_profile);
            } else {
                Picasso.with(this)
                        .load(ImageUrlCache.getInstance().getImageUrl(mPref.getString("PROFILE_URL", null)))
                        .placeholder(R.drawable.ic_camera)
                        .transform(new CircleTransformation())
                        .into(iv_profile);
            }
        }

        // Shows the count for any text filled in above, before the watcher is attached.
        tv_name_count.setText(String.format(signup_profile_name_limit_count, et_nickname.getText().toString().length()));
        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: typing the 20th character shows the limit message and stores that
                // 20-character text. Typing a 21st makes afterTextChanged restore it, which runs
                // this method again with length 20.
                if (s.length() == NAME_TEXT_LIMIT) {
                    tv_name_count_limit_msg.setVisibility(View.VISIBLE);

                    mNameTempStorage = et_nickname.getText().toString();
                } else {
                    tv_name_count_limit_msg.setVisibility(View.GONE);
                }

                tv_name_count.setText(String.format(signup_profile_name_limit_count, s.length()));

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > NAME_TEXT_LIMIT) {
                    et_nickname.setText(mNameTempStorage);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result, from the picker or from the cropper, shows the image
        // selection error and stops here.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, image_select_error, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK:
                // The picked image goes to UCrop with a 1:1 ratio and at most 320 by 320 pixels.
                // The output is a timestamped profile JPEG in the dalritix folder of external
                // storage.
                Uri selectedImageUri = data.getData();
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setToolbarTitle(getString(R.string.crop));

                // Called before an output path in that folder is handed to UCrop.
                Utils.checkAppDir();
                UCrop.of(selectedImageUri, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix/", "profile" + System.currentTimeMillis() + ".jpg")))
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(320, 320)
                        .withOptions(options)
                        .start(this);
                break;
            case UCrop.REQUEST_CROP:
                // Uploads the cropped file under the "profile" type; the listener callbacks show
                // and hide the spinner.
                ImageUploader imageUploader = new ImageUploader("profile", UCrop.getOutput(data).getPath());
                imageUploader.setOnUploadListener(new ImageUploader.OnUploadListener() {
                    @Override
                    public void onUploadStart() {
                        progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish(int status, ArrayList<String> filenames) {
                        progress.setVisibility(View.GONE);
                        // Only status 200 with at least one filename updates mUpdateProfileUrl and
                        // the preview; any other outcome just hides the spinner.
                        if (status == 200 && filenames.size() != 0) {
                            mUpdateProfileUrl = filenames.get(0);
                            Picasso.with(ProfileActivity.this)
                                    .load(AppConstants.AWS_S3_SECURITY_USER_BUCKET + mUpdateProfileUrl)
                                    .resize(PX, PX)
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_camera)
                                    .transform(new CircleTransformation())
                                    .into(iv_profile);
                        }
                    }
                }).request();
                break;
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(data);
                Toast.makeText(this, cropError.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onAppBarBackClick() {
        // With no "root" extra, or any value other than "login", the screen just finishes. With
        // "login" it opens LoginActivity without finishing this screen.
        if(getIntent() != null){
            if(getIntent().getStringExtra("root") == null){
                finish();
            } else {
                if(INTENT_ROOT.equals(getIntent().getStringExtra("root"))){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                finish();
            }
        }
    }

    @OnClick({R.id.tv_next_btn, R.id.iv_profile})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_btn:
                onClickNextBtn();
                break;
            case R.id.iv_profile:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The chosen image comes back to onActivityResult under REQUEST_PICK.
                startActivityForResult(intent, REQUEST_PICK);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Preferences must be loaded before setData, which reads NICKNAME and PROFILE_URL from
        // them.
        mPref = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this);
        setData();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; then the same "root" rules as the app bar back button
        // decide whether LoginActivity is started.
        super.onBackPressed();
        if(getIntent() != null){
            if(getIntent().getStringExtra("root") == null){
                finish();
            } else {
                if(INTENT_ROOT.equals(getIntent().getStringExtra("root"))){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                finish();
            }
        }
    }
}
