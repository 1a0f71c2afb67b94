/*
 * Shows a user's profile in a dialog. onCreate compares the given id with the stored USER_ID and
 * calls getFeed. getFeed's server response fills the profile fields. For another user it then
 * takes the friend status from DalriTixApp.MY_FRIEND_LIST, or from a fresh getFriendList call,
 * before setProfile draws the nickname, team, avatar, friend count and blurred background. One
 * status button then calls addFriend, AddReceiveFriend or deleteFriend according to mFriendStatus.
 * Each success updates the button, stores the new status and clears the shared friend list so it
 * is fetched again.
 */
package com.dalritix.dalritix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.PhotoViewActivity;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.activity.friend.FriendListActivity;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.util.BlurTransformation;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.FriendInfo;
import com.dalritix.dalritix.util.retrofit.model.FriendListInfo;
import com.dalritix.dalritix.util.retrofit.model.ReturnBoolean;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views, colors and strings are injected by ButterKnife.bind in onCreate. Network callbacks that
 * touch views rely on getFeed being started only after that bind.
 */
public class UserInfoDialog extends Dialog {

    @BindView(R.id.iv_profile_background)
    ImageView iv_profile_background;
    @BindView(R.id.iv_close_btn)
    ImageView iv_close_btn;
    @BindView(R.id.iv_profile_image)
    ImageView iv_profile_image;
    @BindView(R.id.iv_dismiss_btn)
    ImageView iv_dismiss_btn;

    @BindView(R.id.tv_friend_count)
    TextView tv_friend_count;
    @BindView(R.id.tv_friend_status)
    TextView tv_friend_status;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.tv_team_name)
    TextView tv_team_name;

    @BindView(R.id.rl_friend_list)
    LinearLayout rl_friend_list;
    @BindView(R.id.li_user_layout)
    LinearLayout li_user_layout;
    @BindView(R.id.rl_not_user_layout)
    RelativeLayout rl_not_user_layout;

    @BindColor(R.color.c_ffffff)
    int c_ffffff;
    @BindColor(R.color.c_383838)
    int c_383838;

    @BindString(R.string.error_exp_token)
    String error_exp_token;
    @BindString(R.string.error_network)
    String error_network;
    @BindString(R.string.error_try_again)
    String error_try_again;
    @BindString(R.string.cancel)
    String cancel;
    @BindString(R.string.confirm)
    String confirm;
    @BindString(R.string.s_my_team_empty)
    String s_my_team_empty;

    @BindString(R.string.myfeed_friend_count)
    String myfeed_friend_count;
    @BindString(R.string.friend_cancel_request_alert_msg)
    String friend_cancel_request_alert_msg;
    @BindString(R.string.friend_request_done_msg)
    String friend_request_done_msg;
    @BindString(R.string.friend_add_done_msg)
    String friend_add_done_msg;
    @BindString(R.string.friend_add_error_205)
    String friend_add_error_205;
    @BindString(R.string.friend_delete_error_229_alert_msg)
    String friend_delete_error_229_alert_msg;

    /**
     * Used for every startActivity call, toast, Picasso load and AlertDialog.Builder in this
     * dialog.
     */
    private Context mContext;
    private SharedPreferences mPref;

    /**
     * Holds either an image path or URL from the server, or a built-in background key of the form
     * "re_<digits>". getFeed stores "re_1" when the server sends none.
     */
    private String mBgImageUrl = null;
    private String mProfileUrl = null;
    private String mUserName;
    private String mTeamName = null;
    /**
     * Null until getFeed succeeds, then the server team id or an empty string. Empty makes
     * setProfile drop the "#" prefix and makes the team-name click do nothing.
     */
    private String mTeamId = null;
    /**
     * Starts as the constructor argument. getFeed replaces it with the profile id from the server
     * when that is non-empty, so friend-list lookups compare against the server's id.
     */
    private String mUserId;

    private int mFriendTotalCount;

    /**
     * Stays true when the id is null, empty or equal to the stored USER_ID. While true, setProfile
     * never shows the status button and the friend-list click opens MyFriendListActivity.
     */
    private boolean mIsMyFeed = true;
    /**
     * Defaults to -1. onDialogClick maps 0 and 2 to deleteFriend, -1 to addFriend and 1 to
     * AddReceiveFriend. Any other value makes setProfile hide the button and the click do nothing.
     */
    private int mFriendStatus = -1;
    /**
     * Set to true by getFeed when the requested id contains "fb_".
     */
    private boolean mIsRecommendFacebook = false;

    private ArrayList<FriendListInfo.UserInfo> mFriendList;

    /**
     * Sent to the server as the "type" option of the profile request: "FB" when the id contains
     * "fb_", otherwise empty.
     */
    private String mFriendType = "";

    /**
     * userId may be null or empty; onCreate then treats the dialog as the signed-in user's own
     * profile. The default shared preferences supply USER_ID, the stored nickname, the profile URL
     * and the background path.
     */
    public UserInfoDialog(@NonNull Context context, String userId, String userName) {
        super(context);
        mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);

        mUserId = userId;
        mUserName = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView. The transparent window
        // background lets the layout's own shape show at the edges.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_user_info_dialog);
        // Binding must follow setContentView so the annotated views exist. getFeed below touches
        // tv_friend_status synchronously, so it must not run before this line.
        ButterKnife.bind(this);

        // A failure in analytics logging is printed and otherwise ignored, so the dialog still
        // loads.
        try {
            FirebaseAnalytics.getInstance(getContext()).logEvent("myfeed", new Bundle());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Example: with stored USER_ID "abc", an id of "fb_123" gives a foreign feed with type
        // "FB", and getFeed("fb_123") requests "123". A null id, an empty id or "abc" itself calls
        // getFeed(null) instead.
        if(!TextUtils.isEmpty(mUserId)) {
            if(!mUserId.equals(mPref.getString("USER_ID", "")) ) {
                mIsMyFeed = false;
                if(mUserId.contains("fb_"))
                    mFriendType = "FB";
                else
                    mFriendType = "";
                getFeed(mUserId);
                Utils.LOG("##### getFeed() 호출 1");
            }
            else {
                mIsMyFeed = true;
                getFeed(null);
                Utils.LOG("##### getFeed() 호출 2");
            }
        }
        else {
            mIsMyFeed = true;
            getFeed(null);
            Utils.LOG("##### getFeed() 호출 4");
        }

        // Safe to create after getFeed, because getFeed only enqueues its request and no callback
        // has run yet.
        mFriendList = new ArrayList<>();
    }

    /**
     * Dispatches on the id of the clicked view. A single handler serves both dismiss icons, the
     * avatar, the friend-list row, the team name and the friend-status button.
     */
    @OnClick({R.id.iv_close_btn, R.id.iv_profile_image, R.id.rl_friend_list, R.id.tv_friend_status, R.id.tv_team_name, R.id.iv_dismiss_btn})
    public void onDialogClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close_btn:
                dismiss();
                break;
            case R.id.iv_dismiss_btn:
                dismiss();
                break;
            // The avatar opens the photo viewer only once getFeed has supplied a non-empty profile
            // URL. A tap before the response arrives does nothing.
            case R.id.iv_profile_image:
                if(!TextUtils.isEmpty(mProfileUrl))
                    mContext.startActivity(new Intent(mContext, PhotoViewActivity.class).putExtra("photoType", "profile").putExtra("profileUrl", mProfileUrl));
                break;
            // Both branches dismiss the dialog after starting the list screen. Only a foreign feed
            // passes the name and id, so the list shows that user's friends.
            case R.id.rl_friend_list:
                if(mIsMyFeed) {
                    Intent myFeedFriendListIntent = new Intent(mContext, MyFriendListActivity.class);
                    mContext.startActivity(myFeedFriendListIntent);
                    this.dismiss();
                }
                else {
                    Intent friendListIntent = new Intent(mContext, FriendListActivity.class);
                    friendListIntent.putExtra("name", mUserName);
                    friendListIntent.putExtra("id", mUserId);
                    mContext.startActivity(friendListIntent);
                    this.dismiss();
                }
                break;
            // Opens the team timeline only when a team id is known. Both null (no response yet)
            // and empty (no team) are skipped.
            case R.id.tv_team_name:
                if(!TextUtils.isEmpty(mTeamId))
                    mContext.startActivity(new Intent(mContext, TeamTimelineActivity.class).putExtra("teamId", mTeamId).putExtra("teamName", mTeamName));
                break;
            case R.id.tv_friend_status:
                // Status 0 and status 2 both go through the confirmation dialog in deleteFriend.
                if(mFriendStatus == 2 || mFriendStatus == 0) {
                    deleteFriend(mUserId);
                }
                else if (mFriendStatus == -1) {
                    addFriend(mUserId);
                }
                else if (mFriendStatus == 1) {
                    AddReceiveFriend(mUserId);
                }
                break;
        }
    }

    /**
     * Fetches one profile asynchronously and fills the fields that setProfile reads. A null userId
     * requests with an empty id and hides the status button at once, because the own profile never
     * shows it.
     */
    private void getFeed(String userId) {
        // Facebook-recommended ids are requested without their "fb_" prefix
        String requestId = "";
        if(userId !=null) {
            requestId = userId;
            if(userId.contains("fb_")) {
                requestId = userId.replace("fb_", "");
                mIsRecommendFacebook = true;
            }
        }
        else
            tv_friend_status.setVisibility(View.GONE);

        // The access token and the type decide on the server side which profile is returned for
        // the given id.
        Map<String, String> options = new HashMap<>();
        options.put("access_token", DalriTixApp.token);
        options.put("type", mFriendType);

        // Retrofit on Android delivers these callbacks on the main thread, so they may update
        // views directly.
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getFriendInfoAPI(
                requestId,
                options
        ).enqueue(new Callback<FriendInfo>() {
            @Override
            public void onResponse(Call<FriendInfo> call, Response<FriendInfo> response) {
                if (response.isSuccessful()) {
                    if (response.body().getError() == null) {
                        li_user_layout.setVisibility(View.VISIBLE);
                        // The "re_1" fallback makes setBackgroundImage load built-in background 1
                        // rather than a server image.
                        if(!TextUtils.isEmpty(response.body().getProfile().getBgImageUrl()))
                            mBgImageUrl = response.body().getProfile().getBgImageUrl();
                        else
                            mBgImageUrl = "re_1";

                        // If the server sends no id, the argument is kept. For the own profile
                        // that argument is null, which leads to the direct setProfile call below.
                        if(!TextUtils.isEmpty(response.body().getProfile().getId()))
                            mUserId = response.body().getProfile().getId();
                        else
                            mUserId = userId;

                        mProfileUrl = response.body().getProfile().getProfileUrl();
                        // parseInt expects the server to send the friend count as a decimal
                        // string.
                        mFriendTotalCount = Integer.parseInt(response.body().getProfile().getFriendCount());
                        mUserName = response.body().getProfile().getNickname();
                        // Without a team, the empty-team string is shown unprefixed and team
                        // clicks are disabled.
                        if (!TextUtils.isEmpty(response.body().getProfile().getTeam())) {
                            mTeamId = response.body().getProfile().getTeam();
                            mTeamName = response.body().getProfile().getTeamName();
                        } else {
                            mTeamId = "";
                            mTeamName = s_my_team_empty;
                        }

                        // A null id means the own profile with no server id, so no friend status
                        // is looked up before drawing.
                        if(mUserId ==null)
                            setProfile(mUserName, mProfileUrl, mBgImageUrl, mFriendTotalCount);
                        else {
                            // Uses the app-wide cached friend list when present. The linear search
                            // stops at the first entry whose friend id matches mUserId.
                            if(DalriTixApp.MY_FRIEND_LIST != null) {
                                for(int i =0; i<DalriTixApp.MY_FRIEND_LIST.size(); i++) {
                                    if(DalriTixApp.MY_FRIEND_LIST.get(i).friend.equals(mUserId)) {
                                        mFriendStatus = DalriTixApp.MY_FRIEND_LIST.get(i).status;
                                        break;
                                    }
                                }
                                setProfile(mUserName, mProfileUrl, mBgImageUrl, mFriendTotalCount);
                            } else {
                                // With no cached list, getFriendList fetches one and calls
                                // setProfile again once the status is known.
                                getFriendList();
                            }
                            // Draws immediately in both branches, so the profile appears even
                            // while getFriendList is still pending.
                            setProfile(mUserName, mProfileUrl, mBgImageUrl, mFriendTotalCount);
                        }
                    } else {
                        // Error code 103 shows error_exp_token and clears the session through
                        // reset. Code 204 reveals rl_not_user_layout. Any other code, or an
                        // unsuccessful HTTP status, leaves the dialog unchanged.
                        if (response.body().getError().getCode().equals("103")) {
                            Toast.makeText(mContext, error_exp_token, Toast.LENGTH_SHORT).show();
                            reset();
                            return;
                        } else if (response.body().getError().getCode().equals("204")) {
                            rl_not_user_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FriendInfo> call, Throwable t) {
                // On a network failure, the stored nickname, profile URL and lock-screen
                // background path are passed instead of server data. The friend count is still 0
                // at this point unless getFeed has already set it.
                setProfile(mPref.getString("NICKNAME", ""), mPref.getString("PROFILE_URL", ""), mPref.getString("LOCKSCREEN_BACKGROUND_PATH", ""), mFriendTotalCount);
            }
        });
    }

    /**
     * Fetches the signed-in user's friend list with the token only and scans every entry. When
     * several entries match mUserId, the last one's status wins. The status arrives as a string
     * and is parsed to int.
     */
    private void getFriendList() {
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getFriendListInfoAPI(
                DalriTixApp.token
        ).enqueue(new Callback<FriendListInfo>() {
            @Override
            public void onResponse(Call<FriendListInfo> call, Response<FriendListInfo> response) {
                if (response.isSuccessful()) {
                    if (response.body().getError() == null) {
                        Utils.LOG("mUserId : " + mUserId);
                        for(int i=0; i<response.body().getResult().size(); i++) {
                            String friendId = response.body().getResult().get(i).getFriend();
                            Utils.LOG("friendId : " + friendId);
                            if(friendId.equals(mUserId)) {
                                mFriendStatus = Integer.parseInt(response.body().getResult().get(i).getStatus());
                            }
                        }
                        // Redraws so the status button reflects the status just found. It stays at
                        // -1 when no entry matched.
                        setProfile(mUserName, mProfileUrl, mBgImageUrl, mFriendTotalCount);
                    }
                }
            }

            @Override
            public void onFailure(Call<FriendListInfo> call, Throwable t) {
                // Only a toast is shown on failure. The status button keeps whatever setProfile
                // last drew.
                Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a friend request for userId. On a true result the button gets the same look setProfile
     * gives status 0, so a second tap goes through deleteFriend.
     */
    private void addFriend(String userId) {
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).postAddFriendAPI(
                userId,
                DalriTixApp.token
        ).enqueue(new Callback<ReturnBoolean>() {
            @Override
            public void onResponse(Call<ReturnBoolean> call, Response<ReturnBoolean> response) {
                if (response.isSuccessful()) {
                    if (response.body().getError() == null) {
                        if(response.body().isResult()) {
                            Toast.makeText(mContext, friend_add_done_msg, Toast.LENGTH_SHORT).show();
                            // Clearing the cached list makes the next profile dialog call
                            // getFriendList, and the refresh flag marks friend data as stale
                            // elsewhere in the app.
                            DalriTixApp.MY_FRIEND_LIST = null;
                            DalriTixApp.shouldRefreshFriend = true;
                            tv_friend_status.setText("친구요청됨");
                            tv_friend_status.setTextColor(c_383838);
                            tv_friend_status.setBackground(null);
                            mFriendStatus = 0;
                        }
                        else
                            Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                    }
                    else if (response.body().getError().getCode().equals("205")) {
                        Toast.makeText(mContext, friend_add_error_205, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<ReturnBoolean> call, Throwable t) {
                Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Accepts a pending request from userId. On a true result the status becomes 2 with the
     * matching look from setProfile.
     */
    private void AddReceiveFriend(String userId) {
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).putAcceptFriendAPI(
                userId,
                DalriTixApp.token
        ).enqueue(new Callback<ReturnBoolean>() {
            @Override
            public void onResponse(Call<ReturnBoolean> call, Response<ReturnBoolean> response) {
                if (response.isSuccessful()) {
                    if(response.body().getError() == null) {
                        if(response.body().isResult()) {
                            Toast.makeText(mContext, friend_request_done_msg, Toast.LENGTH_SHORT).show();
                            DalriTixApp.shouldRefreshFriend = true;
                            DalriTixApp.MY_FRIEND_LIST = null;
                            tv_friend_status.setText("친구끊기");
                            tv_friend_status.setTextColor(c_383838);
                            tv_friend_status.setBackgroundResource(R.drawable.shape_r20b_ffffff_5e5050);
                            mFriendStatus = 2;
                        }
                        else
                            Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Error code 205 returns silently. Code 229 shows
                        // friend_delete_error_229_alert_msg. Every other code shows
                        // error_try_again; each alert has a single confirm button that only closes
                        // it.
                        if(response.body().getError().getCode().equals("205")) {
                            return;
                        }
                        else if(response.body().getError().getCode().equals("229")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(friend_delete_error_229_alert_msg);
                            builder.setNegativeButton(confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                        }
                                    });
                            builder.show();
                            return;
                        }
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(error_try_again);
                            builder.setNegativeButton(confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReturnBoolean> call, Throwable t) {
                Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Serves both status 0 and status 2. The request is sent only when the positive button of the
     * confirmation dialog is pressed; cancel just closes it.
     */
    private void deleteFriend(String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(friend_cancel_request_alert_msg);
        builder.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).deleteFriendAPI(
                                userId,
                                DalriTixApp.token
                        ).enqueue(new Callback<ReturnBoolean>() {
                            @Override
                            public void onResponse(Call<ReturnBoolean> call, Response<ReturnBoolean> response) {
                                if (response.isSuccessful()) {
                                    if (response.body().getError() == null) {
                                        // Success returns the button to the look of status -1, so
                                        // the next tap sends a new request through addFriend.
                                        if(response.body().isResult()) {
                                            DalriTixApp.shouldRefreshFriend = true;
                                            DalriTixApp.MY_FRIEND_LIST = null;
                                            tv_friend_status.setText("친구추가");
                                            tv_friend_status.setTextColor(c_ffffff);
                                            tv_friend_status.setBackgroundResource(R.drawable.bg_mypage_edit_profile);
                                            mFriendStatus = -1;
                                        }
                                        else
                                            Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ReturnBoolean> call, Throwable t) {
                                Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
        builder.show();
    }

    /**
     * Signs the user out: clears the in-memory token and DalriTixApp.u, wipes every preference,
     * writes fresh lock-screen and step defaults, and restarts the app at SplashActivity.
     */
    private void reset() {
        DalriTixApp.token = null;
        DalriTixApp.u = null;
        // The clear is queued before the new editor's puts, so the defaults written below survive
        // it.
        mPref.edit().clear().apply();
        // Today's date in yyyyMMdd form becomes the stored lock-screen unlock date.
        String date = (new DateTime()).toString("yyyyMMdd");
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0);
        editor.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
        editor.putInt("steps", 0);
        editor.putString("LOCKSCREEN_UNLOCK_DATE", date);
        editor.commit();
        // The lock-screen service is started again after its stored counters are reset.
        mContext.startService(new Intent(mContext, LockScreenService.class));
        Intent intent = new Intent(mContext, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing activities, so back navigation
        // cannot return to the signed-out screens. NEW_TASK also allows starting from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        dismiss();
    }

    /**
     * The status button is only configured for a foreign feed. The nickname comes from the
     * mUserName field rather than the nickName argument, and the team from the mTeamId and
     * mTeamName fields.
     */
    private void setProfile(String nickName, String profileUrl, String bgUrl, int friendCount) {
        if(!mIsMyFeed) {
            tv_friend_status.setVisibility(View.VISIBLE);
            // Each status has its own label, text color and background. Status 0 removes the
            // background so the label reads as plain text.
            if(mFriendStatus == -1) {
                tv_friend_status.setText("친구추가");
                tv_friend_status.setTextColor(c_ffffff);
                tv_friend_status.setBackgroundResource(R.drawable.bg_mypage_edit_profile);
            }
            else if(mFriendStatus == 0 ) {
                tv_friend_status.setText("친구요청됨");
                tv_friend_status.setTextColor(c_383838);
                tv_friend_status.setBackground(null);
            }
            else if(mFriendStatus == 2) {
                tv_friend_status.setText("친구끊기");
                tv_friend_status.setTextColor(c_383838);
                tv_friend_status.setBackgroundResource(R.drawable.shape_r20b_ffffff_5e5050);
            }
            else if(mFriendStatus == 1) {
                tv_friend_status.setText("친구수락");
                tv_friend_status.setTextColor(c_ffffff);
                tv_friend_status.setBackgroundResource(R.drawable.bg_mypage_edit_profile);
            }
            else tv_friend_status.setVisibility(View.GONE);
        }
        tv_nickname.setText(mUserName);

        if (!TextUtils.isEmpty(mTeamId))
            tv_team_name.setText("#" + mTeamName);
        else
            tv_team_name.setText(mTeamName);

        // A null or empty URL leaves the avatar as it is. A URL starting with "http" is loaded
        // directly; anything else is first resolved through ImageUrlCache. Both paths show
        // img_mypage while loading and crop to a circle.
        if (profileUrl != null && !profileUrl.isEmpty()) {
            if(profileUrl.startsWith("http")) {
                Picasso.with(mContext).load(profileUrl).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(iv_profile_image);
            }
            else Picasso.with(mContext).load(ImageUrlCache.getInstance().getImageUrl(profileUrl)).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(iv_profile_image);
        }
        // The count is inserted as a string into the myfeed_friend_count format string.
        tv_friend_count.setText(String.format(myfeed_friend_count, String.valueOf(friendCount)));
        updateBackgroundCheck(bgUrl);
    }

    /**
     * Every branch resizes to the full screen size with centerCrop and applies a blur of radius
     * 50, so the image fills the view. Public, but within this dialog it is reached only through
     * updateBackgroundCheck.
     */
    public void setBackgroundImage(String imgPath) {
        Display mDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
        Point mSize = new Point();
        mDisplay.getSize(mSize);
        int screenWidth = mSize.x;
        int screenHeight = mSize.y;

        if (!TextUtils.isEmpty(imgPath)) {
            if (imgPath.matches("re_\\d+")) {
                // A path of "re_" followed only by digits names a built-in background: the "re_"
                // is removed and the rest is parsed as an integer. For example, "re_1"
                // loads Utils.getBackgroundImage(1).
                int id = Integer.valueOf(imgPath.replace("re_", ""));
                Picasso.with(mContext).load(Utils.getBackgroundImage(id)).resize(screenWidth, screenHeight).centerCrop().transform(new BlurTransformation(mContext, 50)).into(iv_profile_background);
            } else {
                Picasso.with(mContext).load(ImageUrlCache.getInstance().getImageUrl(imgPath)).resize(screenWidth, screenHeight).centerCrop().error(R.drawable.wallpaper_01).placeholder(R.drawable.wallpaper_01).transform(new BlurTransformation(mContext, 50)).into(iv_profile_background);
            }
        } else {
            // A null or empty path falls back to built-in background 0.
            Picasso.with(mContext).load(Utils.getBackgroundImage(0)).resize(screenWidth, screenHeight).centerCrop().transform(new BlurTransformation(mContext, 50)).into(iv_profile_background);
        }
    }

    /**
     * For an empty path, the own profile uses the stored lock-screen background path and a foreign
     * profile uses "re_1". When the stored path is missing too, setBackgroundImage ends at
     * built-in background 0.
     */
    public void updateBackgroundCheck(String bgImagePath) {
        String backgroundImage = bgImagePath;
        if (TextUtils.isEmpty(backgroundImage)) {
            if(mIsMyFeed) {
                backgroundImage = mPref.getString("LOCKSCREEN_BACKGROUND_PATH", null);
            }
            else {
                backgroundImage = "re_1";
            }
        }
        setBackgroundImage(backgroundImage);
    }

}
