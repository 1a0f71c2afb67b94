package com.dalritix.dalritix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.activity.BackPressAdActivity;
import com.dalritix.dalritix.adapter.DalriTixMainTabPagerAdapter;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.dialog.TeamOutDialog;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.fragment.main.CommunityFragment;
import com.dalritix.dalritix.fragment.main.HomeFragment;
import com.dalritix.dalritix.fragment.main.MypageFragment;
import com.dalritix.dalritix.fragment.main.RankFragment;
import com.dalritix.dalritix.fragment.main.StatFragment;
import com.dalritix.dalritix.team.adapter.TeamMemberAdapter;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.BackPressAd;
import com.dalritix.dalritix.util.network.model.FriendRank;
import com.dalritix.dalritix.util.network.model.Rank;
import com.dalritix.dalritix.util.network.model.Winner;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.TeamDelete;
import com.dalritix.dalritix.util.retrofit.model.TeamMemberInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: five tabs (home, stats, rank, community, my page) in a pager, and a right-hand
 * drawer with the members of the team picked on the community tab. The static lists below are
 * caches the tab fragments share, so a tab that comes back shows its last data at once.
 */
public class DalriTixMainActivity extends AppCompatActivity implements CommunityFragment.TimelineEvent,
        TeamMemberAdapter.TeamMemberClick, TeamOutDialog.DialogViewClick {

    /**
     * Shared between the tab fragments. StepBetRankFragment fills the "me" row and the today and
     * total ranks, FriendRankFragment the friend rank, HomeFragment the raffle winners and
     * MypageFragment the friend count.
     */
    public static JSONObject mRankingMe;
    public static ArrayList<Rank> mRankingTodayList;
    public static ArrayList<Rank> mRankingTotalList;
    public static ArrayList<FriendRank> mRankingFriendAllList;
    public static ArrayList<Winner> mLottoWinnerList;
    public static int MY_FRIEND_COUNT = 0;

    /**
     * Tab positions, in the order DalriTixMainTabPagerAdapter serves the fragments. The
     * "start_postion" extra uses the same numbers (1 stats, 2 rank).
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_STAT = 1;
    private static final int TAB_RANK = 2;
    private static final int TAB_COMMUNITY = 3;
    private static final int TAB_MYPAGE = 4;
    private static final int TAB_COUNT = 5;

    private static final String[] TAB_TITLES = {"홈", "통계", "랭킹", "커뮤니티", "마이페이지"};

    /**
     * A second back press within this time leaves the app when no exit ad is waiting.
     */
    private static final long BACK_PRESS_INTERVAL_MS = 2000;

    // Bound by DalriTixMainActivity_ViewBinding.
    DrawerLayout drawer_layout;
    LinearLayout li_team_go_out;
    TextView tv_drawer_team_name;
    TextView tv_member_count;
    RecyclerView rv_member_list;
    ImageView iv_team_go_out;
    TextView tv_team_go_out;
    TextView tv_empty_member;
    ProgressBar progressBar;
    String error_network;

    private ViewPager pager;
    private TabLayout tabs;
    private TextView toolbar_title;
    private ImageView toolbar_menu;       // share the current tab
    private ImageView toolbar_menu_btn;   // open the team drawer

    private SharedPreferences mPref;
    private DalriTixMainTabPagerAdapter mTabPagerAdapter;
    private TeamMemberAdapter mTeamMemberAdapter;
    private TeamOutDialog mTeamOutDialog;

    /**
     * The team tab picked on the community tab; "ALL" or empty means no team, and then the drawer
     * stays shut.
     */
    private String mTeamId = "";
    private String mTeamName = "";

    /**
     * Set when the cash band hub opened this screen; back then returns there instead of leaving
     * the app.
     */
    private boolean mIsCashBandBack = false;

    private BackPressAd mBackPressAd;
    private long mBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_menu = (ImageView) findViewById(R.id.toolbar_menu);
        toolbar_menu_btn = (ImageView) findViewById(R.id.toolbar_menu_btn);

        initTabs();
        initDrawer();
        handleIntent(getIntent(), false);
        loadBackPressAd();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Set on attach, before the community tab builds its team tabs, which report the picked
        // team; a tab the pager restores after recreation gets it the same way.
        if (fragment instanceof CommunityFragment) {
            ((CommunityFragment) fragment).setTimelineEventListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true);
    }

    private void initTabs() {
        for (String title : TAB_TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }

        mTabPagerAdapter = new DalriTixMainTabPagerAdapter(getSupportFragmentManager(), TAB_COUNT);

        pager.setAdapter(mTabPagerAdapter);
        // Every tab stays alive: my page and the team rank call into the community tab.
        pager.setOffscreenPageLimit(TAB_COUNT - 1);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateToolbar(position);
            }
        });

        toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentTab();
            }
        });
        toolbar_menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(Gravity.RIGHT, true);
            }
        });

        updateToolbar(pager.getCurrentItem());
    }

    private void initDrawer() {
        mTeamMemberAdapter = new TeamMemberAdapter(this);
        mTeamMemberAdapter.onItemClickListener(this);
        rv_member_list.setLayoutManager(new LinearLayoutManager(this));
        rv_member_list.setAdapter(mTeamMemberAdapter);

        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The spinner shows while the drawer slides in and until the member list arrives.
                if (drawerView != null && !progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView != null) {
                    getMemberListAPI(mTeamId);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView != null) {
                    progressBar.setVisibility(View.GONE);
                    // A fresh adapter, so the next opening starts empty until its list arrives.
                    mTeamMemberAdapter = new TeamMemberAdapter(DalriTixMainActivity.this);
                    mTeamMemberAdapter.onItemClickListener(DalriTixMainActivity.this);
                    rv_member_list.setAdapter(mTeamMemberAdapter);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * "start_postion" picks the first tab; StepBetTimelineDetailActivity's "timeline_refresh"
     * shows the community tab with a fresh feed; CB_BACKPRESS_INTENT_KEY makes back return to the
     * cash band hub.
     */
    private void handleIntent(Intent intent, boolean isNewIntent) {
        if (intent == null) {
            return;
        }

        mIsCashBandBack = intent.getBooleanExtra(CashBandMainActivity.CB_BACKPRESS_INTENT_KEY, false);

        int startPosition = intent.getIntExtra("start_postion", -1);
        if (startPosition >= 0 && startPosition < TAB_COUNT) {
            pager.setCurrentItem(startPosition, false);
            updateToolbar(startPosition);
        }

        if (intent.getBooleanExtra("timeline_refresh", false)) {
            Utils.LOG("timeline_refresh id=" + intent.getStringExtra("id")
                    + " comment_count=" + intent.getIntExtra("comment_count", 0));
            pager.setCurrentItem(TAB_COMMUNITY, false);
            updateToolbar(TAB_COMMUNITY);
            // A new activity loads its feed anyway; a reused one reloads it here.
            CommunityFragment community = getCommunityFragment();
            if (isNewIntent && community.getView() != null) {
                community.timelineDataReset(true);
                community.getMyTeamListAPI();
            }
        }
    }

    private CommunityFragment getCommunityFragment() {
        return (CommunityFragment) mTabPagerAdapter.getFragment(TAB_COMMUNITY);
    }

    private boolean hasTeam() {
        return !TextUtils.isEmpty(mTeamId) && !"ALL".equals(mTeamId);
    }

    /**
     * Title for the tab; the share button on home, stats and rank; the team drawer only on the
     * community tab while a team is picked.
     */
    private void updateToolbar(int position) {
        if (position < 0 || position >= TAB_COUNT) {
            return;
        }
        toolbar_title.setText(TAB_TITLES[position]);

        toolbar_menu.setVisibility(position <= TAB_RANK ? View.VISIBLE : View.GONE);

        boolean teamDrawer = position == TAB_COMMUNITY && hasTeam();
        toolbar_menu_btn.setVisibility(teamDrawer ? View.VISIBLE : View.GONE);
        if (teamDrawer) {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawer_layout.closeDrawers();
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void shareCurrentTab() {
        Fragment fragment = mTabPagerAdapter.getFragment(pager.getCurrentItem());
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        switch (pager.getCurrentItem()) {
            case TAB_HOME:
                ((HomeFragment) fragment).shareMyStep();
                break;
            case TAB_STAT:
                ((StatFragment) fragment).shareMyStep();
                break;
            case TAB_RANK:
                ((RankFragment) fragment).shareMyStep();
                break;
        }
    }

    /**
     * CommunityFragment reports each team tab it selects; "ALL" is the feed of everyone.
     */
    @Override
    public void setIcon(String teamId, String teamName) {
        mTeamId = teamId == null ? "" : teamId;
        mTeamName = teamName == null ? "" : teamName;
        tv_drawer_team_name.setText("#" + mTeamName);
        if (pager != null) {
            updateToolbar(pager.getCurrentItem());
        }
    }

    public void mainViewClick(View view) {
        switch (view.getId()) {
            case R.id.li_team_go_out:
            case R.id.iv_team_go_out:
            case R.id.tv_team_go_out:
                if (hasTeam()) {
                    mTeamOutDialog = new TeamOutDialog(this);
                    mTeamOutDialog.onClick(this);
                    mTeamOutDialog.show();
                }
                break;
        }
    }

    /**
     * The leave-team dialog was confirmed.
     */
    @Override
    public void onClickPositive() {
        teamDeleteAPI(mTeamId);
    }

    @Override
    public void memberProfileClick(String id, String nickName) {
        new UserInfoDialog(this, id, nickName).show();
    }

    //팀에 가입된 멤버리스트 불러오기
    private void getMemberListAPI(String teamId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", DalriTixApp.token);
        params.put("team", teamId);

        Call<TeamMemberInfo> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getMemberListAPI(params);
        call.enqueue(new Callback<TeamMemberInfo>() {
            @Override
            public void onResponse(Call<TeamMemberInfo> call, Response<TeamMemberInfo> response) {
                if (response.isSuccessful() && response.body().getError() == null) {
                    if (response.body().getResult().size() > 0) {
                        tv_empty_member.setVisibility(View.GONE);
                        mTeamMemberAdapter.setDataNotify(response.body().getResult(), response.body().getFriends());
                    } else {
                        tv_empty_member.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(response.body().getMemberCount())) {
                        try {
                            int count = Integer.parseInt(response.body().getMemberCount());
                            tv_member_count.setVisibility(View.VISIBLE);
                            tv_member_count.setText(String.format("%s명", Utils.numberFormat(count)));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        tv_member_count.setVisibility(View.GONE);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<TeamMemberInfo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(DalriTixMainActivity.this, error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //팀 탈퇴하는 API(토큰, 팀아이디)
    private void teamDeleteAPI(String teamId) {
        Call<TeamDelete> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).deleteTeamAPI(teamId, DalriTixApp.token);
        call.enqueue(new Callback<TeamDelete>() {
            @Override
            public void onResponse(Call<TeamDelete> call, Response<TeamDelete> response) {
                if (response.isSuccessful() && response.body().getError() == null) {
                    if ("true".equals(response.body().getResult())) {
                        mPref.edit().putBoolean("TEAM_JOIN_CHECK", false).apply();
                        mPref.edit().putString("KEY_MY_TEAM_ID", null).apply();
                        mPref.edit().putString("KEY_MY_TEAM_NAME", null).apply();

                        mTeamId = "";
                        mTeamName = "";
                        drawer_layout.closeDrawers();
                        updateToolbar(pager.getCurrentItem());

                        // The community tabs and my page's team label follow the change.
                        CommunityFragment community = getCommunityFragment();
                        if (community.getView() != null) {
                            community.timelineDataReset(false);
                            community.getMyTeamListAPI();
                        }
                        MypageFragment mypage = (MypageFragment) mTabPagerAdapter.getFragment(TAB_MYPAGE);
                        if (mypage.getView() != null) {
                            mypage.refreshTeamInfo();
                        }
                    }
                } else {
                    Toast.makeText(DalriTixMainActivity.this, error_network, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TeamDelete> call, Throwable t) {
                Toast.makeText(DalriTixMainActivity.this, error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the exit ad once, so back can show it without waiting. No ad, or a failed request,
     * leaves mBackPressAd null.
     */
    private void loadBackPressAd() {
        JsonObjectRequest request = RestClient.getBackPressAd(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (response != null && !response.has("error") && !response.isNull("result")) {
                        JSONObject result = response.getJSONObject("result");
                        BackPressAd ad = new BackPressAd();
                        ad.key = result.optString("key", "");
                        ad.value = result.optString("value", "");
                        ad.detailUrl = result.optString("detailUrl", "");
                        ad.imageUrl = result.optString("imageUrl", "");
                        if (!TextUtils.isEmpty(ad.imageUrl)) {
                            mBackPressAd = ad;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        if (drawer_layout != null && drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawers();
            return;
        }

        if (mIsCashBandBack) {
            super.onBackPressed();
            return;
        }

        // With an exit ad, leaving shows it; without one, a second press within two seconds leaves.
        if (mBackPressAd != null) {
            startActivity(new Intent(this, BackPressAdActivity.class)
                    .putExtra(BackPressAdActivity.KEY_IMAGE_URL, mBackPressAd.imageUrl)
                    .putExtra(BackPressAdActivity.KEY_REDIRECT_URL, mBackPressAd.getRedirectUrl()));
            finish();
            return;
        }

        long now = System.currentTimeMillis();
        if (now - mBackPressedTime > BACK_PRESS_INTERVAL_MS) {
            mBackPressedTime = now;
            Toast.makeText(this, "'뒤로' 버튼을 한 번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }
}
