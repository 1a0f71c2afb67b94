/*
 * Drives the lock screen's central panel: it counts today's steps, shows them with a progress
 * circle and calorie, distance and time estimates, and lets the user tap a coin box to turn each
 * STEPS_FOR_COIN steps into points, up to the daily MAX_HARVEST_STEPS cap. Steps arrive through
 * onSensorChanged, either from the hardware step detector or from a peak detector over
 * accelerometer samples, and showCoinBox uses steps and harvestedSteps to decide whether the box
 * and its badge appear. A tap sends a point update with Volley; the response advances
 * harvestedSteps, stores it in the default SharedPreferences and then opens at most one follow-up,
 * either the ad panel or a team, lotto or game popup, chosen by counters kept in preferences.
 * onResume reloads the counters and, when the stored unlock date is not today, uploads the
 * previous total and resets the day. Several calls cast getParentFragment() to
 * LockScreenMainFragment, so the fragment must be hosted by one.
 */
package com.dalritix.dalritix.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.game.MoviGameWebViewActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.ContactsDBHelper;
import com.dalritix.dalritix.util.db.HarvestedReportDBHelper;
import com.dalritix.dalritix.util.db.ReportDBHelper;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.model.StepsTableModel;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseHandler2;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.EventRaffle;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.LockScreenMoviPopup;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockScreenCenterFragment extends LockScreenBaseFragment implements SensorEventListener {

	/**
	 * Minimum account age in days before the ad panel can follow a harvest: the harvest response
	 * requires createdAt to be earlier than now minus this value. When no creation time is stored,
	 * onResume backdates createdAt by AD_SHOW_DAYS + 1 days so the check passes.
	 */
	private static final int AD_SHOW_DAYS = 3;
	// Same value for debug and release builds
	private static final int STEPS_FOR_COIN = Utils.isDebug() ? 100 : 100;
	/**
	 * Replaced in onCreate from the stored rate. After a harvest the ad panel opens when
	 * harvestedSteps is a multiple of STEPS_FOR_COIN * AD_RATE, e.g. at 800, 1600 and so on with
	 * the default 8; zero turns the ad branch off.
	 */
	private static int AD_RATE = 8;
	/**
	 * These thresholds are compared against counters kept in preferences after each harvest, and
	 * zero disables the matching popup. Being static, a value read by one instance's onCreate is
	 * shared by all instances.
	 */
	private static int MOVI_GAME_RATE = 24;
	private static int LOTTO_EVENT_RATE = 24;
	private static int GAME_POPUP_RATE = 0;
	private static int TEAM_POPUP_RATE = 1;
	/**
	 * Daily cap on harvestable steps, switched in onResume between 10000 and 20000 by the band
	 * state; it limits coin counts to MAX_HARVEST_STEPS / STEPS_FOR_COIN, i.e. 100 or 200. Static,
	 * so the last value set carries over to later instances.
	 */
	private static int MAX_HARVEST_STEPS = 10000;

	private TextView title, value, unit, kcalView, meterView, minView;
	private CircleProgressView circle;
	private StepsDBHelper mStepsDBHelper;
	private FrameLayout cirleLayout;
	private ImageView coinBox, coin;
	private LinearLayout adLayout;
	private AdView adView;
	private AdRequest adRequest;
	private ImageButton close;
	private SharedPreferences pref;

	/**
	 * Today's step total: loaded from the "steps" preference in onResume, raised by
	 * onSensorChanged and zeroed on a day change.
	 */
	private int steps = 0;
	/**
	 * Steps already converted into points; each successful harvest adds STEPS_FOR_COIN, and the
	 * value is stored under LOCKSCREEN_HARVESTED_STEPS so it survives a restart.
	 */
	private int harvestedSteps = 0;
	/**
	 * Mirror of harvestedSteps kept only while it lies above 10000 and at most 20000, otherwise 0;
	 * onResume uses it to restore harvests beyond the 10000 cap for band users.
	 */
	private int mWatchHarvestedSteps = 0;
	/**
	 * Body data read in onResume; showCal does nothing while either value is zero.
	 */
	private int weight = 0;
	private int height = 0;
	private SensorManager sm;
	private Sensor stepDetectorSensor;
	private ConnectivityManager cm;
	/**
	 * Set in onResume and read by the harvest response for the account-age check on the ad panel.
	 */
	private DateTime createdAt;
	/**
	 * Coins still available to harvest, recomputed by showCoinBox and by the harvest response;
	 * popup buttons read it to decide whether the box comes back.
	 */
	private int coinBadgeCount = 0;

	/**
	 * Static settings read in onCreate; the coin tap and playCoinSound consult them.
	 */
	public static boolean bSound;
	public static boolean bVibration;

	private AudioManager audioManager;
	private Vibrator vibrator;

	private AssetManager assetManager;
	private TextView tv_cash_layout, tv_coin_badge_count;
	private BroadcastReceiver receiver;
	private HarvestedReportDBHelper mHarvestedReportDBHelper;

	/**
	 * Posts the 200 ms revert from the half-open image back to the animated box after a tap.
	 */
	private Handler handlerSound;
	private Runnable runnableSound;

	private LinearLayout li_band_auth;
	private ImageView iv_band_auth, iv_band_auth_x;

	private RelativeLayout rl_lotto_popup_layout, rl_team_popup_layout, rl_movi_popup_layout;
	private ImageView iv_lotto_image, tv_movi_img;
	private TextView tv_lotto_msg_1, tv_lotto_msg_2, tv_lotto_left_btn, tv_lotto_right_btn;
	private TextView tv_team_msg, tv_team_left_btn, tv_team_right_btn;
	private TextView tv_movi_left_btn, tv_movi_right_btn;

	/**
	 * isCoinBoxShow tracks the last show or hide request made through showCoinBox;
	 * isEventLottoFreeBox records whether the last lotto popup was the free variant, and the
	 * popup's buttons pass it on to LottoActivity.
	 */
	public static boolean isCoinBoxShow = false;
	public static boolean isEventLottoFreeBox = false;

	/**
	 * Delays the removal of the box by 1 s after a hide request; the runnable is kept so a newer
	 * hide can cancel a pending one.
	 */
	private Handler handlerCoinbox;
	private Runnable runnableCoinbox;

	/**
	 * Hides the "+N point" label 1 s after each successful harvest.
	 */
	private Handler handlerAnimation;
	private Runnable runnableAnimation;

	/**
	 * Builds the fragment and assigns the listener field inherited from LockScreenBaseFragment
	 * directly.
	 */
	public static LockScreenCenterFragment newInstance(FragmentEventListener mListener) {
		LockScreenCenterFragment fragment = new LockScreenCenterFragment();
		fragment.mListener = mListener;
		return fragment;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Wires the broadcast receiver, database helpers, sensor listener and system services, and
	 * loads the popup rates and the sound and vibration settings before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Other components drive the coin box through these broadcasts: SHOW and HIDE map straight
		// to showCoinBox, and the tutorial-finish action rechecks availability with checkCoinBox,
		// which can only show the box.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String intentName = intent.getAction();

				if (intentName.equals("com.dalritix.dalritix.action.LOCKSCREEN_COINBOX_SHOW")) {
					showCoinBox(true);
				} else if (intentName.equals("com.dalritix.dalritix.action.LOCKSCREEN_COINBOX_HIDE")) {
					showCoinBox(false);
				} else if (intentName.equals("com.dalritix.dalritix.action.LOCKSCREEN_TUTORIAL_FINISH_COINBOX")) {
					checkCoinBox();
				}
			}
		};

		// The step database helper lives on the application class and is created on first need, so
		// every user of it shares one instance.
		if (DalriTixApp.StepsDBHelper == null) {
			DalriTixApp.StepsDBHelper = new StepsDBHelper(getContext(), null);
		}
		mStepsDBHelper = DalriTixApp.StepsDBHelper;

		mHarvestedReportDBHelper = new HarvestedReportDBHelper(getContext(), null);
		// The harvest report table is emptied on each creation, so it only holds rows written
		// since this fragment instance was created.
		mHarvestedReportDBHelper.clearData();

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_TUTORIAL_FINISH_COINBOX");
		intentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_COINBOX_SHOW");
		intentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_COINBOX_HIDE");
		// Registered on the context here and unregistered in onDestroy; the two calls must stay
		// paired.
		getContext().registerReceiver(receiver, intentFilter);

		pref = PreferenceManager.getDefaultSharedPreferences(getContext());

		// Stepdetector 순정센서
		sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		PackageManager packageManager = getActivity().getPackageManager();
		// The step detector feature needs API 19, so below it hasStepSensor stays false and the
		// accelerometer path is used.
		if (Build.VERSION.SDK_INT >= 19) {
			hasStepSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
		}
		if (hasStepSensor && Build.VERSION.SDK_INT >= 19) {
			stepDetectorSensor = sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
			sm.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
		} else {
			// Fallback path: raw accelerometer samples go through the peak detector in
			// onSensorChanged, and the offset and scale set here shape each sample before it is
			// compared with the last extremes.
			stepDetectorSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sm.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
			mYOffset = 480 * 0.5f;
			mScale[0] = -(480 * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
			mScale[1] = -(480 * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
		}

		cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		assetManager = getContext().getAssets();
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		// Created here because the harvest response posts the label-hiding runnable on it.
		handlerAnimation = new Handler();
		// Remote-configurable rates override the field initializers; the stored default for
		// MOVI_GAME_RATE is 0 here, so the game popup stays off unless the key has been written.
		MOVI_GAME_RATE = SP.getInstance().getInt("LOCKSCREEN_MOVI_GAME_RATE", 0);
		LOTTO_EVENT_RATE = SP.getInstance().getInt("LOCKSCREEN_LOTTO_EVENT_RATE", 24);
		GAME_POPUP_RATE = SP.getInstance().getInt("LOCKSCREEN_GAME_SHOW_RATE", 0);
		AD_RATE = SP.getInstance().getInt("LOCKSCREEN_AD_SHOW_RATE", 8);
		bSound = SP.getInstance().getBoolean("SETTINGS_LOCKSCREEN_SOUND", true);
		bVibration = SP.getInstance().getBoolean("SETTINGS_LOCKSCREEN_VIBRATION", true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout and caches every view the handlers below touch; all later code
		// assumes these lookups found their views.
		View rootView = inflater.inflate(R.layout.fragment_lockscreen_center, container, false);
		value = (TextView) rootView.findViewById(R.id.value);
		unit = (TextView) rootView.findViewById(R.id.unit);
		title = (TextView) rootView.findViewById(R.id.title);
		kcalView = (TextView) rootView.findViewById(R.id.kcal);
		meterView = (TextView) rootView.findViewById(R.id.meter);
		minView = (TextView) rootView.findViewById(R.id.min);
		circle = (CircleProgressView) rootView.findViewById(R.id.circle);
		cirleLayout = (FrameLayout) rootView.findViewById(R.id.circle_layout);
		coinBox = (ImageView) rootView.findViewById(R.id.coinbox);
		coin = (ImageView) rootView.findViewById(R.id.coin);
		adLayout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
		close = (ImageButton) rootView.findViewById(R.id.close);
		tv_cash_layout = (TextView) rootView.findViewById(R.id.cash);
		tv_coin_badge_count = (TextView) rootView.findViewById(R.id.tv_coin_badge_count);

		li_band_auth = (LinearLayout) rootView.findViewById(R.id.li_band_auth);
		iv_band_auth = (ImageView) rootView.findViewById(R.id.iv_band_auth);
		iv_band_auth_x = (ImageView) rootView.findViewById(R.id.iv_band_auth_x);

		rl_lotto_popup_layout = (RelativeLayout) rootView.findViewById(R.id.rl_lotto_popup_layout);
		iv_lotto_image = (ImageView) rootView.findViewById(R.id.iv_lotto_image);
		tv_lotto_msg_1 = (TextView) rootView.findViewById(R.id.tv_lotto_msg_1);
		tv_lotto_msg_2 = (TextView) rootView.findViewById(R.id.tv_lotto_msg_2);
		tv_lotto_left_btn = (TextView) rootView.findViewById(R.id.tv_lotto_left_btn);
		tv_lotto_right_btn = (TextView) rootView.findViewById(R.id.tv_lotto_right_btn);

		rl_team_popup_layout = (RelativeLayout) rootView.findViewById(R.id.rl_team_popup_layout);
		tv_team_msg = (TextView) rootView.findViewById(R.id.tv_team_msg);
		tv_team_left_btn = (TextView) rootView.findViewById(R.id.tv_team_left_btn);
		tv_team_right_btn = (TextView) rootView.findViewById(R.id.tv_team_right_btn);

		rl_movi_popup_layout = (RelativeLayout) rootView.findViewById(R.id.rl_movi_popup_layout);
		tv_movi_img= (ImageView) rootView.findViewById(R.id.tv_movi_img);
		tv_movi_left_btn = (TextView) rootView.findViewById(R.id.tv_movi_left_btn);
		tv_movi_right_btn = (TextView) rootView.findViewById(R.id.tv_movi_right_btn);


		// Declining the team invite closes the popup and brings the box back animated only if
		// coins remain; with coinBadgeCount at 0 the box is removed.
		tv_team_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_team_popup_layout.setVisibility(View.GONE);
				if (coinBadgeCount > 0) {
					coinBox.setClickable(true);
					coinBox.setVisibility(View.VISIBLE);
					coinBox.setBackgroundResource(R.drawable.coinbox);
					AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
					frameAnimation.start();
				} else {
					coinBox.setVisibility(View.GONE);
				}
			}
		});

		// Accepting performs the same restore, then opens team search.
		tv_team_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coinBadgeCount > 0) {
					coinBox.setClickable(true);
					coinBox.setVisibility(View.VISIBLE);
					coinBox.setBackgroundResource(R.drawable.coinbox);
					AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
					frameAnimation.start();
				} else {
					coinBox.setVisibility(View.GONE);
				}

				rl_team_popup_layout.setVisibility(View.GONE);
				startActivity(new Intent(getActivity(), TeamSearchActivity.class));
			}
		});


		// The casts of getBackground() to AnimationDrawable throughout this class rely on
		// R.drawable.coinbox being the background at that moment, which is why each call sets that
		// resource just before casting.
		coinBox.setBackgroundResource(R.drawable.coinbox);
		// The coin sprite flies up on each tap and is hidden again when the animation ends.
		final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.coin_fly_up);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				coin.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Played on the "+N point" label after a successful harvest.
		final Animation cashAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cash_up);

		adView = (AdView) rootView.findViewById(R.id.adView);
		// An ad is requested up front so the panel has content when a harvest opens it.
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// When the user opens the ad, the panel is dismissed and the box becomes tappable again
		// with its animation restarted.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				adLayout.setVisibility(View.GONE);
				coinBox.setClickable(true);
				coinBox.setBackgroundResource(R.drawable.coinbox);
				AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
				frameAnimation.start();
			}
		});

		// Closing the ad panel restores the parent's banner, requests a fresh ad for the next
		// time, and re-enables the box.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = getParentFragment();
				if (fragment instanceof LockScreenMainFragment) {
					((LockScreenMainFragment) fragment).showAdBanner();
				}
				adView.loadAd(adRequest);
				adLayout.setVisibility(View.GONE);
				coinBox.setClickable(true);
				coinBox.setBackgroundResource(R.drawable.coinbox);
				AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
				frameAnimation.start();
			}
		});


		// A tap shows the half-open image, blocks further taps until a response handler re-enables
		// them, plays feedback, launches the coin sprite and, once the tutorial is finished, asks
		// the server to add a point. The parent's onCoinBoxClicked is called at the end of every
		// tap, tutorial or not, through an unchecked cast to LockScreenMainFragment.
		coinBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				coinBox.setBackgroundResource(R.drawable.ic_treasure_half);
				coinBox.setClickable(false);
				// A new handler is made on each tap, so the removal below only affects this new
				// handler.
				handlerSound = new Handler();
				if (handlerSound != null) {
					handlerSound.removeCallbacks(runnableSound);
				}

				// Restores the animated box 200 ms after the tap; clickability is not restored
				// here but by the response handlers.
				runnableSound = new Runnable() {
					@Override
					public void run() {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								coinBox.setBackgroundResource(R.drawable.coinbox);
								AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
								frameAnimation.start();
							}
						});
					}
				};

				handlerSound.postDelayed(runnableSound, 200);

				if (bSound) {
					playCoinSound();
				}
				if (LockScreenCenterFragment.bVibration) {
					vibrator.vibrate(20);
				}


				coin.setVisibility(View.VISIBLE);
				coin.startAnimation(anim);

				// Without a network a toast is shown and the box is made tappable again.
				if (!checkNetwork()) {
					Toast.makeText(getContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
					coinBox.setClickable(true);
				}

				// During the tutorial no request is sent; the tap only animates and notifies the
				// parent.
				if (LockScreenMainFragment.isTutorialFinished) {
					String bandType = null;
					// bandType is "WATCH" while band authentication is enabled and null otherwise.
					if (CashBandAuthUtil.getInstance().isEnable(getContext())) {
						bandType = "WATCH";
					}
					JsonObjectRequest jsObjRequest = RestClient.updatePoint(0, bandType, null, pref.getString("USER_ID", "0"), new ResponseHandler2() {
						@Override
						public void handleError(String error) {
							showCoinBox(false);
							adLayout.setVisibility(View.GONE);
							coinBox.setClickable(true);
						}

						@Override
						public void handleResponse(JSONObject response) {
							// The response can arrive after the fragment is detached; stop before
							// touching resources.
							if (getActivity() == null || getContext() == null)
								return;
							try {
								if (!response.has("error")) {
									// The new total is stored under POINT, which showEventLotto
									// reads for its 50-point rule.
									pref.edit().putInt("POINT", response.getJSONObject("user").getInt("point")).apply();
									coinBadgeCount = 0;
									// The badge count is computed before harvestedSteps advances:
									// steps 850 and harvested 300 give 8 - 3 = 5; steps 12000 with
									// a cap of 10000 give 100 - 3 = 97. The steps > STEPS_FOR_COIN
									// test leaves exactly 100 steps at 0.
									if (steps / STEPS_FOR_COIN > 0 && steps > STEPS_FOR_COIN) {
										if (steps <= MAX_HARVEST_STEPS) {
											coinBadgeCount = (steps / STEPS_FOR_COIN) - (harvestedSteps / STEPS_FOR_COIN);
										} else {
											coinBadgeCount = (MAX_HARVEST_STEPS / STEPS_FOR_COIN) - (harvestedSteps / STEPS_FOR_COIN);
										}
									}
									if (coinBadgeCount > 0) {
										// With the box visible, one is subtracted for the coin
										// this response just paid, so 5 shows as 4.
										if (coinBox.getVisibility() == View.VISIBLE) {
											coinBadgeCount = coinBadgeCount - 1;
											tv_coin_badge_count.setVisibility(View.VISIBLE);
											// The badge text stops at 200 with band authentication
											// and 100 without, even when the count is higher.
											int showMaxBadge = CashBandAuthUtil.getInstance().isEnable(getContext()) ? 200 : 100;
											if (coinBadgeCount <= showMaxBadge) {

												tv_coin_badge_count.setText("" + coinBadgeCount);
											} else {
												tv_coin_badge_count.setText(showMaxBadge + "");
											}
										} else {
											tv_coin_badge_count.setVisibility(View.GONE);
										}

									} else {
										tv_coin_badge_count.setVisibility(View.GONE);
									}
									tv_cash_layout.startAnimation(cashAnim);
									tv_cash_layout.setVisibility(View.VISIBLE);
									// The label shows the points this harvest earned, taken from
									// result.point, while user.point above is the user's new
									// total.
									int point = response.getJSONObject("result").getInt("point");
									tv_cash_layout.setText("+ " + point + " " + getString(R.string.point));
									coinBox.setClickable(true);
									// One coin's worth of steps is consumed per successful
									// response, e.g. 300 becomes 400.
									harvestedSteps = harvestedSteps + STEPS_FOR_COIN;

									// Only harvests from 10001 to 20000 are mirrored: 10100 is
									// kept, 9900 resets the mirror to 0.
									if (harvestedSteps > 10000 && harvestedSteps <= 20000) {
										mWatchHarvestedSteps = harvestedSteps;
									} else {
										mWatchHarvestedSteps = 0;
									}

									Utils.LOG("#### harvestedSteps => " + harvestedSteps);
									Utils.LOG("#### CURRENT_WATCH_HARVEST_STEPS => " + mWatchHarvestedSteps);

									// commit writes synchronously, so a restart right after still
									// sees the new harvest.
									SharedPreferences.Editor editor = pref.edit();
									editor.putInt("LOCKSCREEN_HARVESTED_STEPS", harvestedSteps);
									editor.putInt("CURRENT_WATCH_HARVEST_STEPS", mWatchHarvestedSteps);
									editor.commit();

									// The final string tags which code path wrote the report row.
									mHarvestedReportDBHelper.insertStep(steps, harvestedSteps, mWatchHarvestedSteps, "#4");

									// The chain below picks at most one follow-up per harvest, in
									// this order: all coins used, ad panel, team popup, lotto
									// popup, game popup, otherwise only counters advance.
									// Exhaustion example: steps 850 and harvested 800 give 8 >= 8,
									// so the box is hidden.
									if ((harvestedSteps / STEPS_FOR_COIN) >= steps / STEPS_FOR_COIN) { // 다 소모한 경우
										if (handlerSound != null) {
											handlerSound.removeCallbacks(runnableSound);
										}
										showCoinBox(false);
										adLayout.setVisibility(View.GONE);
									} else if (AD_RATE != 0 && harvestedSteps % (STEPS_FOR_COIN * AD_RATE) == 0 && createdAt.isBefore(new DateTime().minusDays(AD_SHOW_DAYS))) {    // 광고 보여주기
										if (handlerSound != null) {
											handlerSound.removeCallbacks(runnableSound);
										}
										Fragment fragment = getParentFragment();
										if (fragment instanceof LockScreenMainFragment) {
											((LockScreenMainFragment) fragment).hideAdBanner();
										}
										adLayout.setVisibility(View.VISIBLE);
										coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
										coinBox.setClickable(false);
									} else if (pref.getInt("LOCKSCREEN_GAME_SHOW_COUNT", 1) >= GAME_POPUP_RATE && GAME_POPUP_RATE != 0) {    //팀 초대받기 팝업 노출
										pref.edit().putInt("LOCKSCREEN_GAME_SHOW_COUNT", 1).apply();

										// Only users without TEAM_JOIN_CHECK see it; otherwise the
										// harvest ends with just the counter reset.
										if (!pref.getBoolean("TEAM_JOIN_CHECK", false)) {
											coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
											coinBox.setClickable(false);
											String msg = getResources().getString(R.string.lockscreen_team_popup_msg);
											SpannableStringBuilder builder = new SpannableStringBuilder(msg);
											// The bold range is a constant character range of the
											// resource text; a string shorter than 20 characters
											// makes setSpan throw, which lands in the outer catch
											// and hides the box.
											builder.setSpan(new StyleSpan(Typeface.BOLD), 15, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											tv_team_msg.setText(builder);
											rl_team_popup_layout.setVisibility(View.VISIBLE);
										}
									} else if (pref.getInt("LOCKSCREEN_SHOW_AD_COUNT", 1) >= LOTTO_EVENT_RATE && LOTTO_EVENT_RATE != 0) { // 무료복권 팝업 노출
										Utils.LOG("#### 무료뽑기 기회 호출 O " + LOTTO_EVENT_RATE);
										Utils.LOG("#### 무료뽑기 기회 호출 O 현재 횟수 " + pref.getInt("LOCKSCREEN_SHOW_AD_COUNT", 1));

										pref.edit().putInt("LOCKSCREEN_SHOW_AD_COUNT", 1).apply();

                                        checkEventLotto();

									} else if (pref.getInt("LOCKSCREEN_MOVI_GAME_COUNT", 1) >= MOVI_GAME_RATE && MOVI_GAME_RATE != 0) {    // 썸네일 게임 광고 팝업 노출
										SP.getInstance().put("LOCKSCREEN_MOVI_GAME_COUNT", 1, false);
										requestMoviPopupAPI();

									} else {    //썸네일 게임 광고 팝업 노출 X
										if (LOTTO_EVENT_RATE != 0) {
											Utils.LOG("#### 무료뽑기 기회 호출 X " + LOTTO_EVENT_RATE);
											Utils.LOG("#### 무료뽑기 기회 호출 X 현재 횟수 " + pref.getInt("LOCKSCREEN_SHOW_AD_COUNT", 1));
											int adShowCount = pref.getInt("LOCKSCREEN_SHOW_AD_COUNT", 1);
											pref.edit().putInt("LOCKSCREEN_SHOW_AD_COUNT", adShowCount + 1).apply();
										} else {
											Utils.LOG("#### 무료뽑기 사용 안함");
										}

										int gameShowCount = pref.getInt("LOCKSCREEN_GAME_SHOW_COUNT", 1);
										pref.edit().putInt("LOCKSCREEN_GAME_SHOW_COUNT", gameShowCount + 1).apply();
										int moviGameRate = SP.getInstance().getInt("LOCKSCREEN_MOVI_GAME_COUNT", 1);
										SP.getInstance().put("LOCKSCREEN_MOVI_GAME_COUNT", moviGameRate + 1, false);
									}

									// A pending hide from an earlier tap is cancelled so the label
									// stays up for 1 s after the latest harvest.
									try {
										if (runnableAnimation != null) {
											handlerAnimation.removeCallbacks(runnableAnimation);
										}

										runnableAnimation = new Runnable() {
											@Override
											public void run() {
												if (getActivity() != null) {
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (tv_cash_layout != null) {
																tv_cash_layout.setVisibility(View.GONE);
															}
														}
													});
												}


											}
										};

										handlerAnimation.postDelayed(runnableAnimation, 1000);
									} catch (final Exception e) {
										e.printStackTrace();
										if (tv_cash_layout.getVisibility() == View.VISIBLE) {
											tv_cash_layout.setVisibility(View.GONE);
										}
									}
								} else {
			// response.has(error)

									if (response.getJSONObject("error") != null && response.getJSONObject("error").getString("type").equals("LimitPointError")) {  // 만보 초과한 경우

										// LimitPointError: the server refuses further points, so
										// local state is forced to the cap. A band user whose
										// mirror lies in (10000, 20000] is set to 20000 with the
										// 20000 message; everyone else keeps MAX_HARVEST_STEPS and
										// gets the 10000 message. Both states are logged as report
										// rows and committed.
										showCoinBox(false);
										adLayout.setVisibility(View.GONE);
										harvestedSteps = MAX_HARVEST_STEPS;
										mHarvestedReportDBHelper.insertStep(steps, harvestedSteps, mWatchHarvestedSteps, "#2");
										if (mWatchHarvestedSteps > 10000 && mWatchHarvestedSteps <= 20000) {
											harvestedSteps = 20000;
											mWatchHarvestedSteps = 20000;
											Toast.makeText(getContext(), getString(R.string.cash_20000), Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getContext(), getString(R.string.cash_10000), Toast.LENGTH_SHORT).show();
										}
										mHarvestedReportDBHelper.insertStep(steps, harvestedSteps, mWatchHarvestedSteps, "#3");

										SharedPreferences.Editor editor = pref.edit();
										editor.putInt("LOCKSCREEN_HARVESTED_STEPS", harvestedSteps);
										editor.putInt("CURRENT_WATCH_HARVEST_STEPS", mWatchHarvestedSteps);
										editor.commit();

										tv_coin_badge_count.setVisibility(View.GONE);
										coinBadgeCount = 0;

										// Returning here skips the remaining error checks.
										return;
									} else if (response.getJSONObject("error") != null && response.getJSONObject("error").getInt("code") == 500 &&
											response.getJSONObject("error").getString("type").equals("BannedUserError")) {
										// BannedUserError with code 500 offers a support e-mail
										// through Utils.sendCsEmail.
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setMessage(getString(R.string.error_black_list));
										builder.setNegativeButton(getResources().getString(R.string.cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										builder.setPositiveButton(getString(R.string.cs_btn),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														Utils.sendCsEmail(getActivity(), pref, false);
													}
												});
										builder.show();
										return;
									} else if (!response.getJSONObject("error").isNull("type") && response.getJSONObject("error").getInt("code") == 124 &&
											response.getJSONObject("error").getString("type").equals("UpdateClientError")) {
										// UpdateClientError with code 124 offers to open the app's
										// store page in a new task.
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setMessage(getString(R.string.update_cash_old_client));
										builder.setNegativeButton(getResources().getString(R.string.cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										builder.setPositiveButton(getString(R.string.update_btn),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														Intent intent = new Intent(Intent.ACTION_VIEW,
																Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(intent);
													}
												});
										builder.show();
										return;
									} else if ((response.getJSONObject("error").getInt("code") == 501) &&
											response.getJSONObject("error").getString("type").equals("BlockedIPError")) {
										// BlockedIPError with code 501 uses the framework
										// AlertDialog rather than the support one but offers the
										// same support e-mail.
										android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
										builder.setMessage(getString(R.string.error_black_list));
										builder.setNegativeButton(getResources().getString(R.string.cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										builder.setPositiveButton(getString(R.string.cs_btn),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														Utils.sendCsEmail(getActivity(), pref, false);
													}
												});
										builder.show();
										return;
									} else if (response.getJSONObject("error").getString("type").equals("InvalidAccessTokenError")) { // access token 만료
										// An expired token gets a single button, and choosing it
										// logs the user out through dalriTixLogout.
										android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
										builder.setMessage(getString(R.string.error_exp_token));
										builder.setPositiveButton(getString(R.string.cs_btn),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														dalriTixLogout();
													}
												});
										builder.show();
										return;
									}
								}
							} catch (final Exception e) {
								// Any parsing or view failure in the response is reported to
								// Crashlytics, and the box, ad panel and label are hidden.
								e.printStackTrace();
								Crashlytics.logException(e);

								showCoinBox(false);
								adLayout.setVisibility(View.GONE);
								if (tv_cash_layout.getVisibility() == View.VISIBLE) {
									tv_cash_layout.setVisibility(View.GONE);
								}
							}
						}
					});
					((DalriTixApp) getActivity().getApplication()).requestQueue().add(jsObjRequest);
				}

				((LockScreenMainFragment) getParentFragment()).onCoinBoxClicked();
			}
		});
		return rootView;
	}


	/**
	 * Clears the session token, every preference and the contacts and steps databases, then writes
	 * fresh daily counters, restarts LockScreenService and relaunches SplashActivity in a cleared
	 * task.
	 */
	private void dalriTixLogout() {
		DalriTixApp.token = null;
		DalriTixApp.u = null;
		// apply updates the in-memory preferences at once, so the values committed below are not
		// wiped by this clear.
		pref.edit().clear().apply();
		ContactsDBHelper contactsDBHelper = new ContactsDBHelper(getActivity(), null);
		if(DalriTixApp.StepsDBHelper == null) {
			DalriTixApp.StepsDBHelper = new StepsDBHelper(getActivity(), null);
		}
		StepsDBHelper stepsDBHelper = DalriTixApp.StepsDBHelper;
		contactsDBHelper.clear();
		stepsDBHelper.clear();

		// Storing today as the unlock date keeps the next onResume from treating the logout as a
		// day change.
		String unlockDate = new DateTime().toString("yyyyMMdd");
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0);
		editor.putInt("CURRENT_WATCH_HARVEST_STEPS", 0);
		editor.putInt("steps", 0);
		editor.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
		editor.putString("LOCKSCREEN_UNLOCK_DATE", unlockDate);
		editor.putInt("CASHBAND_TOTAL_STEPS", 0);
		editor.putInt("LOCKSCREEN_SHOW_AD_COUNT", 0);
		editor.commit();

		// The report row records the field values, which this method does not reset.
		mHarvestedReportDBHelper.insertStep(steps, harvestedSteps, mWatchHarvestedSteps, "#out");

		Intent lockScreenStart = new Intent(getActivity(), LockScreenService.class);
		getActivity().startService(lockScreenStart);
		Intent intent = new Intent(getActivity(), SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		showCoinBox(false);
	}

	/**
	 * Releases the ad view and undoes the receiver registration made in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}

		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
	}

	/**
	 * Stops sensor updates until onResume registers again, closes the ad panel and re-enables the
	 * box so the screen comes back without a blocked box, and restores the parent's banner.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		sm.unregisterListener(this, stepDetectorSensor);

		adLayout.setVisibility(View.GONE);
		coinBox.setClickable(true);
		coinBox.setBackgroundResource(R.drawable.coinbox);
		AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
		frameAnimation.start();

		Fragment fragment = getParentFragment();
		if (fragment instanceof LockScreenMainFragment) {
			((LockScreenMainFragment) fragment).showAdBanner();
		}
	}

	/**
	 * Reloads the day's state from preferences, sets the band-specific cap and tip, shows or hides
	 * the box, refreshes the counter views, handles the day rollover and syncs yesterday's steps
	 * for logged-in users.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Band branch: the cap is changed only inside the auth-message branch; otherwise
		// MAX_HARVEST_STEPS keeps whatever value it already had.
		if (Utils.isCashWatchUser(getActivity())) {
			mWatchHarvestedSteps = pref.getInt("CURRENT_WATCH_HARVEST_STEPS", 0);
			if (pref.getBoolean("LOCKSCREEN_CASHWATCH_AUTH_MESSAGE", false)) {
				li_band_auth.setVisibility(View.VISIBLE);
				if (CashBandAuthUtil.getInstance().isEnable(getActivity())) {
					iv_band_auth.setVisibility(View.VISIBLE);
					iv_band_auth.setImageResource(R.drawable.img_cashtip_a);
					iv_band_auth_x.setVisibility(View.GONE);
					// Authenticated band: a 20000-step cap, and a stored mirror in (10000, 20000]
					// is promoted to harvestedSteps and written back, e.g. 12300 restores 123
					// coins already taken.
					MAX_HARVEST_STEPS = 20000;
					if (mWatchHarvestedSteps > 10000 && mWatchHarvestedSteps <= 20000) {
						harvestedSteps = mWatchHarvestedSteps;

						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("LOCKSCREEN_HARVESTED_STEPS", harvestedSteps);
						editor.putInt("CURRENT_WATCH_HARVEST_STEPS", mWatchHarvestedSteps);
						editor.commit();

						mHarvestedReportDBHelper.insertStep(steps, harvestedSteps, mWatchHarvestedSteps, "#5");
					}
				} else {
					// Not authenticated: the cap drops to 10000 and a tip opens the band screen;
					// its close button hides the tip and clears the flag so it does not return.
					MAX_HARVEST_STEPS = 10000;
					iv_band_auth.setVisibility(View.VISIBLE);
					iv_band_auth.setImageResource(R.drawable.img_cashtip_b);
					iv_band_auth.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(), CashBandMainActivity.class));
						}
					});
					iv_band_auth_x.setVisibility(View.VISIBLE);
					iv_band_auth_x.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							li_band_auth.setVisibility(View.GONE);
							iv_band_auth.setVisibility(View.GONE);
							iv_band_auth_x.setVisibility(View.GONE);
							pref.edit().putBoolean("LOCKSCREEN_CASHWATCH_AUTH_MESSAGE", false).apply();
						}
					});
				}
			} else {
				li_band_auth.setVisibility(View.GONE);
			}

			// The auth limit time is read only for logging.
			long millis = pref.getLong("CASHBAND_USER_AUTH_LIMIT_TIME", 0);
			DateTime dateTime = new DateTime().withMillis(millis);
			Utils.LOG("CashWatch Auth Limit Time - " + dateTime.toString("yyyy-MM-dd HH:mm:ss"));

			Utils.LOG("#### onResume() - harvestedSteps => " + harvestedSteps);
			Utils.LOG("#### onResume() - CURRENT_WATCH_HARVEST_STEPS => " + mWatchHarvestedSteps);
		} else {
			li_band_auth.setVisibility(View.GONE);
			iv_band_auth.setVisibility(View.GONE);
			iv_band_auth_x.setVisibility(View.GONE);
		}

		// Paired with the unregister in onPause.
		sm.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);

		// Re-reads the counters, including any harvest promoted above, so the fields match what
		// was just committed.
		steps = pref.getInt("steps", 0);
		harvestedSteps = pref.getInt("LOCKSCREEN_HARVESTED_STEPS", 0);
		mWatchHarvestedSteps = pref.getInt("CURRENT_WATCH_HARVEST_STEPS", 0);

		// Example: steps 450 and harvested 200 give 2 < 4, so the box is shown; at harvested 400
		// it is hidden.
		if (LockScreenMainFragment.isTutorialFinished && harvestedSteps < MAX_HARVEST_STEPS && harvestedSteps / STEPS_FOR_COIN < steps / STEPS_FOR_COIN) {
			showCoinBox(true);
		} else {
			showCoinBox(false);
		}

		stepValueSteps();

		// The circle's scale stays at 10000 steps regardless of the harvest cap.
		circle.setMaxValue(10000);
		// API 21 gets the value set without animation; other versions animate it.
		if (Build.VERSION.SDK_INT == 21) {
			circle.setValue(steps);
		} else {
			circle.setValueAnimated(steps);
		}
		showCal();
		checkCoinBox();

		try {
			// A missing creation time is treated as old enough, so the ad rule applies from the
			// start.
			String createdAtString = pref.getString("CREATED_DATETIME", null);
			if (createdAtString != null) {
				createdAt = new DateTime(createdAtString);
			} else {
				createdAt = new DateTime().minusDays(AD_SHOW_DAYS + 1);
			}
			// LOCKSCREEN_UNLOCK_DATE holds the last day seen as yyyyMMdd. A different value means
			// a new day: the total still held in steps is uploaded for that stored date before the
			// counters are zeroed, so this order must be kept.
			String unlockDate = pref.getString("LOCKSCREEN_UNLOCK_DATE", null);
			String date = new DateTime().toString("yyyyMMdd");

			if (unlockDate != null) {
				if (!date.equals(unlockDate)) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
					Date stepUploadDate = simpleDateFormat.parse(unlockDate);
					uploadSteps(steps, stepUploadDate);
					// reset
					SharedPreferences.Editor editor = pref.edit();
					// The daily reset; the same keys are written by the no-date branch below and
					// by dalriTixLogout, so a new daily counter belongs in all three places.
					editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0);
					editor.putInt("CURRENT_WATCH_HARVEST_STEPS", 0);
					editor.putInt("steps", 0);
					editor.putInt("LOCKSCREEN_SHOW_AD_COUNT", 0);
					editor.putString("LOCKSCREEN_UNLOCK_DATE", date);
					editor.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
					editor.putInt("CASHBAND_TOTAL_STEPS", 0);
					editor.commit();

					coinBadgeCount = 0;
					steps = 0;
					harvestedSteps = 0;
					mWatchHarvestedSteps = 0;

					mHarvestedReportDBHelper.insertStep(steps, harvestedSteps, mWatchHarvestedSteps, "#7");
					tv_coin_badge_count.setVisibility(View.GONE);
					showCoinBox(false);

					// The service is restarted after each reset.
					Intent lockScreenStart = new Intent(getContext(), LockScreenService.class);
					getContext().startService(lockScreenStart);
				}
			} else {
				// No stored date, e.g. on first run: reset the same way but upload nothing.
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0);
				editor.putInt("CURRENT_WATCH_HARVEST_STEPS", 0);
				editor.putInt("steps", 0);
				editor.putInt("LOCKSCREEN_SHOW_AD_COUNT", 0);
				editor.putString("LOCKSCREEN_UNLOCK_DATE", date);
				editor.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
				editor.putInt("CASHBAND_TOTAL_STEPS", 0);
				editor.commit();

				coinBadgeCount = 0;
				steps = 0;
				harvestedSteps = 0;
				mWatchHarvestedSteps = 0;

				mHarvestedReportDBHelper.insertStep(steps, harvestedSteps, mWatchHarvestedSteps, "#8");
				tv_coin_badge_count.setVisibility(View.GONE);
				showCoinBox(false);

				Intent lockScreenStart = new Intent(getContext(), LockScreenService.class);
				getContext().startService(lockScreenStart);
			}

			weight = pref.getInt("WEIGHT", 0);
			height = pref.getInt("HEIGHT", 0);
		} catch (Exception e) {
			// A date that fails to parse ends the block early, so weight and height are not loaded
			// on that pass.
			e.printStackTrace();
		}


		// Yesterday's rows are synced only when a user id is stored; without one the box is
		// hidden.
		if (pref.getString("USER_ID", null) != null) {
			dayStepUploadCheck();
		} else {
			tv_coin_badge_count.setVisibility(View.GONE);
			showCoinBox(false);
		}

	}


	/**
	 * Unlike the check in onResume, this only shows the box and leaves it untouched when no coin
	 * is available.
	 */
	private void checkCoinBox() {
		if (LockScreenMainFragment.isTutorialFinished && harvestedSteps < MAX_HARVEST_STEPS && harvestedSteps / STEPS_FOR_COIN < steps / STEPS_FOR_COIN) {
			showCoinBox(true);
		}
	}

	/**
	 * Returns true during the tutorial and when the lookup throws; otherwise only a connected or
	 * connecting network counts.
	 */
	private boolean checkNetwork() {
		if (!LockScreenMainFragment.isTutorialFinished)
			return true;
		try {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null) {
				return false;
			} else if (networkInfo.isConnectedOrConnecting()) {
				return true;
			} else {
				return false;
			}
		} catch (final Exception e) {
			return true;
		}
	}

	/**
	 * Sends all of yesterday's rows from the steps database and, on a true result, deletes that
	 * day's rows using the createAt of the first item; nothing is sent when the list is empty.
	 */
	private void dayStepUploadCheck() {
		try {
			ArrayList<StepsTableModel> items = new ArrayList<>();
			items = mStepsDBHelper.getYesterdaySteps();

			if (items.size() == 0) { //id 값 및 업데이트 할 항목들 존재 X
				Utils.LOG("#### 동기화할 전일 걸음 수 없음");
				return;
			}

			final String yesterdayString = items.get(0).createAt;

			Utils.LOG("#### 일일 걸음수 동기화 요청(잠금화면)");
			JsonObjectRequest jsObjRequest = RestClient.syncDayStep(items, new ResponseHandler() {
				@Override
				public void handleResponse(JSONObject response) {
					try {
						if (!response.isNull("result")) {
							if (response.getBoolean("result")) {
								mStepsDBHelper.deleteDay(yesterdayString);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			((DalriTixApp) getActivity().getApplication()).requestQueue().add(jsObjRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads a day total for the given date; counts below 0 or above 400000 are dropped without a
	 * request. A handled response resets LockScreenService.stepDiff and stamps lastMillis.
	 */
	private void uploadSteps(int steps, Date date) {
		if (steps < 0 || steps > 400000) {
			return;
		}
		JsonObjectRequest jsObjRequest = RestClient.updateSteps(steps, true, date, new ResponseHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				LockScreenService.stepDiff = 0;
				LockScreenService.lastMillis = System.currentTimeMillis();
			}
		});
		((DalriTixApp) getActivity().getApplication()).requestQueue().add(jsObjRequest);
	}


	/**
	 * State of the accelerometer step detector: lastSensorMillis debounces counting to one step
	 * per 300 ms, mLastMatch remembers which extreme type produced the last step (-1 for none),
	 * and mLimit is the smallest swing between extremes that can count.
	 */
	private long lastSensorMillis = 0;
	private int mLastMatch = -1;
	private float mLimit = 6.0F;
	/**
	 * The detector uses an index of 0 throughout, so only the first slot of each of these arrays
	 * is read or written.
	 */
	private float mLastDiff[] = new float[6];
	private float mLastValues[] = new float[6];
	/**
	 * Set in onCreate; chooses between the step-detector and accelerometer paths.
	 */
	private boolean hasStepSensor = false;
	private float mYOffset;
	private float mScale[] = new float[2];
	private float mLastDirections[] = new float[6];

	private float mLastExtremes[][] = new float[][]{
			new float[6],
			new float[6]
	};

	/**
	 * Counts steps from whichever sensor onCreate registered, updates the number, circle and
	 * estimate labels, shows the box when a new coin becomes available, feeds the parent during
	 * the tutorial, and mirrors the total to DalriTixApp.TEMP_STEP_COUNT.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		float values[] = event.values;
		int type = sensor.getType();

		if (hasStepSensor) {    // KitKat and above
			if (type == Sensor.TYPE_STEP_DETECTOR) {
				// Each detector event adds values[0], normally 1; an event with an empty values
				// array subtracts 1.
				int stepValue = -1;
				if (values.length > 0) {
					stepValue = (int) values[0];
				}
				steps = steps + stepValue;
				stepValueSteps();
				circle.setValue(steps);
				showCal();

				// Example: steps rising from 299 to 300 with 200 harvested give 2 < 3, so the box
				// appears.
				if (steps / STEPS_FOR_COIN > 0 && harvestedSteps < MAX_HARVEST_STEPS &&
						harvestedSteps / STEPS_FOR_COIN < steps / STEPS_FOR_COIN) {
					showCoinBox(true);
				}
				// Cast without a type check: the parent must be a LockScreenMainFragment.
				if (!LockScreenMainFragment.isTutorialFinished) {
					((LockScreenMainFragment) getParentFragment()).onStepChanged(steps);
				}
			}
		} else {
			if (type == Sensor.TYPE_ACCELEROMETER) {
				// The three axes are offset, scaled and averaged into one value v.
				float vSum = 0;
				for (int i = 0; i < 3; i++) {
					final float v = mYOffset + event.values[i] * mScale[1];
					vSum += v;
				}
				int k = 0;
				float v = vSum / 3;

				// direction is +1, -1 or 0 against the previous sample; a reversal marks the
				// previous sample as a minimum or maximum.
				float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
				if (direction == -mLastDirections[k]) {
					// Direction changed
					int extType = (direction > 0 ? 0 : 1); // minumum or
					// maximum?
					mLastExtremes[extType][k] = mLastValues[k];
					// diff is the swing between the latest minimum and maximum.
					float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

					if (diff > mLimit) {

						// A step needs a swing comparable to the previous one in both directions
						// and an extreme whose type is not opposite to the last match. Example:
						// previous swing 9, current 8: 8 > 6, 8 > 6 and 9 > 2.67, so it qualifies.
						boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
						boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
						boolean isNotContra = (mLastMatch != 1 - extType);

						if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
							long now = System.currentTimeMillis();
							// Qualifying swings within 300 ms of the last counted step update the
							// match but are not counted.
							if (now - lastSensorMillis > 300) {
								steps++;
								stepValueSteps();

								circle.setValue(steps);
								showCal();

								if (steps / STEPS_FOR_COIN > 0 && harvestedSteps < MAX_HARVEST_STEPS &&
										harvestedSteps / STEPS_FOR_COIN < steps / STEPS_FOR_COIN) {
									showCoinBox(true);
								}
								if (!LockScreenMainFragment.isTutorialFinished) {
									((LockScreenMainFragment) getParentFragment()).onStepChanged(steps);
								}

								lastSensorMillis = now;
							}
							mLastMatch = extType;
						} else {
							// A swing that fails the shape test clears the match, so the next
							// qualifying swing of either type can count.
							mLastMatch = -1;
						}
					}
					// Stored even when below mLimit, so small swings still shape the next
					// comparison.
					mLastDiff[k] = diff;
				}
				mLastDirections[k] = direction;
				mLastValues[k] = v;
			}
		}

		// Runs for every event, from either branch.
		try {
			DalriTixApp.TEMP_STEP_COUNT = (long) steps;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reports the request to the parent, recomputes coinBadgeCount with the same rule as the
	 * harvest response, then updates the box on the UI thread. On an emulator it only zeroes the
	 * badge count and returns.
	 */
	public void showCoinBox(final boolean show) {
		Utils.LOG("#### showCoinBox 1 = > " + show);

		try {
			if (Utils.isEmulator(getContext())) {
				Crashlytics.log("Emulator Device!!!!");
				coinBadgeCount = 0;
				return;
			}
			((LockScreenMainFragment) getParentFragment()).showCoinBox(show);

			// Example: steps 850 and harvested 300 give 5; exactly 100 steps give 0 because of the
			// steps > STEPS_FOR_COIN test.
			coinBadgeCount = 0;
			if (steps / STEPS_FOR_COIN > 0 && steps > STEPS_FOR_COIN) {
				if (steps <= MAX_HARVEST_STEPS) {
					coinBadgeCount = (steps / STEPS_FOR_COIN) - (harvestedSteps / STEPS_FOR_COIN);
				} else {
					coinBadgeCount = (MAX_HARVEST_STEPS / STEPS_FOR_COIN) - (harvestedSteps / STEPS_FOR_COIN);
				}
			}

			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (show) {
							isCoinBoxShow = true;
							if (coinBadgeCount > 0) {
								tv_coin_badge_count.setVisibility(View.VISIBLE);
								int showMaxBadge = CashBandAuthUtil.getInstance().isEnable(getContext()) ? 200 : 100;
								if (coinBadgeCount <= showMaxBadge) {
									tv_coin_badge_count.setText("" + coinBadgeCount);
								} else {
									tv_coin_badge_count.setText(showMaxBadge + "");
								}
							} else {
								tv_coin_badge_count.setVisibility(View.GONE);
							}
							coinBox.setClickable(true);
							// A hidden box is made visible only for a logged-in user, which also
							// hides the news view by broadcast, or during the tutorial; otherwise
							// it stays hidden.
							if (coinBox.getVisibility() != View.VISIBLE) {

								if (pref.getString("USER_ID", null) != null) {
									getContext().sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_NEWS_HIDE"));
									coinBox.setClickable(true);
									coinBox.setVisibility(View.VISIBLE);
									coinBox.setBackgroundResource(R.drawable.coinbox);
									AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
									frameAnimation.start();
								} else if (!LockScreenMainFragment.isTutorialFinished) {
									coinBox.setClickable(true);
									coinBox.setVisibility(View.VISIBLE);
									coinBox.setBackgroundResource(R.drawable.coinbox);
									AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
									frameAnimation.start();
								}

							} else {
								AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
								frameAnimation.start();
							}
							// While the ad panel or lotto popup is open, the box stays closed and
							// untappable.
							if (adLayout.getVisibility() == View.VISIBLE || rl_lotto_popup_layout.getVisibility() == View.VISIBLE) {
								coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
								coinBox.setClickable(false);
							}
						} else {
							// Hiding shows the closed image at once and removes the box 1 s later;
							// a pending removal is cancelled by the next hide.
							tv_coin_badge_count.setVisibility(View.GONE);
							isCoinBoxShow = false;
							coinBox.setClickable(false);
							coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
							if (handlerCoinbox != null
									&& runnableCoinbox != null) {
								handlerCoinbox.removeCallbacks(runnableCoinbox);
							} else {
								handlerCoinbox = new Handler();
							}

							runnableCoinbox = new Runnable() {
								@Override
								public void run() {
									coinBox.setClickable(true);
									coinBox.setBackgroundResource(R.drawable.coinbox);
									coinBox.setVisibility(View.GONE);
								}
							};

							handlerCoinbox.postDelayed(runnableCoinbox, 1000);
						}
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} catch (final SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Estimates calories, distance and time from today's steps and height; nothing is shown while
	 * the activity, weight, height or steps are missing or zero, and weight only gates the call.
	 */
	private void showCal() {
		if (getActivity() == null || weight == 0 || height == 0 || steps == 0)
			return;

		int kcal, meter, min;

		// Example with height 170 and 3000 steps: 100 kcal, 70 * 3000 / 100 = 2100 m shown as "2.1
		// km", and 2100 / 4000 * 60 = 31.5, truncated to 31 min. A height of exactly 100 gives 0 m
		// and leaves the labels unchanged.
		kcal = steps / 30;
		meter = (height - 100) * steps / 100;
		// Time assumes 4000 m per 60 minutes.
		min = (int) ((double) meter / 4000 * 60);

		if (meter != 0) {
			kcalView.setText(String.valueOf(kcal) + "\n" + getString(R.string.kcal));
			if (meter < 1000) {
				meterView.setText(String.valueOf(meter) + "\n" + "m");
			} else {
				meterView.setText(String.format("%.1f", (double) meter / 1000) + "\n" + "km");
			}
			minView.setText(String.valueOf(min) + "\n" + getString(R.string.min));
		}
	}


	/**
	 * Plays a two-part coin sound from assets in normal ringer mode, followed by a vibration, or
	 * only a delayed vibration when the ring volume is zero.
	 */
	private void playCoinSound() {
		boolean bRingerOn;
		boolean bVolumeOn;

		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
			case AudioManager.RINGER_MODE_VIBRATE:
				bRingerOn = false;
				break;
			default:
				bRingerOn = true;
				break;
		}

		// Silent and vibrate ringer modes play nothing here
		if (!bRingerOn) {
			return;
		}

		try {
			// Ring volume only decides between sound and vibration; playback volume follows the
			// media stream.
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				bVolumeOn = true;
			} else {
				bVolumeOn = false;
			}

			if (bVolumeOn) {
				// Net effect: a media volume of 7 or more plays at 0.5, lower volumes at full
				// volume 1.
				final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float playVolume = 1;
				if (volume >= 10) {
					playVolume = 0.1f;
				}
				if (volume >= 7) {
					playVolume = 0.5f;
				}

				assetManager = getContext().getAssets();
				AssetFileDescriptor afd = assetManager.openFd("coin1.mp3");
				final MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setVolume(playVolume, playVolume);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();
				// When coin1 ends, its player is released and coin2 starts on a new player,
				// released in turn when done; a 40 ms vibration follows if enabled.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer aMediaPlayer) {
						aMediaPlayer.release();
						float playVolume = 1;
						try {
							if (volume >= 10) {
								playVolume = 0.1f;
							}
							if (volume >= 7) {
								playVolume = 0.5f;
							}
							AssetFileDescriptor afd = assetManager.openFd("coin2.mp3");
							final MediaPlayer mp = new MediaPlayer();
							mp.setVolume(playVolume, playVolume);
							mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							mp.prepare();
							mp.start();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer aMediaPlayer) {
									aMediaPlayer.release();
								}
							});
							mp.setLooping(false);

							if (bVibration) {
								vibrator.vibrate(40);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
				mediaPlayer.setLooping(false);
			} else {
				// Silent ring stream: no sound, and a 40 ms vibration 400 ms later if enabled.
				if (bVibration) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							vibrator.vibrate(40);
						}
					}, 400);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Fetches the current raffle, shows its popup and records an open report row for the converted
     * prize id; a null result does nothing.
     */
    private void checkEventLotto(){
        Utils.LOG("#### checkEventLotto()");
        JsonObjectRequest jsObjRequest = RestClient.getEventRaffle(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (!response.isNull("result")) {

                        final EventRaffle eventInfo = ResponseParser.parseEventRaffle(response.getJSONObject("result"));

                        showEventLotto(eventInfo);

                        ReportDBHelper reportDBHelper = new ReportDBHelper(getActivity(), null);
                        String openCountReportPrizeId  = Utils.prizeIdConverter(eventInfo.prize.id);
                        reportDBHelper.insert("open____", openCountReportPrizeId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(jsObjRequest);
    }

    /**
     * Shows the paid popup, the free popup or, for users with fewer than 50 points facing a paid
     * prize, the ad panel instead. Each variant closes the box and makes it untappable until a
     * button dismisses the popup.
     */
    private void showEventLotto(final EventRaffle eventInfo){
        //무료 복권 팝업
        Picasso.with(getContext()).load(eventInfo.prize.imageUrl).into(iv_lotto_image);

        //포인트 설정을 안해서 무료 -> Event 복권으로 간주하고 무료 문구 베너 출력
        if(!((eventInfo.showEvent) || (Integer.valueOf(eventInfo.prize.point) == 0))) {
			// Paid variant: the prize is neither flagged as an event nor priced at 0 points.
			isEventLottoFreeBox = false;

			//50p 미만 보유자 무조건 광고 노출로 처리
			int userPoint = pref.getInt("POINT", 0);
			if (userPoint < 50) {
				rl_lotto_popup_layout.setVisibility(View.GONE);

				// The count is bumped on this path after the caller has already set it back to 1,
				// so it becomes 2.
				int adShowCount = pref.getInt("LOCKSCREEN_SHOW_AD_COUNT", 0);
				pref.edit().putInt("LOCKSCREEN_SHOW_AD_COUNT", adShowCount + 1).apply();

				adView.loadAd(adRequest);
				adLayout.setVisibility(View.VISIBLE);
				Fragment fragment = getParentFragment();
				if (fragment instanceof LockScreenMainFragment) {
					((LockScreenMainFragment) fragment).hideAdBanner();
				}
				coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
				coinBox.setClickable(false);
				return;
			}


            // The bold range 0..6 and the colour range 1..5 are constant offsets into the resource
            // texts; changing the texts means changing these numbers.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.lockscreen_lotto_popup_x2_msg_1));
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String firstString = getString(R.string.lockscreen_lotto_popup_x2_msg_2);
            // The prize's point cost is formatted into the second line.
            SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(String.format(firstString, eventInfo.prize.point));
            stringBuilder2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.c_ff4141)), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_lotto_msg_1.setText(stringBuilder);
            tv_lotto_msg_2.setText(stringBuilder2);
            tv_lotto_right_btn.setText(getString(R.string.lockscreen_popup_challenge));


            rl_lotto_popup_layout.setVisibility(View.VISIBLE);
            tv_lotto_msg_1.setVisibility(View.VISIBLE);
            tv_lotto_msg_2.setVisibility(View.VISIBLE);

            if (coinBox.getVisibility() == View.GONE) {
                coinBox.setVisibility(View.VISIBLE);
            }
            coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
            coinBox.setClickable(false);
        } else {
            // Free variant: the stored nickname, or R.string.user when none is stored, fills the
            // message, and the second line is hidden.
            isEventLottoFreeBox = true;

            String rawString = String.format(getString(R.string.lockscreen_lotto_popup_free_msg), pref.getString("NICKNAME", getString(R.string.user)));
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(rawString);
            // The bold range is counted from the end of the formatted text, so the nickname's
            // length does not move it; a text shorter than 27 characters makes setSpan throw.
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), rawString.length() - 27, rawString.length() - 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_lotto_msg_1.setText(stringBuilder);
            tv_lotto_right_btn.setText(getString(R.string.lockscreen_lotto_event_ok));

            rl_lotto_popup_layout.setVisibility(View.VISIBLE);
            tv_lotto_msg_1.setVisibility(View.VISIBLE);
            tv_lotto_msg_2.setVisibility(View.GONE);

            if (coinBox.getVisibility() == View.GONE) {
                coinBox.setVisibility(View.VISIBLE);
            }
            coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
            coinBox.setClickable(false);
        }

        // Accept: close the popup and restore the box if coins remain. Without a stored user id or
        // nickname the user goes to SplashActivity instead. A free prize opens LottoActivity
        // directly; a paid one first asks to confirm spending the point cost. The click report row
        // is written in both cases but not after the splash redirect.
        tv_lotto_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_lotto_popup_layout.setVisibility(View.GONE);
                if (coinBadgeCount > 0) {
                    coinBox.setClickable(true);
                    coinBox.setVisibility(View.VISIBLE);
                    coinBox.setBackgroundResource(R.drawable.coinbox);
                    AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
                    frameAnimation.start();
                } else {
                    coinBox.setVisibility(View.GONE);
                }

                if(pref.getString("USER_ID", null) == null || pref.getString("NICKNAME", null) == null){
                    startActivity(new Intent(getContext(), SplashActivity.class));
                    return;
                }

                if(isEventLottoFreeBox){
                    Intent intent = new Intent(getContext(), LottoActivity.class);
                    intent.putExtra("item_id", eventInfo.prize.id);
                    intent.putExtra("is_free", isEventLottoFreeBox);
                    intent.putExtra("is_free_type", "POPUP");
                    getContext().startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(String.format(getResources().getString(R.string.lockscreen_lotto_event_use_cash_alert),
                            String.valueOf(eventInfo.prize.point)));
                    builder.setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getContext(), LottoActivity.class);
                                    intent.putExtra("item_id", eventInfo.prize.id);
									intent.putExtra("is_free", isEventLottoFreeBox);
                                    intent.putExtra("is_free_type", "POPUP");
                                    getContext().startActivity(intent);
                                }
                            });
                    builder.show();
                }

                //리포트 저장
                ReportDBHelper reportDBHelper = new ReportDBHelper(getActivity(), null);
                String clickReportPrizeId  = Utils.prizeIdConverter(eventInfo.prize.id);
                reportDBHelper.insert("onClick_", clickReportPrizeId);
            }
        });

        // Decline reopens the box as tappable regardless of coinBadgeCount.
        tv_lotto_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rl_lotto_popup_layout.getVisibility() == View.VISIBLE){
                    rl_lotto_popup_layout.setVisibility(View.GONE);
                    coinBox.setClickable(true);
                    coinBox.setVisibility(View.VISIBLE);
                    coinBox.setBackgroundResource(R.drawable.coinbox);
                    AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
                    frameAnimation.start();
                }
            }
        });
    }

    /**
     * Fetches the game popup through Retrofit, whose callbacks run on the main thread on Android,
     * and shows it with its image; a failed call or an error body leaves the screen unchanged.
     */
    private void requestMoviPopupAPI() {
        DalriTixAPI dalriTixAPI = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
        Call<LockScreenMoviPopup> call = dalriTixAPI.getMoviGameLockScreenPopupAPI();
        call.enqueue(new Callback<LockScreenMoviPopup>() {
            @Override
            public void onResponse(Call<LockScreenMoviPopup> call, Response<LockScreenMoviPopup> response) {
                if (response.isSuccessful()) {
                    LockScreenMoviPopup lockScreenPopup = response.body();
                    if (lockScreenPopup.getError() == null) {
                        coinBox.setBackgroundResource(R.drawable.ic_treasure_0);
                        coinBox.setClickable(false);

                        String imgUrl = lockScreenPopup.getResult().getImageUrl();
                        lockScreenPopup.getResult().getUrl();

                        rl_movi_popup_layout.setVisibility(View.VISIBLE);
                        // The image is loaded only for a non-empty URL; otherwise the view keeps
                        // its previous image.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            Picasso.with(getActivity()).load(imgUrl).into(tv_movi_img);
                        }

                        // Closing restores the box only when coins remain.
                        tv_movi_left_btn.setOnClickListener(new View.OnClickListener()  {
                            @Override
                            public void onClick(View v) {
                                rl_movi_popup_layout.setVisibility(View.GONE);
                                if (coinBadgeCount > 0) {
                                    coinBox.setClickable(true);
                                    coinBox.setVisibility(View.VISIBLE);
                                    coinBox.setBackgroundResource(R.drawable.coinbox);
                                    AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
                                    frameAnimation.start();
                                } else {
                                    coinBox.setVisibility(View.GONE);
                                }
                            }
                        });


                        // Accept restores the box, then opens the web view when MOVI_GAME_URL is
                        // stored in SP and the native game screen otherwise.
                        tv_movi_right_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (coinBadgeCount > 0) {
                                    coinBox.setClickable(true);
                                    coinBox.setVisibility(View.VISIBLE);
                                    coinBox.setBackgroundResource(R.drawable.coinbox);
                                    AnimationDrawable frameAnimation = (AnimationDrawable) coinBox.getBackground();
                                    frameAnimation.start();
                                } else {
                                    coinBox.setVisibility(View.GONE);
                                }
                                rl_movi_popup_layout.setVisibility(View.GONE);
                                String url = SP.getInstance().getString("MOVI_GAME_URL", null);
                                if (TextUtils.isEmpty(url)) {
                                    startActivity(new Intent(getActivity(), GameMainActivity.class));
                                } else {
                                    startActivity(new Intent(getActivity(), MoviGameWebViewActivity.class));
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<LockScreenMoviPopup> call, Throwable t) {

            }
        });
    }

    /**
     * Writes steps into the counter view when it has at most five digits: (int)(log10(steps) + 1)
     * is 5 for 99999 and 6 for 100000. For 0, log10 gives negative infinity, which casts to
     * Integer.MIN_VALUE and so still shows "0". Larger or negative counts leave the text unchanged
     * and are only logged.
     */
    private void stepValueSteps() {
        if (steps >= 0) {
            int length = (int) (Math.log10(steps) + 1);
            if (length < 6) {
                value.setText(String.valueOf(steps));
            } else {
                // Step counts of six digits or more are only logged
                Crashlytics.log("stepValueSteps DEBUG_001 " + steps);
            }
        } else {
            Crashlytics.log("stepValueSteps DEBUG_002 => " + steps);
        }
	}
}
