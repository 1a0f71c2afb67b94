/*
 * Runs the friends screen: a three-tab ViewPager (my friends, recommendations, incoming requests)
 * fed by server calls queued on the app's Volley request queue. A single friend-list request is
 * split by status into shared static lists, and the current tab's fragment is given its list.
 * Recommendations run as a chain: contacts are read on a worker thread and compared with a local
 * SQLite copy, then uploaded in batches of 100, one request after another. Next, a sample of
 * stored numbers is sent for phone recommendations, Facebook recommendations may follow, and
 * pending sent requests are added last. Connection flags kept in preferences decide which branch
 * runs, and the search box either filters the visible tab or looks up a friend code.
 */
package com.dalritix.dalritix.activity.friend;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.adapter.CommonViewPagerAdapter;
import com.dalritix.dalritix.adapter.RecommendFriendListAdapter;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.fragment.MyFriendFragment;
import com.dalritix.dalritix.fragment.RecommendFriendFragment;
import com.dalritix.dalritix.fragment.RequestFriendFragment;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.ContactsDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Friend;
import com.dalritix.dalritix.util.network.model.Phone;
import com.dalritix.dalritix.util.permission.DalriTixPermissionHelper;
import com.dalritix.dalritix.util.permission.PermissionAlertDialog;
import com.dalritix.dalritix.util.permission.callback.OnPermissionCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 친구목록 Activity
 */
public class MyFriendListActivity extends BaseActivity implements OnPermissionCallback, RecommendFriendListAdapter.OnItemClickListener {
	/**
	 * Static, so these lists are shared by every instance and outlive the activity. getFriendList
	 * and refreshRecommendList rebuild the first three from one server list by status (0 = sent by
	 * me, 2 = friend, 1 = sent to me). getRecommendFriendList and the refresh menu item rebuild
	 * mRecommendResultList.
	 */
	public static List<Friend> mMyFriendList, mMyAddRequestList, mRequestList, mRecommendResultList; //내친구목록, 내가 친구 추가한 목록, 나에게 친구 신청한 목록, 추천 친구목록(페북+연락처)
	/**
	 * Per-source recommendation buffers: getRecommendPhoneList fills the contacts one and
	 * getFacebookFriendList the Facebook one. Both are appended into mRecommendResultList.
	 */
	private List<Friend>  mRecommendFacebookFriendList, mRecommendContactsFriendList; //추천친구목록(페북), 추천친구목록(연락처)
	/**
	 * Holds the single result of findFriend, shown in rv_search_result_list.
	 */
	private List<Friend> mFriendSearchList = null; // 친구 코드 검색 결과 목록
	public EditText et_input_search_text; //친구 검색 창
	private ProgressBar mLodingProgress; //로딩 프로그레스바
	private ViewPager viewPager; //ViewPager
	private TabLayout tabLayout; //TabLayout
	public RelativeLayout rl_search_bar_layout; //친구찾기 바
	private RelativeLayout rl_error; //error 레이아웃
	private RelativeLayout rl_search_result_layout, rl_not_search_result; //친구검색 검색 결과 레이아웃
	private RecyclerView rv_search_result_list; //친구검색 리사이클러뷰
	private SwipeRefreshLayout refresh;
	private SharedPreferences pref;
	/**
	 * Only isPermissionCancel starts true; the other two default to false and are reloaded from
	 * preferences in getRecommendFriendList. isPermissionCancel flips on every decline callback,
	 * so only every other callback asks again and reloads.
	 */
	private boolean isContactsConnect, isFacebookConnect, isPermissionCancel = true; //주소록 연결 여부, 페이스북 연결 여부
	private TextView tv_search_btn; //친구찾기 버튼
	/**
	 * Set true on each onResume, and whenever a fragment can't take its list yet. onPageSelected
	 * then fetches again instead of reusing the cached list, and sets it back to false.
	 */
	public static boolean isRefresh = false; //새로고침시 상태
	/**
	 * Current tab: 0 my friends, 1 recommendations, 2 incoming requests. It is set in
	 * onPageSelected and read by pull-to-refresh, onResume and searchResult.
	 */
	private int FRAGMENT_POSTION = 0; // 보여지는 프래그먼트 포지션값
	private ImageView iv_request_new, iv_reset_search_input_box;
	private CallbackManager callbackManager;
	private RecommendFriendListAdapter mRecommendFriendSearchAdapter; // 추천친구 어탭터
	private MenuItem actionItem; //새로고침 버튼
	private RequestFriendFragment mRequestFriendFragment; //요청온 친구 fragment
	private MyFriendFragment mMyFriendFragment; // 내 친구목록 fragment
	private RecommendFriendFragment mRecommendFriendFragment; // 추천친구 fragment
	private ArrayList<String> resultPhoneList; //서버로 전송할 번호 리스트
	private DalriTixPermissionHelper mDalriTixPermissionHelper; //권한 확인 헬퍼 클래스
	private List<Phone> mNumberList; // 폰번호 리스트
	private ContactsDBHelper mContactsDBHelper; // sqLite DB
	private ProgressDialog mProgressDialog; //프로그레스 다이얼로그
	/**
	 * Makes onPermissionReallyDeclined show its settings dialog only once per activity instance;
	 * nothing shown sets it back to false.
	 */
	private boolean isSettingCallbackCheck = false;
	/**
	 * Batch size for contact uploads: getPhoneContacts cuts a new upload string after every 100
	 * entries.
	 */
	private int UPLOAD_COUNT = 100; //서버 api 전송 단위
	/**
	 * Index into resultPhoneList of the next batch to send. resultPhoneContactsSync sets it to 0
	 * and uploadFriendList raises it.
	 */
	private int uploadCount = 0; //전송한 횟수
	/**
	 * Counts the full 100-entry batches built in getPhoneContacts.
	 */
	private int uploadMaxCount = 0; //업로드 최대 카운트 수 (몇번보낼거냐)
	/**
	 * Country code sent with each upload batch. getPhoneContacts resets it to 82, then replaces it
	 * with the device's code when Utils.getPhoneNumber returns one.
	 */
	private String uploadCcode = "82"; // 국가코드
	private String fb_token = null; //페이북 토큰
	private String fb_id = null; // 페이스북 아이디
	/**
	 * Tab to open first, taken from the postion extra. getFriendList sets it from 1 back to 0 when
	 * the friend list comes back empty.
	 */
	private int INTENT_POSTION = 0; //인텐트 포지션값
	private String REF_FLAG = null; // 추천친구 상태값
	private String REF_TYPE = null; // 추천친구 타입 값
	/**
	 * Counts retries of the phone recommendation call after a null response. At most two retries
	 * are made, and any non-null response sets it back to 0.
	 */
	private int RE_COUNT = 0; // 재시도 할 횟수

	/**
	 * Order matters. The preferences and the contacts DB must exist before initLayout, because
	 * initLayout may start a Facebook fetch that writes preferences. getMyFriendList needs the
	 * views that initLayout looks up.
	 */
	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		// Keeps the screen on and lets the activity appear over the lock screen, dismissing the
		// keyguard and turning the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// sqLite DB 생성
		mContactsDBHelper = new ContactsDBHelper(this, null);

		// 인텐트 값 셋팅
		Intent intent = getIntent();
		// A missing or zero postion extra leaves INTENT_POSTION at 0, the my-friends tab. When ref
		// is present, type is read with it and may be null.
		if (intent != null) {
			if (intent.getIntExtra("postion", 0) != 0){
				INTENT_POSTION = intent.getIntExtra("postion", 0); //fragment 포지션 값셋팅
			}
			if (intent.getStringExtra("ref") != null){
				REF_FLAG = intent.getStringExtra("ref"); //추천친구 포지션 값셋팅
				REF_TYPE = intent.getStringExtra("type"); //추천친구 포지션 값 셋팅
			}
		}

		initLayout();

		// Stores the current DalriTixApp.REQUEST_COUNT under LAST_REQUEST_COUNT, writing only when
		// the two differ.
		if (pref.getInt("LAST_REQUEST_COUNT", 0) != DalriTixApp.REQUEST_COUNT) {
			pref.edit().putInt("LAST_REQUEST_COUNT", DalriTixApp.REQUEST_COUNT).apply();
		}
		// 나의 친구목록 셋팅
		getMyFriendList();

		// 파이어베이스 이벤트
		try {
			// Analytics failures are caught and printed, so they don't stop onCreate.
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle bundle = new Bundle();
			mFirebaseAnalytics.logEvent("friend_enter", bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the contacts-refresh action in code and hides it at first.
	 * checkPhoneContactsFriendList, or choosing the recommendation tab with contacts connected,
	 * makes it visible. actionItem stays null until this runs, which is why callers check it.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		actionItem = menu.add("연락처 새로고침");
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		actionItem.setIcon(R.drawable.btn_contactadress_refresh);
		// The three recommendation lists are emptied before getPhoneContacts, so the phone and
		// Facebook steps that follow append to empty lists rather than to old results.
		actionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				//추천친구 리스트 초기화 후 연락처 다시 읽기
				mRecommendResultList = new ArrayList<>();
				mRecommendFacebookFriendList = new ArrayList<>();
				mRecommendContactsFriendList = new ArrayList<>();
				getPhoneContacts();
				return true;
			}
		});
		actionItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Back finishes the activity and then still passes the event to the superclass.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * isRefresh is set on every resume, so the next tab change fetches again. When another screen
	 * has set DalriTixApp.shouldRefreshFriend, this clears the flag and reloads the current tab at
	 * once.
	 */
	@Override protected void onResume() {
		super.onResume();
		isRefresh = true;
		if (DalriTixApp.shouldRefreshFriend) {
			DalriTixApp.shouldRefreshFriend = false;
			if (FRAGMENT_POSTION == 0){ //내친구 탭
				getMyFriendList();
			}else if (FRAGMENT_POSTION == 1){ //추천친구 탭
				refreshRecommendList();
			}else if (FRAGMENT_POSTION == 2){ //요청 탭
				getRequestFriendList();
			}
		}
	}

	/**
	 * Decline callbacks alternate through isPermissionCancel. The first one marks contacts as off
	 * in preferences, asks again after the explanation and loads recommendations without contacts.
	 * The next one only flips the flag back, so the second request's own decline doesn't start
	 * another round.
	 */
	@Override public void onPermissionDeclined(@NonNull String[] permissions) {
		Utils.LOG("#### 권한 거부1 => " + Arrays.toString(permissions));
		isContactsConnect = false;
		if (isPermissionCancel){
			isPermissionCancel = false;
			mDalriTixPermissionHelper.requestAfterExplanation(permissions);
			pref.edit().putBoolean("IS_CONTACTS_CONNECT", false).apply();
			getRecommendFriendList(); //권한 거부했을 경우 추천친구 리스트 시행
		}else{
			isPermissionCancel = true;
		}
	}

	/**
	 * Both grant paths mark contacts as connected before reloading, so getRecommendFriendList
	 * takes the contacts branch.
	 */
	@Override public void onPermissionPreGranted(@NonNull String permission) {
		pref.edit().putBoolean("IS_CONTACTS_CONNECT", true).apply();
		getRecommendFriendList();
	}

	/**
	 * Same alternating handling as onPermissionDeclined, for a single permission.
	 */
	@Override public void onPermissionNeedExplanation(@NonNull String permission) {
		Utils.LOG("#### 권한 => Permission( " + permission + " ) needs Explanation");
		Utils.LOG("#### 권한 거부2 => " + permission);
		isContactsConnect = false;
		if (isPermissionCancel){
			isPermissionCancel = false;
			mDalriTixPermissionHelper.requestAfterExplanation(permission);
			pref.edit().putBoolean("IS_CONTACTS_CONNECT", false).apply();
			getRecommendFriendList(); //권한 거부했을 경우 추천친구 리스트 시행
		}else{
			isPermissionCancel = true;
		}
	}

	/**
	 * Shows the permission settings dialog only on the first such callback for this activity.
	 */
	@Override public void onPermissionReallyDeclined(@NonNull String permission) {
		if (!isSettingCallbackCheck){
			isSettingCallbackCheck = true;
			PermissionAlertDialog dlg = new PermissionAlertDialog(this, mDalriTixPermissionHelper);
			dlg.show(null, null);
		}
	}

	/**
	 * With no runtime permission needed, recommendations load using the preference flags as they
	 * stand.
	 */
	@Override public void onNoPermissionNeeded() {
		getRecommendFriendList();
	}

	@Override public void onPermissionGranted(@NonNull String[] permissions) {
		pref.edit().putBoolean("IS_CONTACTS_CONNECT", true).apply();
		getRecommendFriendList();
	}

	/**
	 * The helper may not exist yet if the result arrives before getPhoneContacts created it, so it
	 * is obtained here before forwarding.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (mDalriTixPermissionHelper == null) {
			mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(this);
		}
		mDalriTixPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Empty: deleting from the code-search result does nothing on this screen.
	 */
	@Override public void onItemDelete(View v, int position, Friend friendData) {

	}

	/**
	 * Adds a friend from the code-search result. The request sends the trimmed search text with
	 * type CODE; position and friendData are not used. On success the box is cleared, which reruns
	 * searchResult through the text watcher, and recommendations reload. Error code 205 gets its
	 * own message; other error codes show none.
	 */
	@Override public void onItemAdd(View v, int position, Friend friendData) {
		JsonObjectRequest req = RestClient.postAddFriend(et_input_search_text.getText().toString().trim(), "CODE", new ResponseHandler() {
			@Override public void handleResponse(JSONObject jsonObject) {
				try {
					if (!jsonObject.isNull("result")) {
						boolean result = jsonObject.getBoolean("result");
						if (result) {
							et_input_search_text.setText("");
							Toast.makeText(MyFriendListActivity.this, getString(R.string.friend_add_done_msg), Toast.LENGTH_SHORT).show();
							getRecommendFriendList();    //추천친구 리스트 갱신
						} else {
							Toast.makeText(MyFriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!jsonObject.isNull("error")) {
							JSONObject errObj = jsonObject.getJSONObject("error");
							int errCode = errObj.getInt("code");
							if (errCode == 205) {
								Toast.makeText(MyFriendListActivity.this, getString(R.string.friend_add_error_205), Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyFriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		((DalriTixApp)getApplication()).requestQueue().add(req);
	}

	@Override public void onItemClick(View v, Friend friendData) {
	}

	/**
	 * 나의 친구목록 갱신 API
	 */
	public void getMyFriendList() {
		// Type 2: after splitting, give the my-friends list to its fragment.
		getFriendList(2); //나의 친구 목록
	}

	/**
	 * 요청온 친구 리스트 API
	 */
	public void getRequestFriendList() {
		// Type 1: after splitting, give the incoming-request list to its fragment.
		getFriendList(1); //요청온 친구 리스트 (수락해야 할 친구)
	}

	/**
	 * 파라매터에 따라 친구목록을 받아와 리스트 갱신
	 */
	private void getFriendList(final int type) {

		// Every type fetches the full list with the same arguments (-1 and an empty string) and
		// differs only in which fragment is updated. Type 0 just refreshes the lists and the
		// new-request icon.
		mLodingProgress.setVisibility(View.VISIBLE);
		JsonObjectRequest req = RestClient.getFriendList(-1, "", new ResponseHandler() {
			@Override public void handleResponse(JSONObject jsonObject) {
				mLodingProgress.setVisibility(View.GONE);
				if (refresh != null && refresh.isRefreshing()) {
					refresh.setRefreshing(false);
				}
				try {
					if (!jsonObject.isNull("result")) {
						// The parsed list is stored app-wide in DalriTixApp.MY_FRIEND_LIST, then
						// split by status into three new lists. For example, statuses [2, 1, 0, 2]
						// give two friends, one incoming request and one sent request; any other
						// status lands in none of them.
						List<Friend> list = ResponseParser.parseFriendList(jsonObject, -1);
						//나의 전체 친구목록
						DalriTixApp.MY_FRIEND_LIST = list;
						// 내가 친구 신청 한 리스트
						mMyAddRequestList = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).status == 0) {
								mMyAddRequestList.add(list.get(i));
							}
						}
						//내친구목록
						mMyFriendList = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).status == 2) {
								mMyFriendList.add(list.get(i));
							}
						}
						//나한테 친구 신청한 목록
						mRequestList = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).status == 1) {
								mRequestList.add(list.get(i));
							}
						}

						// The new-request icon is shown whenever at least one incoming request
						// exists, whatever the type.
						if (mRequestList.size() != 0) {
							iv_request_new.setVisibility(View.VISIBLE);
						} else {
							iv_request_new.setVisibility(View.GONE);
						}
						
						if (type == 0){
							return;
						}else if (type == 2){ //내친구목록
							// When the fragment's instent is null, no list is delivered and
							// isRefresh is set so that the next onPageSelected fetches again. When
							// the screen opened on the recommendation tab and there are no
							// friends, INTENT_POSTION drops to 0 and the search bar is shown.
							if (mMyFriendFragment.instent != null){
								mMyFriendFragment.instent.setList(mMyFriendList);
								if (mMyFriendList.size() == 0 && INTENT_POSTION == 1){ //내친구가 없고 추천친구에서 넘어왔을 경우
									INTENT_POSTION = 0;
									rl_search_bar_layout.setVisibility(View.VISIBLE);
								}
							}else{
								isRefresh = true;
							}
						}else if (type == 1){ //요청온친구
							if (mRequestFriendFragment.instent != null){
								mRequestFriendFragment.instent.setList(mRequestList);
							}else{
								isRefresh = true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyFriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		((DalriTixApp)getApplication()).requestQueue().add(req);
	}


	/**
	 * 추천친구 리스트 갱신
	 */
	public void refreshRecommendList() {
		// Same fetch and status split as getFriendList, followed by the recommendation chain.
		// Recommendations append mMyAddRequestList, so that list must be current first.
		mLodingProgress.setVisibility(View.VISIBLE);
		JsonObjectRequest req = RestClient.getFriendList(-1, "", new ResponseHandler() {
			@Override public void handleResponse(JSONObject jsonObject) {
				mLodingProgress.setVisibility(View.GONE);
				if (refresh != null && refresh.isRefreshing()) {
					refresh.setRefreshing(false);
				}
				try {
					if (!jsonObject.isNull("result")) {
						List<Friend> list = ResponseParser.parseFriendList(jsonObject, -1);
						//나의 전체 친구목록
						DalriTixApp.MY_FRIEND_LIST = list;
						// 내가 친구 신청 한 리스트
						mMyAddRequestList = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).status == 0) {
								mMyAddRequestList.add(list.get(i));
							}
						}
						//내친구목록
						mMyFriendList = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).status == 2) {
								mMyFriendList.add(list.get(i));
							}
						}
						//나한테 친구 신청한 목록
						mRequestList = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).status == 1) {
								mRequestList.add(list.get(i));
							}
						}

						if (mRequestList.size() != 0) {
							iv_request_new.setVisibility(View.VISIBLE);
						} else {
							iv_request_new.setVisibility(View.GONE);
						}
						//추천친구목록갱신
						getRecommendFriendList();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyFriendListActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		((DalriTixApp)getApplication()).requestQueue().add(req);
	}

	/**
	 * 추천친구 API
	 * 연락처 연동시 연락처 추천친구를, 페이스북만 연결된 경우 페이스북 추천친구를 받아온다.
	 */
	public void getRecommendFriendList() {
		// New lists on each run, so the phone and Facebook steps that follow append to empty
		// buffers.
		mRecommendResultList = new ArrayList<>();
		mRecommendFacebookFriendList = new ArrayList<>();
		mRecommendContactsFriendList = new ArrayList<>();

		// The flags come from preferences, which are written by the permission callbacks, Facebook
		// login and the facebook REF_TYPE.
		isFacebookConnect = pref.getBoolean("IS_FACEBOOK_CONNECT", false); //페북 연결 유무
		isContactsConnect = pref.getBoolean("IS_CONTACTS_CONNECT", false);  //연락처 연동 유무

		rl_search_result_layout.setVisibility(View.GONE); //친구 검색레이아웃 GONE
		// With neither source connected and the fragment's instent set, an empty list is shown and
		// the chain stops. If instent is null, control falls through, but neither branch below
		// matches, so nothing more loads.
		if (isFacebookConnect == false && isContactsConnect == false) {
			rl_search_bar_layout.setVisibility(View.VISIBLE); //추천친구 타이틀 및 친구찾기, 연결바 레이아웃 VISIBLE
			if (mRecommendFriendFragment.instent != null){
				mRecommendFriendFragment.instent.setList(mRecommendResultList);
				if (refresh != null && refresh.isRefreshing()) {
					refresh.setRefreshing(false);
				}
				return;
			}
		}
		//연락처 체크 및 페북 초기화 실행
		if ((isFacebookConnect && isContactsConnect) || isContactsConnect) {
			// Contacts come first. Facebook-only users go straight to Facebook. With both
			// connected, getRecommendPhoneList calls getFacebookFriendList itself once phone
			// recommendations arrive.
			checkPhoneContactsFriendList(); //연락처 연동시 연락처 리스트 셋팅
		} else if (isFacebookConnect && !isContactsConnect) {
			getFacebookFriendList(); //페이스북 연동 표시시 페북 리스트 셋팅
		}
	}

	/**
	 * 페이스북 추천친구 리스트 API
	 */
	private void getFacebookFriendList() {
		// A current token means Facebook can be used: the flag is stored and recommendations are
		// requested with the user id and token. Without a token, the state is cleared and login
		// starts, and a successful login calls this method again.
		if (AccessToken.getCurrentAccessToken() != null) {
			fb_token = AccessToken.getCurrentAccessToken().getToken();
			fb_id = AccessToken.getCurrentAccessToken().getUserId();

			isFacebookConnect = true;
			pref.edit().putBoolean("IS_FACEBOOK_CONNECT", true).apply();
			mLodingProgress.setVisibility(View.VISIBLE);
			JsonObjectRequest req = RestClient.getFriendFacebookRecommend(fb_id, fb_token, new ResponseHandler() {
				@Override public void handleResponse(JSONObject jsonObject) {
					mLodingProgress.setVisibility(View.GONE);
					if (refresh != null && refresh.isRefreshing()) {
						refresh.setRefreshing(false);
					}
					try {
						if (!jsonObject.isNull("result")) {
							// Facebook results are appended to mRecommendResultList, which may
							// already hold contact results from getRecommendPhoneList. The stored
							// total adds up both source buffers and leaves out the sent requests
							// appended next.
							List<Friend> list = ResponseParser.parseRecommendList(jsonObject); //추천친구 파싱
							if (list != null && list.size() != 0) {
								mRecommendFacebookFriendList.addAll(list);
								mRecommendResultList.addAll(mRecommendFacebookFriendList);
							}
							if (list != null && list.size() > 0) {
								pref.edit().putInt("FRIEND_RECOMMEND_TOTAL_COUNT", mRecommendContactsFriendList.size() + mRecommendFacebookFriendList.size()).apply();
							}

						}

						//요청발송한 친구들 추가
						for (int i = 0; i < mMyAddRequestList.size(); i++){
							// Sent requests are added last with isConnectIcon cleared. This
							// happens even when the response had no result, and then the list goes
							// to the recommendation fragment. Exceptions are only printed.
							mMyAddRequestList.get(i).isConnectIcon = false;
							mRecommendResultList.add(mMyAddRequestList.get(i));
						}

						//추천친구 셋팅
						mRecommendFriendFragment.instent.setList(mRecommendResultList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			((DalriTixApp)getApplication()).requestQueue().add(req);
		} else {
			fb_token = null;
			fb_id = null;
			isFacebookConnect = false;
			pref.edit().putBoolean("IS_FACEBOOK_CONNECT", false).apply();
			if (mLodingProgress.getVisibility() == View.VISIBLE) {
				mLodingProgress.setVisibility(View.GONE);
			}
			isLoginFacebook();  //페이스북 로그인 실행
		}
	}

	/*
	 * 페이스북 로그인
 	 */
	private void isLoginFacebook() {
		// Creates a new callback manager on each login. onActivityResult passes results to this
		// callbackManager, so it must exist before the login screen returns.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// Asks for profile and friend-list read permissions. The callback is registered right
		// after login starts; the result reaches it later through onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends")); // 로그인 권한 부여
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override public void onSuccess(final LoginResult loginResult) {
				// After login, the me request asks only for id and name, and its reply isn't read.
				// The id and token come from the login result, and getFacebookFriendList runs
				// again, this time finding a current token.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override public void onCompleted(JSONObject me, GraphResponse response) {
						try {
							fb_id = loginResult.getAccessToken().getUserId();
							fb_token = loginResult.getAccessToken().getToken();
							getFacebookFriendList();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name");
				request.setParameters(parameters);
				request.executeAsync();
			}

			// Cancel and error both mark Facebook as disconnected in memory and in preferences; no
			// list is shown.
			@Override public void onCancel() {
				fb_token = null;
				fb_id = null;
				isFacebookConnect = false;
				pref.edit().putBoolean("IS_FACEBOOK_CONNECT", false).apply();
			}

			@Override public void onError(FacebookException error) {
				error.printStackTrace();
				fb_token = null;
				fb_id = null;
				isFacebookConnect = false;
				pref.edit().putBoolean("IS_FACEBOOK_CONNECT", false).apply();
			}
		});
	}

	/**
	 * 연락처 유무
	 */
	public void checkPhoneContactsFriendList() {
		// An empty local DB means contacts were never stored, or were cleared after a failed
		// upload, so they are read and uploaded. Otherwise recommendations use the stored numbers
		// directly.
		List<Phone> result = mContactsDBHelper.getResult(); //데이터 베이스에서 연락처 사이즈 가져옴
		if (actionItem != null) {
			actionItem.setVisible(true); //새로고침 버튼을 보여줌
		}
		if (result.size() == 0) {
			getPhoneContacts();
		} else {
			getRecommendPhoneList();
		}
	}

	/**
	 * 단말 연락처정보 가져오기
	 */
	private void getPhoneContacts() {
		// Without the contacts permission, the request is made and this returns. The permission
		// callbacks then call getRecommendFriendList, which comes back here when access was
		// granted.
		mDalriTixPermissionHelper = DalriTixPermissionHelper.getInstance(MyFriendListActivity.this);
		if (!mDalriTixPermissionHelper.isPermissionGranted(DalriTixApp.FRIEND_PERMISSION)) {	//권한이 없을 경우
			mDalriTixPermissionHelper.setForceAccepting(false).request(DalriTixApp.FRIEND_PERMISSION);
			return;
		}

		// Shows a blocking progress dialog that includes the user's nickname, or 사용자 when none is
		// stored. It is dismissed when phone recommendations return or when an upload or the read
		// fails.
		mProgressDialog = ProgressDialog.show(MyFriendListActivity.this, "", String.format(getString(R.string.friend_contacts_uploade_msg), pref.getString("NICKNAME", "사용자")), true);
		// Reading contacts and comparing them with the DB happen off the UI thread; only the
		// upload is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					mNumberList = new ArrayList<Phone>();

					//android 단말 폰 번호 정보 받아오기
					ContentResolver cr = getApplicationContext().getContentResolver();
					Uri contantUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
					// DATA_VERSION is read so that a changed contact can be told apart from an
					// unchanged one by comparing it with the stored version.
					String[] projection = new String[] {
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID,    // 연락처 ID
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,    //이름에 해당한다
							ContactsContract.CommonDataKinds.Phone.NUMBER,    //전화번호에 해당한다
							ContactsContract.Data.DATA_VERSION    //연락처 변경유무 체크
					};

					//정렬 및 정보 셋팅
					Cursor c = cr.query(contantUri, projection, null, null, null);
					// No cursor or no rows: the upload is skipped and recommendations are
					// requested from whatever the DB already holds.
					if (c == null || c.getCount() == 0){
						getRecommendPhoneList();
						return;
					}
					int contact_id_idx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
					int idx_num = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int idx_name = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					int idx_version = c.getColumnIndex(ContactsContract.Data.DATA_VERSION);
					if (c.getCount() > 0) {
						Phone mPhone = null;
						while (c.moveToNext()) {
							mPhone = new Phone();
							String mNumber = c.getString(idx_num);    //번호값 가져오기
							// Rows without a number are skipped before the number is normalised.
							if (TextUtils.isEmpty(mNumber)) {
								continue;
							}
							int contact_id = c.getInt(contact_id_idx);
							int version_id = c.getInt(idx_version);
							String name = c.getString(idx_name);
							mPhone.contacts_id = contact_id;
							mPhone.name = name;
							// Dashes are removed anywhere, the prefix replacements apply only at
							// the start, and run in this order. For example, +821012345678 becomes
							// 01012345678, and 82-10-1234-5678 loses its dashes and then its 8210,
							// giving 01012345678.
							mPhone.number = mNumber.replaceFirst("^\\+82", "0").replace("-", "").replaceFirst("^82010", "010").replaceFirst("^8210", "010").replaceFirst("^\\+82010", "010");
							mPhone.version = version_id;

							// After normalising, a number of 7 characters or fewer, or one without
							// a listed mobile prefix, is dropped. For example, 0212345678 starts
							// with 02 and is skipped, while 01012345678 is kept.
							if (mPhone.number.length() <= 7
								|| ( !mPhone.number.startsWith("010")	//010 시작
								&& !mPhone.number.startsWith("+8210")	//+8210 시작
								&& !mPhone.number.startsWith("8210")	//8210 시작
								&& !mPhone.number.startsWith("82010")	//82010 시작
								&& !mPhone.number.startsWith("011")	// 011 시작
								&& !mPhone.number.startsWith("016")	// 016 시작
								&& !mPhone.number.startsWith("017")	// 017 시작
								&& !mPhone.number.startsWith("018")	// 018 시작
								&& !mPhone.number.startsWith("019")	// 019 시작
							)) {
								continue;
							}
							mNumberList.add(mPhone);
						}
					}
					c.close();

					//mContactsDB에 있는 Phone 번호와 실제 데이터 핸드폰의 Phone번호를 체크하여 데이터 베이스를 갱신해준다.
					List<Phone> mContactsDBList = mContactsDBHelper.getResult();
					// Only new and changed contacts go into mFinalResultList, so contacts stored
					// with the same version are not uploaded again.
					List<Phone> mFinalResultList = new ArrayList<Phone>();  //최종 결과값 리스트
					List<Phone> mAddCountactsList = new ArrayList<Phone>(); //추가된 항목 리스트
					List<Phone> mGuideCountactsList = new ArrayList<Phone>(); //갱신된 항목 리스트
					if (mContactsDBList.size() != 0) {
						// Every device row starts in the new list. Each pair of DB and device rows
						// sharing a contacts_id removes one entry with that id. For example, DB {5
						// v1} and device {5 v2, 9 v1} leave 9 as new, and put 5 in the changed
						// list because 1 < 2.
						mAddCountactsList.addAll(mNumberList);	//일단 실제 연락처리스트를 모두 집어 넣어줌
						for (int i = 0; i < mContactsDBList.size(); i++) {
							for (int j = 0; j < mNumberList.size(); j++) {
								if (mContactsDBList.get(i).contacts_id == mNumberList.get(j).contacts_id) {
									for (int h = 0; h < mAddCountactsList.size(); h++) {
										if (mAddCountactsList.get(h).contacts_id == mNumberList.get(j).contacts_id) {
											mAddCountactsList.remove(h);
											break;
										}
									}
									//리스트가 변경 되었을 경우
									if (mContactsDBList.get(i).version < mNumberList.get(j).version) {
										mGuideCountactsList.add(mNumberList.get(j));
									}
								}
							}
						}

						//리스트에 새로 추가된사람 DB 셋팅
						for (int i = 0; i < mAddCountactsList.size(); i++) {
							// New rows are inserted and changed rows updated before any upload. A
							// later failed upload calls clear, so the next visit reads and uploads
							// every contact again.
							mContactsDBHelper.insert(mAddCountactsList.get(i).contacts_id
								, mAddCountactsList.get(i).name
								, mAddCountactsList.get(i).number
								, mAddCountactsList.get(i).version);
						}
						//리스트에 변경된 사람 DB 셋팅
						for (int i = 0; i < mGuideCountactsList.size(); i++) {
							mContactsDBHelper.update(mGuideCountactsList.get(i).contacts_id
								, mGuideCountactsList.get(i).name
								, mGuideCountactsList.get(i).number
								, mGuideCountactsList.get(i).version);
						}
						//리스트에 그대로 있는사람은 그대로 둠
						mFinalResultList.addAll(mGuideCountactsList);
						mFinalResultList.addAll(mAddCountactsList);
					} else { //sqLite 가 처음 생성될 경우
						// First run: every filtered device row is stored and marked for upload.
						for (Phone phone : mNumberList) {
							mFinalResultList.add(phone);
							mContactsDBHelper.insert(phone.contacts_id, phone.name, phone.number, phone.version);
						}
					}

					// 가변 문자열을 선언한다.
					StringBuilder result = new StringBuilder();

					//null 번호 값들 제거
					List<Phone> removenullList = new ArrayList<Phone>();
					// Null numbers are removed, then a HashSet drops duplicates according to
					// Phone's equals and hashCode. The copy into fff follows the set's iteration
					// order, not the contact order.
					for (int i = 0; i < mFinalResultList.size(); i++) {
						if (mFinalResultList.get(i).number != null) {
							removenullList.add(mFinalResultList.get(i));
						}
					}
					HashSet hs = new HashSet(removenullList); //중복제거
					ArrayList<Phone> tt = new ArrayList<>(hs);
					List<Phone> fff = new ArrayList<Phone>();
					fff.addAll(tt);

					// Builds upload strings of ["number","name"] entries, each followed by a
					// comma. Above 100 entries, a batch is cut at every 100th entry and the
					// remainder is kept in sList. For example, 250 entries give batches of 100,
					// 100 and 50, while 200 give exactly two because sList is emptied at the cut.
					// Up to 100 entries give one string, set when max reaches the size. Zero
					// entries leave the list empty.
					resultPhoneList = new ArrayList<String>();
					int max = 1;
					List<String> sList = new ArrayList<String>();
					for (int i = 0; i < fff.size(); i++) {
						String phone = fff.get(i).number;
						String phnew = "[\"" + phone + "\",\"" + fff.get(i).name + "\"]";
						result.append(phnew);
						result.append(",");

						if (fff.size() > UPLOAD_COUNT) { //서버에 한번에 전송할 사이즈가 100보다 크게 넘어갈경우
							if (max % UPLOAD_COUNT == 0) {
								uploadMaxCount++;
								resultPhoneList.add(result.toString());
								result = new StringBuilder();
								sList = new ArrayList<String>();
							} else {
								sList.clear();
								sList.add(result.toString());
							}
						} else {
							if (max == fff.size()) {
								resultPhoneList = new ArrayList<String>();
								resultPhoneList.add(result.toString());
							}
						}
						max++;
					}
					resultPhoneList.addAll(sList); //전송 단위에 못 미친 나머지 추가

					//국가코드 구하기
					Phone phone = Utils.getPhoneNumber(MyFriendListActivity.this);
					uploadCcode = "82"; //국가코드
					// A null phone or country code keeps the default 82.
					if (phone != null && phone.countryCode != null) uploadCcode = phone.countryCode;

					// The upload touches views and the request queue, so it is posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override public void run() {
							resultPhoneContactsSync(); //서버 전송
						}
					});

				} catch (Exception e) {
					// A failure while reading or updating the DB only dismisses the dialog; no
					// recommendations are requested.
					e.printStackTrace();
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	/**
	 * 결과값을 서버에 전송해주는곳
	 */
	private void resultPhoneContactsSync() {
		// Starts the batch chain at index 0. With no batches, recommendations are requested
		// straight from the DB.
		uploadCount = 0;
		if (resultPhoneList.size() != 0) {
			uploadFriendList(resultPhoneList.get(uploadCount), uploadCcode, resultPhoneList.size());
		} else {
			getRecommendPhoneList();
		}
	}

	/**
	 * 연락처 목록을 서버에 업로드한다.
	 */
	private void uploadFriendList(final String phones, final String countryCode, final int totalSize) {
		// Sends one batch and, on success, calls itself for the next; recommendations are
		// requested only after the last batch. For example, with three batches, indexes 0, 1 and 2
		// are sent, and the reply to index 2 sees uploadCount 3 and calls getRecommendPhoneList.
		mLodingProgress.setVisibility(View.VISIBLE);
		if (refresh != null && refresh.isRefreshing()) {
			refresh.setRefreshing(false);
		}
		// uploadCount is raised before the send, so it already indexes the next batch when the
		// response arrives; chaining stops once it reaches totalSize.
		uploadCount++;
		// An empty batch is skipped without a request, and the chain carries on.
		if(phones == null || phones.length() == 0){
			if (uploadCount < totalSize) {
				uploadFriendList(resultPhoneList.get(uploadCount), uploadCcode, totalSize);
			} else {
				getRecommendPhoneList(); //친구 추천목록 API 호출
				mLodingProgress.setVisibility(View.GONE);
			}
			return;
		}
		// Removes the trailing comma that every entry carries.
		final String uploadList = phones.substring(0, phones.length() - 1);
		Utils.LOG("###### phones " + uploadList);
		JsonObjectRequest req = RestClient.postUploadFriend(uploadList, countryCode, "phone", new ResponseHandler() {
			@Override public void handleResponse(JSONObject jsonObject) {
				try {
					// A false result, a missing result or a parse error clears the local contacts
					// DB and ends the chain, so the next visit reads and uploads all contacts
					// again. Only the false case shows no message.
					if (!jsonObject.isNull("result")) {
						boolean result = jsonObject.getBoolean("result");
						if (result) {
							if (uploadCount < totalSize) {
								uploadFriendList(resultPhoneList.get(uploadCount), uploadCcode, totalSize);
							} else {
								getRecommendPhoneList(); //친구 추천목록 API 호출
								mLodingProgress.setVisibility(View.GONE);
							}
						} else {
							mContactsDBHelper.clear();
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					} else {
						mContactsDBHelper.clear();
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(MyFriendListActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mLodingProgress.setVisibility(View.GONE);
					Toast.makeText(MyFriendListActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
					mContactsDBHelper.clear();
				}
			}
		});

		((DalriTixApp)getApplication()).requestQueue().add(req);
	}

	/**
	 * 저장된 연락처로 추천친구 리스트를 받아와 셋팅한다.
	 */
	private void getRecommendPhoneList() {
		// 전화번호 100개 까지 랜덤으로 가져옴
		List<Phone> selectList = mContactsDBHelper.selectRandom(100);
		// StringBuilder 로 만들어서 한번에 qurey 로 날려줌
		StringBuilder addPhone = new StringBuilder("");
		// Joins up to 100 numbers from selectRandom with commas and removes the last comma. An
		// empty DB sends an empty string.
		if (selectList.size() != 0){
			for (int i = 0; i < selectList.size(); i++) {
				String phone = selectList.get(i).number;
				addPhone.append(phone);
				addPhone.append(",");
			}
			String selectPhones = addPhone.toString();
			selectPhones = selectPhones.substring(0, selectPhones.length() - 1);
			addPhone = new StringBuilder(selectPhones);
		}

		// StringBuilder 를 String 형으로 치환해줌
		final String phonenums = addPhone.toString();

		// Shows the inline spinner only if it isn't already showing; any exception here is
		// ignored.
		try {
			if (!isFinishing() && mLodingProgress != null && mLodingProgress.getVisibility() == View.GONE) {
				mLodingProgress.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		JsonObjectRequest req = RestClient.getFriendPhoneRecommend(phonenums, new ResponseHandler() {
			@Override public void handleResponse(JSONObject jsonObject) {
				// Closes the progress dialog from getPhoneContacts, whichever path led to this
				// call.
				if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				try {
					if (!isFinishing() && mLodingProgress != null && mLodingProgress.getVisibility() == View.VISIBLE) {
						mLodingProgress.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (refresh != null && refresh.isRefreshing()) {
						refresh.setRefreshing(false);
					}
					// A null response retries this request at most twice, and a non-null one sets
					// the counter back to 0. Only entries with status -1 are kept as contact
					// recommendations.
					if (jsonObject != null){
						RE_COUNT = 0; //재시도 카운트 초기화
						if (!jsonObject.isNull("result")) {
							List<Friend> list = ResponseParser.parseRecommendList(jsonObject);    //추천친구 파싱
							if (list != null && list.size() != 0) {
								for (int p = 0; p < list.size(); p++) {
									if (list.get(p).status == -1) {
										mRecommendContactsFriendList.add(list.get(p));
									}
								}
							}
							//최종 추천친구 리스트에 추가
							mRecommendResultList.addAll(mRecommendContactsFriendList);

							// With Facebook connected, getFacebookFriendList appends its results
							// and the sent requests, then sets the list, so this branch does none
							// of that. Otherwise the count is stored, sent requests are appended
							// and the list is shown.
							if (isFacebookConnect) {
								getFacebookFriendList(); //페이스북 추천친구리스트 API 호출
							} else { //페북이 없을경우
								if (mRecommendResultList.size() > 0){
									pref.edit().putInt("FRIEND_RECOMMEND_TOTAL_COUNT", mRecommendResultList.size()).apply();
								}

								//요청발송한 친구들 추가
								for (int i = 0; i < mMyAddRequestList.size(); i++){
									mMyAddRequestList.get(i).isConnectIcon = false;
									mRecommendResultList.add(mMyAddRequestList.get(i));
								}

								//추천친구 셋팅
								mRecommendFriendFragment.instent.setList(mRecommendResultList);
							}
						} else { //추천친구 리스트가 없을경우
							// With no result and no Facebook, -1 is stored as
							// FRIEND_RECOMMEND_TOTAL_COUNT and the list, possibly empty, is shown.
							if (isFacebookConnect) {
								getFacebookFriendList();
							} else {
								//친구추천 타이틀 셋팅 갯수 제거하기 위한 플래그값
								pref.edit().putInt("FRIEND_RECOMMEND_TOTAL_COUNT", -1).apply();
								mRecommendFriendFragment.instent.setList(mRecommendResultList);
							}
						}
					}else{
						if (RE_COUNT < 2){
							Utils.LOG("#### 결과값 null 재시도 => " + RE_COUNT);
							RE_COUNT++;
							getRecommendPhoneList();
						}
					}
					// The error layout is hidden after any handled response and shown when
					// handling throws, for example when the fragment's instent is null.
					rl_error.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					rl_error.setVisibility(View.VISIBLE);
				}
			}
		});
		((DalriTixApp)getApplication()).requestQueue().add(req);
	}

	/**
	 * 초기 화면 셋팅
	 */
	private void initLayout() {
		// The lists are created before any listener can fire, so onPageSelected and searchResult
		// never meet a null list.
		mRecommendResultList = new ArrayList<>();
		mMyFriendList = new ArrayList<>();
		mRequestList = new ArrayList<>();
		mMyAddRequestList = new ArrayList<>();
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		tabLayout = (TabLayout)findViewById(R.id.tabs);

		mLodingProgress = (ProgressBar)findViewById(R.id.progress);
		rl_search_bar_layout = (RelativeLayout)findViewById(R.id.rl_search_bar_layout);
		et_input_search_text = (EditText)findViewById(R.id.et_input_search_text);
		rl_search_result_layout = (RelativeLayout)findViewById(R.id.rl_search_result_layout);
		rv_search_result_list = (RecyclerView)findViewById(R.id.rv_search_result_list);
		refresh = (SwipeRefreshLayout)findViewById(R.id.refresh);
		tv_search_btn = (TextView)findViewById(R.id.tv_search_btn);
		rl_not_search_result = (RelativeLayout)findViewById(R.id.rl_not_search_result);
		iv_reset_search_input_box = (ImageView)findViewById(R.id.iv_reset_search_input_box);
		iv_request_new = (ImageView)findViewById(R.id.iv_request_new);
		rl_error = (RelativeLayout)findViewById(R.id.rl_error);

		// Pull-to-refresh reloads only the current tab, the same way onResume does.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				if (FRAGMENT_POSTION == 0){ //내친구 탭
					getMyFriendList();
				}else if (FRAGMENT_POSTION == 1){ //추천친구 탭
					refreshRecommendList();
				}else if (FRAGMENT_POSTION == 2){ //요청 탭
					getRequestFriendList();
				}
			}
		});

		//입력 창 초기화
		iv_reset_search_input_box.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				et_input_search_text.setText("");
				iv_reset_search_input_box.setVisibility(View.GONE);
			}
		});

		//키보드 검색버튼
		et_input_search_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_input_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard is hidden for every editor action. Both paths return false.
				Utils.hideSoftKeyboard(MyFriendListActivity.this);
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (et_input_search_text.getText().toString().trim().length() != 0) {
						searchResult();
					} else {
						Toast.makeText(MyFriendListActivity.this, getString(R.string.friend_search_not_keyword), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
				return false;
			}
		});

		//친구찾는 버튼
		tv_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (et_input_search_text.getText().toString().trim().length() == 0){
					Toast.makeText(MyFriendListActivity.this, getString(R.string.friend_search_not_keyword), Toast.LENGTH_SHORT).show();
				}else{
					searchResult();
				}
			}
		});

		//친구 검색 및 친구 필터 리스너
		et_input_search_text.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Searches on every keystroke, so typing a friend code sends findFriend as soon as
				// the text reaches 7 characters and contains KR.
				searchResult();
			}

			@Override public void afterTextChanged(Editable editable) {

			}
		});

		// Tabs are bound to the pager before the adapter is set; setupViewPager then supplies the
		// three fragments and their titles.
		tabLayout = (TabLayout)findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		setupViewPager(viewPager); //프레그먼트 작업

		// ViewPager 페이지 변경 리스너
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// The search bar is hidden first, then shown per tab. Tabs 0 and 1 reuse the cached
			// list unless it is empty or isRefresh is set; then they fetch again and set isRefresh
			// back to false. Tab 2 always fetches.
			@Override public void onPageSelected(int position) {
				FRAGMENT_POSTION = position;
				rl_search_bar_layout.setVisibility(View.GONE);
				if (position == 0) {	//내친구
					if (actionItem != null){actionItem.setVisible(false);}
					if (mMyFriendList.size() != 0) {
						if (!isRefresh){ //새로고침 체크
							rl_search_bar_layout.setVisibility(View.VISIBLE);
							mMyFriendFragment.instent.setList(mMyFriendList);
						}else{
							isRefresh = false;
							getMyFriendList();
						}
					} else {
						rl_search_bar_layout.setVisibility(View.GONE);
						getMyFriendList();
					}
					et_input_search_text.setHint(getString(R.string.friend_name_search_hint));
				} else if (position == 1) { //추천친구
					rl_search_bar_layout.setVisibility(View.VISIBLE);
					if (mRecommendResultList.size() != 0) {
						if (!isRefresh){
							mRecommendFriendFragment.instent.setList(mRecommendResultList);
						}else{
							isRefresh = false;
							getRecommendFriendList();
						}
					} else {
						getRecommendFriendList();
					}
					// The contacts refresh action appears only on the recommendation tab with
					// contacts connected; tabs 0 and 2 hide it.
					if (isContactsConnect && actionItem != null) {
						actionItem.setVisible(true);
					}
				} else if (position == 2) { //요청온
					if (actionItem != null){actionItem.setVisible(false);}
					rl_search_bar_layout.setVisibility(View.GONE);
					getRequestFriendList();
				} else {
					getMyFriendList();
				}
			}

			@Override public void onPageScrollStateChanged(int state) {
				// Swipe-to-refresh is enabled only while the pager is idle (state 0), so sideways
				// page swipes don't start a refresh.
				if (state == 0) {
					refresh.setEnabled(true);
				} else {
					refresh.setEnabled(false);
				}
			}
		});

		// Opens on the tab from the intent; the listener above loads that tab when this changes
		// the page.
		viewPager.setCurrentItem(INTENT_POSTION); //인텐트 포지션 값 셋팅

		// A facebook type marks Facebook as connected and starts its fetch or login at once, while
		// a contacts type is only cleared. In both cases REF_TYPE is set to null, so it takes
		// effect only once.
		if (REF_TYPE != null && !REF_TYPE.equals("")) {
			if (REF_TYPE.equals("facebook")) { //페북 추천친구 인경우
				REF_TYPE = null;
				isFacebookConnect = true;
				pref.edit().putBoolean("IS_FACEBOOK_CONNECT", true).apply();
				getFacebookFriendList();
			} else if (REF_TYPE.equals("contacts")) { //연락처 추천친구 인경우
				REF_TYPE = null;
			}
		}
		// The search bar ends up hidden even if something above showed it.
		rl_search_bar_layout.setVisibility(View.GONE);
	}


	/**
	 * 검색 결과
	 */
	private void searchResult() {
		try {
			// The text is lowercased with the default locale before the adapters filter on it.
			// Empty text hides the result layout, the no-result layout and the reset button.
			String et_string = et_input_search_text.getText().toString().toLowerCase(Locale.getDefault());
			if (et_string.length() == 0) {    //입력 창이  사라졌을경우
				rl_not_search_result.setVisibility(View.GONE);
				rl_search_result_layout.setVisibility(View.GONE);
				iv_reset_search_input_box.setVisibility(View.GONE);
			} else {    //값이 변할경우
				iv_reset_search_input_box.setVisibility(View.VISIBLE);
			}

			//나의 친구목록에서 검색시
			if (FRAGMENT_POSTION == 0) {	//나의 전체친구에서 검색시

				if (mMyFriendList.size() != 0) {
					if (rl_search_result_layout.getVisibility() == View.VISIBLE) {
						rl_search_result_layout.setVisibility(View.GONE);
					}
					// On tab 0 the friend adapter is filtered, and no match shows the no-result
					// layout. An empty friend list skips filtering.
					boolean isContents = mMyFriendFragment.instent.mMyFriendListAdapter.filter(et_string);
					if (isContents) {
						rl_not_search_result.setVisibility(View.GONE);
					} else {
						rl_not_search_result.setVisibility(View.VISIBLE);
					}
				}
			} else if (FRAGMENT_POSTION == 1) { //추천친구 목록에서 검색시, 검색된 결과 목록 없을시 친구추가 할 수 있는 레이아웃 보여줌
				// On tab 1, text with exactly 7 trimmed characters that contains KR is looked up
				// on the server as a friend code instead of being filtered; for example, KR12345
				// triggers findFriend. Tab 2 has no search.
				if (et_input_search_text.getText().toString().trim().length() == 7
					&& et_input_search_text.getText().toString().contains("KR")) {
					findFriend(et_input_search_text.getText().toString());  //등록 된 유저의 fid 를 입력하면 해당 유저를 추가할 수 있음
					return;
				}

				if (mRecommendResultList.size() == 0) { //추천 친구 목록이 없을경우 친구추가 레이아웃 가림
					rl_not_search_result.setVisibility(View.GONE);
					rl_search_result_layout.setVisibility(View.GONE);
					return;
				}

				if (rl_search_result_layout.getVisibility() == View.VISIBLE) { //친구추가 레아이아웃 보여지고 있는 경우 가림
					rl_search_result_layout.setVisibility(View.GONE);
				}
				boolean isContents = mRecommendFriendFragment.instent.mRecommendFriendListAdapter.filter(et_string);  //추천 친구 목록필터링
				if (isContents) {
					rl_not_search_result.setVisibility(View.GONE);
				} else {
					rl_not_search_result.setVisibility(View.VISIBLE); //검색 결과 없음 레이아웃 보여줌
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rl_not_search_result.setVisibility(View.GONE);
		}
	}

	/**
	 * 친구찾는 API
	 * fid 를 사용하여 등록된 유저를 찾을수 있다.
	 */
	public void findFriend(String fid) {
		// Looks up a user by friend code and shows the single result in its own list, with a new
		// adapter whose item callbacks come back to this activity.
		mLodingProgress.setVisibility(View.VISIBLE);
		JsonObjectRequest req = RestClient.getFriendSearch(fid, new ResponseHandler() {
			@Override public void handleResponse(JSONObject jsonObject) {
				mLodingProgress.setVisibility(View.GONE);
				//친구 리스트 갱신
				try {
					if (!jsonObject.isNull("result")) {
						rl_search_result_layout.setVisibility(View.VISIBLE); //검색 결과 레이아웃 VISIBLE
						rl_not_search_result.setVisibility(View.GONE);
						Friend mfriend = ResponseParser.parseFriend(jsonObject);
						// The result counts as a friend when its fb_id equals a friend's fb_id, or
						// its owner equals a friend's friend field.
						for (int i = 0; i < mMyFriendList.size(); i++) {
							if (mfriend.fb_id != null && mfriend.fb_id.equals(mMyFriendList.get(i).fb_id)) {
								mfriend.isFriend = true;
								break;
							} else if (mfriend.owner != null && mfriend.owner.equals(mMyFriendList.get(i).friend)) {
								mfriend.isFriend = true;
								break;
							}
						}
						mFriendSearchList = new ArrayList<Friend>(); //친구서치 결과 값
						mFriendSearchList.add(mfriend);

						LinearLayoutManager manager = new LinearLayoutManager(MyFriendListActivity.this);
						rv_search_result_list.setLayoutManager(manager);
						mRecommendFriendSearchAdapter = new RecommendFriendListAdapter(MyFriendListActivity.this, mFriendSearchList, false, false);
						mRecommendFriendSearchAdapter.setOnItemClickListener(MyFriendListActivity.this);
						rv_search_result_list.setAdapter(mRecommendFriendSearchAdapter);
						mRecommendFriendSearchAdapter.notifyDataSetChanged();
					} else {
						rl_search_result_layout.setVisibility(View.GONE); //검색 결과 레이아웃 GONE
						rl_not_search_result.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					rl_search_result_layout.setVisibility(View.GONE);
					rl_not_search_result.setVisibility(View.VISIBLE);
				}
			}
		});
		((DalriTixApp)getApplication()).requestQueue().add(req);
	}

	/**
	 * ViewPager Adapter 초기 셋팅
	 */
	private void setupViewPager(ViewPager viewPager) {
		// The order of the fragments fixes the tab indexes used throughout: 0 my friends, 1
		// recommendations, 2 requests.
		mMyFriendFragment = new MyFriendFragment();
		mRecommendFriendFragment = new RecommendFriendFragment();
		mRequestFriendFragment = new RequestFriendFragment();
		CommonViewPagerAdapter adapter = new CommonViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(mMyFriendFragment, getString(R.string.friend_title_myfriend));
		adapter.addFragment(mRecommendFriendFragment, getString(R.string.friend_title_recommend));
		adapter.addFragment(mRequestFriendFragment, getString(R.string.friend_title_request));
		viewPager.setAdapter(adapter);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that carry data are passed on, first to the Facebook callback manager
		// created in isLoginFacebook, then to the permission helper.
		if (data != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
			//권한 콜백
			if (mDalriTixPermissionHelper != null) {
				mDalriTixPermissionHelper.onActivityForResult(requestCode);
			}
		}
	}

	public void connectFacebook() {
		getFacebookFriendList();
	}

	/**
	 * Switches tab and always reloads the my-friends list, whichever tab is chosen; errors are
	 * only printed.
	 */
	public void setViewPagerPostion(int postion) {
		try {
			if (viewPager != null) {
				viewPager.setCurrentItem(postion);
			}
			getMyFriendList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the user dialog keyed by friend when it is set, otherwise by owner. An id containing
	 * fb_ overrides both.
	 */
	public void showDetailFriend(Friend friend) {
		UserInfoDialog userInfoDialog;
		if (!TextUtils.isEmpty(friend.friend)) {
			userInfoDialog = new UserInfoDialog(MyFriendListActivity.this, friend.friend, friend.nickname);
		} else {
			userInfoDialog = new UserInfoDialog(MyFriendListActivity.this, friend.owner, friend.nickname);
		}
		if (!TextUtils.isEmpty(friend.id) && friend.id.contains("fb_")){
			userInfoDialog = new UserInfoDialog(MyFriendListActivity.this, friend.id, friend.nickname);
		}
		userInfoDialog.show();
	}
}
