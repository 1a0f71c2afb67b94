/*
 * Shows a step-count ranking with two tabs, today and a running total, above a header card for the
 * current user. onCreateView binds the views and listeners, then calls refreshList. refreshList
 * either reuses lists held in static fields of DalriTixMainActivity or requests the ranking from
 * the server for the STEPBET_ID preference, then fills the header through showMe and the list
 * through setList. isToday picks which tab's list and which JSON fields are shown, and isReset
 * decides whether cached lists may be reused. onResume hides the list during the first hour after
 * midnight.
 */
package com.dalritix.dalritix.fragment.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.adapter.TotalRankListAdapter;
import com.dalritix.dalritix.dialog.ReviewDialog;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Rank;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Receives row and team taps from TotalRankListAdapter through onItemClick and onTeamClick.
 */
public class StepBetRankFragment extends Fragment implements TotalRankListAdapter.OnItemClickListener {

    private SharedPreferences pref;

    private ImageView profile;
    private TextView nickname;
    private TextView steps;
    private TextView rank;
    private TextView date;
    private RecyclerView recycler_view;
    boolean dragFlag = false;
    private TextView today;
    private TextView allday;
    private SwipeRefreshLayout refreshLayout;
    float startYPosition = 0;
    float endYPosition = 0;
    private TotalRankListAdapter mTotalRankListAdapter;
    private TextView tv_team_name;
    private LinearLayout preperation;
    boolean firstDragFlag = true;
    /**
     * Read from preferences on the first refreshList call only, then reused for every later
     * request.
     */
    private String id = null;
    /**
     * True for the today tab, false for the total tab; refreshList, showMe and setList all branch
     * on it.
     */
    private boolean isToday = true;
    /**
     * Starts true, so the first load always goes to the network; the swipe handler sets it true
     * again.
     */
    private boolean isReset = true;

    public static StepBetRankFragment newInstance() {
        return new StepBetRankFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because onCreateView calls refreshList, which reads this preference store.
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_stepbet_rank, container, false);

        profile = view.findViewById(R.id.profile);
        nickname = view.findViewById(R.id.nickname);
        steps = view.findViewById(R.id.steps);
        rank = view.findViewById(R.id.rank);
        date = view.findViewById(R.id.date);
        today = view.findViewById(R.id.today);
        allday = view.findViewById(R.id.all);
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_team_name = view.findViewById(R.id.tv_team_name);
        preperation = view.findViewById(R.id.preperation_layout);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forces the refresh past the cached lists so a pull always fetches fresh data.
                isReset = true;
                refreshList();
            }
        });


        // First load uses the default today tab, matching the date label set below.
        refreshList();

        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The guard skips restyling and reloading when the today tab is already active.
               if (!isToday) {
                   today.setTypeface(today.getTypeface(), Typeface.BOLD);
                   today.setTextColor(getResources().getColor(R.color.c_383838));
                   allday.setTypeface(today.getTypeface(), Typeface.NORMAL);
                   allday.setTextColor(getResources().getColor(R.color.c_c7c7c7));
                   isToday = true;
                   // The request is asynchronous, so the date label changes before the new list
                   // arrives.
                   refreshList();
                   date.setText(new DateTime().toString("yyyy.MM.dd(E)"));
               }

            }
        });

        allday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isToday) {
                   allday.setTypeface(today.getTypeface(), Typeface.BOLD);
                   allday.setTextColor(getResources().getColor(R.color.c_383838));
                   today.setTypeface(today.getTypeface(), Typeface.NORMAL);
                   today.setTextColor(getResources().getColor(R.color.c_c7c7c7));
                   isToday = false;
                    refreshList();
                    DateTime currentDate = new DateTime();
                    // Joda numbers Monday as 1 through Sunday as 7, so on a Thursday (4)
                    // minusDays(3) gives that week's Monday and the label reads "Monday's date -
                    // now".
                    int weekOfdate = currentDate.getDayOfWeek();
                    // Show the range from this week's Monday until now
                    if(weekOfdate != 1) {
                        date.setText(new DateTime().minusDays(weekOfdate - 1).toString("yyyy.MM.dd") + " - " + getString(R.string.now));
                    } else {
                        // On a Monday the week has one day, so only today's date with its weekday
                        // is shown.
                        date.setText(new DateTime().toString("yyyy.MM.dd(E)"));
                    }


                }

            }
        });

        // The initial label matches the today tab, which is active by default.
        date.setText(new DateTime().toString("yyyy.MM.dd(E)"));


        return view;
    }

    private void refreshList() {

        // If the preference is missing, id stays null, the request is built with null, and the
        // next call tries the lookup again.
        if (id == null) {
            id = pref.getString("STEPBET_ID", null);
        }
        // Cached lists on DalriTixMainActivity are reused only when isReset is false, the list for
        // the active tab is non-empty and mRankingMe is set; any other case goes to the network.
        if (isReset == false && isToday && DalriTixMainActivity.mRankingTodayList != null && DalriTixMainActivity.mRankingTodayList.size() != 0 && DalriTixMainActivity.mRankingMe != null) {
            showMe(DalriTixMainActivity.mRankingMe);
            setList(DalriTixMainActivity.mRankingTodayList);
            Utils.LOG("#### 전체랭킹 캐싱있음1");
        } else if (isReset == false && !isToday && DalriTixMainActivity.mRankingTotalList != null && DalriTixMainActivity.mRankingTotalList.size() != 0 && DalriTixMainActivity.mRankingMe != null) {
            showMe(DalriTixMainActivity.mRankingMe);
            setList(DalriTixMainActivity.mRankingTotalList);
            Utils.LOG("#### 전체랭킹 캐싱있음2");
        } else {
            // The response carries both arrays, "rank" and "totalRank", but only the active tab's
            // list is cached and shown. The other tab's cache is left as it was.
            final JsonObjectRequest req = RestClient.getStepBetRank(id, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    try {
                        JSONObject me = response.getJSONObject("result").getJSONObject("me");
                        showMe(me);
                        ArrayList<Rank> rankList = ResponseParser.parseStepBetRank(response.getJSONObject("result").getJSONArray("rank"));
                        ArrayList<Rank> rankListTotal = ResponseParser.parseStepBetRank(response.getJSONObject("result").getJSONArray("totalRank"));
                        if (isToday) {
                            DalriTixMainActivity.mRankingTodayList = rankList;
                            setList(rankList);
                        } else {
                            DalriTixMainActivity.mRankingTotalList = rankListTotal;
                            setList(rankListTotal);
                        }
                    } catch (Exception e) {
                        // A missing key or parse error is only printed. The header or list may
                        // stay partly updated.
                        e.printStackTrace();
                    }

                    // This runs outside the try, so the refresh spinner stops even when parsing
                    // fails.
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });

            ((DalriTixApp) getActivity().getApplication()).requestQueue().add(req);
        }

    }

    private void setList(ArrayList<Rank> rankList) {

        // Each call builds a new layout manager and adapter instead of updating the existing
        // adapter's data.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setFocusable(false);
        recycler_view.setHasFixedSize(true); //콘텐트 길이가 고정되어 있을 경우 성능이 향상
        recycler_view.setNestedScrollingEnabled(true);

        // The adapter receives the current isToday value along with the list it will show.
        mTotalRankListAdapter = new TotalRankListAdapter(getActivity(), rankList, isToday);
        mTotalRankListAdapter.setOnItemClickListener(this);

        recycler_view.setAdapter(mTotalRankListAdapter);
        recycler_view.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mTotalRankListAdapter.notifyDataSetChanged();
    }

    private void showMe(JSONObject me) {
        // The JSON is cached before parsing, so refreshList can later reuse it even if a field
        // below is missing.
        DalriTixMainActivity.mRankingMe = me;
        try {


            // isNull covers both an absent key and a JSON null. A value starting with "http" loads
            // directly, and any other value is first resolved through ImageUrlCache.
            if(!me.isNull("profileUrl")){
                String profileUrlUpd = me.getString("profileUrl");
                if (profileUrlUpd != null && !profileUrlUpd.isEmpty()){
                    if(profileUrlUpd.startsWith("http")){
                        Picasso.with(getContext()).load(profileUrlUpd).transform(new CircleTransformation()).into(profile);

                    } else {
                        Picasso.with(getContext()).load(ImageUrlCache.getInstance().getImageUrl(profileUrlUpd)).transform(new CircleTransformation()).into(profile);
                    }

                }
            }

            nickname.setText((me.getString("nickname")));
            if (isToday) {
                // The steps_n string carries a literal "%s" that is replaced by the formatted
                // count. Today uses "step", and the total tab uses "totalSteps".
                steps.setText(getString(R.string.steps_n).replace("%s", Utils.numberFormat(me.getInt("step"))));

            } else {
                steps.setText(getString(R.string.steps_n).replace("%s", Utils.numberFormat(me.getInt("totalSteps"))));
            }

            int userRank;
            if (isToday) {
                userRank = me.getInt("rank");
                // The review prompt is only considered on the today tab, for ranks 1 to 100, and
                // only while the review-clicked flag is unset.
                if(userRank <= 100 && !pref.getBoolean("PREFERENCE_REVIEW_CLICKED", false)) {
                    String reviewCancel = pref.getString("PREFERENCE_REVIEW_CANCEL_DATETIME", null);
                    // Ask for a review unless it was dismissed within the last 7 days
                    if (reviewCancel == null || new DateTime(reviewCancel).plusDays(7).isBefore(new DateTime())) {
                        new ReviewDialog(getContext()).show();
                    }
                }
            } else {
                userRank = me.getInt("totalRank");
            }
            // Ranks above 100 show the rank_out text at 12sp instead of a number. The total tab
            // compares "totalRank" against the same threshold.
            if (userRank > 100) {
                rank.setText(getString(R.string.rank_out));
                rank.setTextSize(12f);
            } else {
                rank.setText(String.valueOf(userRank));
            }

            // Team info comes from the SP store, not from the response. The "#name" label is shown
            // only when both the id and the name are non-empty.
            String teamId = SP.getInstance().getString("KEY_MY_TEAM_ID", null);
            String teamName = SP.getInstance().getString("KEY_MY_TEAM_NAME", null);

            if(!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(teamName)){
                tv_team_name.setText("#" + teamName);
                tv_team_name.setVisibility(View.VISIBLE);
            } else {
                tv_team_name.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A missing "nickname", "step" or rank field stops the rest of the header update,
            // including the team label.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View v, Rank rank) {
        // Opens the profile dialog for the tapped row, using its id and nickname.
        new UserInfoDialog(getActivity(), rank.id, rank.nickname).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        DateTime dt = new DateTime();
        // Rankings are being prepared between midnight and 1 AM
        if (dt.isBefore(dt.withTime(1, 0, 0, 0)) && dt.isAfter(dt.withTime(0, 0, 0, 0))){
            preperation.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            preperation.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTeamClick(String teamName, String teamId) {

        // The team name and id are passed as extras under the keys the timeline screen is given
        // here.
        Intent teamTimeline = new Intent(getActivity(), TeamTimelineActivity.class);
        teamTimeline.putExtra("teamName", teamName);
        teamTimeline.putExtra("teamId", teamId);
        startActivity(teamTimeline);

    }
}
