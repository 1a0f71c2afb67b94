/*
 * Runs the screen where a user writes a timeline post and sends it to the server: a title, a body,
 * an optional photo or shared image, an optional team, a visibility setting and an optional
 * location. The body text is scanned for a link followed by a space, and each new link is fetched
 * so its og: meta tags can fill a preview card. Location comes from one fused-location fix, which
 * is reverse-geocoded into a short address. The location toggle, the permission callbacks and the
 * return from settings all feed the shared isLocation and isGPS flags. Posting goes through a
 * confirm dialog, then an optional image upload whose returned URL is passed to the post request.
 * On success the activity finishes with RESULT_OK.
 */
package com.dalritix.dalritix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.team.activity.OpenRangeActivity;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUploader;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.PasteEditText;
import com.dalritix.dalritix.util.PasteEditTextListener;
import com.dalritix.dalritix.util.SoftKeyboard;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.OGTag;
import com.dalritix.dalritix.util.permission.DalriTixPermissionHelper;
import com.dalritix.dalritix.util.permission.PermissionAlertDialog;
import com.dalritix.dalritix.util.permission.callback.OnPermissionCallback;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.MyTeamListInfo;
import com.dalritix.dalritix.util.retrofit.model.TimelineWriteInfo;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.github.aakira.expandablelayout.ExpandableWeightLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements the connection callbacks so the location client can report back, and the permission
 * helper callbacks so permission answers re-trigger the location toggle. It also takes app bar
 * back clicks, so the toolbar arrow gets the same unsaved-text check as the system back key.
 */
public class StepBetTimelineAddActivity extends AppBarActivity implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	OnPermissionCallback,
	AppBarActivity.OnAppBarBackClickListener
{
	/**
	 * Request codes for startActivityForResult and the image picker; onActivityResult tells the
	 * two results apart by these values, so they must stay distinct.
	 */
	private static final int OPEN_RANGE = 1001;
	private static final int REQUEST_PICK = 119;

	@BindView(R.id.iv_profile_image) ImageView iv_profile_image;
	@BindView(R.id.iv_web_preview_image) ImageView iv_web_preview_image;
	@BindView(R.id.iv_add_image) ImageView iv_add_image;
	@BindView(R.id.tv_timeline_post) TextView tv_timeline_post;
	@BindView(R.id.iv_select_photo) ImageView iv_select_photo;
	@BindView(R.id.iv_select_location) ImageView iv_select_location;
	@BindView(R.id.ll_location_layout) LinearLayout ll_location_layout;
	@BindView(R.id.tv_select_location) TextView tv_select_location;
	@BindView(R.id.iv_open_range_icon) ImageView iv_open_range_icon;
	@BindView(R.id.tv_open_range) TextView tv_open_range;
	@BindView(R.id.ll_private_layout) LinearLayout ll_private_layout;
	@BindView(R.id.ll_group_layout) LinearLayout ll_group_layout;
	@BindString(R.string.story_write_open_public) String story_write_open_public;
	@BindString(R.string.story_write_open_private) String story_write_open_private;
	@BindString(R.string.timeline_write_title) String timeline_write_title;
	@BindString(R.string.timeline_write_empty_content_msg) String timeline_write_empty_content_msg;
	@BindView(R.id.iv_cancel_select_image) ImageView iv_cancel_select_image;
	@BindView(R.id.iv_select_group) ImageView iv_select_group;
	@BindView(R.id.ll_group_list_layout) LinearLayout ll_group_list_layout;
	@BindView(R.id.el_expand_layout) ExpandableWeightLayout el_expand_layout;
	@BindView(R.id.cb_select_group) AppCompatCheckBox cb_select_group;
	@BindView(R.id.tv_select_group_name) TextView tv_select_group_name;
	@BindView(R.id.tv_select_confirm) TextView tv_select_confirm;
	@BindView(R.id.iv_cancel_web_preview) ImageView iv_cancel_web_preview;
	@BindView(R.id.tv_web_preview_title) TextView tv_web_preview_title;
	@BindView(R.id.tv_web_preview_desc) TextView tv_web_preview_desc;
	@BindView(R.id.ll_my_group_layout) LinearLayout ll_my_group_layout;
	@BindView(R.id.tv_my_group_name) TextView tv_my_group_name;
	@BindView(R.id.rl_base_layout) RelativeLayout rl_base_layout;
	@BindView(R.id.rl_gps_off_info_popup) RelativeLayout rl_gps_off_info_popup;
	@BindView(R.id.tv_gps_on_cancel) TextView tv_gps_on_cancel;
	@BindView(R.id.tv_gps_on_setting) TextView tv_gps_on_setting;
	@BindView(R.id.rl_url_info_layout) RelativeLayout rl_url_info_layout;
	@BindView(R.id.et_title_text) PasteEditText et_title_text;
	@BindView(R.id.et_body_text) PasteEditText et_body_text;
	@BindView(R.id.rl_exit_info_popup) RelativeLayout rl_exit_info_popup;
	@BindView(R.id.tv_exit_cancel) TextView tv_exit_cancel;
	@BindView(R.id.tv_exit_ok) TextView tv_exit_ok;

	/**
	 * Default shared preferences; read for the profile image and for the nickname put into the
	 * post result toasts.
	 */
	private SharedPreferences pref;
	private DalriTixPermissionHelper mDalriTixPermissionHelper;
	/**
	 * Flips on every decline or explanation callback, so the re-request after explanation happens
	 * only on every other call.
	 */
	private boolean isPermissionCancel = true;
	private PermissionAlertDialog mPermissionAlertDialog;
	/**
	 * Short place name shown in the location row; it is sent with the post only while isLocation
	 * is true, and is filled by the reverse-geocode reply in requestLocation.
	 */
	private String address;
	private GoogleApiClient mGoogleApiClient = null;
	private LocationRequest mLocationRequest = null;
	/**
	 * isLocation means the address should be attached; isGPS records whether the network provider
	 * was on at the last checkGPS run. Tapping the location icon while both are false shows the
	 * settings popup instead of turning location on.
	 */
	private boolean isLocation = true;
	private boolean isGPS = false;
	/**
	 * Links already passed to addOGTypeMemo, stored with their trailing space and compared
	 * trimmed, so the same link is not fetched twice; reset whenever the body becomes blank.
	 */
	private ArrayList<String> cacheUrl;
	private OGTag mUrlTag = null;
	private Location loc;
	/**
	 * Image path from the game_share_path extra; it is uploaded only when no photo was picked,
	 * because rotatedPath takes priority in the post click handler.
	 */
	private String gameSharePath = "";
	private SoftKeyboard softKeyboard;
	private boolean showCheck = true;
	private boolean imgCheck = false;
	/**
	 * Visibility value sent as show: "1" for public and "" for private, as set from the OPEN_RANGE
	 * result; unchecking the team also resets it to "1".
	 */
	private String show = "1";
	private String imageUrl = "";
	/**
	 * Path of the resized, EXIF-rotated copy of the picked photo; an empty string means no photo
	 * is picked.
	 */
	private String rotatedPath = "";
	/**
	 * Set in the post click handler and read later by the upload callback in uploadPhoto, which
	 * gets no other copy of them.
	 */
	private String timelineTitle = "";
	private String timelineBody = "";
	/**
	 * mTeamId is the team the post is sent to, empty for none; localTeamId holds the first team
	 * from the user's team list and is copied into mTeamId when the team row is checked.
	 */
	private String mTeamId = "";
	private String mTeamName = "";
	private String localTeamId = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag dismisses a non-secure keyguard; a secure one must be unlocked before
		// this screen shows.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stepbet_timeline_add);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		);

		setAppBarTitle(timeline_write_title);
		cacheUrl = new ArrayList<String>();
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		/***
		 * String 타입의 무조건 Text 검사
		 */
		et_body_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A body cleared to blank or whitespace drops the preview data and the link cache,
				// so a link typed again later is fetched anew.
				if (s.toString().trim().length() == 0) {

					// URL 정보 초기화
					mUrlTag = null;

					// URL 캐시 초기화
					cacheUrl = new ArrayList<>();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs the link scan on every edit; because the pattern needs a trailing space, a
				// typed link is picked up only once a space follows it.
				isUrl(s.toString());
			}
		});

		/***
		 * Paste 여부에 따른 검사
		 */
		et_body_text.addListener(new PasteEditTextListener() {
			@Override
			public void onUpdate() {
				// Pasted text often ends right after a link, so the trimmed text gets one space
				// appended to let a final link match.
				isUrl(et_body_text.getText().toString().trim() + " ");
			}
		});
		/***
		 * 프로필 이미지
		 */
		String profileUrl = pref.getString("PROFILE_URL", null);
		if (profileUrl != null && !profileUrl.isEmpty()) {
			// Full http(s) URLs load directly; any other stored value is treated as a key and
			// resolved through ImageUrlCache first.
			if (profileUrl.startsWith("http")) {
				Picasso.with(this)
						  .load(pref.getString("PROFILE_URL", null))
						  .placeholder(R.drawable.img_mypage)
						  .transform(new CircleTransformation())
						  .into(iv_profile_image);
			} else {
				Picasso.with(this)
						  .load(ImageUrlCache.getInstance().getImageUrl(pref.getString("PROFILE_URL", null)))
						  .placeholder(R.drawable.img_mypage)
						  .transform(new CircleTransformation())
						  .into(iv_profile_image);
			}
		}
		try {
			// The location client is built here only when permission is already granted; otherwise
			// checkGPS builds it later, either from onResume or from the location icon.
			if (Utils.checkLocationPermission(StepBetTimelineAddActivity.this, DalriTixApp.LOCATION_PERMISSION)) {
				mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
							.addConnectionCallbacks(StepBetTimelineAddActivity.this)
							.addOnConnectionFailedListener(StepBetTimelineAddActivity.this)
							.addApi(LocationServices.API)
							.build();
				mGoogleApiClient.connect();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("game_share_path") != null) {
			gameSharePath = intent.getStringExtra("game_share_path");
			Utils.LOG("#### 공유 => " + gameSharePath);
		}

		// 그룹 가져오기
		getMyTeamListAPI();

		// 전달받은 팀 정보 처리
		mTeamId = getIntent().getStringExtra("selectTeamId");
		mTeamName = getIntent().getStringExtra("selectTeamName");
		// An empty id or ALL means no team, so the visibility and team rows are hidden; any other
		// id preselects that team and shows its name. The team list reply can still clear mTeamId
		// later if it holds no teams.
		if (TextUtils.isEmpty(mTeamId) || mTeamId.equals("ALL")) {
			mTeamId = "";
			mTeamName = "";
			ll_private_layout.setVisibility(View.GONE);
			iv_select_group.setSelected(false);
			cb_select_group.setChecked(false);
			ll_group_layout.setVisibility(View.GONE);
			tv_select_group_name.setText("");

		}else {
			ll_private_layout.setVisibility(View.VISIBLE);
			iv_select_group.setSelected(true);
			cb_select_group.setChecked(true);
			ll_group_layout.setVisibility(View.VISIBLE);
			tv_select_group_name.setText(mTeamName);
		}
	}



	/***
	 * URL 체크
	 */
	private boolean isUrl(String str) {
		// Matches 2 to 256 allowed characters, a dot, a 2 to 6 letter lower-case ending, an
		// optional path, and then a required space. For example, "see example.com now" gives
		// "example.com " as group 0, while text ending in "example.com" with nothing after it
		// gives no match.
		String regex = "[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]" +
			"{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)" +
			" ";
		Pattern compile = Pattern.compile(regex);
		Matcher matcher = compile.matcher(str);

		if (matcher.find()) {
			// Group 0, the whole match, is never blank. Each branch below therefore adds it or
			// skips it at i = 0 and then breaks, so group 1, the path, is never reached.
			for (int i = 0; i <= matcher.groupCount(); i++) {
				if (cacheUrl.size() != 0) {
					boolean isCached = false;
					for (int j = 0; j < cacheUrl.size(); j++) {
						// A match is added and fetched only when no cached entry equals it;
						// the loop then stops.
						if (matcher.group(i).trim().equals(cacheUrl.get(j).trim())) {
							isCached = true;
							break;
						}
					}
					if (!isCached && matcher.group(i).trim().length() != 0) {
						cacheUrl.add(matcher.group(i));
						addOGTypeMemo(matcher.group(i));
					}
					break;
				} else {
					// With an empty cache the match is stored and fetched at once.
					if (matcher.group(i).trim().length() != 0) {
						cacheUrl.add(matcher.group(i));
						addOGTypeMemo(matcher.group(i));
						break;
					}
				}
			}

		}

		return matcher.find();
	}

	/***
	 * 링크의 메타정보 파싱
	 *
	 * @param url
	 */
	private void addOGTypeMemo(String url) {

		if (!url.startsWith("http") && !url.startsWith("https")) {
			url = "http://" + url;
		}

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest metaTagFetchRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Document document = Jsoup.parse(response);
				// Only meta tags whose property starts with og: are read. The four recognised
				// properties fill the tag, others are ignored, and a later duplicate overwrites an
				// earlier one.
				Elements elements = document.select("meta[property^=og:]");

				if (elements.size() > 0) {
					OGTag tag = new OGTag();

					for (int i = 0; i < elements.size(); i++) {
						Element element = elements.get(i);
						String property = element.attr("property");

						if ("og:url".equals(property)) {
							tag.ogUrl = element.attr("content");
						} else if ("og:image".equals(property)) {
							tag.ogImageUrl = element.attr("content");
						} else if ("og:description".equals(property)) {
							tag.ogDescription = element.attr("content");
						} else if ("og:title".equals(property)) {
							tag.ogTitle = element.attr("content");
						}
					}

					Utils.LOG("#### 추출 => " + tag.ogTitle);
					Utils.LOG("#### 추출 => " + tag.ogUrl);
					Utils.LOG("#### 추출 => " + tag.ogImageUrl);
					Utils.LOG("#### 추출 => " + tag.ogDescription);

					// The card appears only while no picked photo is shown; with a photo on screen
					// the card stays hidden and mUrlTag keeps its earlier value.
					if (iv_add_image.getVisibility() == View.GONE) {
						rl_url_info_layout.setVisibility(View.VISIBLE);
						if (tag.ogImageUrl != null && !tag.ogImageUrl.isEmpty()) {
							iv_web_preview_image.setVisibility(View.VISIBLE);
							Picasso.with(StepBetTimelineAddActivity.this)
										   .load(tag.ogImageUrl)
										   .transform(new CircleTransformation())
										   .into(iv_web_preview_image);
						} else {
							// Missing fields become empty strings, so the stored tag and the text
							// views never get null from here.
							tag.ogImageUrl = "";
							iv_web_preview_image.setVisibility(View.GONE);
						}

						if (tag.ogTitle == null) tag.ogTitle = "";
						if (tag.ogDescription == null) tag.ogDescription = "";

						mUrlTag = tag;
						tv_web_preview_title.setText(tag.ogTitle);
						tv_web_preview_desc.setText(tag.ogDescription);
					} else {
						rl_url_info_layout.setVisibility(View.GONE);
					}
				} else {
					rl_url_info_layout.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any request error hides the card instead of leaving data from an earlier link on
				// screen.
				rl_url_info_layout.setVisibility(View.GONE);
				error.printStackTrace();
			}
		});
		requestQueue.add(metaTagFetchRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the keyboard callback and drops the reference once the activity is
		// destroyed.
		if (softKeyboard != null) {
			softKeyboard.unRegisterSoftKeyboardCallback();
			softKeyboard = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects on each start and disconnects on each stop, so location work runs only while
		// the screen is visible. The client is null here if permission was missing at creation.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that a permission decline after returning to this screen can show the
		// settings dialog again.
		isSettingCallbackCheck = false;
		// Location state is re-read when there is no connected client, which covers returning from
		// the location settings screen, unless the user turned location off.
		if ((mGoogleApiClient == null || !mGoogleApiClient.isConnected()) && (isLocation || !isGPS)) {
			checkGPS();
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Location is requested only after the client reports connected, since FusedLocationApi
		// works through a connected GoogleApiClient.
		requestLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * 위치 셋팅 여부 및 위치 서비스 있는지 판별하여 설정하도록
	 */
	private void checkGPS() {
		// Without permission, or with the network provider off, location is switched off and the
		// row is hidden under a fixed text label. With the provider on, the row shows the last
		// address, or a placeholder text until a fix arrives.
		if (!Utils.checkLocationPermission(StepBetTimelineAddActivity.this, DalriTixApp.LOCATION_PERMISSION)) {
			isLocation = false;
			iv_select_location.setImageResource(R.drawable.ic_story_point_gray);
			tv_select_location.setText("내위치 비공개");
			ll_location_layout.setVisibility(View.GONE);
		} else {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// isGPS follows the network provider, not the GPS provider, so network location alone
			// is enough to pass this check.
			boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!network_enabled) {
				isGPS = false;
				isLocation = false;
				iv_select_location.setImageResource(R.drawable.ic_story_point_gray);
				tv_select_location.setText("내위치 비공개");
				ll_location_layout.setVisibility(View.GONE);
			} else {
				isGPS = true;
				isLocation = true;
				iv_select_location.setImageResource(R.drawable.ic_story_point_blue);
				if (address == null || address.equals("")) {
					address = "어디일까..?";
				}
				tv_select_location.setText(address);
				ll_location_layout.setVisibility(View.VISIBLE);
				// The client is built only when none exists; an existing client is left alone and
				// reconnects through onStart.
				if (mGoogleApiClient == null) {
					mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
								.addConnectionCallbacks(StepBetTimelineAddActivity.this)
								.addOnConnectionFailedListener(StepBetTimelineAddActivity.this)
								.addApi(LocationServices.API)
								.build();
					mGoogleApiClient.connect();
				}
			}
		}
	}


	/**
	 * 위치 찾기
	 */
	private void requestLocation() {
		try {
			if (Utils.checkLocationPermission(this, DalriTixApp.LOCATION_PERMISSION)) {
				// The request object is created once, with balanced power accuracy, and reused on
				// later connects.
				if (mLocationRequest == null) {
					mLocationRequest = new LocationRequest();
					mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				}
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
					new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							loc = location;
							// Each fix is sent to the reverse-geocode endpoint through the
							// app-wide Volley queue; the reply then updates address and the
							// location row.
							JsonObjectRequest jsonObjectRequest = RestClient.getAddress(location.getLatitude(),
								location.getLongitude(), new ResponseHandler() {
									@Override
									public void handleResponse(JSONObject response) {
										if (response != null) {
											try {
												// 2,3번째 index 값 가져와서 만든다.
												JSONArray array_address = ((JSONObject) response.getJSONArray("results").get(0)).getJSONArray("address_components");
												// Uses address_components at index 3, falling back
												// to index 2 when index 3 contains either of the two
												// checked strings. For example, index 2 "X-gu" and
												// index 3 "Seoul" give "X-gu". A missing index or
												// key throws and is caught, so the previous address
												// stays.
												String shortAddress2 = ((JSONObject) array_address.get(3)).getString("long_name");
												String shortAddress1 = ((JSONObject) array_address.get(2)).getString("long_name");

												if (shortAddress2.contains("서울") || shortAddress2.contains("Seoul")) {
													address = shortAddress1;
												} else {
													address = shortAddress2;
												}
												iv_select_location.setImageResource(R.drawable.ic_story_point_blue);
												tv_select_location.setText(address);
												ll_location_layout.setVisibility(View.VISIBLE);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
							((DalriTixApp) getApplication()).requestQueue().add(jsonObjectRequest);

							try {
								// 첫 위치를 받은 뒤 이 리스너의 업데이트를 해제
								LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			} else {
				// Permission was lost after the client connected, so location is switched off the
				// same way checkGPS does it.
				isLocation = false;
				iv_select_location.setImageResource(R.drawable.ic_story_point_gray);
				tv_select_location.setText("내위치 비공개");
				ll_location_layout.setVisibility(View.GONE);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 이미지 업로드
	 *
	 * @param filePath
	 * @param dialog
	 */
	private void uploadPhoto(final String filePath, DialogInterface dialog) {
		// Uploads under the timeline category; the listener below, not this method, carries on
		// with the post.
		ImageUploader imgUploader = new ImageUploader("timeline", filePath);
		imgUploader.setOnUploadListener(new ImageUploader.OnUploadListener() {
			@Override
			public void onUploadStart() {

			}

			@Override
			public void onFinish(int result, @Nullable ArrayList<String> url) {
				// Only result 200 continues: any link card is hidden and the first returned URL
				// becomes imageUrl. Any other result ends here without posting.
				if (result == 200) {
					rl_url_info_layout.setVisibility(View.GONE);
					postAddTimelineAPI(timelineTitle , timelineBody, mTeamId, show, url.get(0), dialog);
				}
			}
		}).request();
	}

	/**
	 * 타임라인 글 등록
	 *
	 * @param content : 글 내용
	 * @param show : 공개범위
	 * @param imageUrl: 이미지주소
	 */
	private void postAddTimelineAPI(String title , String content, String my_team_id, String show, String imageUrl, DialogInterface dialog) {
		// Builds the form map. The address is added only while location is on, and the team value
		// is an empty string when no team is chosen.
		Map<String, Object> map = new HashMap<>();
		map.put("access_token", DalriTixApp.token);
		map.put("title", title);
		map.put("body", content);
		map.put("team", my_team_id);
		map.put("show", show);
		map.put("imageUrl", imageUrl);
		if (isLocation) {
			map.put("address", address);
		}

		DalriTixAPI.mRetrofit.create(DalriTixAPI.class)
			.postAddTimelineAPI(map).enqueue(new Callback<TimelineWriteInfo>() {
			@Override
			public void onResponse(Call<TimelineWriteInfo> call, retrofit2.Response<TimelineWriteInfo> response) {
				if (response.isSuccessful()) {
					// A successful HTTP reply can still carry an error object. BannedUserError
					// shows a message dialog, and any other type shows a toast with the nickname
					// put in place of %s.
					if (response.body().getError() != null) {
						dialog.dismiss();
						if (response.body().getError().getType().equals("BannedUserError")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(StepBetTimelineAddActivity.this);
							builder.setMessage(getString(R.string.error_story_black_list));
							builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						} else {
							Toast.makeText(StepBetTimelineAddActivity.this, getString(R.string.stepbet_story_add_error).replace("%s", pref.getString("NICKNAME", null)), Toast.LENGTH_LONG).show();
						}
					} else {
						// Success closes the dialog, returns RESULT_OK with the team id in the
						// team extra, and finishes.
						dialog.dismiss();
						Toast.makeText(StepBetTimelineAddActivity.this, getString(R.string.stepbet_story_add_success).replace("%s", pref.getString("NICKNAME", null)), Toast.LENGTH_LONG).show();
						setResult(RESULT_OK, new Intent().putExtra("team", my_team_id));
						finish();
					}
				}
			}

			@Override
			public void onFailure(Call<TimelineWriteInfo> call, Throwable t) {
				// A transport failure shows the network error toast and closes the dialog.
				Toast.makeText(StepBetTimelineAddActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_PICK: {
					if (data == null) return;

					// The picker runs in single mode, so only the first image is used.
					List<Image> list = ImagePicker.getImages(data);

					if (mDalriTixPermissionHelper != null) {
						mDalriTixPermissionHelper.onActivityForResult(requestCode);
					}

					try {
						String imagePath = list.get(0).getPath();
						// The EXIF orientation is turned into degrees and passed to the resize
						// helper. Its output path, not the original, is what gets uploaded, while
						// the preview loads the original file. An exception before the resize
						// leaves rotatedPath as it was.
						ExifInterface mExifInterface = new ExifInterface(imagePath);
						int orientation = mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						int exifDegree = Utils.exifToDegrees(orientation);
						rotatedPath = Utils.resizeImageFile(this, imagePath, exifDegree);

						// 사진 출력
						Picasso.with(this)
							.load(new File(imagePath))
							.into(iv_add_image);
						iv_add_image.setVisibility(View.VISIBLE);

						// 사진 x버튼 보이기
						iv_cancel_select_image.setVisibility(View.VISIBLE);


					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case OPEN_RANGE: {
					if (data == null) return;

					// Only the exact value public counts as public; any other value makes the post
					// private, with show set to an empty string.
					if (data.getStringExtra("open_range").equals("public")) {
						tv_open_range.setText(story_write_open_public);
						iv_open_range_icon.setImageResource(R.drawable.ic_open);
						show = "1";
					} else {
						tv_open_range.setText(story_write_open_private);
						iv_open_range_icon.setImageResource(R.drawable.ic_notopen);
						show = "";
					}
					break;
				}
			}
		}
	}

	/**
	 * Lets onPermissionReallyDeclined show its settings dialog only once per visit; onResume
	 * clears it.
	 */
	private boolean isSettingCallbackCheck = false;

	@Override
	public void onPermissionPreGranted(@NonNull String permissionName) {
		// Granted and no-permission-needed callbacks click the location icon again, re-entering
		// the toggle now that the permission check passes.
		iv_select_location.performClick();
	}

	@Override
	public void onPermissionNeedExplanation(@NonNull String permissionName) {
		Utils.LOG("#### 권한 => Permission( " + permissionName + " ) needs Explanation");
		Utils.LOG("#### 권한 거부2 => " + permissionName);
		// Same alternation as onPermissionDeclined: the explanation request is made on one call
		// and skipped on the next.
		if (isPermissionCancel) {
			isPermissionCancel = false;
			mDalriTixPermissionHelper.requestAfterExplanation(permissionName);
		} else {
			isPermissionCancel = true;
		}
	}

	@Override
	public void onPermissionReallyDeclined(@NonNull String permissionName) {
		// Shows the permission settings dialog once until onResume clears the flag, even if the
		// helper reports the decline again.
		if (!isSettingCallbackCheck) {
			isSettingCallbackCheck = true;
			mPermissionAlertDialog = new PermissionAlertDialog(StepBetTimelineAddActivity.this, mDalriTixPermissionHelper);
			mPermissionAlertDialog.show(null, null);
		}
	}

	@Override
	public void onNoPermissionNeeded() {
		iv_select_location.performClick();
	}

	@Override
	public void onPermissionGranted(@NonNull String[] permissionNames) {
		iv_select_location.performClick();
	}

	@Override
	public void onPermissionDeclined(@NonNull String[] permissionNames) {
		Utils.LOG("#### 권한 거부1 => " + Arrays.toString(permissionNames));
		if (isPermissionCancel) {
			isPermissionCancel = false;
			// Example: with the flag true, the first decline flips it to false and asks again; a
			// second decline flips it back to true and asks nothing.
			mDalriTixPermissionHelper.requestAfterExplanation(permissionNames);
		} else {
			isPermissionCancel = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The helper may not exist yet when the system delivers a result, so it is fetched here
		// before the result is forwarded.
		if (mDalriTixPermissionHelper == null) {
			mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(this);
		}
		mDalriTixPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onAppBarBackClick() {
		// Leaves at once only when title and body are both blank after trimming; otherwise the
		// keyboard is hidden and the exit popup asks for confirmation.
		if (et_body_text.getText().toString().trim().length() == 0 && et_title_text.getText().toString().trim().length() == 0) {

			finish();
			overridePendingTransition(R.anim.none, R.anim.slide_out_to_bottom);
		} else {
			Utils.hideSoftKeyboard(StepBetTimelineAddActivity.this);
			rl_exit_info_popup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {

		// A collapsed layout means the team list is open, so back first closes the list and
		// expands the layout, before any exit check.
		if (!el_expand_layout.isExpanded()) {
			el_expand_layout.expand();
			ll_group_list_layout.setVisibility(View.GONE);
			iv_select_group.setSelected(false);
		} else if (et_body_text.getText().toString().trim().length() == 0 && et_title_text.getText().toString().trim().length() == 0) {
			finish();
			overridePendingTransition(R.anim.none, R.anim.slide_out_to_bottom);
		} else {
			Utils.hideSoftKeyboard(StepBetTimelineAddActivity.this);
			rl_exit_info_popup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 *  내 팀 목록
	 */
	private void getMyTeamListAPI(){
		DalriTixAPI.mRetrofit.create(DalriTixAPI.class).getMyTeamListAPI(DalriTixApp.token).enqueue(new Callback<MyTeamListInfo>() {
			@Override
			public void onResponse(Call<MyTeamListInfo> call, retrofit2.Response<MyTeamListInfo> response) {
				//동작하면
				if(response.isSuccessful() && response.body().getError() == null){
					// The first team in the list is the only team offered. An empty list disables
					// team selection and clears mTeamId, while a failed or error reply leaves the
					// team controls as they are.
					if(response.body().getResult().size() > 0){
						iv_select_group.setClickable(true);
						// 내가 가입한 팀목록중 첫번째 팀명 가져오기
						ll_my_group_layout.setVisibility(View.VISIBLE);
						tv_my_group_name.setText("#"+response.body().getResult().get(0).getName());
						// 내 소속 팀 아이디 가져오기
 						localTeamId = response.body().getResult().get(0).getId();
					}else{
						iv_select_group.setClickable(false);
						ll_my_group_layout.setVisibility(View.GONE);
						tv_my_group_name.setText("");
						mTeamId = "";
					}
				}
			}

			@Override
			public void onFailure(Call<MyTeamListInfo> call, Throwable t) {

			}
		});
	}

	@OnClick({
		R.id.tv_timeline_post,
		R.id.ll_private_layout,
		R.id.iv_cancel_web_preview,
		R.id.iv_cancel_select_image,
		R.id.ll_my_group_layout,
		R.id.cb_select_group,
		R.id.iv_select_photo,
		R.id.iv_select_location,
		R.id.iv_select_group,
		R.id.tv_select_confirm,
		R.id.tv_gps_on_cancel,
		R.id.tv_gps_on_setting,
		R.id.tv_exit_cancel,
		R.id.tv_exit_ok
	})
	public void viewClick(View view) {
		switch (view.getId()) {
			// 공유 버튼
			case R.id.tv_timeline_post: {
				FirebaseAnalytics.getInstance(this).logEvent("community_upload_try", new Bundle());

				// The body is tested as typed, without trimming; only an empty string shows the
				// empty-content toast.
				timelineBody = et_body_text.getText().toString();

				if (!timelineBody.isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.stepbet_timeline_warning));
					builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FirebaseAnalytics.getInstance(StepBetTimelineAddActivity.this).logEvent("community_upload", new Bundle());
							if (!isLocation) {
								address = "";
							}
							// 쓴이의 타이틀이 없을 때 default는 본문내용중 앞 30자
							timelineTitle = et_title_text.getText().toString().trim();
							// Example: with no title, a 45-character body gives its first 30
							// characters as the title, and a 12-character body is used whole.
							if (timelineTitle.length() == 0){
								if (timelineBody.length() <= 30) {
									timelineTitle = timelineBody;
								} else {
									timelineTitle = timelineBody.substring(0, 30);
								}
							}

								// With neither a picked photo nor a shared path, the post is sent
								// with an empty imageUrl. Otherwise the picked photo is uploaded
								// if there is one, else the shared image.
								if (gameSharePath.isEmpty() && rotatedPath.isEmpty()) {
									postAddTimelineAPI(timelineTitle , timelineBody, mTeamId, show, "", dialog);
								}else if(rotatedPath.isEmpty()){
									uploadPhoto(gameSharePath, dialog);
								}else{
									uploadPhoto(rotatedPath, dialog);
								}
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				} else if (timelineBody.isEmpty()) {
					Toast.makeText(this, timeline_write_empty_content_msg, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case R.id.iv_cancel_web_preview: {
				rl_url_info_layout.setVisibility(View.GONE);
				break;
			}
			case R.id.iv_cancel_select_image: {
				iv_cancel_select_image.setVisibility(View.GONE);
				iv_add_image.setVisibility(View.GONE);

				// One tap clears the picked photo if there is one, otherwise it clears the shared
				// image.
				if (!rotatedPath.isEmpty()) {
					rotatedPath = "";
				} else {
					gameSharePath = "";
				}
				break;
			}

			case R.id.ll_my_group_layout: {

				// Unchecking clears the team, hides the visibility row and resets show to public.
				// Checking copies the first team's name and localTeamId into the selection.
				if (cb_select_group.isChecked()) {
					cb_select_group.setChecked(false);
					ll_group_layout.setVisibility(View.GONE);
					tv_select_group_name.setText("");
					ll_private_layout.setVisibility(View.GONE);
					mTeamId = "";
					show = "1";

				} else {
					cb_select_group.setChecked(true);
					ll_group_layout.setVisibility(View.VISIBLE);
					tv_select_group_name.setText(tv_my_group_name.getText().toString());
					ll_private_layout.setVisibility(View.VISIBLE);
					mTeamId = localTeamId;
				}
				break;
			}

			case R.id.cb_select_group: {
				// The tap has already flipped the checkbox, so toggle() first restores its earlier
				// state. The branch below then makes the same change as tapping the group row.
				cb_select_group.toggle();
				if (cb_select_group.isChecked()) {
					cb_select_group.setChecked(false);
					ll_group_layout.setVisibility(View.GONE);
					tv_select_group_name.setText("");
					ll_private_layout.setVisibility(View.GONE);
					mTeamId = "";
					show = "1";

				} else {
					cb_select_group.setChecked(true);
					ll_group_layout.setVisibility(View.VISIBLE);
					tv_select_group_name.setText(tv_my_group_name.getText().toString());
					ll_private_layout.setVisibility(View.VISIBLE);
					mTeamId = localTeamId;
				}
				break;
			}

			case R.id.iv_select_photo: {
				// The chosen image comes back to onActivityResult under REQUEST_PICK.
				ImagePicker.create(this)
					.folderMode(true) // set folder mode
					.folderTitle(getString(R.string.folder)) // folder selection title
					.imageTitle(getString(R.string.photo_select)) // image selection title
					.single() // single mode
					.showCamera(true) // show camera
					.start(REQUEST_PICK); // start image picker activity with request code
				break;
			}

			case R.id.iv_select_location: {
				try {
					if (Utils.checkLocationPermission(StepBetTimelineAddActivity.this, DalriTixApp.LOCATION_PERMISSION)) {
						Utils.LOG("#### 위치권한 있음");
						// With permission, a tap turns location off if it is on. If it is off, the
						// tap shows the settings popup when the provider was off at the last
						// check, and otherwise turns location on.
						if (isLocation) {
							Utils.LOG("#### 위치 사용안함");
							mGoogleApiClient = null;
							isLocation = false;
							iv_select_location.setImageResource(R.drawable.ic_story_point_gray);
							ll_location_layout.setVisibility(View.GONE);
						} else {
							if (!isGPS) {
								Utils.hideSoftKeyboard(StepBetTimelineAddActivity.this);
								rl_gps_off_info_popup.setVisibility(View.VISIBLE); //GPS 꺼졌을때 설정 팝업 및 화면 가려주기
							} else {
								Utils.LOG("#### 위치 사용");
								// The client is dropped so that checkGPS below builds and connects
								// a new one; its onConnected then asks for a fresh fix.
								mGoogleApiClient = null;
								isLocation = true;
								iv_select_location.setImageResource(R.drawable.ic_story_point_blue);
								if (address == null || address.equals("")) {
									address = "어디일까..?";
								}
								tv_select_location.setText(address);
								ll_location_layout.setVisibility(View.VISIBLE);
								if (mGoogleApiClient == null) {
									Utils.LOG("#### 위치 사용2");
									checkGPS();
								}
							}
						}
					} else {
						mGoogleApiClient = null;
						isLocation = false;
						iv_select_location.setImageResource(R.drawable.ic_story_point_gray);
						tv_select_location.setText("내위치 비공개");
						ll_location_layout.setVisibility(View.GONE);
						// Without permission the row is switched off and a request is made; once
						// the permission is granted, the helper callbacks click this icon again.
						mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(StepBetTimelineAddActivity.this);
						mDalriTixPermissionHelper.setForceAccepting(false).request(DalriTixApp.LOCATION_PERMISSION);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				break;
			}

			case R.id.ll_private_layout: {
				// Passes the current show value; the choice comes back under OPEN_RANGE.
				startActivityForResult(new Intent(StepBetTimelineAddActivity.this, OpenRangeActivity.class).putExtra("show", show), OPEN_RANGE);
				overridePendingTransition(R.anim.slide_in_right, R.anim.none);
				break;
			}

			case R.id.iv_select_group: {

				// Collapsing the layout opens the team list and swaps the group icon for the
				// confirm button; the confirm button and onBackPressed reverse this.
				el_expand_layout.collapse();
				ll_group_list_layout.setVisibility(View.VISIBLE);
				iv_select_group.setVisibility(View.GONE);
				tv_select_confirm.setVisibility(View.VISIBLE);
				iv_select_group.setSelected(true);
				break;
			}

			case R.id.tv_select_confirm: {
				el_expand_layout.expand();
				ll_group_list_layout.setVisibility(View.GONE);
				iv_select_group.setVisibility(View.VISIBLE);
				tv_select_confirm.setVisibility(View.GONE);
				// The group icon stays highlighted only while a team is checked.
				if (cb_select_group.isChecked()) {
					iv_select_group.setSelected(true);
				} else {
					iv_select_group.setSelected(false);
				}
				break;
			}

			case R.id.tv_gps_on_cancel:
				rl_gps_off_info_popup.setVisibility(View.GONE);
				break;
			case R.id.tv_gps_on_setting:
				rl_gps_off_info_popup.setVisibility(View.GONE);
				// Opens the system location settings; on return, onResume re-runs checkGPS when no
				// client is connected.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				break;

			case R.id.tv_exit_cancel:
				rl_exit_info_popup.setVisibility(View.GONE);
				break;

			case R.id.tv_exit_ok: {
				// Discarding also returns RESULT_OK, but with an empty intent that has no team
				// extra.
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.none, R.anim.slide_out_to_bottom);
				break;
			}

		}
	}
}
