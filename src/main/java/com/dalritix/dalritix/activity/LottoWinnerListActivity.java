/*
 * Shows a lotto winner timeline as a pull-to-refresh list, with a rotating banner above it that
 * cycles through recent winners. onResume starts two independent requests: fetchData fills the
 * list through a new TimelineListAdapter, and getLottoWinnerList feeds setWinnerBanner. The banner
 * shows the first winner at once, then posts one delayed step per remaining winner at 5-second
 * intervals. After the last step, a 9000 message on mAnimationEndHandler replays the stored list,
 * so the cycle repeats until onPause clears the pending callbacks. Rows share likeList and
 * selectedIndex with the activity so that like state and scroll position survive a refetch.
 */
package com.dalritix.dalritix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.TimelineItem;
import com.dalritix.dalritix.util.network.model.Winner;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class LottoWinnerListActivity extends BaseActivity {

	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private TimelineListAdapter adapter;
	private LinearLayout empty;
	private SharedPreferences pref;
	private RelativeLayout rl_realtime_winner_info_layout, rl_realtime_winner_info;
	private TextView tv_lotto_winner_msg, tv_lotto_winner_time;
	private ImageView iv_lotto_winner_item_image;
	private ProgressBar progress;
	private ArrayList<Winner> mLottoWinnerList;
	/**
	 * Number of winners the banner has shown in the current cycle; the first winner counts as 1,
	 * and each finished animation step adds one until the last step triggers the replay.
	 */
	private int ANMATION_COUNT = 0;
	/**
	 * Ids of timeline items the user has liked, filled from the response's "likes" array; rows
	 * read it to pick the heart icon, and it is passed to the detail screen.
	 */
	private ArrayList<String> likeList = new ArrayList<String>();
	/**
	 * Position of the row last tapped; after a refetch the list jumps back to it, and 0 means stay
	 * at the top.
	 */
	private int selectedIndex = 0;

	@Override
	public void onBackPressed() {
		// The slide-out transition has to be set right after finish so it applies to this
		// activity's exit.
		finish();
		overridePendingTransition(R.anim.none, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotto_winner_list);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Keeps the screen on, turns it on, shows the activity over the lock screen and dismisses
		// the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// Analytics failures are caught so they never stop the screen from being created.
		try{
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle params = new Bundle();
			mFirebaseAnalytics.logEvent("lotto_winner_enter", params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the timeline on every resume, including the first one after onCreate, so changes
		// made in the detail or photo screens show up.
		refresh(false);

		// Drops any banner steps still pending from before the pause; getLottoWinnerList then
		// rebuilds the cycle from fresh data.
		if(mAnimationHandler != null && mAnimationRunnable != null) {
			ANMATION_COUNT = 0;
			mAnimationHandler.removeMessages(0);
			mAnimationHandler.removeCallbacksAndMessages(null);
		}
		getLottoWinnerList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a queued replay so the banner does not restart while the activity is in the
		// background.
		mAnimationEndHandler.removeMessages(9000);

		if(mAnimationHandler != null && mAnimationRunnable != null) {
			ANMATION_COUNT = 0;
			mAnimationHandler.removeMessages(0);
			mAnimationHandler.removeCallbacksAndMessages(null);
		}
	}

	private void getLottoWinnerList() {
		JsonObjectRequest request = RestClient.getLottoWinnerList(
				new ResponseHandler() {
					@Override
					public void handleResponse(JSONObject response) {
						try {
							// A null "result" hides the banner; otherwise the list is kept in
							// mLottoWinnerList so the 9000 replay can reuse it without another
							// request.
							if(!response.isNull("result")) {
								ArrayList<Winner> lottoWinnerList = ResponseParser.parseLottoWinnerList(response.getJSONArray("result"));
								mLottoWinnerList = lottoWinnerList;
								setWinnerBanner(lottoWinnerList);
							} else {
								rl_realtime_winner_info_layout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		((DalriTixApp) getApplication()).requestQueue().add(request);
	}

	private void initLayout() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

		listView = (ListView) findViewById(R.id.listView);

		empty = (LinearLayout) findViewById(R.id.empty);
		rl_realtime_winner_info_layout = (RelativeLayout) findViewById(R.id.rl_realtime_winner_info_layout);
		rl_realtime_winner_info = (RelativeLayout) findViewById(R.id.rl_realtime_winner_info);
		tv_lotto_winner_msg = (TextView) findViewById(R.id.tv_lotto_winner_msg);
		tv_lotto_winner_time = (TextView) findViewById(R.id.tv_lotto_winner_time);
		iv_lotto_winner_item_image = (ImageView) findViewById(R.id.iv_lotto_winner_item_image);

		progress = (ProgressBar) findViewById(R.id.progress);

		// Tapping the banner opens the lotto event screen.
		rl_realtime_winner_info_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_v) {
				startActivity(new Intent(LottoWinnerListActivity.this, LottoActivity.class));
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe resets the saved position so the refreshed list starts at the top.
				selectedIndex = 0;
				refresh(false);
			}
		});
	}

	private Handler mAnimationHandler;
	private Runnable mAnimationRunnable;
	/**
	 * Receives only message 9000, sent 5 seconds after the banner shows its last winner. It resets
	 * the counter, clears pending steps and replays the stored list; if that list is null or empty
	 * it fetches a new one instead.
	 */
	Handler mAnimationEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9000:
					if(mAnimationHandler != null && mAnimationRunnable != null) {
						ANMATION_COUNT = 0;
						mAnimationHandler.removeMessages(0);
						mAnimationHandler.removeCallbacksAndMessages(null);
						if(mLottoWinnerList == null || mLottoWinnerList.size()== 0) {
							getLottoWinnerList();
							return;
						}
						setWinnerBanner(mLottoWinnerList);
					}
					break;
			}
		}
	};

	/**
	 * Shows winner 0 immediately and posts one step for each later winner i at i*5000 ms. Each
	 * step plays lotto_winner_ani and swaps in that winner's time, image and message when the
	 * animation ends. Example with 3 winners: the count is 1 after the first render, becomes 2 at
	 * 5 s, and at 10 s it equals size-1, so message 9000 is queued for 15 s and the cycle
	 * restarts. With one winner no step is posted and the banner stays still.
	 */
	private void setWinnerBanner(ArrayList<Winner> winnerUserList) {
		// A fresh handler is created on each call, so the removals in onPause and onResume reach
		// only the steps of the latest cycle.
		mAnimationHandler = new Handler();
		if(winnerUserList != null && winnerUserList.size() != 0) {
			rl_realtime_winner_info_layout.setVisibility(View.VISIBLE);
			DateTime dt = new DateTime(winnerUserList.get(0).created);
			String date = Utils.getAgoString(this, dt);
			tv_lotto_winner_time.setText(date);
			String imageUrl = winnerUserList.get(0).imageUrl;
			// Full http URLs load directly; any other value is treated as a key and resolved
			// through ImageUrlCache first.
			if(imageUrl.startsWith("http")) {
				Picasso.with(this)
						.load(imageUrl)
						.placeholder(R.drawable.ic_placeholder_01)
						.into(iv_lotto_winner_item_image);
			} else {
				Picasso.with(this)
						.load(ImageUrlCache.getInstance().getImageUrl(imageUrl))
						.placeholder(R.drawable.ic_placeholder_01)
						.into(iv_lotto_winner_item_image);
			}
			// The "%s" in the lotto_winner string is replaced with the nickname, or with an empty
			// string when the nickname is null.
			String nickName = getString(R.string.lotto_winner).replace("%s", winnerUserList.get(0).nickname != null ? winnerUserList.get(0).nickname : "");
			tv_lotto_winner_msg.setText(nickName);
			ANMATION_COUNT++;

			for(int i = 1; i < winnerUserList.size(); i++) {
				// Captured as final so each delayed step shows its own winner rather than the
				// loop's last one.
				final Winner winner = winnerUserList.get(i);

				mAnimationRunnable = new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Animation a = AnimationUtils.loadAnimation(LottoWinnerListActivity.this, R.anim.lotto_winner_ani);
								rl_realtime_winner_info.startAnimation(a);
								// The listener is attached right after the animation starts, and
								// the new content is applied only in onAnimationEnd, so the swap
								// happens once the animation completes.
								a.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										DateTime dt = new DateTime(winner.created);
										String date = Utils.getAgoString(LottoWinnerListActivity.this, dt);
										tv_lotto_winner_time.setText(date);
										String imageUrl = winner.imageUrl;
										if(imageUrl.startsWith("http")) {
											Picasso.with(LottoWinnerListActivity.this)
													.load(imageUrl)
													.placeholder(R.drawable.ic_placeholder_01)
													.into(iv_lotto_winner_item_image);
										} else {
											Picasso.with(LottoWinnerListActivity.this)
													.load(ImageUrlCache.getInstance().getImageUrl(imageUrl))
													.placeholder(R.drawable.ic_placeholder_01)
													.into(iv_lotto_winner_item_image);
										}
										String nickname = "";
										if(winner.nickname != null) {
											nickname = winner.nickname;
										}
										String nickName = getString(R.string.lotto_winner).replace("%s", nickname);
										tv_lotto_winner_msg.setText(nickName);
										// The step that shows the last winner schedules the replay
										// instead of advancing the counter.
										if(ANMATION_COUNT == winnerUserList.size() - 1) {
											mAnimationEndHandler.sendEmptyMessageDelayed(9000, 5000);
										} else {
											ANMATION_COUNT++;
										}
									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
								return;
							}
						});
					}
				};
				// Step i fires 5 s after step i-1, so each winner stays on screen for about 5
				// seconds.
				mAnimationHandler.postDelayed(mAnimationRunnable, i * 5000);
			}
		} else {
			rl_realtime_winner_info_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the spinner, requests the winner timeline, replaces likeList when "likes" is present
	 * and binds a new adapter. The empty view is toggled by item count and the swipe indicator is
	 * stopped. The list then scrolls back to selectedIndex unless it is 0. Any parse error is
	 * printed and leaves the previous list in place.
	 */
	public void fetchData() {
		progress.setVisibility(View.VISIBLE);
		JsonObjectRequest request = RestClient.getLottoWinnerTimeline(
				new ResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response) {
						progress.setVisibility(View.GONE);
						try {

							if(!response.isNull("likes")) {
								// The list is cleared only when a "likes" array came back;
								// otherwise the previous like ids stay in effect.
								likeList.clear();
								JSONArray likesArray = response.getJSONArray("likes");
								for(int idx = 0; idx < likesArray.length(); idx++) {
									String likeId = (String) likesArray.get(idx);
									likeList.add(likeId);
								}
							}

							ArrayList<TimelineItem> items = ResponseParser.parseStepBetTimelineList(response.getJSONArray("result"));
							
							// A new adapter is created for each response, so rows always reflect
							// the latest server data.
							listView.setAdapter(new TimelineListAdapter(items));

							if(items.size()==0) {
								empty.setVisibility(View.VISIBLE);
							}else{
								empty.setVisibility(View.GONE);
							}

							if(refreshLayout.isRefreshing()) {
								refreshLayout.setRefreshing(false);
							}

							if(selectedIndex == 0) return;
							listView.setSelection(selectedIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		((DalriTixApp) getApplication()).requestQueue().add(request);
	}

	/**
	 * Every call starts fetchData, whatever force holds.
	 */
	public void refresh(boolean force) {
		fetchData();
	}

	/**
	 * Binds TimelineItem rows into listitem_stepbet_timeline views and wires each row's taps to
	 * detail, profile, like and report/event actions. A null data list reads as zero rows.
	 */
	class TimelineListAdapter extends BaseAdapter {

		private ArrayList<TimelineItem> data;
		private Context ctx;
		private ImageUrlCache urlCache;

		public TimelineListAdapter(ArrayList<TimelineItem> items) {
			data = items;
			ctx = LottoWinnerListActivity.this;
			urlCache = ImageUrlCache.getInstance();
		}

		@Override
		public int getCount() {
			if (data != null)
				return data.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			if (data != null)
				return data.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TimelineViewHolder vh;

			// Inflated views are reused through the holder in their tag; because of that, every
			// branch below sets both states of each view, so a recycled row never keeps the
			// previous item's text, icon or visibility.
			if (convertView == null) {
				vh = new TimelineViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.listitem_stepbet_timeline, null);

				vh.main = (LinearLayout) convertView.findViewById(R.id.layout_main);
				vh.nickname = (TextView) convertView.findViewById(R.id.nickname);
				vh.profile = (ImageView) convertView.findViewById(R.id.profile);
				vh.body = (TextView) convertView.findViewById(R.id.text);
				vh.ago = (TextView) convertView.findViewById(R.id.ago);
				vh.address = (TextView) convertView.findViewById(R.id.address);
				vh.rank = (TextView) convertView.findViewById(R.id.rank);
				vh.commentCnt = (TextView) convertView.findViewById(R.id.comment);
				vh.likeCnt = (TextView) convertView.findViewById(R.id.like);
				vh.feedback = (TextView) convertView.findViewById(R.id.feedback);
				vh.image = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(vh);
			} else {
				vh = (TimelineViewHolder) convertView.getTag();
			}

			final TimelineItem item = data.get(position);

			/* Set contents */
			vh.main.setVisibility(View.VISIBLE);
			// Raffle items show a bold event label with a scratch icon, and tapping it opens the
			// lotto screen; other items show a report label with a warning icon.
			if (item.raffle) {
				vh.feedback.setText(getString(R.string.lockscreen_lotto_event_ok));
				vh.feedback.setText(getString(R.string.lockscreen_lotto_event_ok));
				vh.feedback.setTypeface(null, Typeface.BOLD);
				vh.feedback.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scratch, 0, 0, 0);
			} else {
				vh.feedback.setText(getString(R.string.report));
				vh.feedback.setTypeface(null, Typeface.NORMAL);
				vh.feedback.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warninglight, 0, 0, 0);
			}
			if (item.user.profileUrl != null && !item.user.profileUrl.isEmpty()) {
				if (item.user.profileUrl.startsWith("http")) {
					Picasso.with(ctx)
							.load(item.user.profileUrl)
							.placeholder(R.drawable.img_mypage)
							.transform(new CircleTransformation())
							.into(vh.profile);
				} else {
					Picasso.with(ctx)
							.load(urlCache.getImageUrl(item.user.profileUrl))
							.placeholder(R.drawable.img_mypage)
							.transform(new CircleTransformation())
							.into(vh.profile);
				}
			} else {
				// Cancels any image load still pending on this recycled view, so it cannot
				// overwrite the default avatar.
				Picasso.with(ctx).cancelRequest(vh.profile);
				vh.profile.setImageResource(R.drawable.img_mypage);
			}
			
			if (item.imgUrl != null && !item.imgUrl.isEmpty()) {

				// Rows with a photo get only bottom padding; rows without one get 8dp top and
				// bottom.
				vh.main.setPadding(0, 0, 0, Utils.dpToPx(8));

				vh.image.setVisibility(View.VISIBLE);

				Picasso.with(ctx)
						.load(urlCache.getImageUrl(item.imgUrl))
						.into(vh.image);

				vh.image.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View p_v){
						// The photo viewer receives the counts as strings plus the like flag and
						// the "winner_list" type.
						startActivity(new Intent(ctx, PhotoViewActivity.class).putExtra("photoType", "lottoImg")
										.putExtra("imgUrl", item.imgUrl).putExtra("content", item.body)
										.putExtra("likeCount", String.valueOf(item.likeCount)).putExtra("commentCount", String.valueOf(item.commentCount))
										.putExtra("likeCheck", item.isLike).putExtra("type", "winner_list")
						);
					}
				});
				
			} else {

				vh.main.setPadding(0, Utils.dpToPx(8), 0, Utils.dpToPx(8));

				vh.image.setVisibility(View.GONE);
				
			}

			vh.nickname.setText(item.user.nickname);
			vh.body.setText(item.body);
			vh.ago.setText(Utils.getAgoString(ctx, new DateTime(item.dateTime)));
			
			if (item.address != null) {
				vh.address.setVisibility(View.VISIBLE);
				vh.address.setText(item.address);
			} else {
				vh.address.setVisibility(View.GONE);
			}
			
			// A rank of -1 means no rank and hides the label.
			if (item.user.rank != -1) {
				vh.rank.setVisibility(View.VISIBLE);
				vh.rank.setText(String.valueOf(item.user.rank) + getString(R.string.rank_unit));
			} else {
				vh.rank.setVisibility(View.GONE);
			}
			
			vh.commentCnt.setText(
					getString(R.string.comment_count).replace("%s", String.valueOf(item.commentCount)));
			vh.likeCnt.setText(
					getString(R.string.like_count).replace("%s", String.valueOf(item.likeCount)));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped position is saved before leaving so the list can restore it after
					// the refetch in onResume.
					selectedIndex = position;

					Intent i = new Intent(ctx, StepBetTimelineDetailActivity.class);
					i.putExtra("item", item);
					i.putExtra("likes", likeList);
					i.putExtra("type", "winner_list");
					startActivity(i);

				}
				
			});

			vh.profile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					new UserInfoDialog(ctx, item.user.uid, item.user.nickname).show();
				}
			});

			vh.likeCnt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					like(item.id, vh, item, position);
				}
			});

			vh.feedback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					if (item.raffle) {
						/* Go to event page */
						startActivity(new Intent(ctx, LottoActivity.class));
						try{
							FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LottoWinnerListActivity.this);
							Bundle params = new Bundle();
							mFirebaseAnalytics.logEvent("lotto_winner_click", params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						/* Show report dialog */
						
						final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						
						builder.setMessage(LottoWinnerListActivity.this.getResources().getString(R.string.report_alert_msg));
						builder.setNegativeButton(LottoWinnerListActivity.this.getResources().getString(R.string.report_cancel),
								new DialogInterface.OnClickListener() {
									
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton(LottoWinnerListActivity.this.getResources().getString(R.string.report),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(final DialogInterface dialog, int which) {
										// Sends the report for this item; the toast reflects the
										// boolean "result", and the dialog is dismissed whether
										// the call succeeded, failed or threw.
										JsonObjectRequest request = RestClient.postStepBetTimelineReport(item.id,
												
												new ResponseHandler() {
													
													
													@Override
													public void handleResponse(JSONObject response) {
														
														try {
															if(response.getBoolean("result")){
																
																Toast.makeText(ctx, getResources().getString(R.string.report_done), Toast.LENGTH_SHORT).show();
																
															}else{
																Toast.makeText(ctx, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
															}
														} catch (Exception e) {
															e.printStackTrace();
															Toast.makeText(ctx, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
														}
														dialog.dismiss();
														
													}
												});
										((DalriTixApp) getApplication()).requestQueue().add(request);
									}
								});
						
						builder.show();
					}
				}
			});
			
			// The heart icon is chosen from likeList, which like() keeps in step with each toggle.
			if (likeList != null && likeList.contains(item.id)) {
				vh.likeCnt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_p, 0, 0, 0);
			} else {
				vh.likeCnt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_n, 0, 0, 0);
			}
			
			return convertView;
		}
		
		/**
		 * Toggles the like on the server, then mirrors the result locally. cancelLike true means
		 * the like was removed, so the count drops by one and the id leaves likeList; otherwise
		 * the count rises and the id is added. The item is removed and reinserted at the same
		 * position, so row order stays unchanged. The icon and count text are updated directly on
		 * the holder, with no reload of the list.
		 */
		private void like(String itemId, final TimelineViewHolder vh, final TimelineItem item, final int position) {
			JsonObjectRequest likeRequest = RestClient.postStepBetTimelineLike(item.stepBetId , itemId,
					new ResponseHandler() {

						@Override
						public void handleResponse(JSONObject response) {
							try {
								data.remove(position);
								
								if (response.getJSONObject("result").getBoolean("cancelLike")) {
									vh.likeCnt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_n, 0, 0, 0);
									item.likeCount--;
									data.add(position, item);
									likeList.remove(item.id);
								} else {
									item.likeCount++;
									data.add(position, item);
									likeList.add(item.id);
									vh.likeCnt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_p, 0, 0, 0);
								}
								vh.likeCnt.setText(
										getString(R.string.like_count).replace("%s", String.valueOf(item.likeCount)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			((DalriTixApp) getApplication()).requestQueue().add(likeRequest);
		}
		
		/**
		 * Caches one row's child views, looked up once when the row is inflated.
		 */
		private class TimelineViewHolder {
			LinearLayout main;
			TextView nickname;
			ImageView profile;
			TextView body;
			TextView ago;
			TextView address;
			TextView rank;
			TextView commentCnt;
			TextView likeCnt;
			ImageView likeIcon;
			TextView feedback;
			ImageView image;
		}
	}

}
