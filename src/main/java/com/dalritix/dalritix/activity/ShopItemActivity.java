/*
 * Shows one shop item fetched by the id passed in the launching intent and runs its purchase flow.
 * A click on the purchase button can lead to a delay confirmation, then getUserInfo, which
 * refreshes the user record and stores the point balance and the login and SMS flags. It then
 * calls purchaseItem, which checks authentication and the cached balance before opening a
 * PurchaseDialog. That dialog's handler sends the purchase request and turns each error code and
 * type pair into a dialog. The steps share the fields item, exchangeRate, pref, isLogin and
 * isSmsAuth, so they depend on running in that order.
 */
package com.dalritix.dalritix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.dialog.PurchaseDialog;
import com.dalritix.dalritix.dialog.PurchaseDoneDialog;
import com.dalritix.dalritix.dialog.PurchaseShortDialog;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.ShopItem;
import com.dalritix.dalritix.util.network.model.User;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ShopItemActivity extends AppCompatActivity {

	/**
	 * Multiplier applied to item.price wherever a price is shown, compared with the point balance
	 * or deducted from it. It is read from preferences with a default of 1.0, so prices stay
	 * unscaled when no rate has been stored.
	 */
	private float exchangeRate;
	private String id;
	/**
	 * Defaults to true when the extra is absent; it picks the button label and whether a click
	 * starts a purchase or only shows the closed-time notice.
	 */
	private boolean isOpen = true;
	/**
	 * Stays null until the detail response parses; the click handler returns early while it is
	 * null, so purchaseItem only ever runs with a parsed item.
	 */
	private ShopItem item;

	private ImageView image;
	private TextView title;
	private TextView brand;
	private TextView price;
	private TextView expire;
	private TextView description;
	private Button purchase;
	private ProgressBar progress;

	private SharedPreferences pref;

	/**
	 * These flags change only when getUserInfo gets a response without "error". If a refresh fails
	 * they keep their earlier values, which are false on the first attempt, so purchaseItem then
	 * shows the authentication prompt.
	 */
	private boolean isLogin = false;
	private boolean isSmsAuth = false;
	private boolean isTimeDelay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_item);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Example: a stored rate of 1.2 makes an item priced 1000 display, cost and deduct 1200.
		exchangeRate = pref.getFloat("PREFERENCE_SHOP_EXCHANGE_RATE", 1.0f);

		image = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		brand = (TextView) findViewById(R.id.brand);
		price = (TextView) findViewById(R.id.price);
		expire = (TextView) findViewById(R.id.expire);
		description = (TextView) findViewById(R.id.description);
		purchase = (Button) findViewById(R.id.purchase);
		progress = (ProgressBar) findViewById(R.id.progress);

		// If reading the extras throws, the activity finishes and returns before any request is
		// queued.
		try {
			id = getIntent().getStringExtra("id");
			isOpen = getIntent().getBooleanExtra("isOpen", true); // open or close 상태에 따라 구매하기 버튼 상태 변경
			Utils.LOG("#### ID => "+ id);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// Runs asynchronously. The progress spinner is hidden only when parsing and binding
		// succeed; on any exception the spinner stays and item may remain null, which keeps the
		// purchase button inert.
		JsonObjectRequest request = RestClient.getShopItemDetail(id, new ResponseHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					item = ResponseParser.parseShopItem(response.getJSONObject("result"));
					Picasso.with(ShopItemActivity.this)
							.load(item.imageUrl)
							.placeholder(R.drawable.im_placeholder)
							.into(image);

					title.setText(item.title);
					brand.setText(item.brand);
					// The int cast truncates the scaled price, e.g. 999 at rate 1.5 gives 1498.5
					// and shows as 1498.
					price.setText(Utils.numberFormat((int)(item.price*exchangeRate)));
					// Builds the validity line as the expire label, a space, item.validity, then
					// the day suffix, with no space before the suffix.
					expire.setText(getString(R.string.expire) + " " + item.validity + getString(R.string.day));
					description.setText(item.description);

					progress.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		((DalriTixApp) getApplication()).requestQueue().add(request);

		// The label is set from the intent flag alone, before the detail response arrives.
		if (isOpen) {
			purchase.setText(getResources().getString(R.string.purchase));
		}else {
			purchase.setText(getResources().getString(R.string.purchase_close));
		}

		purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When closed, a click only shows an informational dialog and sends no request.
				if (!isOpen) {
					AlertDialog.Builder ab = new AlertDialog.Builder(ShopItemActivity.this);

					ab.setMessage(getResources().getString(R.string.shop_purchase_close_time));
					ab.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					ab.show();

				}else {
					if (item == null)
						return;

					// A zero delay refreshes the user at once. Any other value first shows a
					// dialog formatted with the delay, and only its confirm button continues to
					// getUserInfo.
					if (item.delay == 0) {
						//구매시 유저 정보 갱신을 통해 sms 인증 여부 확인
						getUserInfo();
					}else {
						AlertDialog.Builder ab = new AlertDialog.Builder(ShopItemActivity.this);
						ab.setMessage(String.format(getString(R.string.shop_purchase_time_delay), String.valueOf(item.delay)));
						ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						ab.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								//구매시 유저 정보 갱신을 통해 sms 인증 여부 확인
								getUserInfo();
							}
						});

						ab.show();
					}
				}
			}
		});
	}

	/**
	 * Refreshes the current user and then always hands off to purchaseItem, so the purchase checks
	 * run on fresh flags when the request succeeds and on stale ones otherwise.
	 */
	private void getUserInfo() {
		JsonObjectRequest request = RestClient.getUser(new ResponseHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				// Any exception here is swallowed, and control still falls through to purchaseItem
				// below.
				try {
					if (!response.has("error")) {
						User user = ResponseParser.parseUser(response.getJSONObject("result"));

						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("POINT", user.point);
						editor.putString("CODE", user.code);

						//로그인 상태 체크
						if(user.kakaoUid == null && user.fbUid == null && user.anonymousId != null) {
							editor.putBoolean("IS_LOGIN", false);
							isLogin = false;
							Utils.LOG("#### 비로그인 사용자");
						}else {
							editor.putBoolean("IS_LOGIN", true);
							isLogin = true;
							Utils.LOG("#### 로그인 사용자");
						}

						//sms 인증 상태 체크
						if(user.smsAuth) {
							editor.putBoolean("GUEST_AUTH_SMS", true);
							isSmsAuth = true;
						}else {
							editor.putBoolean("GUEST_AUTH_SMS", false);
							isSmsAuth = false;
						}

						// commit writes synchronously, so the POINT value that purchaseItem reads
						// right after already holds the refreshed balance.
						editor.commit();

						// Clears the app-wide shouldRefreshCash flag once the fresh balance has
						// been stored.
						DalriTixApp.shouldRefreshCash = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//유저 정보 갱신 후 구매
				purchaseItem();
			}
		});
		((DalriTixApp) getApplication()).requestQueue().add(request);
	}

	/**
	 * Applies three gates in order: no login and no SMS, then no SMS, then a balance lower than
	 * the price. The first gate that fails shows its dialog and returns, and only when all pass is
	 * the PurchaseDialog opened.
	 */
	private void purchaseItem() {
		// Declared final so the asynchronous response handler below can reuse this one builder;
		// each error branch sets its own message and buttons before show.
		final AlertDialog.Builder ab = new AlertDialog.Builder(ShopItemActivity.this);
		//네트워크 에러시 상태 체크
		if(!isLogin && !isSmsAuth) {
			//소셜 로그인 X, SMS 인증 X
			ab.setMessage(getResources().getString(R.string.shop_not_auth_sms_msg));
			ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			ab.setPositiveButton(getResources().getString(R.string.go_to_auth), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent intent = new Intent(ShopItemActivity.this, AuthSMSActivity.class);
					intent.putExtra("type", "shop");
					intent.putExtra("id", ShopItemActivity.this.id);
					startActivity(intent);
					finish();
				}
			});
			ab.show();
			return;
		}

		// Reached by logged-in users without SMS verification. It differs from the branch above
		// only by its title and message; both send the item id to AuthSMSActivity with type "shop"
		// and finish this activity.
		if(!isSmsAuth) {
			//SMS 인증 X
			ab.setTitle(getResources().getString(R.string.shop_not_auth_title));
			ab.setMessage(getResources().getString(R.string.shop_not_auth_user_msg));
			ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			ab.setPositiveButton(getResources().getString(R.string.go_to_auth), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent intent = new Intent(ShopItemActivity.this, AuthSMSActivity.class);
					intent.putExtra("type", "shop");
					intent.putExtra("id", ShopItemActivity.this.id);
					startActivity(intent);
					finish();
				}
			});
			ab.show();
			return;
		}

		// Compares against the cached balance. Example: price 500 at rate 1.0 with 300 points
		// shows the short dialog and sends nothing, while a balance exactly equal to the price
		// passes.
		if((int)(item.price*exchangeRate) > pref.getInt("POINT", 0)) {
			//보유 캐쉬가 상품의 가격보다 낮은 경우
			try {
				// Kept in its own try so an analytics failure cannot stop the short dialog from
				// showing.
				FirebaseAnalytics.getInstance(this).logEvent("shop_short", new Bundle());
			} catch (Exception e) {
				e.printStackTrace();
			}
			new PurchaseShortDialog(ShopItemActivity.this).show();
			return;
		}

		// The handler's handleMessage is where the purchase is actually sent; it ignores the
		// message contents, so any message the dialog posts starts one request.
		final PurchaseDialog dialog = new PurchaseDialog(this, item, exchangeRate, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Shown here and hidden at the end of the response handler after either outcome,
				// unless an exception skips that line.
				progress.setVisibility(View.VISIBLE);
				// Before queueing, this request gets a 20-second timeout with Volley's default
				// retry count and backoff multiplier, unlike the other requests in this class.
				JsonObjectRequest request = RestClient.purchaseShopItem(item, new ResponseHandler() {
					@Override
					public void handleResponse(JSONObject response) {
						try {

							if (!response.has("error")) {
								try {
									FirebaseAnalytics.getInstance(ShopItemActivity.this)
											.logEvent("shop_purchase", new Bundle());
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Deducts locally without re-reading the server balance. Example:
								// 1500 points minus a price of 1000 at rate 1.2 leaves 300. apply
								// writes asynchronously.
								pref.edit().putInt("POINT", pref.getInt("POINT", 0) - (int)(item.price*exchangeRate)).apply();
								// The done dialog's handler finishes this activity, so the
								// activity closes only after that dialog posts a message.
								new PurchaseDoneDialog(ShopItemActivity.this, item, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										finish();
									}
								}).show();
							}else{

								try {
									FirebaseAnalytics.getInstance(ShopItemActivity.this)
											.logEvent("shop_error", new Bundle());
								} catch (Exception e) {
									e.printStackTrace();
								}

								// The branches match the code and type together and the first
								// match wins; anything unmatched ends in the toast. A missing
								// "code" or "type" throws JSONException, which lands in the catch
								// below.
								if (!response.getJSONObject("error").isNull("type") &&
										response.getJSONObject("error").getInt("code") == 124 &&
										response.getJSONObject("error").getString("type").equals("UpdateClientError")) {
									ab.setMessage(getString(R.string.update_cash_old_client));
									ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									ab.setPositiveButton(getString(R.string.update_btn), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											// Opens the app's store page through ACTION_VIEW with
											// FLAG_ACTIVITY_NEW_TASK. This activity is not
											// finished, so returning leaves the user on the item.
											Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
											marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(marketIntent);
										}
									});
									ab.show();

								} else if (!response.getJSONObject("error").isNull("type") &&
										response.getJSONObject("error").getInt("code") == 227 &&
										response.getJSONObject("error").getString("type").equals("ShopListError")) {
									//데이터 오류 - 상점 데이터
									ab.setMessage(getString(R.string.error_shop_item_list));
									// Only a confirm button is offered, so this error leaves the
									// user on the item screen with nothing else triggered.
									ab.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									ab.show();
								} else if (response.getJSONObject("error") != null &&
										response.getJSONObject("error").getInt("code") == 322 &&
										response.getJSONObject("error").getString("type").equals("AuthenticationError")) {
									//SMS 인증 X
									ab.setMessage(getString(R.string.shop_not_auth_sms_msg));
									ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									// Unlike the same authentication prompt in purchaseItem, the
									// positive button here uses the confirm label, but it launches
									// AuthSMSActivity and finishes in the same way.
									ab.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Intent intent = new Intent(ShopItemActivity.this, AuthSMSActivity.class);
											intent.putExtra("type", "shop");
											intent.putExtra("id", ShopItemActivity.this.id);
											startActivity(intent);
											finish();
										}
									});
									ab.show();
								} else if (!response.getJSONObject("error").isNull("type") &&
										response.getJSONObject("error").getInt("code") == 400 &&
										response.getJSONObject("error").getString("type").equals("TransactionError")) {
									//트랜잭션 오류
									ab.setMessage(getString(R.string.error_try_again) + "(4)");
									ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									// Offers a customer-support email through Utils.sendCsEmail
									// with the shared preferences and false, while the dialog's
									// cancel button only dismisses.
									ab.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Utils.sendCsEmail(ShopItemActivity.this, pref, false);
										}
									});
									ab.show();
								} else if (!response.getJSONObject("error").isNull("type") &&
										response.getJSONObject("error").getInt("code") == 401 &&
										response.getJSONObject("error").getString("type").equals("NoPointError")) {
									//포인트 부족
									new PurchaseShortDialog(ShopItemActivity.this).show();
								} else if (!response.getJSONObject("error").isNull("type") &&
										response.getJSONObject("error").getInt("code") == 403 &&
										response.getJSONObject("error").getString("type").equals("LimitPurchaseError")) {
									//구매 제한
									ab.setMessage(getString(R.string.error_limit_purchase));
									// This error, like the store-closed one below, offers only a
									// confirm button that dismisses the dialog.
									ab.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									ab.show();

								} else if (!response.getJSONObject("error").isNull("type") &&
										response.getJSONObject("error").getInt("code") == 404 &&
										response.getJSONObject("error").getString("type").equals("ShopNotOpenError")) {
									//상점 닫힌 경우
									ab.setMessage(getString(R.string.error_shop_not_open));
									ab.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									ab.show();

								} else if (response.getJSONObject("error") != null &&
										response.getJSONObject("error").getInt("code") == 500 &&
										response.getJSONObject("error").getString("type").equals("BannedUserError")) {
									//상점 블랙 리스트인 경우
									ab.setMessage(getString(R.string.error_black_list));
									// The banned-user and blocked-IP branches show the same
									// message and the same support email option.
									ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									ab.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Utils.sendCsEmail(ShopItemActivity.this, pref, false);
										}
									});
									ab.show();
								} else if (response.getJSONObject("error").getInt("code") == 501 &&
										response.getJSONObject("error").getString("type").equals("BlockedIPError")) {
									//IP 블럭인 경우
									ab.setMessage(getString(R.string.error_black_list));
									ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									ab.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Utils.sendCsEmail(ShopItemActivity.this, pref, false);
										}
									});
									ab.show();
								} else if (!response.getJSONObject("error").isNull("type") &&
										response.getJSONObject("error").getInt("code") == 700 &&
										response.getJSONObject("error").getString("type").equals("DbError")) {
									//데이터베이스 오류
									ab.setMessage(getString(R.string.error_try_again) + "(7)");
									ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									ab.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Utils.sendCsEmail(ShopItemActivity.this, pref, false);
										}
									});
									ab.show();
								} else {
									//그밖에 오류
									Toast.makeText(ShopItemActivity.this, getString(R.string.error_try_again), Toast.LENGTH_LONG).show();
								}
							}

							// Runs after both the success and error branches but is skipped when
							// an exception is thrown.
							progress.setVisibility(View.GONE);
						} catch (Exception e) {
							// On any exception, a toast is shown and shop_error is logged. This
							// logging call has no guard of its own, and the spinner stays visible.
							Toast.makeText(ShopItemActivity.this, getString(R.string.error_try_again), Toast.LENGTH_LONG).show();
							FirebaseAnalytics.getInstance(ShopItemActivity.this)
									.logEvent("shop_error", new Bundle());
							e.printStackTrace();
						}
					}
				});
				//구매 시 timeout 설정
				request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				((DalriTixApp) getApplication()).requestQueue().add(request);
			}
		});
		// Nothing is sent when the dialog opens; the purchase request starts only when the dialog
		// posts to the handler above.
		dialog.show();

	}
}
