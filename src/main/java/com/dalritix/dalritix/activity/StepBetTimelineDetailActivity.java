/*
 * Shows one step-bet timeline post with its comments and lets the user like it, comment on it and
 * report the post or a comment. onCreate reads the serialized item from the intent and sets
 * winner-list mode from the "type" extra. It then fetches the post detail; only when that answer
 * arrives does it bind the views (initView) and load comments (refresh). The step-bet id sent with
 * each request comes from the item in winner-list mode and otherwise from the "STEPBET_ID"
 * preference. Comment and like actions set a flag that onBackPressed reads to decide whether to
 * reopen the main screen with refresh extras.
 */
package com.dalritix.dalritix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.OnSingleClickListener;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.TimelineComment;
import com.dalritix.dalritix.util.network.model.TimelineItem;
import com.dalritix.dalritix.util.view.SquareImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class StepBetTimelineDetailActivity extends AppCompatActivity {

	/**
	 * Starts as the item passed in the intent, is replaced by the server-parsed item in onCreate,
	 * and is then changed in place by like() and refresh().
	 */
	private TimelineItem TimeLineItem;
	private EditText et_input_comment;
	private TextView tv_hit_count, tv_like_comment_count, tv_profile_nickname, tv_item_date, tv_body_text_title, tv_body_text_msg , tv_location_text;
	private RelativeLayout rl_image_layout , rl_send_comment, rl_location_info;
	private SquareImageView iv_body_image;
	private LayoutInflater li;
	private NestedScrollView scv_base_scrollview;
	private ProgressBar pg_loding_comment;
	private ImageView iv_like_icon, iv_profile_image;
	private LinearLayout li_comment_layout;
	private boolean oldLikeStatus = false;

	/**
	 * True only when the "type" extra equals "winner_list". It makes requests use the item's own
	 * stepBetId, hides the report menu and skips the refresh relaunch on back.
	 */
	private boolean isWinnerList = false;
	/**
	 * Set as soon as a comment send or like tap starts, before any server answer, so a failed
	 * request still counts as a change.
	 */
	private boolean dirty = false;

	private SharedPreferences pref;

	/**
	 * Must run only after TimeLineItem holds the detail response, since every binding below reads
	 * it; onCreate calls it from that response handler.
	 */
	private void initView() {
		scv_base_scrollview = (NestedScrollView) findViewById(R.id.scv_base_scrollview);

		li_comment_layout = (LinearLayout) findViewById(R.id.li_comment_layout);
		iv_body_image = (SquareImageView) findViewById(R.id.iv_body_image);
		iv_like_icon = (ImageView) findViewById(R.id.iv_like_icon);
		iv_profile_image = (ImageView) findViewById(R.id.iv_profile_image);
		tv_profile_nickname = (TextView) findViewById(R.id.tv_profile_nickname);
		rl_location_info = (RelativeLayout) findViewById(R.id.rl_location_info);
		tv_location_text = (TextView) findViewById(R.id.tv_location_text);
		tv_item_date = (TextView) findViewById(R.id.tv_item_date);
		rl_image_layout = (RelativeLayout) findViewById(R.id.rl_image_layout);
		tv_body_text_title = (TextView) findViewById(R.id.tv_body_text_title);
		tv_body_text_msg = (TextView) findViewById(R.id.tv_body_text_msg);
		tv_hit_count = (TextView) findViewById(R.id.tv_hit_count);
		tv_like_comment_count = (TextView) findViewById(R.id.tv_like_comment_count);
		et_input_comment = (EditText) findViewById(R.id.et_input_comment);
		pg_loding_comment = (ProgressBar) findViewById(R.id.pg_loding_comment);
		rl_send_comment = (RelativeLayout) findViewById(R.id.rl_send_comment);
		rl_send_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is logged before the empty-input check, so taps with no text
				// are counted too.
				FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(StepBetTimelineDetailActivity.this);
				Bundle bundle = new Bundle();
				firebaseAnalytics.logEvent("community_reply", bundle);

				String comment = et_input_comment.getText().toString();
				if (comment == null || comment.isEmpty()) {
					return;
				}

				// The spinner is hidden again at the start of the response handler, on both the
				// error and success paths.
				pg_loding_comment.setVisibility(View.VISIBLE);
				dirty = true;
				String stepBetId;
				if (isWinnerList) {
					stepBetId = TimeLineItem.stepBetId;
				} else {
					stepBetId = pref.getString("STEPBET_ID", null);
				}
				// On success the input is cleared and refresh(true) reloads the whole comment list
				// and scrolls to the end, so the new comment shows without being added locally.
				JsonObjectRequest postStepBetComment = RestClient.postStepBetTimelineComment(stepBetId, TimeLineItem.id, comment, new ResponseHandler() {
					@Override
					public void handleResponse(JSONObject response) {
						pg_loding_comment.setVisibility(View.GONE);
						try {
							// A response carrying an "error" key means the server rejected the
							// comment; the text stays in the input so the user can retry.
							if (response.has("error")) {
								Toast.makeText(StepBetTimelineDetailActivity.this,
										getString(R.string.stepbet_story_comment_add_error),
										Toast.LENGTH_LONG).show();

								return;
							}

							dirty = true;
							et_input_comment.setText("");
							refresh(true);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(StepBetTimelineDetailActivity.this,
									getString(R.string.stepbet_story_comment_add_error),
									Toast.LENGTH_LONG).show();
						}
					}
				});

				((DalriTixApp) getApplication()).requestQueue().add(postStepBetComment);
			}
		});

		// The icon is set from isLike as computed from the detail response's "likes" array.
		if (TimeLineItem.isLike) {
			iv_like_icon.setImageResource(R.drawable.ic_favorite_p);
		}
		else {
			iv_like_icon.setImageResource(R.drawable.ic_favorite_n);
		}
		iv_like_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dirty = true;
				// Passing null lets like() fall back to the "STEPBET_ID" preference, matching how
				// the other requests choose the id.
				if (!isWinnerList) {
					like(TimeLineItem.id, null);
				}
				else {
					like(TimeLineItem.id, TimeLineItem.stepBetId);
				}
			}
		});

		iv_profile_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UserInfoDialog(StepBetTimelineDetailActivity.this, TimeLineItem.user.uid, TimeLineItem.user.nickname).show();
			}
		});
		// A URL starting with "http" is loaded directly; any other non-empty value is treated as a
		// key and resolved through ImageUrlCache. A null or empty URL leaves the layout's default
		// image.
		if (TimeLineItem.user.profileUrl != null && !TimeLineItem.user.profileUrl.isEmpty()) {

			if (TimeLineItem.user.profileUrl.startsWith("http")) {
				Picasso.with(this)
						.load(TimeLineItem.user.profileUrl)
						.placeholder(R.drawable.img_mypage)
						.transform(new CircleTransformation())
						.into(iv_profile_image);
			}
			else {
				Picasso.with(this)
						.load(ImageUrlCache.getInstance().getImageUrl(TimeLineItem.user.profileUrl))
						.placeholder(R.drawable.img_mypage)
						.transform(new CircleTransformation())
						.into(iv_profile_image);
			}
		}

		// The image area is shown only when the post has an image; otherwise it is set to GONE so
		// it takes no space.
		if (TimeLineItem.imgUrl != null && !TimeLineItem.imgUrl.isEmpty()) {
			rl_image_layout.setVisibility(View.VISIBLE);
			Picasso.with(StepBetTimelineDetailActivity.this)
					.load(ImageUrlCache.getInstance().getImageUrl(TimeLineItem.imgUrl))
					.into(iv_body_image);
			iv_body_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Counts are passed as strings, and "type" is "winner_list" or null, mirroring
					// the extras this screen itself reads.
					startActivity(new Intent(StepBetTimelineDetailActivity.this, PhotoViewActivity.class)
							.putExtra("photoType", "lottoImg")
							.putExtra("imgUrl", TimeLineItem.imgUrl)
							.putExtra("content", TimeLineItem.body)
							.putExtra("likeCount", String.valueOf(TimeLineItem.likeCount))
							.putExtra("commentCount", String.valueOf(TimeLineItem.commentCount))
							.putExtra("likeCheck", TimeLineItem.isLike)
							.putExtra("item", TimeLineItem)
							.putExtra("type", isWinnerList ? "winner_list" : null));

				}
			});
		}
		else {
			rl_image_layout.setVisibility(View.GONE);
		}

		tv_profile_nickname.setText(TimeLineItem.user.nickname);
		// A null or empty title falls back to the body, so the title line is never blank when a
		// body exists.
		if (TimeLineItem.title == null || TimeLineItem.title.equals("")) {
			tv_body_text_title.setText(TimeLineItem.body);
		}
		else {
			tv_body_text_title.setText(TimeLineItem.title);
		}

		tv_body_text_msg.setText(TimeLineItem.body);

		// The stored dateTime is wrapped in a joda DateTime so the relative "ago" text can be
		// computed.
		tv_item_date.setText(Utils.getAgoString(this, new DateTime(TimeLineItem.dateTime)));

		// A null address hides the location row with INVISIBLE, which keeps its space in the
		// layout, unlike GONE.
		if (TimeLineItem.address != null) {
			rl_location_info.setVisibility(View.VISIBLE);
			tv_location_text.setText(TimeLineItem.address);
		}
		else {
			rl_location_info.setVisibility(View.INVISIBLE);
		}

		tv_hit_count.setText("조회수 " + TimeLineItem.hitCount + "회");
		// The format string receives the like count first and the comment count second, both as
		// strings; like() and refresh() rebuild the same text after changing either count.
		tv_like_comment_count.setText(String.format(getString(R.string.like_comment_count), String.valueOf(TimeLineItem.likeCount), String.valueOf(TimeLineItem.commentCount)));
	}


	/**
	 * The server toggles the like, and its "cancelLike" flag says which way it went. The local
	 * count is adjusted instead of refetched: with likeCount 5 and cancelLike false, the count
	 * becomes 6 and the icon is filled. A malformed response is logged and leaves the icon and
	 * count unchanged.
	 */
	private void like(String id, String stepBetId) {
		if (stepBetId == null) {
			stepBetId = pref.getString("STEPBET_ID", null);
		}

		JsonObjectRequest postStepBetLike = RestClient.postStepBetTimelineLike(stepBetId, id, new ResponseHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					JSONObject result = response.getJSONObject("result");
					boolean cancelLike = result.getBoolean("cancelLike");
					if (cancelLike) {
						iv_like_icon.setImageResource(R.drawable.ic_favorite_n);
						TimeLineItem.likeCount--;
						TimeLineItem.isLike = false;

					}
					else {
						iv_like_icon.setImageResource(R.drawable.ic_favorite_p);
						++TimeLineItem.likeCount;
						TimeLineItem.isLike = true;
					}

					tv_like_comment_count.setText(String.format(getString(R.string.like_comment_count), String.valueOf(TimeLineItem.likeCount), String.valueOf(TimeLineItem.commentCount)));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		((DalriTixApp) getApplication()).requestQueue().add(postStepBetLike);
	}

	/**
	 * Reloads every comment for the post and rebuilds the comment list from scratch. With
	 * moveToBottom true it also scrolls to the end, which is used after sending a comment.
	 */
	private void refresh(final boolean moveToBottom) {
		String stepBetId;

		if (isWinnerList) {
			stepBetId = TimeLineItem.stepBetId;
		} else {
			stepBetId = pref.getString("STEPBET_ID", null);
		}

		JsonObjectRequest getStepBetComment = RestClient.getStepBetTimelineComment(stepBetId, TimeLineItem.id, new ResponseHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				// The spinner shown while sending a comment is hidden here, whether or not the
				// response parses.
				pg_loding_comment.setVisibility(View.GONE);
				try {
					JSONArray arr = response.getJSONArray("result");

					ArrayList<TimelineComment> arrayList = ResponseParser.parseStepBetTimelineComment(arr);

					// The comment count is taken from the fetched list size, overriding whatever
					// count the item held. onBackPressed forwards this value.
					TimeLineItem.commentCount = arrayList.size();
					// Old rows are removed before new ones are added, so repeated refreshes never
					// duplicate comments.
					li_comment_layout.removeAllViews();

					tv_like_comment_count.setText(String.format(getString(R.string.like_comment_count), String.valueOf(TimeLineItem.likeCount), String.valueOf(TimeLineItem.commentCount)));

					for (int i = 0; i < arrayList.size(); i++) {
						final TimelineComment commentItem = arrayList.get(i);

						// Each row is inflated without a parent and then added to
						// li_comment_layout at the end of the loop.
						View root = li.inflate(R.layout.listitem_stepbet_timeline_comment, null);

						ImageView profile = (ImageView) root.findViewById(R.id.profile);
						TextView nickname = (TextView) root.findViewById(R.id.nickname);
						TextView ago = (TextView) root.findViewById(R.id.ago);
						TextView body = (TextView) root.findViewById(R.id.body);
						TextView report = (TextView) root.findViewById(R.id.tv_comment_report);

						// Same http-versus-cache-key rule as the post author's picture in
						// initView.
						if (commentItem.user.profileUrl != null && !commentItem.user.profileUrl.isEmpty()) {
							if (commentItem.user.profileUrl.startsWith("http")) {
								Picasso.with(StepBetTimelineDetailActivity.this)
										.load(commentItem.user.profileUrl)
										.placeholder(R.drawable.img_mypage)
										.transform(new CircleTransformation())
										.into(profile);
							}
							else {
								Picasso.with(StepBetTimelineDetailActivity.this)
										.load(ImageUrlCache.getInstance().getImageUrl(commentItem.user.profileUrl))
										.placeholder(R.drawable.img_mypage)
										.transform(new CircleTransformation())
										.into(profile);
							}
						}

						nickname.setText(commentItem.user.nickname);
						ago.setText(Utils.getAgoString(StepBetTimelineDetailActivity.this, commentItem.dateTime));
						body.setText(commentItem.body);

						profile.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								new UserInfoDialog(StepBetTimelineDetailActivity.this, commentItem.user.uid, commentItem.user.nickname).show();
							}
						});
						report.setOnClickListener(new OnSingleClickListener() {
							@Override
							public void onSingleClick(View v) {
								AlertDialog.Builder ab = new AlertDialog.Builder(StepBetTimelineDetailActivity.this);
								ab.setMessage(getResources().getString(R.string.report_alert_msg));
								ab.setNegativeButton(getResources().getString(R.string.report_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								});
								ab.setPositiveButton(getResources().getString(R.string.report), new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, int whichButton) {

										// The comment is identified by the post id plus the
										// comment's dateString; no separate comment id is sent.
										JsonObjectRequest reportComment = RestClient.postStepBetCommentReport(TimeLineItem.id, commentItem.dateString, new ResponseHandler() {
											@Override
											public void handleResponse(JSONObject response) {

												try{
													// Success needs a "result" that is present, non-null
													// and true; anything else shows the retry message.
													if (!response.isNull("result") && response.getBoolean("result") == true) {
														Toast.makeText(StepBetTimelineDetailActivity.this, getResources().getString(R.string.report_done), Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(StepBetTimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
													}

												} catch (Exception e) {
													e.printStackTrace();

													Toast.makeText(StepBetTimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
												}
												// The dialog is dismissed only once the server
												// answers, on success or failure alike.
												dialog.dismiss();
											}
										});

										((DalriTixApp) getApplication()).requestQueue().add(reportComment);
									}
								});
								ab.show();
							}
						});
						li_comment_layout.addView(root);

						// One scroll runnable is posted per row, so three comments post three
						// scrolls. Posting defers each until after layout, so the new rows are
						// measured before the scroll. With zero comments no scroll happens.
						if (moveToBottom) {
							scv_base_scrollview.post(new Runnable() {
								@Override
								public void run() {
									scv_base_scrollview.fullScroll(View.FOCUS_DOWN);
								}
							});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		((DalriTixApp) getApplication()).requestQueue().add(getStepBetComment);
	}

	/**
	 * Reports the whole post rather than a single comment; onOptionsItemSelected calls it for the
	 * menu item with order 100.
	 */
	private void report() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(getResources().getString(R.string.report_alert_msg));
		ab.setNegativeButton(getResources().getString(R.string.report_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		ab.setPositiveButton(getResources().getString(R.string.report), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {

				JsonObjectRequest reportTimeline = RestClient.postStepBetTimelineReport(TimeLineItem.id, new ResponseHandler() {
					@Override
					public void handleResponse(JSONObject response) {
						boolean result = false;
						try{
							// A response without a boolean "result" throws and falls into the
							// catch below, showing the retry message.
							result = response.getBoolean("result");
							if (result) {
								Toast.makeText(StepBetTimelineDetailActivity.this, getResources().getString(R.string.report_done), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(StepBetTimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();

							Toast.makeText(StepBetTimelineDetailActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});

				((DalriTixApp) getApplication()).requestQueue().add(reportTimeline);
			}
		});
		ab.show();
	}

	@Override
	public void onBackPressed() {
		finish();
		// finish() has already been called, but starting the main activity still works here. The
		// extras tell it which post to update and give the comment count from the last refresh.
		if (!isWinnerList && dirty) {
			startActivity(new Intent(StepBetTimelineDetailActivity.this, DalriTixMainActivity.class)
					.putExtra("timeline_refresh", true)
					.putExtra("id", TimeLineItem.id)
					.putExtra("update", true)
					.putExtra("comment_count", TimeLineItem.commentCount));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_stepbet_timeline_detail);

		// Lets this screen appear over the lock screen and dismiss the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		li = getLayoutInflater();
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// GET INTENT DATA
		Intent getItentData = getIntent();
		// With no intent the layout stays unbound and no request is made.
		if (getItentData == null) {
			return;
		}
		// A missing or wrong "item" extra makes the cast or the isLike read throw, and onCreate
		// returns with nothing loaded.
		try {
			TimeLineItem = (TimelineItem) getItentData.getSerializableExtra("item");
			oldLikeStatus = TimeLineItem.isLike;

			Utils.LOG( "#### 좋아요 상태 => " + TimeLineItem.isLike);
			Utils.LOG("#### 아이템 아이디 => " + TimeLineItem.id);

		} catch (Exception e) {
			return;
		}

		// Any "type" value other than "winner_list", including none, leaves normal mode.
		if (getItentData.getStringExtra("type") != null) {
			if (getItentData.getStringExtra("type").equals("winner_list")) {
				isWinnerList = true;
			}
			else {
				isWinnerList = false;
			}
		}
		else {
			isWinnerList = false;
		}

		String stepBetId;
		if (isWinnerList) {
			stepBetId = TimeLineItem.stepBetId;
		} else {
			stepBetId = pref.getString("STEPBET_ID",null);
		}

		JsonObjectRequest getStepBetTimelineDetail = RestClient.getStepBetTimelineDetail(stepBetId, TimeLineItem.id, new ResponseHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					JSONObject result = response.getJSONObject("result");
					// The parsed server item replaces the intent item entirely; the intent copy
					// was only needed for the ids of this request.
					TimeLineItem = ResponseParser.parseStepBetTimelineItem(result);

					// "likes" lists liked post ids. isLike becomes true on the first match and
					// stops there. If the array is non-empty with no match, it ends false. If
					// "likes" is null or empty, the parser's value stands.
					if (!response.isNull("likes")) {
						JSONArray arr = response.getJSONArray("likes");
						for (int i = 0; i < arr.length(); i++) {
							String likes = (String) arr.get(i);

							if (TimeLineItem.id == null) {
								continue;
							}
							if (TimeLineItem.id.equals(likes)) {
								TimeLineItem.isLike = true;
								break;
							}
							else {
								TimeLineItem.isLike = false;
							}
						}
					}


				} catch (Exception e) {
					e.printStackTrace();
				}

				initView();
				refresh(false);
			}
		});

		((DalriTixApp) getApplication()).requestQueue().add(getStepBetTimelineDetail);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The report menu appears only outside winner-list mode and for posts not marked as
		// raffle.
		if (!isWinnerList && !TimeLineItem.raffle) {
			getMenuInflater().inflate(R.menu.stepbet_timeline_report, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The report action is picked by the item's order value rather than its id. The switch
		// below still runs and passes that item on to the superclass.
		if (item.getOrder() == 100) {
			report();
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation returns to the parent activity without the refresh extras that
				// back navigation may send.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


}
