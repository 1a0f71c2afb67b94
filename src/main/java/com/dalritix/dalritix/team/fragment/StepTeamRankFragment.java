/*
 * Shows a team step ranking that switches between a daily and a weekly view, plus a row for the
 * user's own team and a prompt to join a team. mRankCheck selects the view. onResume,
 * pull-to-refresh and the two tab labels each call the matching API method, whose callback appends
 * results to mTeamRanks, fills the own-team row and hands the list to the adapter. Because the
 * callbacks append, every caller clears the list first. Tapping a team opens TeamRankActivity.
 * Returning from the team search screen with a change asks the CommunityFragment to reload its
 * team list.
 */
package com.dalritix.dalritix.team.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.dalritix.dalritix.fragment.main.CommunityFragment;
import com.dalritix.dalritix.team.activity.TeamRankActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.team.adapter.StepTeamRankAdapter;
import com.dalritix.dalritix.team.adapter.decoration.TeamRankDecor;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.TeamRank;

import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepTeamRankFragment extends Fragment implements StepTeamRankAdapter.TeamClick {
    
    private StepTeamRankAdapter mStepGroupAdapter;
    private ArrayList<TeamRank.TeamRankInfo> mTeamRanks;
    /**
     * True for the daily ranking, false for the weekly one; it is also passed to the adapter and
     * to TeamRankActivity.
     */
    private boolean mRankCheck = true;
    private  SharedPreferences mPref;
    private CommunityFragment mCommunityFragment;
    /**
     * Filled from the response's me part; the id locates the own team's place in the ranking list.
     */
    private String mMyTeamId = "";
    private String mMyTeamName = "";
    /**
     * Request code that onActivityResult matches to read the team search result.
     */
    private static final int TEAM_SEARCH_RETURN = 1001;
    /**
     * Joda day of week, Monday 1 to Sunday 7, set in onResume.
     */
    private int days;

    @BindColor(R.color.c_383838) int c_383838;
    @BindColor(R.color.c_c7c7c7) int c_c7c7c7;
    @BindString(R.string.error_network) String error_network;
    @BindString(R.string.rank_out) String rank_out;

    @BindView(R.id.tv_today_rank) TextView tv_today_rank;
    @BindView(R.id.tv_stack_rank) TextView tv_stack_rank;
    @BindView(R.id.tv_date) TextView tv_date;

    @BindView(R.id.rl_group_join) RelativeLayout rl_group_join;
    @BindView(R.id.tv_team_join) TextView tv_team_join;
    @BindView(R.id.iv_intend_popup_close) ImageView iv_intend_popup_close;

    @BindView(R.id.rv_group_rank_list) RecyclerView rv_group_rank_list;
    @BindView(R.id.sl_refresh) SwipeRefreshLayout sl_refresh;

    @BindView(R.id.rl_my_team_rank_layout) RelativeLayout rl_my_team_rank_layout;
    @BindView(R.id.tv_my_rank) TextView tv_my_rank;
    @BindView(R.id.tv_team_name) TextView tv_team_name;
    @BindView(R.id.tv_my_steps) TextView tv_my_steps;

    public static StepTeamRankFragment newInstance() {
        return new StepTeamRankFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TEAM_SEARCH_RETURN :
                // With no result intent there is nothing to read.
                if (data == null) return;
                boolean teamChange = data.getBooleanExtra("teamChange", false);
                // The reload runs only when a team change is reported and a CommunityFragment was
                // set through setCommunityFragment.
                if (teamChange) if (mCommunityFragment != null) mCommunityFragment.getMyTeamListAPI();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_group_rank, container, false);
        ButterKnife.bind(this, view);
        // Read in onResume for TEAM_JOIN_CHECK; onCreateView runs before onResume, so it is set by
        // then.
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        init();
        return view;
    }

    private void init() {
        mTeamRanks = new ArrayList<>();

        DateTime dateTime = new DateTime();
        // Joda formats the weekday E as its short name in the default locale.
        tv_date.setText(dateTime.toString("yyyy.MM.dd(E)"));

        // days is still 0 here because onResume has not run yet; the real weekday reaches the
        // adapter through setNotify once a ranking loads.
        mStepGroupAdapter = new StepTeamRankAdapter(getActivity(), mRankCheck , days);
        mStepGroupAdapter.onTeamClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_group_rank_list.setLayoutManager(layoutManager);
        rv_group_rank_list.addItemDecoration(new TeamRankDecor(getActivity(), 1));
        rv_group_rank_list.setAdapter(mStepGroupAdapter);

        sl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both adapter and list are emptied so the reload does not append to the old rows.
                mStepGroupAdapter.clearAdapter();
                mTeamRanks.clear();
                if (mRankCheck) {
                    getTeamDailyRankAPI();
                } else {
                    getTeamWeeklyRankAPI();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DateTime dateTime = new DateTime();
        days = dateTime.getDayOfWeek();
        // Cleared because the API callbacks append with addAll; without it, each return to the
        // screen would repeat the ranking.
        mTeamRanks.clear();
        // The join prompt stays hidden once TEAM_JOIN_CHECK is true in the default preferences.
        if (mPref.getBoolean("TEAM_JOIN_CHECK", false)) {
            rl_group_join.setVisibility(View.GONE);
        } else {
            rl_group_join.setVisibility(View.VISIBLE);
        }
        if (mRankCheck) {
            getTeamDailyRankAPI();
        } else {
            getTeamWeeklyRankAPI();
        }
    }

    /**
     * Loads the daily ranking. A body carrying an error or a failed request shows the network
     * toast; otherwise the results are appended, the own-team row is filled and the adapter is
     * refreshed.
     */
    private void getTeamDailyRankAPI() {
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getTeamDailyRankAPI(DalriTixApp.token).enqueue(new Callback<TeamRank>() {
            @Override
            public void onResponse(Call<TeamRank> call, Response<TeamRank> response) {
                // A reply after the user left the screen has no activity to show it in.
                if (getActivity() == null) return;
                // A reply with an unsuccessful HTTP status falls through with no toast and no
                // update.
                if (response.isSuccessful()) {
                    // A successful HTTP reply can still carry an error field, which shows only the
                    // toast.
                    if (response.body().getError() != null) {
                        Toast.makeText(getActivity(), error_network, Toast.LENGTH_SHORT).show();
                    } else {
                        mTeamRanks.addAll(response.body().getResult());
                        if (response.body().getMe() != null) {

                            mMyTeamName = response.body().getMe().getName();
                            mMyTeamId = response.body().getMe().getTeam();

                            rl_my_team_rank_layout.setVisibility(View.VISIBLE);

                            // Compares each result id with mMyTeamId. A match at index 2 shows 3
                            // in size 14. With no match, rank_out in size 12 stays from the last
                            // pass. An empty list runs no pass and leaves the label unchanged.
                            for (int i = 0; i < mTeamRanks.size(); i++) {
                                if (mTeamRanks.get(i).getId().equals(mMyTeamId)) {
                                    tv_my_rank.setText(""+ (i+1));
                                    tv_my_rank.setTextSize(14);
                                    break;
                                } else {
                                    tv_my_rank.setText(rank_out);
                                    tv_my_rank.setTextSize(12);
                                }
                            }

                            tv_team_name.setText("#" + response.body().getMe().getName());
                            // The step string is parsed as a long, formatted by numberFormat and
                            // followed by the word for steps.
                            tv_my_steps.setText(Utils.numberFormat(Long.parseLong(response.body().getMe().getStep())) + " 걸음");

                        } else {
                            rl_my_team_rank_layout.setVisibility(View.GONE);
                        }

                        // Hands the appended list, the current mode and the weekday to the adapter
                        // to redraw.
                        mStepGroupAdapter.setNotify(mTeamRanks, mRankCheck, days);
                        // The refresh spinner stops after a delivered result or a failed request.
                        if (sl_refresh.isRefreshing()) sl_refresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<TeamRank> call, Throwable t) {
                if (getActivity() == null) return;
                if (sl_refresh.isRefreshing()) sl_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as getTeamDailyRankAPI but against the weekly ranking endpoint; the two callbacks
     * write the same list and own-team views, so changes to one belong in both.
     */
    private void getTeamWeeklyRankAPI() {
        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getTeamWeeklyRankAPI(DalriTixApp.token).enqueue(new Callback<TeamRank>() {
            @Override
            public void onResponse(Call<TeamRank> call, Response<TeamRank> response) {
                // A reply after the user left the screen has no activity to show it in.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        Toast.makeText(getActivity(), error_network, Toast.LENGTH_SHORT).show();
                    } else {
                        mTeamRanks.addAll(response.body().getResult());
                        if (response.body().getMe() != null) {

                            mMyTeamName = response.body().getMe().getName();
                            mMyTeamId = response.body().getMe().getTeam();

                            rl_my_team_rank_layout.setVisibility(View.VISIBLE);

                            for (int i = 0; i < mTeamRanks.size(); i++) {
                                if (mTeamRanks.get(i).getId().equals(mMyTeamId)) {
                                    tv_my_rank.setText(""+ (i+1));
                                    tv_my_rank.setTextSize(14);
                                    break;
                                } else {
                                    tv_my_rank.setText(rank_out);
                                    tv_my_rank.setTextSize(12);
                                }
                            }

                            tv_team_name.setText("#" + response.body().getMe().getName());
                            tv_my_steps.setText(Utils.numberFormat(Long.parseLong(response.body().getMe().getStep())) + " 걸음");

                        } else {
                            rl_my_team_rank_layout.setVisibility(View.GONE);
                        }

                        mStepGroupAdapter.setNotify(mTeamRanks, mRankCheck, days);
                        if (sl_refresh.isRefreshing()) sl_refresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<TeamRank> call, Throwable t) {
                if (getActivity() == null) return;
                if (sl_refresh.isRefreshing()) sl_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onTeamClick(String teamName, String teamId) {
        // Opens the chosen team's ranking and passes the current mode along under mRankCheck.
        startActivity(new Intent(getActivity(), TeamRankActivity.class)
                .putExtra("teamName", teamName)
                .putExtra("teamId", teamId)
                .putExtra("mRankCheck", mRankCheck));
    }

    /**
     * Handles the two ranking tabs, the join button and the prompt's close icon.
     */
    @OnClick({R.id.tv_today_rank, R.id.tv_stack_rank, R.id.tv_team_join, R.id.iv_intend_popup_close}) public void rankViewClick(View view) {

        switch (view.getId()) {
            case R.id.tv_today_rank :

                // The chosen tab turns dark and bold, the other light and normal.
                tv_today_rank.setTextColor(c_383838);
                tv_today_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.BOLD);
                tv_stack_rank.setTextColor(c_c7c7c7);
                tv_stack_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.NORMAL);

                mStepGroupAdapter.clearAdapter();
                mTeamRanks.clear();
                // Set before the request because the callback reads mRankCheck when it hands the
                // list to the adapter.
                mRankCheck = true;
                getTeamDailyRankAPI();
                tv_date.setText(new DateTime().toString("yyyy.MM.dd(E)"));
                break;

            case R.id.tv_stack_rank :
                tv_stack_rank.setTextColor(c_383838);
                tv_stack_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.BOLD);
                tv_today_rank.setTextColor(c_c7c7c7);
                tv_today_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.NORMAL);

                DateTime setDate;
                // The weekly range starts on this week's Monday. On Thursday days is 4, so the
                // start is today minus 3 days and the label reads that date, a dash and the now
                // string. On Monday only today's date is shown.
                if (days == 1) {
                    setDate =  new DateTime();
                    tv_date.setText(setDate.toString("yyyy.MM.dd(E)"));
                } else {
                    setDate =  new DateTime().minusDays(days-1);
                    tv_date.setText(setDate.toString("yyyy.MM.dd") + " - " + getString(R.string.now));
                }

                mStepGroupAdapter.clearAdapter();
                mTeamRanks.clear();
                // Set before the request so the callback passes the weekly mode to the adapter.
                mRankCheck = false;
                getTeamWeeklyRankAPI();

                break;

            case R.id.iv_intend_popup_close :
                // Hides the prompt only until onResume runs again while TEAM_JOIN_CHECK is false.
                rl_group_join.setVisibility(View.GONE);
                break;

            case R.id.tv_team_join :
                // The result comes back to onActivityResult under TEAM_SEARCH_RETURN.
                startActivityForResult(new Intent(getActivity(), TeamSearchActivity.class), TEAM_SEARCH_RETURN);
                break;
        }
    }

    /**
     * Without this call, onActivityResult skips the team list reload after a team change.
     */
    public void setCommunityFragment(CommunityFragment communityFragment) {
        mCommunityFragment = communityFragment;
    }

}
