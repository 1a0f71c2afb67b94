/*
 * Runs the personal page screen: nickname and round profile photo, a blurred full-screen
 * background, the friend count with a badge for pending friend requests, the user's team name, and
 * menu rows that open other screens. onCreateView inflates and binds the views and loads the
 * default SharedPreferences into mPref, which every refresh method reads, so it has to run before
 * onResume. On each resume the fragment starts an asynchronous user fetch, then fills the screen
 * at once from cached preferences and the static counters in DalriTixApp and DalriTixMainActivity.
 * When the fetch responds, it writes fresh values back into those same preferences and counters.
 * Team screens return through onActivityResult, which asks the attached CommunityFragment to
 * reload its team list.
 */
package com.dalritix.dalritix.fragment.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.MyPageActivity;
import com.dalritix.dalritix.activity.PhotoViewActivity;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.mypage.activity.MyCashHistoryActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.util.BlurTransformation;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.User;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class MypageFragment extends Fragment{

    /**
     * Both team request codes are handled the same way in onActivityResult. They only record which
     * team screen was opened.
     */
    private final static int TEAM_STORY_RETURN = 1001;
    private final static int TEAM_SEARCH_RETURN = 1002;

    @BindView(R.id.iv_profile_image)
    ImageView iv_profile_image;
    @BindView(R.id.iv_profile_background)
    ImageView iv_profile_background;
    @BindView(R.id.tv_profile_nickname)
    TextView tv_profile_nickname;
    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.tv_friend_count)
    TextView tv_friend_count;

    @BindView(R.id.rl_my_coupon)
    RelativeLayout rl_my_coupon;
    @BindView(R.id.rl_my_cash_history)
    RelativeLayout rl_my_cash_history;
    @BindView(R.id.rl_edite_profile)
    RelativeLayout rl_edite_profile;
    @BindView(R.id.rl_my_friend_list)
    RelativeLayout rl_my_friend_list;
    @BindView(R.id.rl_my_dalritix_faq)
    RelativeLayout rl_my_dalritix_faq;


    @BindView(R.id.rl_mypage_request_count)
    RelativeLayout rl_mypage_request_count;
    @BindView(R.id.tv_mypage_request_count)
    TextView tv_mypage_request_count;

    /**
     * Assigned in onCreateView. refreshCash, setProfile, getFeed and setBackgroundImage all read
     * it.
     */
    private SharedPreferences mPref;

    /**
     * Overwritten by refreshTeamInfo with values that can be null, because that method reads with
     * a null default. The empty-checks below use TextUtils.isEmpty, which treats null and ""
     * alike.
     */
    private String mTeamId = "";
    private String mTeamName = "";
    @BindString(R.string.s_my_team_empty)
    String s_my_team_empty;

    /**
     * Stays null until setCommunityFragment is called, and while it is null a team change reported
     * back to this screen triggers no list refresh.
     */
    private CommunityFragment mCommunityFragment;

    // 친구 요청 수, 친구 수 표시
    private void getFeed() {

        // The badge reflects the shared static request count. For example, 5 shows "5" and 150
        // shows "99+", while 0 or a negative count hides the badge.
        if(DalriTixApp.REQUEST_COUNT > 0){
            rl_mypage_request_count.setVisibility(View.VISIBLE);

            if(DalriTixApp.REQUEST_COUNT < 100 ) {
                tv_mypage_request_count.setText(DalriTixApp.REQUEST_COUNT + "");
            }else{
                tv_mypage_request_count.setText("99+");
            }
        }else{
            rl_mypage_request_count.setVisibility(View.GONE);
        }

        // Shows "-" as a placeholder. The real friend count is written in refreshCash's response
        // handler, which arrives after this synchronous call.
        tv_friend_count.setText(String.format(getString(R.string.myfeed_friend_count),"-"));

        int cash = mPref.getInt("POINT", 0);
    }

    public MypageFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment takes no arguments, so this simply returns a fresh instance.
     */
    public static MypageFragment newInstance() {
        MypageFragment fragment = new MypageFragment();
        return fragment;
    }


    /**
     * Sends the get-user request through the application's shared request queue. The handler then
     * stores points, code, login state and SMS auth in preferences, updates the static friend and
     * request counters, and refreshes the friend-count text.
     */
    private void refreshCash() {
        JsonObjectRequest request = RestClient.getUser(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                int initCash = mPref.getInt("POINT", 0);

                try {
                    // If the response carries an error, nothing is stored and shouldRefreshCash
                    // stays unchanged.
                    if (response.has("error")) {
                        return;
                    }

                    // Any parse or JSON failure from here on is caught below. In that case commit
                    // is never reached, so none of the preference edits are saved.
                    User newUser = ResponseParser.parseUser(response.getJSONObject("result"));

                    // CashBand 적립 시간 설정
                    CashBandAuthUtil.getInstance().setAuthTime(getActivity(),newUser.watchAuthTime);

                    // The edits below take effect only at the commit call, and they are written
                    // together.
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putInt("POINT", newUser.point);
                    editor.putString("CODE", newUser.code);

                    // These static counters are shared with other screens. getFeed reads
                    // REQUEST_COUNT on the next resume.
                    DalriTixMainActivity.MY_FRIEND_COUNT = newUser.friendCount;
                    DalriTixApp.REQUEST_COUNT = newUser.requestCount;

                    // A count of zero hides the badge immediately. A nonzero count leaves the
                    // badge as getFeed last set it.
                    if(newUser.requestCount == 0) {
                        rl_mypage_request_count.setVisibility(View.GONE);
                    }

                    tv_friend_count.setText(String.format(getString(R.string.myfeed_friend_count),
                            String.valueOf(DalriTixMainActivity.MY_FRIEND_COUNT)));

                    // A user counts as not logged in only when both social ids are null and an
                    // anonymous id exists. For example, a null kakaoUid with a non-null fbUid
                    // still counts as logged in.
                    if (newUser.kakaoUid == null && newUser.fbUid == null && newUser.anonymousId != null) {
                        editor.putBoolean("IS_LOGIN", false);
                        Utils.LOG("#### 비로그인 사용자");
                    } else {
                        editor.putBoolean("IS_LOGIN", true);
                        Utils.LOG("#### 로그인 사용자");
                    }

                    if (newUser.smsAuth) {
                        editor.putBoolean("GUEST_AUTH_SMS", true);
                    } else {
                        editor.putBoolean("GUEST_AUTH_SMS", false);
                    }

                    editor.commit();

                    int newCash = newUser.point;

                    // The flag is cleared only after the response has been parsed and committed
                    // successfully.
                    DalriTixApp.shouldRefreshCash = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(request);
    }

    /**
     * An empty or null profile value leaves the image view as it is. Any value starting with
     * "http", including https, is loaded as-is, and any other value is treated as a key that
     * ImageUrlCache resolves to a URL. Both branches crop the image to a circle over a
     * placeholder.
     */
    private void setProfile(final String name, final String userProfile) {
        tv_profile_nickname.setText(name);

        if (userProfile != null && !userProfile.isEmpty()) {
            if (userProfile.startsWith("http")) {
                Picasso.with(getActivity())
                        .load(userProfile)
                        .transform(new CircleTransformation())
                        .placeholder(R.drawable.img_mypage)
                        .into(iv_profile_image);
            } else {
                Picasso.with(getActivity())
                        .load(ImageUrlCache.getInstance().getImageUrl(userProfile))
                        .transform(new CircleTransformation())
                        .placeholder(R.drawable.img_mypage)
                        .into(iv_profile_image);
            }
        }

        // This runs on every resume, so the listener is replaced each time with one that carries
        // the current profile value to the photo viewer.
        iv_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), PhotoViewActivity.class)
                        .putExtra("photoType", "profile")
                        .putExtra("profileUrl", userProfile));
            }
        });

        setBackgroundImage();
    }

    /**
     * Handles six bound views and dispatches on the id of the clicked view.
     */
    @OnClick({R.id.tv_group_name, R.id.rl_edite_profile, R.id.rl_my_friend_list, R.id.rl_my_coupon, R.id.rl_my_cash_history, R.id.rl_my_dalritix_faq})
    public void myPageClick(View view){
        switch (view.getId()){
            case R.id.tv_group_name: {
                // With no team id, whether null or empty, the user is sent to team search.
                // Otherwise the team timeline opens with the cached name and id. Both screens are
                // started for a result, so onActivityResult can react to a team change.
                if (TextUtils.isEmpty(mTeamId)) {
                    startActivityForResult(new Intent(getActivity(), TeamSearchActivity.class), TEAM_SEARCH_RETURN);
                } else {
                    Intent i = new Intent(getActivity(), TeamTimelineActivity.class);
                    i.putExtra("teamName", mTeamName);
                    i.putExtra("teamId", mTeamId);
                    startActivityForResult(i,TEAM_STORY_RETURN);
                }
                break;
            }

            case R.id.rl_edite_profile: {
                startActivity(new Intent(getActivity(), MyPageActivity.class));
                break;
            }

            case R.id.rl_my_friend_list: {
                // The request badge is hidden as soon as the friend list is opened, without
                // waiting for a new count from the server.
                rl_mypage_request_count.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), MyFriendListActivity.class));
                break;
            }

            case R.id.rl_my_coupon: {
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            }

            case R.id.rl_my_cash_history: {
                startActivity(new Intent(getActivity(), MyCashHistoryActivity.class));
                break;
            }

            case R.id.rl_my_dalritix_faq: {
                Intent intent = new Intent(getActivity(), DalriTixCommonWebviewActivity.class);
                // The web view screen is started in a new task, and it receives both the FAQ
                // address and the title string.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", AppConstants.DALRITIX_FAQ_URL);
                intent.putExtra("title",getString(R.string.setting_faq));
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. The team list reloads only when the returned intent has
        // teamChange set to true and a CommunityFragment has been attached.
        switch (requestCode) {
            case TEAM_SEARCH_RETURN:
            case TEAM_STORY_RETURN:
                if (data != null && data.getBooleanExtra("teamChange", false) && mCommunityFragment != null) {
                    // 팀이 변경된 경우 팀 목록 갱신
                    if(mCommunityFragment != null){
                        mCommunityFragment.getMyTeamListAPI();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main_my_page, container, false);
        ButterKnife.bind(this, rootView);
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshCash only queues a network request, while the three calls after it fill the
        // screen straight away from cached values.
        refreshCash();
        setProfile(mPref.getString("NICKNAME", ""), mPref.getString("PROFILE_URL", ""));
        getFeed();

        refreshTeamInfo();
    }

    // 내정보 내 팀 명 표시
    public void refreshTeamInfo() {
        // Values come from the SP store, not from mPref, and both default to null when missing.
        mTeamId = SP.getInstance().getString("KEY_MY_TEAM_ID", null);
        mTeamName = SP.getInstance().getString("KEY_MY_TEAM_NAME",null);

        // For example, a team name of "Runners" is displayed as "#Runners".
        if(!TextUtils.isEmpty(mTeamName)){
            tv_group_name.setText("#" + mTeamName);
        }else{
            tv_group_name.setText(s_my_team_empty);
        }
    }

    public void setBackgroundImage() {
        // The display size in pixels is used to resize and center-crop the background to fill the
        // screen before the blur is applied.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        String path = mPref.getString("LOCKSCREEN_BACKGROUND_PATH", null);

        if (!TextUtils.isEmpty(path)) {
            // Built-in backgrounds are stored as "re_" followed by an index. For example, "re_3"
            // loads built-in background 3. Only a path that is "re_" followed by digits alone
            // counts as built-in.
            if (path.matches("re_\\d+")) {
                // The regex above guarantees that only digits remain once the prefix is removed.
                int preDefaultBackgound = Integer.valueOf(path.replace("re_", ""));

                Picasso.with(getContext())
                        .load(Utils.getBackgroundImage(preDefaultBackgound))
                        .resize(width, height)
                        .centerCrop()
                        .transform(new BlurTransformation(getActivity(), 50))
                        .into(iv_profile_background);

            } else {
                // A value that is not a built-in index is resolved through ImageUrlCache, and
                // wallpaper_01 is shown while it loads or if it fails.
                Picasso.with(getContext())
                        .load(ImageUrlCache.getInstance().getImageUrl(path))
                        .resize(width, height)
                        .centerCrop()
                        .error(R.drawable.wallpaper_01)
                        .placeholder(R.drawable.wallpaper_01)
                        .transform(new BlurTransformation(getActivity(), 50))
                        .into(iv_profile_background);
            }
        } else {
            // When no path is saved, built-in background index 0 is used, with the same resize and
            // blur as the other branches.
            Picasso.with(getContext())
                    .load(Utils.getBackgroundImage(0))
                    .resize(width, height)
                    .centerCrop()
                    .transform(new BlurTransformation(getActivity(), 50))
                    .into(iv_profile_background);
        }
    }

    /**
     * Supplies the fragment whose team list onActivityResult reloads after a team change.
     */
    public void setCommunityFragment(CommunityFragment fragment){
        this.mCommunityFragment = fragment;
    }
}
