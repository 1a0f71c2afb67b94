/*
 * Shows one team's timeline as a paged list, with a right-side drawer that lists the team's
 * members, and lets the user join, leave or switch to this team. The team id and name come from
 * the launching intent. onCreate then asks the server for the user's own teams, which decides
 * whether the join prompt or the post button and leave controls appear, and for the first page of
 * posts. Paging uses mLastId and mLastTeam as a cursor, and mRefresh marks whether the next
 * timeline reply replaces the list or appends to it. Liked post ids live in mLikes and go to the
 * adapter with the rows on every redraw.
 */
package com.dalritix.dalritix.team.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.PhotoViewActivity;
import com.dalritix.dalritix.activity.StepBetTimelineAddActivity;
import com.dalritix.dalritix.dialog.TeamOutDialog;
import com.dalritix.dalritix.dialog.TransferTeamDialog;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.team.adapter.TeamMemberAdapter;
import com.dalritix.dalritix.team.adapter.TeamTimelineAdapter;
import com.dalritix.dalritix.timeline.activity.TimelineDetailActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.MyTeamListInfo;
import com.dalritix.dalritix.util.retrofit.model.TeamDelete;
import com.dalritix.dalritix.util.retrofit.model.TeamJoin;
import com.dalritix.dalritix.util.retrofit.model.TeamMemberInfo;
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

public class TeamTimelineActivity extends AppBarActivity implements TeamOutDialog.DialogViewClick,
		AppBarActivity.OnAppBarMenuClickListener,
		TeamTimelineAdapter.TimelineItemClick,
		TeamMemberAdapter.TeamMemberClick,
		TransferTeamDialog.DialogViewClick {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to pick which
	 * refresh to run.
	 */
	private static final int TIMELINE_ADD_RETURN = 1001;
	private static final int TEAM_TIMELINE_DETAIL = 1002;
	private static final int TIMELINE_IMAGE_DETAIL = 1003;

	@BindView(R.id.rv_story_list) RecyclerView rv_story_list;
	@BindView(R.id.rv_member_list) RecyclerView rv_member_list;
	@BindView(R.id.fab_add_post) FloatingActionButton fab_add_post;
	@BindView(R.id.drawer_layout) DrawerLayout drawer_layout;
	@BindView(R.id.progressBar) ProgressBar progressBar;
	@BindView(R.id.progressBarWaiting) ProgressBar progressBarWaiting;
	@BindView(R.id.tv_group_join) TextView tv_group_join;
	@BindView(R.id.tv_drawer_team_name) TextView tv_drawer_team_name;
	@BindView(R.id.sl_refresh) SwipeRefreshLayout sl_refresh;
	@BindView(R.id.ll_intend_layout) LinearLayout ll_intend_layout;
	@BindView(R.id.ll_story_coatchmark) LinearLayout ll_story_coatchmark;
	@BindView(R.id.tv_member_count) TextView tv_member_count;
	@BindView(R.id.tv_empty_member) TextView tv_empty_member;
	@BindView(R.id.li_team_go_out) LinearLayout li_team_go_out;
	@BindView(R.id.iv_team_go_out) ImageView iv_team_go_out;
	@BindView(R.id.v_bottom_line) View v_bottom_line;
	@BindView(R.id.tv_group_name) TextView tv_group_name;
	@BindView(R.id.tv_team_go_out) TextView tv_team_go_out;

	@BindString(R.string.error_network) String error_network;
	@BindString(R.string.team_story_join_intend) String team_story_join_intend;
	@BindString(R.string.team_first_register) String team_first_register;

	/**
	 * Rows handed to the timeline adapter; when the NOTICE_VISIBLE preference is true, index 0
	 * holds null as the notice placeholder and posts start at index 1.
	 */
	private ArrayList<Timelineinfo.TimelineModel> mTimelineList;
	private Timelineinfo.Notice mNotice;
	private TeamTimelineAdapter mTeamTimelineAdapter;
	private TeamOutDialog mTeamOutDialog;
	private TransferTeamDialog mTransferTeamDialog;
	private TeamMemberAdapter mTeamMemberAdapter;
	private SharedPreferences mPref;

	/**
	 * Ids of timelines the user has liked, filled from each timeline reply and updated by like
	 * calls and by results from the detail screens.
	 */
	private ArrayList<String> mLikes;
	private String mTeamId = "";
	private String mTeamName = "";
	/**
	 * Cursor taken from the last post of the latest non-empty page; empty strings ask the server
	 * for the first page.
	 */
	private String mLastId = "";
	private String mLastTeam = "";
	/**
	 * True means the next timeline reply rebuilds the list; the scroll listener sets it false
	 * before loading more, so that reply appends instead.
	 */
	private boolean mRefresh = true;
	private int mResponseSize = 0;
	/**
	 * True when the shown team is the user's team; it gates the leave dialog and the
	 * empty-timeline coach mark.
	 */
	private boolean mMyTeamCheck = false;
	/**
	 * Set after a join or leave; onBackPressed returns it as the "teamChange" extra.
	 */
	private boolean mTeamChange = false;

	/**
	 * True when getMyTeamListAPI found any team for the user, so tapping join offers the transfer
	 * dialog instead of joining at once.
	 */
	private boolean mAlreadyTeam = false;
	/**
	 * True while a leave-then-join sequence runs; teamDeleteAPI reads it to start teamJoinAPI
	 * instead of showing the left state, and teamJoinAPI clears it.
	 */
	private boolean mTransferTeam = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_story);
		setAppBarMenuImage(R.drawable.ic_grouplist);
		setOnAppBarMenuClickListener(this);

		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Must run before the title is built, since mTeamName comes from the intent extras.
		setIntentData();

		setAppBarTitle("#" + mTeamName);
		// The length check ignores the "#" prefix: a 12-character name gets size 14, while an
		// 11-character name keeps 18.
		if (mTeamName.length() > 11) {
			setAppBarTitleTextSize(14);
		} else {
			setAppBarTitleTextSize(18);
		}

		init();
		// Both requests are queued together and may return in either order; the timeline reply
		// reads mMyTeamCheck, which only the team-list reply sets.
		getMyTeamListAPI();
		getTimelineListAPI(mTeamId, mLastId, mLastTeam);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds both lists and their adapters and wires the refresh, paging and drawer listeners; it
	 * uses mTeamName, so setIntentData must come first.
	 */
	private void init() {
		mTimelineList = new ArrayList<>();
		mLikes = new ArrayList<>();

		tv_drawer_team_name.setText("#" + mTeamName);

		mTeamTimelineAdapter = new TeamTimelineAdapter(this);
		mTeamMemberAdapter = new TeamMemberAdapter(this);
		final LinearLayoutManager storyLayout = new LinearLayoutManager(this);
		final LinearLayoutManager memberLayout = new LinearLayoutManager(this);

		mTeamMemberAdapter.onItemClickListener(this);
		mTeamTimelineAdapter.onItemClickListener(this);

		rv_story_list.setLayoutManager(storyLayout);
		rv_story_list.setAdapter(mTeamTimelineAdapter);
		// Lets the button library hide and show the button as the story list scrolls.
		fab_add_post.attachToRecyclerView(rv_story_list);
		rv_member_list.setLayoutManager(memberLayout);
		rv_member_list.setAdapter(mTeamMemberAdapter);

		sl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting first makes the request fetch the first page, and mRefresh true makes
				// its reply replace the list.
				resetData();
				getTimelineListAPI(mTeamId, mLastId, mLastTeam);
			}
		});

		rv_story_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Loads the next page once the last item is on screen: with 20 items, the first
				// visible at 14 and 6 visible, 6 + 14 >= 20 fires. Lists of 10 or fewer items
				// never page, and clearing mRefresh stops further scroll events from sending
				// duplicate requests.
				if (mRefresh) {
					int visibleItemCount = storyLayout.getChildCount();
					int totalItemCount = storyLayout.getItemCount();
					int pastVisibleItems = storyLayout.findFirstVisibleItemPosition();

					if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
						if(totalItemCount > 10){
							mRefresh = false;
							getTimelineListAPI(mTeamId, mLastId, mLastTeam);
						}

					}
				}
			}
		});

		drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The spinner shows as soon as the drawer starts sliding; the member reply or the
				// drawer closing hides it.
				if(drawerView != null){
					if(!progressBar.isShown()){
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if(drawerView != null) {
					// Members are fetched again on every open.
					getMemberListAPI(mTeamId);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if(drawerView != null) {
					progressBar.setVisibility(View.GONE);
					// A fresh adapter replaces the old one so the next open starts empty, and the
					// team list is reloaded to refresh the join and leave controls.
					mTeamMemberAdapter = null;
					mTeamMemberAdapter = new TeamMemberAdapter(TeamTimelineActivity.this);
					mTeamMemberAdapter.onItemClickListener(TeamTimelineActivity.this);
					rv_member_list.setAdapter(mTeamMemberAdapter);
					getMyTeamListAPI();
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
	}

	/**
	 * Clears the paging cursor and sets mRefresh; callers run it before getTimelineListAPI so the
	 * reply rebuilds the list from the first page.
	 */
	private void resetData() {
		mLastId = "";
		mLastTeam = "";
		mRefresh = true;
	}

	@Override
	public void onAppBarMenuClick() {
		drawer_layout.openDrawer(Gravity.RIGHT, true);
	}

	@OnClick({ R.id.tv_group_join, R.id.fab_add_post,
			R.id.iv_team_go_out,R.id.tv_team_go_out,
			R.id.toolbar_back_btn, R.id.toolbar_menu_btn })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_group_join:
				// If the user is in any team, confirming the transfer dialog leads to onUseClick;
				// otherwise the join is sent directly.
				if (mAlreadyTeam) {
					//다른 팀에 가입을 했을때
					mTransferTeamDialog = new TransferTeamDialog(this);
					mTransferTeamDialog.onClick(this);
					mTransferTeamDialog.show();
				} else {
					teamJoinAPI(mTeamId);
				}
				break;
			case R.id.fab_add_post:
				// The result comes back to onActivityResult under TIMELINE_ADD_RETURN.
				startActivityForResult(new Intent(this, StepBetTimelineAddActivity.class)
								.putExtra("selectTeamName", mTeamName)
								.putExtra("selectTeamId", mTeamId),
						TIMELINE_ADD_RETURN);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
				break;
			case R.id.iv_team_go_out:
				// The leave dialog opens only for the user's own team; confirming it calls
				// onClickPositive.
				if(mMyTeamCheck){
					mTeamOutDialog = new TeamOutDialog(this);
					mTeamOutDialog.onClick(this);
					mTeamOutDialog.show();
				}
				break;
			case R.id.tv_team_go_out:
				if(mMyTeamCheck){
					mTeamOutDialog = new TeamOutDialog(this);
					mTeamOutDialog.onClick(this);
					mTeamOutDialog.show();
				}
				break;
			case R.id.toolbar_back_btn:
				TeamTimelineActivity.this.onBackPressed();
				break;
		}
	}

	/**
	 * getStringExtra returns null for a missing extra, which replaces the "" defaults of both
	 * fields.
	 */
	private void setIntentData(){
		if(getIntent() != null){
			mTeamName = getIntent().getStringExtra("teamName");
			mTeamId = getIntent().getStringExtra("teamId");
		}
	}

	@Override
	public void profileClick(final String userId, final String nickName) {
		new UserInfoDialog(this,userId,nickName).show();
	}

	@Override
	public void contentClick(String teamId, String timelineId) {
		startActivityForResult(new Intent(this,TimelineDetailActivity.class)
				.putExtra("teamId",teamId)
				.putExtra("timelineId",timelineId),TEAM_TIMELINE_DETAIL);
	}

	@Override
	public void imgClick(Timelineinfo.TimelineModel model) {
		// Opens the first image of the post, so the model needs at least one image URL; likeCheck
		// comes from the local mLikes set.
		startActivityForResult(new Intent(this, PhotoViewActivity.class)
				.putExtra("photoType", "contentImg")
				.putExtra("timelineId", model.getId())
				.putExtra("teamId", model.getTeam())
				.putExtra("imgUrl", model.getImageUrls().get(0))
				.putExtra("content", model.getBody())
				.putExtra("likeCount", model.getLikeCount())
				.putExtra("likeCheck", mLikes.contains(model.getId()))
				.putExtra("commentCount", model.getCommentCount()),TIMELINE_IMAGE_DETAIL);
	}

	@Override
	public void likeClick(String timelineId, String teamId) {
		postTimelineLikeAPI(timelineId, teamId);
	}

	@Override
	public void reportClick(final String timelineId, final String teamId) {
		// The positive button passes the dialog to postTimelineReport, which dismisses it on every
		// outcome.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.report_alert_msg));
		builder.setNegativeButton(getResources().getString(R.string.report_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.report),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						postTimelineReport(timelineId, teamId, dialog);
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled return changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TIMELINE_ADD_RETURN:
					//팀스토리 등록 하고 돌아 왔을때 리프레쉬
					resetData();
					// The cursor is reset and the adapter cleared before the first page is
					// reloaded, so the new post appears at the top.
					mTeamTimelineAdapter.clearAdapter();
					getTimelineListAPI(mTeamId, mLastId, mLastTeam);
					break;
				case TEAM_TIMELINE_DETAIL:
					//스토리 디테일 보다가 온 작업
					if(data != null) {
						// Detail screens return isLike and likeId; true adds the id once, the
						// contains check avoiding duplicates, and false removes it. The list is
						// then redrawn with no server call.
						if (data.getBooleanExtra("isLike", false)) {
							if (!mLikes.contains(data.getStringExtra("likeId"))) {
								mLikes.add(data.getStringExtra("likeId"));
							}
						} else {
							mLikes.remove(data.getStringExtra("likeId"));
						}
						mTeamTimelineAdapter.setDataNotify(mTimelineList, mLikes, mNotice);
					}
					break;
				case TIMELINE_IMAGE_DETAIL:
					//스토리 이미지 디테일 보다가 온 작업
					if(data != null) {
						if (data.getBooleanExtra("isLike", false)) {
							if (!mLikes.contains(data.getStringExtra("likeId"))) {
								mLikes.add(data.getStringExtra("likeId"));
							}
						} else {
							mLikes.remove(data.getStringExtra("likeId"));
						}
						mTeamTimelineAdapter.setDataNotify(mTimelineList, mLikes, mNotice);
					}
					break;
			}
		}
	}

	@Override
	public void memberProfileClick(final String userId, final String nickName) {
		new UserInfoDialog(this,userId,nickName).show();
	}

	@Override
	public void noticeClick() {
		// Stores NOTICE_VISIBLE false so later timeline replies add no placeholder row, then drops
		// row 0 from the current list.
		if(mTimelineList.size() != 0) {
			mPref.edit().putBoolean("NOTICE_VISIBLE", false).apply();
			mTimelineList.remove(0);
			mTeamTimelineAdapter.setDataNotify(mTimelineList, mLikes, mNotice);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; otherwise the activity always finishes with RESULT_OK,
		// adding teamChange when a join or leave happened.
		if(drawer_layout != null && drawer_layout.isDrawerOpen(Gravity.RIGHT)){
			drawer_layout.closeDrawers();
		} else {
			if(mTeamChange){
				Intent intent = new Intent();
				intent.putExtra("teamChange",mTeamChange);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_OK);
			}
			super.onBackPressed();
		}
	}

	/*
		Dialog Listner
	 */
	
	@Override
	public void onClickPositive() {
		// Confirmation from the leave dialog; it leaves the team currently shown.
		teamDeleteAPI(mTeamId);
	}

	/*
		RETROFIT API CALL
	 */

	//타임라인 리스트 불러오기
	private void getTimelineListAPI(String teamId, String lastId, String lastTeam) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", DalriTixApp.token);
		params.put("team", teamId);
		// Pages hold up to 20 posts; lastId and lastTeam are blank for the first page.
		params.put("limit", "20");
		params.put("lastId", lastId);
		params.put("lastTeam", lastTeam);

		Call<Timelineinfo> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getTimelineListAPI(params);
		call.enqueue(new Callback<Timelineinfo>() {
			@Override
			public void onFailure(Call<Timelineinfo> call, Throwable t) {
				mRefresh = true;
				sl_refresh.setRefreshing(false);
				Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<Timelineinfo> call, Response<Timelineinfo> response) {
				if (response.isSuccessful() && response.body().getError() == null) {
					// mRefresh picks the branch: replace the whole list, or append a page.
					if(mRefresh){
						// Adapter, rows and likes are all cleared first so no rows from an earlier
						// load remain.
						mTeamTimelineAdapter.clearAdapter();
						mTimelineList.clear();
						mLikes.clear();
						mResponseSize = response.body().getResult().size();
						// With the notice visible, null goes at index 0 and posts shift by one: 3
						// results give 4 rows, result i at row i + 1. mNotice is replaced only
						// when the reply carries a notice.
						if(mPref.getBoolean("NOTICE_VISIBLE",true)){
							if(response.body().getNotice() != null){
								mNotice = new Timelineinfo.Notice();
								mNotice.setTitle(response.body().getNotice().getTitle());
								mNotice.setDetail(response.body().getNotice().getDetail());
							}
							mTimelineList.add(0, null);
							for (int i = 0; i < mResponseSize; i++) {
								mTimelineList.add(i + 1, response.body().getResult().get(i));
							}
						} else {
							for (int i = 0; i < mResponseSize; i++) {
								mTimelineList.add(i, response.body().getResult().get(i));
							}
						}
						for (String likes : response.body().getLikes()) {
							mLikes.add(likes);
						}

						// A non-empty page moves the cursor to its last post; an empty first page
						// leaves the cursor and shows the coach mark only for the user's own team.
						if (mResponseSize != 0) {
							mLastId = response.body().getResult().get(mResponseSize - 1).getId();
							mLastTeam = response.body().getResult().get(mResponseSize - 1).getTeam();
							mRefresh = true;
							ll_story_coatchmark.setVisibility(View.GONE);
						} else {
							if(mMyTeamCheck){
								ll_story_coatchmark.setVisibility(View.VISIBLE);
							} else {
								ll_story_coatchmark.setVisibility(View.GONE);
							}
						}

						mTeamTimelineAdapter.setDataNotify(mTimelineList, mLikes, mNotice);

					} else {
						// Posts and likes are added at the end. An empty page leaves mRefresh
						// false, so the scroll listener requests no more pages until resetData
						// runs.
						mResponseSize = response.body().getResult().size();
						for (Timelineinfo.TimelineModel data : response.body().getResult()) {
							mTimelineList.add(data);
						}
						for (String likes : response.body().getLikes()) {
							mLikes.add(likes);
						}
						if (mResponseSize != 0) {
							mLastId = response.body().getResult().get(mResponseSize - 1).getId();
							mLastTeam = response.body().getResult().get(mResponseSize - 1).getTeam();
							mRefresh = true;
						}

						mTeamTimelineAdapter.setDataNotify(mTimelineList, mLikes, mNotice);
					}
					if (sl_refresh.isRefreshing()) {
						sl_refresh.setRefreshing(false);
					}
				} else {
					// After an error reply, or a failure above, mRefresh returns to true so
					// scrolling can request again, and the refresh spinner stops.
					mRefresh = true;
					sl_refresh.setRefreshing(false);
				}
			}
		});
	}

	//타임라인 좋아요 등록,해제
	private void postTimelineLikeAPI(final String timelineId, final String teamId) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", DalriTixApp.token);
		params.put("team", teamId);
		Call<TimelineLike> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).postTimelineLikeAPI(timelineId, params);
		call.enqueue(new Callback<TimelineLike>() {
			@Override
			public void onFailure(Call<TimelineLike> call, Throwable t) {
				Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<TimelineLike> call, Response<TimelineLike> response) {
				if (response.isSuccessful() && response.body().getError() == null) {
					if (response.body().getResult().isCancelLike()) {
						mLikes.remove(timelineId);
					} else {
						mLikes.add(timelineId);
					}
					mTeamTimelineAdapter.setDataNotify(mTimelineList, mLikes,mNotice);
				}
			}
		});
	}

	//타임라인 리포트
	private void postTimelineReport(String timelineId, String teamId, final DialogInterface dialog){
		// Any successful HTTP reply shows the done message, whatever its body holds; the dialog is
		// dismissed in both callbacks.
		Map<String, String> params = new HashMap<>();
		params.put("access_token", DalriTixApp.token);
		params.put("team", teamId);

		Call<TimelineReport> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).postTimelineReport(timelineId,params);
		call.enqueue(new Callback<TimelineReport>() {
			@Override
			public void onResponse(Call<TimelineReport> call, Response<TimelineReport> response) {
				if(response.isSuccessful()){
					Toast.makeText(TeamTimelineActivity.this,getResources().getString(R.string.report_done),Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TeamTimelineActivity.this,getResources().getString(R.string.error_try_again),Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}

			@Override
			public void onFailure(Call<TimelineReport> call, Throwable t) {
				Toast.makeText(TeamTimelineActivity.this,getResources().getString(R.string.error_try_again),Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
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
				// Members reach the adapter only when the list is non-empty. The count string is
				// parsed and shown through Utils.numberFormat with a suffix; a non-numeric count
				// leaves that view as it was. The spinner is hidden on every reply.
				if (response.isSuccessful() && response.body().getError() == null) {

					if (response.body().getResult().size() > 0) {
						tv_empty_member.setVisibility(View.GONE);
						mTeamMemberAdapter.setDataNotify(response.body().getResult(),
								response.body().getFriends());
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
				Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//팀 탈퇴하는 API(토큰, 팀아이디)
	private void teamDeleteAPI(final String myTeamId) {
		Call<TeamDelete> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class)
				.deleteTeamAPI(myTeamId,DalriTixApp.token);
		call.enqueue(new Callback<TeamDelete>() {
			@Override
			public void onFailure(Call<TeamDelete> call, Throwable t) {
				Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<TeamDelete> call, Response<TeamDelete> response) {
				if (response.isSuccessful()) {
					if (response.body().getError() == null) {
						if (response.body().getResult().equals("true")) {
							mPref.edit().putBoolean("TEAM_JOIN_CHECK", false).apply();
							mPref.edit().putString("KEY_MY_TEAM_ID", null).apply();
							mPref.edit().putString("KEY_MY_TEAM_NAME", null).apply();

							if(!mTransferTeam) {
								ll_intend_layout.setVisibility(View.VISIBLE);
								ll_story_coatchmark.setVisibility(View.GONE);
								li_team_go_out.setVisibility(View.GONE);
								fab_add_post.setVisibility(View.GONE);
								drawer_layout.closeDrawers();
								mTeamChange = true;
								mMyTeamCheck = false;
							} else {
								teamJoinAPI(mTeamId);
							}
						}
					} else {
						Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	//팀 가입하는 API (토큰, 팀아이디)
	private void teamJoinAPI(final String teamId) {
		// On a reply without error, stores this team as the user's, shows the post and leave
		// controls and reloads the first page. The first-register message and the transfer cleanup
		// run for any successful HTTP reply.
		Call<TeamJoin> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class)
				.putTeamJoinAPI(DalriTixApp.token, teamId);
		call.enqueue(new Callback<TeamJoin>() {
			@Override
			public void onFailure(Call<TeamJoin> call, Throwable t) {
				Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<TeamJoin> call, Response<TeamJoin> response) {
				if (response.isSuccessful()) {
					if (response.body().getError() == null) {
						mPref.edit().putBoolean("TEAM_JOIN_CHECK", true).apply();
						mPref.edit().putString("KEY_MY_TEAM_ID", mTeamId).apply();
						mPref.edit().putString("KEY_MY_TEAM_NAME", mTeamName).apply();

						ll_intend_layout.setVisibility(View.GONE);
						li_team_go_out.setVisibility(View.VISIBLE);
						fab_add_post.setVisibility(View.VISIBLE);
						mMyTeamCheck = true;
						mTeamChange = true;

						resetData();
						getTimelineListAPI(mTeamId, mLastId, mLastTeam);
					} else {
						Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
					}

					if(response.body().isFirstRegister()){
						Toast.makeText(TeamTimelineActivity.this, team_first_register, Toast.LENGTH_SHORT).show();
					}

					//다른팀 가입 프로퍼스바 끄기
					if(mTransferTeam) {
						mTransferTeam = false;
						if (progressBarWaiting.isShown()) {
							progressBarWaiting.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	//내가 가입하고 있는 팀 리스트를 불러오는 API
	private void getMyTeamListAPI() {
		// Only the first team in the reply is checked, by name, against mTeamName; a match shows
		// the member controls, and anything else shows the join prompt. mAlreadyTeam becomes true
		// whenever the list is non-empty, even when that team is this one.
		Call<MyTeamListInfo> call = DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getMyTeamListAPI(DalriTixApp.token);
		call.enqueue(new Callback<MyTeamListInfo>() {
			@Override
			public void onFailure(Call<MyTeamListInfo> call, Throwable t) {
				Toast.makeText(TeamTimelineActivity.this, error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<MyTeamListInfo> call, Response<MyTeamListInfo> response) {
				if (response.isSuccessful() && response.body().getError() == null) {
						if(response.body().getResult().size() > 0) {
							if (response.body().getResult().get(0).getName().equals(mTeamName)) {
								v_bottom_line.setVisibility(View.VISIBLE);
								li_team_go_out.setVisibility(View.VISIBLE);
								fab_add_post.setVisibility(View.VISIBLE);
								ll_intend_layout.setVisibility(View.GONE);
								mMyTeamCheck = true;
							} else {
								tv_group_name.setText("[" + mTeamName + "]" + team_story_join_intend);
								ll_intend_layout.setVisibility(View.VISIBLE);
								v_bottom_line.setVisibility(View.GONE);
								li_team_go_out.setVisibility(View.GONE);
								fab_add_post.setVisibility(View.GONE);
								mMyTeamCheck = false;
							}
							mAlreadyTeam = true;
						} else {
							tv_group_name.setText("[" + mTeamName + "]" + team_story_join_intend);
							ll_intend_layout.setVisibility(View.VISIBLE);
							v_bottom_line.setVisibility(View.GONE);
							li_team_go_out.setVisibility(View.GONE);
							fab_add_post.setVisibility(View.GONE);
							mMyTeamCheck = false;
							mAlreadyTeam = false;
						}
				}
			}
		});
	}

	/*
		다른팀 스토리에 들어가려 할때 DialogListner
	 */

	@Override
	public void onUseClick() {
		// Confirmation from the transfer dialog. With a stored team id, that team is left first
		// and the delete callback then joins this one; with none, no request is sent and the flag
		// and spinner are reset.
		mTransferTeam = true;
		progressBarWaiting.setVisibility(View.VISIBLE);
		//다른 팀 탈퇴후 가입 시작
		if(!TextUtils.isEmpty(mPref.getString("KEY_MY_TEAM_ID",""))){
			teamDeleteAPI(mPref.getString("KEY_MY_TEAM_ID",""));
		} else {
			mTransferTeam = false;
			progressBarWaiting.setVisibility(View.GONE);
		}
	}
}
