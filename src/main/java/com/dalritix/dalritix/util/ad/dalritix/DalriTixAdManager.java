/*
 * Fetches a banner for the current user, passes the outcome to a DalriTixAdListener, and opens the
 * click-through URL with banner and user fields attached. The constructor reads birthday, user id
 * and gender from default shared preferences once, so later changes to them do not reach an
 * existing instance. adRequest stores the listener, gets a request from AdRestClient.getAdInfo,
 * parses its "result" object into AdBanner and reports success only when both image and detail
 * URLs are present. Requests go on the application's queue, so the application context must be a
 * DalriTixApp.
 */
package com.dalritix.dalritix.util.ad.dalritix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.preference.PreferenceManager;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.ad.dalritix.model.AdBanner;
import com.dalritix.dalritix.util.ad.dalritix.model.AdInfo;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class DalriTixAdManager {
    private Context mContext;
    /**
     * Read when each reply arrives, not when it was sent, so calling adRequest again before an
     * earlier reply arrives sends that reply to the newer listener; adViewShow also reports
     * through it and needs adRequest to have set it first.
     */
    private DalriTixAdListener mDalriTixAdListener;
    private String mUserId = null;
    private String mGender = null;
    /**
     * Stays 0 when no birthday is stored.
     */
    private int mAge = 0;

    public DalriTixAdManager(Context context) {
        this.mContext = context;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String birthday = sp.getString("BIRTHDAY", null);
        if (birthday != null) {
            // Only the first four characters, the year, are passed on, e.g. "1990-05-01" gives
            // "1990"; a stored value shorter than four characters makes substring throw.
            mAge = Utils.getAgeFromBirthday(birthday.substring(0, 4));
        }

        // Defaults are empty strings, not null, so the click URL carries empty client and gender
        // parameters for a user who has none stored.
        mUserId = sp.getString("USER_ID", "");
        mGender = sp.getString("GENDER", "");
    }

    // 정보 요청
    public void adRequest(DalriTixAdListener adListener) {
        this.mDalriTixAdListener = adListener;

        final JsonObjectRequest req = AdRestClient.getAdInfo(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                if (response != null) {
                    Gson gson = new Gson();
                    // If "result" is missing or JSON null, Gson returns null for it and the check
                    // below takes the failure path.
                    JsonElement data = new JsonParser().parse(response.toString()).getAsJsonObject().get("result");
                    AdBanner res = gson.fromJson(data, AdBanner.class);

                    // id and partner are not checked, so a banner without them still loads.
                    if (res != null && res.imageUrl != null && res.detailUrl != null) {
                        mDalriTixAdListener.onAdLoaded(res);
                    } else {
                        mDalriTixAdListener.onAdFailedToLoad();
                    }
                } else {
                    mDalriTixAdListener.onAdFailedToLoad();
                }
            }
        });

        // The application context must be a DalriTixApp, or this cast throws.
        DalriTixApp app = (DalriTixApp)mContext.getApplicationContext();
        app.requestQueue().add(req);
    }

    // 광고 보고
    @Deprecated
    private void adViewShow(final AdBanner banner) {
        // The view report is built from the banner plus the user fields read in the constructor.
        AdInfo ad = new AdInfo();
        ad.ad = banner.id;
        ad.partner = banner.partner;
        ad.client = mUserId;
        ad.gender = mGender;
        ad.age = mAge;

        JsonObjectRequest req = AdRestClient.postAdView(ad, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                if (response != null) {
                    // optString gives "" when "result" is absent, which fails the contains check
                    // and reports failure.
                    final String result = response.optString("result");
                    if (result.contains("true")) {
                        // On a confirmed view the same banner is delivered again through
                        // onAdLoaded.
                        mDalriTixAdListener.onAdLoaded(banner);
                    } else {
                        mDalriTixAdListener.onAdFailedToLoad();
                    }
                } else {
                    mDalriTixAdListener.onAdFailedToLoad();
                }
            }
        });

        // Same queue and same DalriTixApp requirement as adRequest.
        DalriTixApp app = (DalriTixApp)mContext.getApplicationContext();
        app.requestQueue().add(req);
    }

    // 광고 클릭에 따른 이동 URL에 광고 ID, 유저 정보 등을 붙여서 보고한다
    public void onClickAdBanner(Activity activity, AdBanner banner) {
        // The query is built in fixed order; client, gender and redirect are percent-encoded (the
        // redirect keeps its ":" and "/"), e.g.
        // ad=7&partner=p&client=&gender=&age=0&redirect=<detailUrl>. Null fields appear as the
        // text null.
        StringBuilder url = new StringBuilder();
        url.append(AdRestClient.DALRITIX_AD_CLICK_URL);
        url.append("ad=");
        // id and partner are appended without encoding, unlike the fields below.
        url.append(banner.id) ;
        url.append("&partner=");
        url.append(banner.partner) ;
        url.append("&client=");
        url.append(Uri.encode(mUserId)) ;
        url.append("&gender=");
        url.append(Uri.encode(mGender)) ;
        url.append("&age=");
        url.append(mAge) ;
        url.append("&redirect=");
        url.append(Uri.encode(banner.detailUrl, ":/")) ;

        Utils.LOG("#### 광고 이동 => " + url.toString());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the view open outside the caller's task; startActivity throws if no app
        // can handle the URL.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url.toString()));
        activity.startActivity(intent);
    }

}
