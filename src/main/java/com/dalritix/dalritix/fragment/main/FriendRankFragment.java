/*
 * Shows the user's friend ranking and, when a recommendation count is known, adds a trailing row
 * carrying that count. onResume calls getRecommendFriendList, which reuses the ranking list cached
 * in DalriTixMainActivity.mRankingFriendAllList or decides how to get the recommendation count. It
 * can use the count stored in preferences or fetch it from contacts (getRecommendPhoneList, which
 * may chain to getFacebookFriendList) or from Facebook alone. Each of these paths ends in
 * refreshList, which requests the ranking and hands it to setList. The flags IS_CONTACTS_CONNECT
 * and IS_FACEBOOK_CONNECT and the stored FRIEND_RECOMMEND_TOTAL_COUNT (-1 meaning no usable count)
 * live in default shared preferences. All requests go through the application's Volley queue and
 * answer in callbacks.
 */
package com.dalritix.dalritix.fragment.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.adapter.FriendRankListAdapter;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.ContactsDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Friend;
import com.dalritix.dalritix.util.network.model.FriendRank;
import com.dalritix.dalritix.util.network.model.Phone;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class FriendRankFragment extends Fragment implements FriendRankListAdapter.OnItemClickListener {

    /**
     * Set to the most recently created fragment in onCreate, so other code can reach it
     * statically.
     */
    public static FriendRankFragment instance;
    private TextView date;


    private RecyclerView recycler_view;

    private FriendRankListAdapter mFriendRankListAdapter;


    private SwipeRefreshLayout refreshLayout;
    private LinearLayout li_not_friend;

    private ContactsDBHelper mContactsDBHelper;

    /**
     * 페이스북 추천친구 리스트
     */
    private List<Friend> mRecommendFacebookFriendList;

    /**
     * 연락처 추천친구 리스트
     */
    private List<Friend> mRecommendContactsFriendList;

    /**
     * Collects the contact recommendations and then the Facebook recommendations for one fetch
     * cycle; getRecommendFriendList replaces it with a new list whenever it reloads.
     */
    private List<Friend> mRecommendResultList;

    /**
     * Both flags are read from preferences by connectCheck and getRecommendFriendList;
     * getFacebookFriendList also sets the Facebook flag to true whenever an access token exists.
     */
    private boolean isFacebookConnect;
    private boolean isContactsConnect;

    public RelativeLayout rl_add_connect_option;
    private TextView tv_add_connect_text;
    private TextView tv_add_connect_close;
    private TextView tv_find_friend;
    private ImageView iv_add_connect_image;

    private LinearLayout preperation;


    public static FriendRankFragment newInstance() {
        return new FriendRankFragment();
    }

    private SharedPreferences pref;

    private String id = null;

    private String fb_token = null;
    private String fb_id = null;

    private Activity mActivity = null;

    /**
     * The contacts prompt takes priority: with neither source connected, the banner offers
     * contacts first. It switches to the Facebook prompt only once contacts are connected, and it
     * is hidden when both are connected.
     */
    private void connectCheck(){
        isFacebookConnect = pref.getBoolean("IS_FACEBOOK_CONNECT", false);
        isContactsConnect = pref.getBoolean("IS_CONTACTS_CONNECT", false);
        if(!isContactsConnect){
            rl_add_connect_option.setVisibility(View.VISIBLE);
            iv_add_connect_image.setImageResource(R.drawable.ic_friends_contactadress_small);
            tv_add_connect_text.setText(getResources().getString(R.string.friend_recommend_add_connect2));
            return;
        }
        if(!isFacebookConnect) {
            rl_add_connect_option.setVisibility(View.VISIBLE);
            iv_add_connect_image.setImageResource(R.drawable.ic_friends_facebook_small);
            tv_add_connect_text.setText(getResources().getString(R.string.friend_recommend_add_connect1));
            return;
        }
        rl_add_connect_option.setVisibility(View.GONE);
    }


    /**
     * While true, getRecommendFriendList ignores the cached ranking list and reloads;
     * pull-to-refresh sets it back to true.
     */
    private boolean isReset = true;

    /**
     * Number of recommended friends shown as an extra ranking row whenever it is above 0, and
     * mirrored into FRIEND_RECOMMEND_TOTAL_COUNT in preferences.
     */
    private int TOTAL_RECOMMEND_COUNT = 0;


    /**
     * Sends up to 100 random contact numbers as one comma-separated string, for example
     * "+82-10-1234-5678" becomes "0-10-1234-5678" and then "01012345678", while "82010..." becomes
     * "010...". With no contacts, an empty string is sent.
     */
    private void getRecommendPhoneList() {

        if (mActivity == null) return;
        List<Phone> phoneList = mContactsDBHelper.selectRandom(100);
        String phoneNumberList = "";
        if (phoneList.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < phoneList.size(); i++)
                builder.append(phoneList.get(i).number.replace("+82", "0").replace("-", "").replaceFirst("^82010", "010")).append(",");
            String temp = builder.toString();
            // Drops the trailing comma left by the loop.
            phoneNumberList = temp.substring(0, temp.length() - 1);
        }
        JsonObjectRequest request = RestClient.getFriendPhoneRecommend(phoneNumberList, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (!response.isNull("result")) {
                        List<Friend> friends = ResponseParser.parseRecommendList(response);
                        mRecommendContactsFriendList = new ArrayList<>();
                        if (friends != null && friends.size() != 0) {
                            for (int i = 0; i < friends.size(); i++) {
                                // Only entries whose status is -1 are kept as contact
                                // recommendations.
                                if (friends.get(i).status == -1) {
                                    mRecommendContactsFriendList.add(friends.get(i));
                                }
                            }
                        }
                        // refreshList at the end of this try block runs on every branch, so with
                        // Facebook connected the ranking is requested now and again when the
                        // Facebook callback completes.
                        mRecommendResultList.addAll(mRecommendContactsFriendList);
                        if (isFacebookConnect) {
                            getFacebookFriendList();
                        } else {
                            // Without Facebook, the total is just the filtered contact count; a
                            // count of 0 leaves the stored value untouched.
                            TOTAL_RECOMMEND_COUNT = mRecommendContactsFriendList.size();
                            if (TOTAL_RECOMMEND_COUNT > 0) {
                                pref.edit().putInt("FRIEND_RECOMMEND_TOTAL_COUNT", TOTAL_RECOMMEND_COUNT).apply();
                            }
                        }
                    } else {
                        if (isFacebookConnect) {
                            getFacebookFriendList();
                        } else {
                            // Storing -1 makes the next getRecommendFriendList fetch again instead
                            // of reusing a stored count.
                            pref.edit().putInt("FRIEND_RECOMMEND_TOTAL_COUNT", -1).apply();
                            TOTAL_RECOMMEND_COUNT = 0;
                        }
                    }

                    refreshList();
                } catch (Exception e) {
                    refreshList();
                }
            }
        });
        ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);
    }

    private void getFacebookFriendList() {

        if (mActivity == null) return;
        // The current Facebook session supplies both the token and the user id; without a session,
        // the method only reloads the ranking.
        if (AccessToken.getCurrentAccessToken() != null) {
            fb_token = AccessToken.getCurrentAccessToken().getToken();
            fb_id = AccessToken.getCurrentAccessToken().getUserId();
        } else {
            fb_token = null;
            fb_id = null;
        }
        if (fb_token != null) {

            // Holding a token is treated as being connected, and this is persisted even if the
            // preference flag was false.
            isFacebookConnect = true;
            pref.edit().putBoolean("IS_FACEBOOK_CONNECT", true).apply();
            JsonObjectRequest request = RestClient.getFriendFacebookRecommend(fb_id, fb_token,
                new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            if (!response.isNull("result")) {
                                List<Friend> friends = ResponseParser.parseRecommendList(response);
                                if (friends != null && friends.size() != 0) {

                                    mRecommendFacebookFriendList = new ArrayList<>();
                                    mRecommendFacebookFriendList.addAll(friends);
                                    mRecommendResultList.addAll(mRecommendFacebookFriendList);
                                    // Facebook results are added unfiltered, unlike contacts. With
                                    // 3 contact and 2 Facebook recommendations, 5 is stored and
                                    // shown. If Facebook returns nothing, the count and the stored
                                    // value keep their earlier values.
                                    TOTAL_RECOMMEND_COUNT = mRecommendContactsFriendList.size() + mRecommendFacebookFriendList.size();
                                    if (TOTAL_RECOMMEND_COUNT > 0) {
                                        pref.edit().putInt("FRIEND_RECOMMEND_TOTAL_COUNT", TOTAL_RECOMMEND_COUNT).apply();
                                    }
                                }
                            }

                            refreshList();
                        } catch (Exception e) {
                            e.printStackTrace();
                            refreshList();
                        }
                    }
                });
            ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);
        } else{
            refreshList();
        }
    }

    /**
     * Requests the ranking, then appends a synthetic FriendRank with only recommendCount set (its
     * owner stays null) when the count is positive. It overwrites the current user's row with
     * locally stored steps and team, stores the list statically and rebuilds the list view.
     */
    private void refreshList() {

        if (mActivity == null) return;
        JsonObjectRequest request = RestClient.getFriendRank(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    ArrayList<FriendRank> results = ResponseParser.parseFriendRank(response.getJSONObject("result"));
                    if (results.size() != 0) {

                        if (TOTAL_RECOMMEND_COUNT > 0) {
                            FriendRank item = new FriendRank();
                            item.recommendCount = TOTAL_RECOMMEND_COUNT;
                            results.add(item);
                        }
                        li_not_friend.setVisibility(View.GONE);
                        date.setVisibility(View.VISIBLE);
                        for (int i = 0; i < results.size(); i++) {
                            // Rows are matched to the signed-in user by USER_ID; only the first
                            // match gets the local step count and team fields.
                            if (results.get(i).owner != null && results.get(i).owner.equals(pref.getString("USER_ID", ""))) {
                                results.get(i).step = pref.getInt("steps", 0);
                                results.get(i).team = pref.getString("KEY_MY_TEAM_ID", null);
                                results.get(i).teamName = pref.getString("KEY_MY_TEAM_NAME", null);
                                break;
                            }
                        }

                        ArrayList<FriendRank> friends = new ArrayList<>();
                        for (int i = 0; i < results.size(); i++) {
                            if (results.get(i).owner != null) {
                                friends.add(results.get(i));
                            }
                        }
                        // The full list, including the recommendation row, becomes the cache that
                        // setList displays and that getRecommendFriendList reuses.
                        DalriTixMainActivity.mRankingFriendAllList = results;
                        setList();

                    } else {
                        // An empty ranking hides the date and shows the no-friends layout instead
                        // of the list.
                        date.setVisibility(View.GONE);
                        li_not_friend.setVisibility(View.VISIBLE);
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    date.setVisibility(View.GONE);
                    li_not_friend.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) mActivity.getApplication()).requestQueue().add(request);
    }

    /**
     * Each call creates a new layout manager and a new adapter over the static ranking list rather
     * than updating the existing adapter.
     */
    private void setList() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setFocusable(false);
        recycler_view.setHasFixedSize(true);
        recycler_view.setNestedScrollingEnabled(true);
        mFriendRankListAdapter = new FriendRankListAdapter(mActivity, DalriTixMainActivity.mRankingFriendAllList);
        mFriendRankListAdapter.setOnItemClickListener(this);
        recycler_view.setAdapter(mFriendRankListAdapter);
        recycler_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFriendRankListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The activity is captured once here; the three network methods return early when it is
        // null.
        mActivity = getActivity();
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        mContactsDBHelper = new ContactsDBHelper(getActivity(), null);
        // The recommendation lists start empty so the callbacks can add to them before any fetch
        // has replaced them.
        mRecommendFacebookFriendList = new ArrayList<>();
        mRecommendContactsFriendList = new ArrayList<>();
        mRecommendResultList = new ArrayList<>();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View homeView = inflater.inflate(R.layout.fragment_friend_rank, container, false);
        date = homeView.findViewById(R.id.date);
        preperation = (LinearLayout) homeView.findViewById(R.id.preperation_layout);
        refreshLayout = homeView.findViewById(R.id.swipeRefresh);
        li_not_friend = homeView.findViewById(R.id.li_not_friend);
        tv_find_friend = homeView.findViewById(R.id.tv_find_friend);
        rl_add_connect_option = homeView.findViewById(R.id.rl_add_connect_option);
        tv_add_connect_text = homeView.findViewById(R.id.tv_add_connect_text);
        tv_add_connect_close = homeView.findViewById(R.id.tv_add_connect_close);
        iv_add_connect_image = homeView.findViewById(R.id.iv_add_connect_image);
        recycler_view = homeView.findViewById(R.id.recycler_view);

        tv_add_connect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_add_connect_option.setVisibility(View.GONE);
            }
        });

        tv_find_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyFriendListActivity.class);
                intent.putExtra("postion", 1);
                intent.putExtra("ref", "rank");
                intent.putExtra("type", "find");
                startActivity(intent);
            }
        });

        // The banner picks its target with the same priority as connectCheck. Choosing contacts
        // marks IS_CONTACTS_CONNECT true before the friend list opens, so the next connectCheck
        // moves on to the Facebook prompt.
        rl_add_connect_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyFriendListActivity.class);
                intent.putExtra("postion", 1);
                intent.putExtra("ref", "rank");
                if(!isContactsConnect){
                    pref.edit().putBoolean("IS_CONTACTS_CONNECT", true).apply();
                    intent.putExtra("type", "contacts");
                }else {
                    if(!isFacebookConnect){
                        intent.putExtra("type", "facebook");
                    }
                }
                startActivity(intent);
            }
        });

        // Pull-to-refresh forces a full reload by setting isReset before fetching.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isReset = true;
                getRecommendFriendList();
            }
        });

        connectCheck();
        return homeView;
    }


    @Override
    public void onResume() {

        super.onResume();

        // Between midnight and 1 AM the ranking is being prepared
        DateTime now = new DateTime();
        // isAfter is strict, so exactly 00:00:00.000 falls outside the window, while 00:30 shows
        // the preparation layout and hides the list.
        if (now.isBefore(now.withTime(1, 0, 0, 0)) && now.isAfter(now.withTime(0, 0, 0, 0))) {
            preperation.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }else{
            preperation.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        // The banner is rechecked after the fetch is started, so preference changes made in the
        // friend list screen take effect on return.
        getRecommendFriendList();
        connectCheck();

        // The app-wide flag is cleared before reloading, so each request for a refresh causes one
        // extra ranking fetch.
        if (DalriTixApp.shouldRefreshFriend) {
            DalriTixApp.shouldRefreshFriend = false;
            refreshList();
        }

    }

    /**
     * When nothing forces a reload and the cached list is non-empty, the cache is shown directly.
     * Otherwise, with no source connected the count is 0 and -1 is stored. A stored count other
     * than -1 is reused without a recommendation request, so a stored 4 gives a ranking with a row
     * of 4. Otherwise contacts are fetched first and Facebook is fetched alone only when contacts
     * are unconnected.
     */
    public void getRecommendFriendList() {
        date.setVisibility(View.VISIBLE);
        DateTime now = new DateTime();
        // Shows the current date with the short day name in the default locale.
        date.setText(now.toString("yyyy.MM.dd(E)"));

        if (isReset || DalriTixMainActivity.mRankingFriendAllList == null || DalriTixMainActivity.mRankingFriendAllList.size() == 0 ) {
            mRecommendResultList = new ArrayList<>();
            isFacebookConnect = pref.getBoolean("IS_FACEBOOK_CONNECT", false);
            isContactsConnect = pref.getBoolean("IS_CONTACTS_CONNECT", false);
            int countRecommend = pref.getInt("FRIEND_RECOMMEND_TOTAL_COUNT", -1);

            Utils.LOG("#### 추천친구수(캐시) => " + countRecommend);
            if (!isFacebookConnect && !isContactsConnect) {

                // 추천 친구는 없음
                TOTAL_RECOMMEND_COUNT = 0;
                pref.edit().putInt("FRIEND_RECOMMEND_TOTAL_COUNT", -1).apply();
                refreshList();


            } else {
                if ( countRecommend != -1) {

                    TOTAL_RECOMMEND_COUNT = countRecommend;
                    refreshList();
                } else {
                    // The whole condition is true exactly when contacts are connected, whatever
                    // the Facebook flag says.
                    if ( (isFacebookConnect && isContactsConnect) || isContactsConnect) {
                        getRecommendPhoneList();
                    } else if (isFacebookConnect && !isContactsConnect) {
                        getFacebookFriendList();
                    }
                }
            }
        } else {
            setList();
            Utils.LOG("#### 친구 랭킹 캐싱데이터 있음");
        }
    }

    @Override
    public void onItemClick(View view, final FriendRank item) {
        UserInfoDialog userInfoDialog = null;
        // The friend id is preferred when non-empty; otherwise the row's owner id is shown, with
        // the row's nickname either way.
        if(!TextUtils.isEmpty(item.friend))
            userInfoDialog = new UserInfoDialog(getActivity(), item.friend, item.nickname);
        else
            userInfoDialog = new UserInfoDialog(getActivity(), item.owner, item.nickname);

        userInfoDialog.show();
    }

    @Override
    public void onTeamClick(String teamName, String teamId) {
        startActivity( new Intent(getActivity(), TeamTimelineActivity.class)
                .putExtra("teamName", teamName)
                .putExtra("teamId", teamId));
    }

    /**
     * Asks for confirmation, then deletes the relationship using the owner id, else the friend id,
     * else an empty string. On a true result it shows a toast and reloads the ranking.
     */
    @Override
    public void onCancelFriendClick(View view, final FriendRank item) {

        AlertDialog.Builder alertDig = new AlertDialog.Builder(getActivity());
        alertDig.setMessage(getActivity().getResources().getString(R.string.friend_cancel_request_alert_msg ));
        alertDig.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        alertDig.setPositiveButton(getActivity().getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        String senderId = "";
                        if(item.owner != null) {
                            senderId = item.owner;
                        }
                        else if(item.friend != null){
                            senderId = item.friend;
                        }


                        JsonObjectRequest deleteRequest = RestClient.deleteFriend(senderId, new ResponseHandler() {
                            @Override
                            public void handleResponse(JSONObject response) {
                                try {
                                    // A null result ends the callback silently, with no toast and
                                    // no reload.
                                    if (response.isNull("result")) return;
                                    if (response.getBoolean("result")) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.friend_cancel_done_request_alert_msg), Toast.LENGTH_SHORT).show();
                                        refreshList();
                                    } else
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(deleteRequest);

                    }
                });
        alertDig.show();
    }
}
