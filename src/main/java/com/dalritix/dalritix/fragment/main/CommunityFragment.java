/*
 * Shows a paged, team-filtered timeline feed with tabs, likes, reports and a dismissible notice
 * row. On view creation it binds views, wires the list, swipe-refresh and scroll paging, then
 * requests the user's team list. That response builds the tabs, with a synthetic "ALL" entry
 * prepended, and starts the first timeline page. Each page request sends the id and team of the
 * last loaded item as a cursor. mTimelineLists, mLikes and mNotice are kept here and handed
 * together to the adapter after every change. Child activities report back through
 * onActivityResult to sync likes, reload the team list or reload the feed.
 */
package com.dalritix.dalritix.fragment.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.PhotoViewActivity;
import com.dalritix.dalritix.activity.StepBetTimelineAddActivity;
import com.dalritix.dalritix.adapter.TimelineListAdapter;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.timeline.activity.TimelineDetailActivity;
import com.dalritix.dalritix.util.WrapContentLinearLayoutManager;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.MyTeamListInfo;
import com.dalritix.dalritix.util.retrofit.model.TimelineLike;
import com.dalritix.dalritix.util.retrofit.model.TimelineReport;
import com.dalritix.dalritix.util.retrofit.model.Timelineinfo;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityFragment extends Fragment implements TimelineListAdapter.TimelineItemClick {

    /**
     * Request codes that tell onActivityResult which child activity returned; each maps to a
     * different way of refreshing local state.
     */
    private static final int TIMELINE_ADD_RETURN = 1001;
    private static final int TEAM_TIMELINE_DETAIL = 1002;
    private static final int TIMELINE_IMAGE_DETAIL = 1003;
    private static final int TEAM_STORY_RETURN = 1004;
    private static final int TEAM_SEARCH_RETURN = 1005;

    /**
     * Views and colors injected by ButterKnife.bind in onCreateView; they are unusable before that
     * call, which is why init runs after it.
     */
    @BindColor(R.color.c_383838)
    int c_383838;
    @BindColor(R.color.c_c7c7c7)
    int c_c7c7c7;
    @BindView(R.id.v_team_underline)
    View v_team_underline;
    @BindView(R.id.fab_add_post)
    FloatingActionButton fab_add_post;
    @BindView(R.id.li_story_coatchmark)
    LinearLayout li_story_coatchmark;
    @BindView(R.id.tl_team_tab)
    TabLayout tl_team_tab;
    @BindView(R.id.rv_story_list)
    RecyclerView rv_story_list;
    @BindView(R.id.rl_more_loding)
    RelativeLayout rl_more_loding;
    @BindView(R.id.sl_refresh)
    SwipeRefreshLayout sl_refresh;
    @BindView(R.id.tv_error)
    TextView tv_error;
    @BindView(R.id.pb_first_loading)
    ProgressBar pb_first_loading;

    /**
     * Paging cursor: id and team of the last item of the most recent non-empty page. Empty strings
     * ask the server for the first page.
     */
    private String mLastId = "";
    private String mLastTeamId = "";
    private String mTeamId = "";
    private String mTeamName = "";
    /**
     * Item count of the latest response, kept only to find the last item for the cursor.
     */
    private int mResponseSize = 0;
    private SharedPreferences mPref;
    /**
     * Doubles as a paging lock and a mode flag. The scroll listener clears it before requesting
     * more so duplicate requests are not sent. A response that arrives while it is true takes the
     * first-page path; while false it takes the append path. It becomes true again after a
     * non-empty page, a reset or a failed load.
     */
    private boolean mRefresh = true;
    /**
     * False while tabs are being rebuilt, so the next onTabSelected is treated as programmatic
     * rather than a user tap; TabListener sets it back to true after handling that selection.
     */
    private boolean mIsTabClick = false;

    private TimelineEvent mTimelineEvent;
    private TimelineListAdapter mTimelineListAdapter;
    private TabListener mTabListener;

    /**
     * Backing list for the adapter. When NOTICE_VISIBLE is set, index 0 holds a null notice slot,
     * so real items start at index 1.
     */
    private ArrayList<Timelineinfo.TimelineModel> mTimelineLists;
    private ArrayList<MyTeamListInfo.MyTeamModel> mMyTeamLists;
    /**
     * Timeline ids the user has liked. It is merged from each page response and updated by like
     * toggles and child activity results.
     */
    private ArrayList<String> mLikes;
    /**
     * Notice shown in the header slot. It is replaced only when a first-page response carries a
     * notice, otherwise the previous value stays.
     */
    private Timelineinfo.Notice mNotice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default preferences hold the NOTICE_VISIBLE flag, which persists the user's dismissal of
        // the notice row across loads.
        mPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_stepbet_timeline, container, false);

        // Binding must happen before init, because init configures the injected views.
        ButterKnife.bind(this, rootView);

        init();
        // Starts the load chain: the team list response builds the tabs, which in turn trigger the
        // first timeline request.
        getMyTeamListAPI();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the empty lists and wires the adapter, FAB, tab listener, pull-to-refresh and scroll
     * paging. It must run once per view before any network callback touches these fields.
     */
    private void init() {
        mTimelineLists = new ArrayList<>();
        mMyTeamLists = new ArrayList<>();
        mLikes = new ArrayList<>();

        final WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        rv_story_list.setLayoutManager(wrapContentLinearLayoutManager);
        rv_story_list.setFocusable(false);
        rv_story_list.setHasFixedSize(true);
        rv_story_list.setNestedScrollingEnabled(true);
        mTimelineListAdapter = new TimelineListAdapter(getActivity());
        mTimelineListAdapter.onItemClickListener(this);
        rv_story_list.setAdapter(mTimelineListAdapter);

        // Lets the FAB react to list scrolling; setTabTimeline re-shows it after a tab switch.
        fab_add_post.attachToRecyclerView(rv_story_list);

        mTabListener = new TabListener();
        tl_team_tab.addOnTabSelectedListener(mTabListener);

        sl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh keeps the current team (reset with true) but drops the list,
                // likes and cursor, so the request fetches the first page again.
                mTimelineListAdapter.clearAdapter();
                timelineDataReset(true);
                getTimelineListAPI(mTeamId, mLastId, mLastTeamId);
            }
        });

        rv_story_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Loads the next page when the last item is on screen. For example, with 20 items,
                // first visible position 15 and 5 visible rows, 15 + 5 >= 20 fires a request. The
                // totalItemCount > 10 check keeps a short first page from triggering paging.
                // Clearing mRefresh first blocks further requests until the response or a failure
                // sets it back.
                if (mRefresh) {
                    int visibleItemCount = wrapContentLinearLayoutManager.getChildCount();
                    int totalItemCount = wrapContentLinearLayoutManager.getItemCount();
                    int pastVisibleItems = wrapContentLinearLayoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (totalItemCount > 10) {
                            mRefresh = false;
                            getTimelineListAPI(mTeamId, mLastId, mLastTeamId);
                        }
                    }
                }
            }
        });
    }

    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    /**
     * Hides the notice row: the preference keeps later first pages from inserting the null slot.
     * Removing index 0 assumes the slot is present there; the size check avoids an exception on an
     * empty list.
     */
    @Override
    public void noticeClick() {
        if (mTimelineLists.size() != 0) {
            mPref.edit().putBoolean("NOTICE_VISIBLE", false).apply();
            mTimelineLists.remove(0);
            mTimelineListAdapter.setDataNotify(mTimelineLists, mLikes, mNotice);
        }
    }

    /**
     * Asks for confirmation before reporting. The dialog is passed on so postTimelineReport can
     * dismiss it once the request finishes, whether it succeeded or failed.
     */
    @Override
    public void reportClick(final String timelineId, final String teamId) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
        alert_confirm.setMessage(getResources().getString(R.string.report_alert_msg));

        alert_confirm.setNegativeButton(getResources().getString(R.string.report_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert_confirm.setPositiveButton(getResources().getString(R.string.report), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                postTimelineReport(timelineId, teamId, dialog);
            }
        });
        alert_confirm.show();
    }

    @Override
    public void profileClick(String userId, String nickName) {
        new UserInfoDialog(getActivity(), userId, nickName).show();
    }

    /**
     * Opens the full-size image of the first URL (so the item needs at least one image). The
     * current like state is taken from mLikes, and the TIMELINE_IMAGE_DETAIL result merges any
     * like change back.
     */
    @Override
    public void imgClick(Timelineinfo.TimelineModel timelineModel) {
        boolean isLike = false;

        if (mLikes.contains(timelineModel.getId())) {
            isLike = true;
        }

        startActivityForResult(new Intent(getActivity(), PhotoViewActivity.class)
                .putExtra("photoType", "contentImg")
                .putExtra("timelineId", timelineModel.getId())
                .putExtra("teamId", timelineModel.getTeam())
                .putExtra("imgUrl", timelineModel.getImageUrls().get(0))
                .putExtra("content", timelineModel.getBody())
                .putExtra("likeCount", timelineModel.getLikeCount())
                .putExtra("commentCount", timelineModel.getCommentCount())
                .putExtra("likeCheck", isLike), TIMELINE_IMAGE_DETAIL);
    }

    /**
     * Opens the team's own timeline. On return, TEAM_STORY_RETURN reloads the team list if
     * membership changed.
     */
    @Override
    public void teamNameClick(String teamName, String teamId) {
        startActivityForResult(new Intent(getActivity(), TeamTimelineActivity.class)
                .putExtra("teamName", teamName)
                .putExtra("teamId", teamId), TEAM_STORY_RETURN);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /**
     * Opens the post detail. TEAM_TIMELINE_DETAIL then syncs the like state the detail screen
     * reports.
     */
    @Override
    public void contentClick(String teamId, String timelineId) {
        startActivityForResult(new Intent(getActivity(), TimelineDetailActivity.class)
                .putExtra("teamId", teamId)
                .putExtra("timelineId", timelineId), TEAM_TIMELINE_DETAIL);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /**
     * The server toggles the like; postTimelineLikeAPI updates mLikes from the returned result
     * instead of assuming a direction.
     */
    @Override
    public void likeClick(String timelineId, String teamId) {
        postTimelineLikeAPI(timelineId, teamId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without data, for example when the child is closed by back navigation, no case changes
        // anything.
        switch (requestCode) {
            case TIMELINE_ADD_RETURN:
                if (data != null) {
                    // An empty "team" extra means the new post went to the all feed, so the all
                    // tab (position 0) is reloaded. A team post targets position 1, the first team
                    // tab. If the target tab is already selected it is reloaded here, otherwise
                    // selecting it lets TabListener run setTabTimeline.
                    if (TextUtils.isEmpty(data.getStringExtra("team"))) {
                        if (tl_team_tab.getSelectedTabPosition() == 0) {
                            mTimelineListAdapter.clearAdapter();
                            // False resets the selection to the synthetic ALL team before
                            // refetching.
                            timelineDataReset(false);
                            getTimelineListAPI(mTeamId, mLastId, mLastTeamId);
                        } else {
                            tl_team_tab.getTabAt(0).select();
                        }
                    } else {
                        if (tl_team_tab.getSelectedTabPosition() == 1) {
                            mTimelineListAdapter.clearAdapter();
                            timelineDataReset(true);
                            getTimelineListAPI(mTeamId, mLastId, mLastTeamId);
                        } else {
                            tl_team_tab.getTabAt(1).select();
                        }
                    }
                }
                break;

            // Team membership may have changed in the child, so the whole tab set and feed are
            // rebuilt from a fresh team list.
            case TEAM_STORY_RETURN:
                if (data != null) {
                    if (data.getBooleanExtra("teamChange", false)) {
                        getMyTeamListAPI();
                    }
                }
                break;

            // Mirrors the child's like state into mLikes. The contains check keeps ids unique, and
            // removing an absent id leaves the list unchanged.
            case TEAM_TIMELINE_DETAIL:
                if (data != null) {
                    if (data.getBooleanExtra("isLike", false)) {
                        if (!mLikes.contains(data.getStringExtra("likeId"))) {
                            mLikes.add(data.getStringExtra("likeId"));
                        }
                    } else {
                        mLikes.remove(data.getStringExtra("likeId"));
                    }
                    mTimelineListAdapter.setDataNotify(mTimelineLists, mLikes, mNotice);
                }
                break;

            case TEAM_SEARCH_RETURN:
                if (data != null) {
                    if (data.getBooleanExtra("teamChange", false)) {
                        getMyTeamListAPI();
                    }
                }
                break;

            case TIMELINE_IMAGE_DETAIL:
                if (data != null) {
                    if (data.getBooleanExtra("isLike", false)) {
                        if (!mLikes.contains(data.getStringExtra("likeId"))) {
                            mLikes.add(data.getStringExtra("likeId"));
                        }
                    } else {
                        mLikes.remove(data.getStringExtra("likeId"));
                    }
                    mTimelineListAdapter.setDataNotify(mTimelineLists, mLikes, mNotice);
                }
                break;
        }
    }

    /**
     * The FAB opens the post composer preselected to the current team; TIMELINE_ADD_RETURN then
     * reloads the matching feed.
     */
    @OnClick({R.id.fab_add_post})
    public void viewOnClick(View v) {
        switch (v.getId()) {

            case R.id.fab_add_post:
                startActivityForResult(new Intent(getActivity(), StepBetTimelineAddActivity.class)
                        .putExtra("selectTeamId", mTeamId)
                        .putExtra("selectTeamName", mTeamName), TIMELINE_ADD_RETURN);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the user's teams and rebuilds the tabs. With no teams, it falls back to the all feed
     * plus a team-search tab and requests the first page directly. With teams, it preselects the
     * first real team and lets setTeamTab's tab selection start the load. A response carrying an
     * error leaves everything unchanged.
     */
    public void getMyTeamListAPI() {
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getMyTeamListAPI(DalriTixApp.token)
                .enqueue(new Callback<MyTeamListInfo>() {
                    @Override
                    public void onResponse(Call<MyTeamListInfo> call, Response<MyTeamListInfo> response) {
                        if (response.isSuccessful() && response.body().getError() == null) {
                            if (response.body().getResult().size() <= 0) {
                                timelineDataReset(false);
                                setTeamData(response.body().getResult());
                                setAllTab();
                                getTimelineListAPI(mTeamId, mLastId, mLastTeamId);
                            } else {
                                // The first returned team becomes index 1 of mMyTeamLists after
                                // setTeamData prepends ALL, matching the tab that setTeamTab
                                // selects.
                                mTeamId = response.body().getResult().get(0).getId();
                                mTeamName = response.body().getResult().get(0).getName();
                                setTeamData(response.body().getResult());
                                setTeamTab();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MyTeamListInfo> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Rebuilds one tab per mMyTeamLists entry, so tab position i maps to mMyTeamLists index i.
     * With teams [A, B] the tabs are All, #A, #B. TabLayout selects the first added tab itself,
     * and with mIsTabClick false that selection only updates the host icon. The explicit select of
     * tab 1 then arrives with the flag set and loads that team. At least two tabs exist here
     * because this runs only when the server returned one or more teams.
     */
    private void setTeamTab() {
        tl_team_tab.removeAllTabs();
        // Unselected tabs use the light color and the selected tab the dark one.
        tl_team_tab.setTabTextColors(c_c7c7c7, c_383838);
        mIsTabClick = false;

        for (int i = 0; i < mMyTeamLists.size(); i++) {
            if (mMyTeamLists.get(i).getId().equals("ALL")) {
                tl_team_tab.addTab(tl_team_tab.newTab().setText(mMyTeamLists.get(i).getName()).setTag("All"));
            } else {
                tl_team_tab.addTab(tl_team_tab.newTab().setText("#" + mMyTeamLists.get(i).getName()).setTag("Team"));
            }
        }

        tl_team_tab.getTabAt(1).select();
    }

    /**
     * Builds the no-team layout: the all feed at position 0 and an icon tab at position 1 tagged
     * TeamSearch, which opens team search instead of a feed. Both text colors match because only
     * one tab carries text.
     */
    private void setAllTab() {
        if (getActivity() != null) {
            tl_team_tab.removeAllTabs();
            // As in setTeamTab: the auto-selection of the rebuilt tab 0 loads nothing, the caller
            // requests the first page.
            mIsTabClick = false;
            tl_team_tab.setTabTextColors(c_383838, c_383838);
            tl_team_tab.addTab(tl_team_tab.newTab().setText(mMyTeamLists.get(0).getName()).setTag("All"));
            tl_team_tab.addTab(tl_team_tab.newTab().setIcon(getResources().getDrawable(R.drawable.ic_groupplus)).setTag("TeamSearch"));
        }
    }

    /**
     * Clears feed state before a first-page load. With true the current team is kept for the
     * caller to reuse or overwrite. With false the selection falls back to the synthetic ALL team
     * and its label. The empty cursor and mRefresh = true make the next response take the
     * first-page path.
     */
    public void timelineDataReset(boolean isTeamChange) {
        if (!isTeamChange) {
            mTeamId = "ALL";
            mTeamName = "전체";
        }
        mTimelineLists.clear();
        mLikes.clear();
        mLastId = "";
        mLastTeamId = "";
        mRefresh = true;
    }

    /**
     * Prepends the synthetic ALL entry so that tab positions and list indices line up. An empty
     * input leaves a single ALL entry, which setAllTab reads at index 0.
     */
    private void setTeamData(ArrayList<MyTeamListInfo.MyTeamModel> myTeamModels) {
        mMyTeamLists.clear();

        MyTeamListInfo myTeamListInfo = new MyTeamListInfo();
        MyTeamListInfo.MyTeamModel myTeamModel = myTeamListInfo.getMyTeamModel();
        myTeamModel.setId("ALL");
        myTeamModel.setName("전체");
        mMyTeamLists.add(myTeamModel);

        for (int i = 0; i < myTeamModels.size(); i++) {
            mMyTeamLists.add(myTeamModels.get(i));
        }
    }

    /**
     * Requests up to 20 items of the given team after the cursor; empty cursor strings ask for the
     * first page. The response path is chosen by mRefresh at the time the response arrives, not
     * when the request was sent.
     */
    private void getTimelineListAPI(String teamId, String lastId, String lastTeamId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", DalriTixApp.token);
        params.put("team", teamId);
        params.put("limit", "20");
        params.put("lastId", lastId);
        params.put("lastTeam", lastTeamId);

        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getTimelineListAPI(params)
                .enqueue(new Callback<Timelineinfo>() {
                    @Override
                    public void onResponse(Call<Timelineinfo> call, Response<Timelineinfo> response) {
                        if (response.isSuccessful() && response.body().getError() == null) {
                            if (mRefresh) {
                                // First-page path: items are inserted at the front of the list,
                                // after the notice slot when the notice is enabled.
                                mResponseSize = response.body().getResult().size();

                                if (mPref.getBoolean("NOTICE_VISIBLE", true)) {

                                    if (response.body().getNotice() != null) {
                                        mNotice = new Timelineinfo.Notice();
                                        mNotice.setTitle(response.body().getNotice().getTitle());
                                        mNotice.setDetail(response.body().getNotice().getDetail());
                                    }
                                    // null entry at the top is the slot for the notice header
                                    mTimelineLists.add(0, null);
                                    for (int i = 0; i < mResponseSize; i++) {
                                        mTimelineLists.add(i + 1, response.body().getResult().get(i));
                                    }
                                } else {
                                    for (int i = 0; i < mResponseSize; i++) {
                                        mTimelineLists.add(i, response.body().getResult().get(i));
                                    }
                                }

                                // Liked ids from every page are accumulated, so like state covers
                                // all loaded items.
                                for (String likeId : response.body().getLikes()) {
                                    mLikes.add(likeId);
                                }

                                // Advances the cursor to the last item of this page; for example,
                                // a page ending with id X of team T makes the next request send
                                // lastId=X and lastTeam=T. The coach mark is shown only when the
                                // first page is empty.
                                if (mResponseSize != 0) {
                                    mLastId = response.body().getResult().get(mResponseSize - 1).getId();
                                    mLastTeamId = response.body().getResult().get(mResponseSize - 1).getTeam();
                                    mRefresh = true;
                                    li_story_coatchmark.setVisibility(View.GONE);
                                } else {
                                    li_story_coatchmark.setVisibility(View.VISIBLE);
                                }

                                mTimelineListAdapter.setDataNotify(mTimelineLists, mLikes, mNotice);
                            } else {
                                // Append path for a scroll-triggered page. When the page is empty,
                                // mRefresh stays false, so the scroll listener stops asking for
                                // more until a reset.
                                mResponseSize = response.body().getResult().size();
                                for (Timelineinfo.TimelineModel model : response.body().getResult()) {
                                    mTimelineLists.add(model);
                                }

                                for (String likeId : response.body().getLikes()) {
                                    mLikes.add(likeId);
                                }

                                if (mResponseSize != 0) {
                                    mLastId = response.body().getResult().get(mResponseSize - 1).getId();
                                    mLastTeamId = response.body().getResult().get(mResponseSize - 1).getTeam();
                                    mRefresh = true;
                                }

                                mTimelineListAdapter.setDataNotify(mTimelineLists, mLikes, mNotice);
                            }
                            // On success the spinner is stopped here.
                            if (sl_refresh.isRefreshing()) {
                                sl_refresh.setRefreshing(false);
                            }
                        } else {
                            onTimelineLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<Timelineinfo> call, Throwable t) {
                        onTimelineLoadFailed();
                    }
                });
    }

    /**
     * Shared by error responses and transport failures. Setting mRefresh lets the next scroll
     * retry the page, and the activity check skips the toast once the fragment is detached.
     */
    private void onTimelineLoadFailed() {
        mRefresh = true;
        if (sl_refresh.isRefreshing()) {
            sl_refresh.setRefreshing(false);
        }
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the feed to the tab's team. It re-shows the FAB and scrolls to the top, then resets
     * the list while keeping the team. The team is then overwritten from mMyTeamLists at the tab's
     * position before the first page is requested.
     */
    private void setTabTimeline(TabLayout.Tab tab) {
        if (!fab_add_post.isVisible()) {
            fab_add_post.show();
        }
        rv_story_list.getLayoutManager().scrollToPosition(0);
        mTimelineListAdapter.clearAdapter();
        timelineDataReset(true);
        mTeamId = mMyTeamLists.get(tab.getPosition()).getId();
        mTeamName = mMyTeamLists.get(tab.getPosition()).getName();
        getTimelineListAPI(mTeamId, mLastId, mLastTeamId);
    }

    /**
     * Sends a like toggle for one post. The result's cancel flag decides whether the id leaves or
     * joins mLikes. A failure leaves mLikes and the list untouched.
     */
    private void postTimelineLikeAPI(final String timelineId, String teamId) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", DalriTixApp.token);
        params.put("team", teamId);

        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).postTimelineLikeAPI(timelineId, params)
                .enqueue(new Callback<TimelineLike>() {
                    @Override
                    public void onResponse(Call<TimelineLike> call, Response<TimelineLike> response) {
                        if (response.isSuccessful() && response.body().getError() == null) {

                            if (response.body().getResult().isCancelLike()) {
                                mLikes.remove(timelineId);
                            } else {
                                mLikes.add(timelineId);
                            }

                            mTimelineListAdapter.setDataNotify(mTimelineLists, mLikes, mNotice);
                        }
                    }

                    @Override
                    public void onFailure(Call<TimelineLike> call, Throwable t) {

                    }
                });
    }

    /**
     * Reports a post and shows a toast for success or failure; the confirmation dialog is
     * dismissed in every outcome.
     */
    private void postTimelineReport(String timelineId, String teamId, final DialogInterface dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", DalriTixApp.token);
        params.put("team", teamId);

        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).postTimelineReport(timelineId, params)
                .enqueue(new Callback<TimelineReport>() {
                    @Override
                    public void onResponse(Call<TimelineReport> call, Response<TimelineReport> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.report_done), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<TimelineReport> call, Throwable t) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Handles tab selection. A user tap on the TeamSearch tab opens team search; any other tap
     * loads that team and notifies the host. During a rebuild (mIsTabClick false) only position 1
     * loads, and the host icon is updated either way. Setting the flag at the end means only the
     * first selection after a rebuild counts as programmatic.
     */
    public class TabListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (mIsTabClick) {
                if (tab.getTag().toString().equals("TeamSearch")) {
                    startActivityForResult(new Intent(getActivity(), TeamSearchActivity.class), TEAM_SEARCH_RETURN);
                } else {
                    setTabTimeline(tab);
                    if (mTimelineEvent != null) {
                        mTimelineEvent.setIcon(mMyTeamLists.get(tab.getPosition()).getId(), mMyTeamLists.get(tab.getPosition()).getName());
                    }
                }
            } else {
                if (tab.getPosition() == 1) {
                    setTabTimeline(tab);
                }
                if (mTimelineEvent != null) {
                    mTimelineEvent.setIcon(mMyTeamLists.get(tab.getPosition()).getId(), mMyTeamLists.get(tab.getPosition()).getName());
                }
            }
            mIsTabClick = true;
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        /**
         * A selected TeamSearch tab stays selected after search opens, so tapping it again arrives
         * here as a reselect and must open search too.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tab.getTag().toString().equals("TeamSearch")) {
                startActivityForResult(new Intent(getActivity(), TeamSearchActivity.class), TEAM_SEARCH_RETURN);
            }
        }
    }

    /**
     * Registers the host callback that receives the selected team's id and name; it may stay null,
     * and every call site checks for that.
     */
    public void setTimelineEventListener(TimelineEvent timelineEvent) {
        mTimelineEvent = timelineEvent;
    }

    /**
     * Callback to the host, called with the team id and name of each selected tab.
     */
    public interface TimelineEvent {
        void setIcon(String teamId, String teamName);
    }
}
