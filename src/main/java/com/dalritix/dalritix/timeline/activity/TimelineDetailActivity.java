/*
 * Shows one timeline post and its comments for a team, identified by the teamId and timelineId
 * extras of the launching intent. onCreate builds the comment list and loads the post through
 * getTimelineDetailAPI. That same call reloads the post after a successful comment, a successful
 * like, or a return from the photo viewer that carries data. A successful like sets mTimelineLike
 * and mIsLike, the photo viewer's result sets mIsLike, and onBackPressed hands both back to the
 * caller. Reports go through a confirmation dialog and then postTimelineReport. All requests are
 * asynchronous Retrofit calls whose callbacks update the views.
 */
package com.dalritix.dalritix.timeline.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.PhotoViewActivity;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.timeline.adapter.CommentListAdapter;
import com.dalritix.dalritix.timeline.adapter.decoration.ListDividerClass;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.AddCommentInfo;
import com.dalritix.dalritix.util.retrofit.model.TimelineDetailInfo;
import com.dalritix.dalritix.util.retrofit.model.TimelineLike;
import com.dalritix.dalritix.util.retrofit.model.TimelineReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
* Class Name : TimelineDetailActivity
* Description : 타임라인 상세보기
*/

public class TimelineDetailActivity extends AppBarActivity implements AppBarActivity.OnAppBarMenuClickListener, CommentListAdapter.TimelineViewClick{

	@BindView(R.id.progress) ProgressBar progress; //로딩

	@BindView(R.id.rv_comment_list) RecyclerView rv_comment_list; //타임라인 상세보기 리스트
	@BindView(R.id.et_input_comment) EditText et_input_comment; //댓글 입력창
	@BindView(R.id.iv_comment_send) ImageView iv_comment_send; //댓글 전송버튼

	private CommentListAdapter mCommentListAdapter; //타임라인 상세보기 댓글 리스트
	private ArrayList<TimelineDetailInfo.CommentModel> mCommentLists; //댓글 리스트

	/**
	 * init overwrites both ids from the intent extras, and getStringExtra returns null for an
	 * absent extra, so these empty defaults do not survive a missing extra.
	 */
	private String mTeamId = ""; // 팀 id
	private String mTimelineId = ""; //타임라인 id
	/**
	 * This stays empty unless a like request succeeds. onBackPressed returns it as likeId so the
	 * caller can tell which post changed.
	 */
	private String mTimelineLike = ""; //좋아요를 누른 타임라인 id
	/**
	 * Both the like response and the photo viewer's result write this, so whichever arrives last
	 * decides the value returned.
	 */
	private boolean mIsLike = false; //전 화면에 돌려줄 좋아요 여부

	/**
	 * This request code links onActivityResult back to the photo viewer started in bodyImgClick.
	 */
	private static final int TIMELINE_IMAGE_DETAIL = 1001; //타임라인 이미지 확대 보기

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline_detail);

		// These flags let this screen show over the lock screen and dismiss a non-secure keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setAppBarTitle(R.string.comment);
		setAppBarMenuImage(R.drawable.btn_warninglight_brown);
		setOnAppBarMenuClickListener(this);

		// init must run before the first load, because it reads the ids and creates the list and
		// adapter that the response callback fills.
		init();

		getTimelineDetailAPI(mTeamId, mTimelineId, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init(){

		mTeamId = getIntent().getStringExtra("teamId");
		mTimelineId = getIntent().getStringExtra("timelineId");

		//data
		mCommentLists = new ArrayList<>();

		//adapter
		mCommentListAdapter = new CommentListAdapter(TimelineDetailActivity.this, mCommentLists);
		// Row actions in the adapter, such as like, report, profile and image taps, come back to
		// the TimelineViewClick methods of this activity.
		mCommentListAdapter.onItemClickListener(this);

		//layoutManager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

		//listView
		rv_comment_list.setLayoutManager(linearLayoutManager);
		rv_comment_list.addItemDecoration(new ListDividerClass(TimelineDetailActivity.this, LinearLayoutManager.VERTICAL));
		rv_comment_list.setAdapter(mCommentListAdapter);
	}

	/**
	 *
	 * 타임라인 정보 가져오기
	 * @param teamId
	 * @param timelineId
	 * @param isPostComment 목록 맨 아래로 스크롤할지 여부
	 */
	private void getTimelineDetailAPI(String teamId, String timelineId, final boolean isPostComment){
		Map<String,String> params = new HashMap<>();
		params.put("team", teamId);
		params.put("timeline", timelineId);
		params.put("access_token", DalriTixApp.token);
		// The progress bar is shown for each request and hidden on every path through both
		// callbacks.
		progress.setVisibility(View.VISIBLE);
		DalriTixAPI galleryWalkAPI_Retrofit = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
		Call<TimelineDetailInfo> call = galleryWalkAPI_Retrofit.getTimelineDetailAPI(params);
		// On Android, enqueue sends the request in the background and delivers onResponse or
		// onFailure on the main thread, so the callbacks can touch views directly.
		call.enqueue(new Callback<TimelineDetailInfo>() {
			@Override
			public void onResponse(Call<TimelineDetailInfo> call, Response<TimelineDetailInfo> response) {
				final TimelineDetailInfo retroData = response.body();
				// The body is null for non-2xx responses, so the isSuccessful check must come
				// first. If either check fails, the progress bar is hidden and an error is shown.
				if(response.isSuccessful() && retroData.getError() == null){ //HTTP status code 200 응답
					// The list is cleared and refilled in place, so mCommentLists stays the same
					// object that init passed to the adapter.
					mCommentLists.clear();
					mCommentLists.addAll(retroData.getComments());
					// This reverses the order the server sent, so comments received as c1, c2, c3
					// are listed as c3, c2, c1.
					Collections.reverse(mCommentLists);
					mCommentListAdapter.setDataNotify(retroData.getResult(), mCommentLists);
					progress.setVisibility(View.GONE);

					if(isPostComment){
						// Passing getItemCount(), one past the last index, scrolls to the end of
						// the list after a comment has been posted.
						rv_comment_list.smoothScrollToPosition(mCommentListAdapter.getItemCount());
					}

				}else{
					progress.setVisibility(View.GONE);
					Toast.makeText(TimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
				}

			//Todo : 오류처리
			}

			@Override
			public void onFailure(Call<TimelineDetailInfo> call, Throwable t) {
				//Todo : 에러처리
				progress.setVisibility(View.GONE);
				Toast.makeText(TimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnTextChanged(R.id.et_input_comment)
	public void viewOnTextChanged(Editable s){
		// The send button takes taps only while the field holds at least one character. Spaces
		// count, so a body of only spaces can still be sent.
		if(s.length() > 0){
			iv_comment_send.setClickable(true);
		}else{
			iv_comment_send.setClickable(false);
		}
	}

	@OnClick({R.id.iv_comment_send})
	public void viewOnClick(View v){
		switch (v.getId()){
			case R.id.iv_comment_send:
				postCommentAPI(mTimelineId,et_input_comment.getText().toString(),mTeamId);
				break;
		}
	}

	/**
	 * 텍스트 댓글
	 */
	private void postCommentAPI(String timeline, String body, String teamId){

		Map<String,String> params = new HashMap<>();
		params.put("access_token", DalriTixApp.token);
		params.put("body",body);
		params.put("team", teamId);

		if(!teamId.equals("ALL")){
			params.put("team", teamId);
		}
		DalriTixAPI galleryWalkAPI_Retrofit = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
		Call<AddCommentInfo> call = galleryWalkAPI_Retrofit.postComment(timeline, params);
		call.enqueue(new Callback<AddCommentInfo>() {
			@Override
			public void onResponse(Call<AddCommentInfo> call, Response<AddCommentInfo> response) {
				AddCommentInfo retroData = response.body();
				// Only on success is the field cleared and the post reloaded with scrolling. A
				// failed post leaves the typed text in place so it can be sent again.
				if(response.isSuccessful() == true && retroData.getError() == null) { //HTTP status code 200 응답
					et_input_comment.setText("");
					getTimelineDetailAPI(mTeamId,mTimelineId, true);
				}
			}

			@Override
			public void onFailure(Call<AddCommentInfo> call, Throwable t) {
				//Todo : 에러처리
			}
		});
	}

	/**
	 * 좋아요 API
	 */
	private void postTimelineLikeAPI(final String timelineId, String teamId){

		Map<String,String> params = new HashMap<>();
		params.put("access_token", DalriTixApp.token);
		params.put("team", teamId);
		DalriTixAPI galleryWalkAPI_Retrofit = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
		Call<TimelineLike> call = galleryWalkAPI_Retrofit.postTimelineLikeAPI(timelineId, params);
		call.enqueue(new Callback<TimelineLike>() {
			@Override
			public void onResponse(Call<TimelineLike> call, Response<TimelineLike> response) {
				TimelineLike retroData = response.body();
				// On success this post's id is recorded for the caller. isCancelLike true means
				// the tap removed an existing like, so mIsLike ends up as the post's new like
				// state.
				if(response.isSuccessful() == true && retroData.getError() == null) { //HTTP status code 200 응답
					mTimelineLike = timelineId;
					if(retroData.getResult().isCancelLike() == true){
						mIsLike = false;
					}else{
						mIsLike = true;
					}
					// The reload lets the adapter show the server's updated state for the post.
					getTimelineDetailAPI(mTeamId,mTimelineId, false);
				}
			}

			@Override
			public void onFailure(Call<TimelineLike> call, Throwable t) {
				//Todo : 에러처리
			}
		});
	}

	/**
	 * 타임라인 신고 공통 메소드
	 * 1. 하단 바로 신고하기
	 * 2. 우측 상단 신고하기
	 */
	private void postTimelineReport(String timelineId, String teamId, final DialogInterface dialog){
		Map<String,String> params = new HashMap<>();
		params.put("access_token", DalriTixApp.token);
		params.put("team", teamId);
		DalriTixAPI dalritixAPI_Retrofit = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
		Call<TimelineReport> call = dalritixAPI_Retrofit.postTimelineReport(timelineId, params);

		call.enqueue(new Callback<TimelineReport>() {
			@Override
			public void onResponse(Call<TimelineReport> call, Response<TimelineReport> response) {
				// A successful response whose result is false shows no message. Either callback
				// dismisses the dialog once the call finishes.
				if(response.isSuccessful()){
					if(response.body().isResult()){
						Toast.makeText(TimelineDetailActivity.this, getResources().getString(R.string.report_done), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(TimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}

			@Override
			public void onFailure(Call<TimelineReport> call, Throwable t) {
				Toast.makeText(TimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 타임라인 상세보기 이미지 콘텐츠 클릭
	 * @param contents
	 */
	@Override
	public void bodyImgClick(TimelineDetailInfo.Result contents) {
		// Only the first image URL is passed, so contents must hold at least one image. The photo
		// view returns its result to onActivityResult under TIMELINE_IMAGE_DETAIL.
		startActivityForResult(new Intent(TimelineDetailActivity.this, PhotoViewActivity.class)
				.putExtra("photoType", "contentImg")
				.putExtra("timelineId", contents.getId())
				.putExtra("teamId", contents.getTeam())
				.putExtra("imgUrl", contents.getImageUrls().get(0))
				.putExtra("content", contents.getBody())
				.putExtra("likeCount", contents.getLikeCount())
				.putExtra("likeCheck", contents.isLike())
				.putExtra("commentCount",contents.getCommentCount()), TIMELINE_IMAGE_DETAIL);
	}

	/**
	 * 현재 보이는 타임라인 신고하기 클릭
	 */
	@Override
	public void onAppBarMenuClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.report_alert_msg));
		builder.setNegativeButton(getResources().getString(R.string.report_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.report), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The app bar report always uses the team id from the intent, while reportClick
				// uses the team id the adapter passes. Both report the post with mTimelineId.
				postTimelineReport(mTimelineId, mTeamId, dialog);
			}
		});
		builder.show();
	}

	/**
	 * 타임라인 좋아요 클릭
	 */
	@Override
	public void likeClick() {
		// A like always targets the post this screen shows and uses the team id from the intent.
		postTimelineLikeAPI(mTimelineId, mTeamId);
	}

	/**
	 * 타임라인 하단바 신고하기 클릭
	 * @param teamId
	 */
	@Override
	public void reportClick(final String teamId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.report_alert_msg));
		builder.setNegativeButton(getResources().getString(R.string.report_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.report), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				postTimelineReport(mTimelineId, teamId, dialog);
			}
		});
		builder.show();
	}

	/**
	 * 타임라인 하단바 내 프로필 클릭
	 * @param userId
	 */
	@Override
	public void myProfileClick(String userId, String nickname) {
		UserInfoDialog userInfoDialog = new UserInfoDialog(TimelineDetailActivity.this, userId, nickname);
		userInfoDialog.show();
	}

	/**
	 * 타임라인 소속된 팀 클릭
	 * @param teamName
	 */
	@Override
	public void teamNameClick(String teamName, String teamId) {
		startActivity(new Intent(TimelineDetailActivity.this, TeamTimelineActivity.class)
				.putExtra("teamName", teamName)
				.putExtra("teamId", teamId));
		// The slide-in animation replaces the default transition when the team timeline opens.
		TimelineDetailActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
	}

	/**
	 * 댓글 사용자 프로필 클릭
     * @param userId
     */
	@Override
	public void userProfileClick(String userId, String userName) {
		UserInfoDialog userInfoDialog = new UserInfoDialog(TimelineDetailActivity.this, userId, userName);
		userInfoDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case TIMELINE_IMAGE_DETAIL:
				// When data is null, no state changes and nothing is reloaded.
				if(data != null){
					// A missing isLike extra counts as false. mTimelineLike is not set here, so
					// onBackPressed still reports the id from the last successful like on this
					// screen, or its current value if there was none.
					if(data.getBooleanExtra("isLike", false) == true){
						mIsLike = true;
					}else{
						mIsLike = false;
					}
					getTimelineDetailAPI(mTeamId,mTimelineId, false);
				}
				break;
		}
	}

	/**
	 * 전 화면에 좋아요 or 좋아요 취소를 한 타임라인 id return
	 * 전 화면에서 리스트를 다시 갱신할 수 있도록
	 */
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, because that call finishes the activity.
		// For example, after one successful unlike, the caller receives likeId equal to this
		// post's id and isLike false.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("likeId", mTimelineLike);
		returnIntent.putExtra("isLike", mIsLike);
		setResult(RESULT_OK, returnIntent);

		super.onBackPressed();
	}
}
