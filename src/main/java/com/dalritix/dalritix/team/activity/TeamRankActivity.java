/*
 * Shows a team's member step ranking, for today or accumulated over the current week, in a list
 * with a separate row for the signed-in user. init reads the team and starting tab from the intent
 * and wires the adapter. onResume and the tab clicks style the two tab labels, set the date
 * caption and start the daily or weekly request. Both requests go through requestMemberRankAPI,
 * whose callback fills the adapter, toggles the empty view and fills the user's row using
 * myRankFind. mRankCheck and mDays are shared state: they choose the tab and are passed to the
 * adapter with each result.
 */
package com.dalritix.dalritix.team.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.team.adapter.TeamInRankAdapter;
import com.dalritix.dalritix.team.adapter.decoration.TeamInRankDecor;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.TeamMemberRankInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the adapter's click listener, so tapping a member's profile opens UserInfoDialog.
 */
public class TeamRankActivity extends AppBarActivity implements TeamInRankAdapter.memberClick {

    @BindView(R.id.tv_rank_date)
    TextView tv_rank_date;
    @BindView(R.id.tv_today_rank)
    TextView tv_today_rank;
    @BindView(R.id.tv_stack_rank)
    TextView tv_stack_rank;
    @BindView(R.id.rv_group_in_rank_list)
    RecyclerView rv_group_in_rank_list;
    @BindView(R.id.rl_my_rank_layout)
    RelativeLayout rl_my_rank_layout;
    @BindView(R.id.li_temp_rank_view)
    LinearLayout li_temp_rank_view;
    @BindView(R.id.li_empty_view)
    LinearLayout li_empty_view;
    @BindView(R.id.tv_my_rank)
    TextView tv_my_rank;
    @BindView(R.id.iv_profile_img)
    ImageView iv_profile_img;
    @BindView(R.id.tv_my_nickname)
    TextView tv_my_nickname;
    @BindView(R.id.tv_my_step)
    TextView tv_my_step;

    //Colors
    @BindColor(R.color.c_383838)
    int c_383838;
    @BindColor(R.color.c_c7c7c7)
    int c_c7c7c7;

    //String
    @BindString(R.string.error_network)
    String error_network;
    @BindString(R.string.rank_out)
    String rank_out;

    private String mTeamName;
    private String mTeamId;
    /**
     * Joda day of week, Monday = 1 to Sunday = 7. It is set in every onResume, so it is valid
     * before any click.
     */
    private int mDays;

    /**
     * true selects the daily ranking and false the weekly one. It starts from the "mRankCheck"
     * extra and each tab click changes it.
     */
    private boolean mRankCheck = true;

    private TeamInRankAdapter mTeamInRankAdapter;

    private void init() {
        if (getIntent() != null) {
            mTeamName = getIntent().getStringExtra("teamName");
            mTeamId = getIntent().getStringExtra("teamId");
            // With no extra, the activity opens on the daily tab.
            mRankCheck = getIntent().getBooleanExtra("mRankCheck", true);
        }

        // The caption pattern gives the date followed by the short day name in the device locale.
        tv_rank_date.setText(new DateTime().toString("yyyy.MM.dd(E)"));
        mTeamInRankAdapter = new TeamInRankAdapter(this);

        mTeamInRankAdapter.onItemClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_group_in_rank_list.setLayoutManager(layoutManager);
        rv_group_in_rank_list.addItemDecoration(new TeamInRankDecor(this, DividerItemDecoration.VERTICAL));
        rv_group_in_rank_list.setAdapter(mTeamInRankAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_rank);
        init();
        // mTeamName comes from init, so the title must be set after it; a missing "teamName" extra
        // shows "#null".
        setAppBarTitle("#" + mTeamName);
    }

    @Override
    public void onResume() {
        // Refetches on every resume, so coming back to the screen always reloads the selected tab.
        super.onResume();
        DateTime nowToday = new DateTime();
        mDays = nowToday.getDayOfWeek();
        if(mRankCheck){
            tv_today_rank.setTextColor(c_383838);
            tv_today_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.BOLD);
            tv_stack_rank.setTextColor(c_c7c7c7);
            tv_stack_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.NORMAL);
            getDailyMemberRankListAPI(mTeamId);

        }
        else {
            tv_stack_rank.setTextColor(c_383838);
            tv_stack_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.BOLD);
            tv_today_rank.setTextColor(c_c7c7c7);
            tv_today_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.NORMAL);
            // On Monday the week has one day, so the caption shows only today.
            if(mDays == 1){
                tv_rank_date.setText(new DateTime().toString("yyyy.MM.dd(E)"));
            }
            else{
                // Goes back to this week's Monday: on Thursday (4), 4 − 1 = 3 days back, then the
                // caption reads "Monday's date - now".
                tv_rank_date.setText(new DateTime().minusDays(mDays - 1).toString("yyyy.MM.dd") + " - " + getString(R.string.now));
            }
            getWeeklyMemberRankListAPI(mTeamId);
        }
    }

    @OnClick({R.id.tv_today_rank, R.id.tv_stack_rank})
    public void rankViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_today_rank:
                tv_today_rank.setTextColor(c_383838);
                tv_today_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.BOLD);
                tv_stack_rank.setTextColor(c_c7c7c7);
                tv_stack_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.NORMAL);
                mRankCheck = true;
                // The request is asynchronous, so the caption below changes right away and the
                // list updates when the response comes in.
                getDailyMemberRankListAPI(mTeamId);
                tv_rank_date.setText(new DateTime().toString("yyyy.MM.dd(E)"));
                break;

            case R.id.tv_stack_rank:
                tv_stack_rank.setTextColor(c_383838);
                tv_stack_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.BOLD);
                tv_today_rank.setTextColor(c_c7c7c7);
                tv_today_rank.setTypeface(tv_today_rank.getTypeface(), Typeface.NORMAL);
                mRankCheck = false;
                getWeeklyMemberRankListAPI(mTeamId);
                if(mDays == 1){
                    tv_rank_date.setText(new DateTime().toString("yyyy.MM.dd(E)"));
                }
                else{
                    tv_rank_date.setText(new DateTime().minusDays(mDays - 1).toString("yyyy.MM.dd") + " - " + getString(R.string.now));
                }
                break;
        }
    }

    @Override
    public void profileClick(String owner, String nickname) {
        UserInfoDialog userInfoDialog = new UserInfoDialog(this, owner, nickname);
        userInfoDialog.show();
    }

    //투데이 랭킹 가져오는 api
    private void getDailyMemberRankListAPI(String teamId){
        Map<String, String> params = new HashMap<>();
        // The session token is read from DalriTixApp at call time.
        params.put("access_token", DalriTixApp.token);
        params.put("team", teamId);

        // A new service proxy is made from the shared Retrofit instance on each call.
        Call<TeamMemberRankInfo> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getDailyMemberRankAPI(params);
        requestMemberRankAPI(call);
    }

    //위크리 랭킹 가져오는 api
    private void getWeeklyMemberRankListAPI(String teamId){
        Map<String, String> params = new HashMap<>();
        params.put("access_token", DalriTixApp.token);
        params.put("team", teamId);

        Call<TeamMemberRankInfo> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getWeeklyMemberRankAPI(params);
        requestMemberRankAPI(call);
    }

    //팀 멤버 랭킹 요청 및 결과 표시
    private void requestMemberRankAPI(Call<TeamMemberRankInfo> call){
        // Callback branches: a failed HTTP status, a null body or a body with an error shows a
        // toast and the empty view. An empty result list shows the empty view without a toast.
        // Only a non-empty list fills the adapter and the user's row.
        call.enqueue(new Callback<TeamMemberRankInfo>() {
            @Override
            public void onResponse(Call<TeamMemberRankInfo> call, Response<TeamMemberRankInfo> response) {
                if(response.isSuccessful()){
                    TeamMemberRankInfo info = response.body();

                    if(info != null && info.getError() == null){
                        TeamMemberRankInfo.Me me = info.getMe();

                        ArrayList<TeamMemberRankInfo.RankInfo> mData = info.getResult();
                        if(mData != null && mData.size() != 0){
                            li_empty_view.setVisibility(View.GONE);
                            li_temp_rank_view.setVisibility(View.VISIBLE);
                            // Passes the tab and day values current when the response comes in,
                            // which may differ from those when the request was sent if the user
                            // switched tabs.
                            mTeamInRankAdapter.setDataNotify(info.getResult(), mRankCheck, mDays);
                            if (me != null) {
                                rl_my_rank_layout.setVisibility(View.VISIBLE);
                                tv_my_nickname.setText(me.getNickname());
                                // The step count is a string; it is parsed as a long and then
                                // formatted with the step suffix.
                                tv_my_step.setText(Utils.numberFormat(Long.parseLong(me.getStep())) + getString(R.string.step));
                                if (!TextUtils.isEmpty(me.getProfileUrl())) {
                                    // Values starting with "http" load as given. Others are
                                    // treated as keys and prefixed with the S3 user bucket
                                    // constant.
                                    if (me.getProfileUrl().startsWith("http")) {
                                        Picasso.with(TeamRankActivity.this).load(me.getProfileUrl()).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(iv_profile_img);
                                    } else {
                                        Picasso.with(TeamRankActivity.this).load(AppConstants.AWS_S3_SECURITY_USER_BUCKET + me.getProfileUrl()).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(iv_profile_img);
                                    }
                                }

                                // myRankFind returns a 1-based list position, or 1000 when the
                                // user is absent, which always lands in the out-of-rank branch.
                                int myRank = myRankFind(me, mData);

                                // Ranks 1 to 100 show the number at size 14. Any larger rank shows
                                // rank_out at the smaller size 12.
                                if(myRank > 100){
                                    tv_my_rank.setText(rank_out);
                                    tv_my_rank.setTextSize(12);
                                }
                                else if(100 >= myRank && myRank >= 1){
                                    tv_my_rank.setText(myRank + "");
                                    tv_my_rank.setTextSize(14);
                                }

                            }
                            else{
                                // With no user entry, the user's row keeps whatever visibility and
                                // content it already had.
                                return;
                            }

                        }
                        else{
                            li_empty_view.setVisibility(View.VISIBLE);
                            li_temp_rank_view.setVisibility(View.GONE);
                            return;
                        }
                    }
                    else{
                        Toast.makeText(TeamRankActivity.this, error_network,Toast.LENGTH_SHORT).show();
                        li_empty_view.setVisibility(View.VISIBLE);
                        li_temp_rank_view.setVisibility(View.GONE);
                        return;
                    }
                }
                else{
                    Toast.makeText(TeamRankActivity.this, error_network,Toast.LENGTH_SHORT).show();
                    li_empty_view.setVisibility(View.VISIBLE);
                    li_temp_rank_view.setVisibility(View.GONE);
                    return;
                }
            }

            @Override
            public void onFailure(Call<TeamMemberRankInfo> call, Throwable t) {
                Toast.makeText(TeamRankActivity.this, error_network,Toast.LENGTH_SHORT).show();
                li_empty_view.setVisibility(View.VISIBLE);
                li_temp_rank_view.setVisibility(View.GONE);
            }
        });
    }

    //내 등수 찾기
    private int myRankFind(TeamMemberRankInfo.Me me, ArrayList<TeamMemberRankInfo.RankInfo> mData){
        int myRank = 1000;
        for(int i = 0; i < mData.size(); i++){
            String main = mData.get(i).getOwner();
            if(me.getOwner().equals(main)){
                myRank = i + 1;
                return myRank;
            }
        }

        return myRank;
    }
}
