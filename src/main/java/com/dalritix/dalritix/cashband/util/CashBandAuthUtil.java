package com.dalritix.dalritix.cashband.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * The band authorization the server keeps for the user. The server sends the time the user's band
 * was last authorized ("watch" in the user, and in the reply of POST auth/watch); the
 * authorization holds for AUTH_VALID_HOURS after it. The end of that window is stored as
 * CASHBAND_USER_AUTH_LIMIT_TIME (millis), which the lock screen also reads.
 */
public class CashBandAuthUtil {

    private static final String KEY_AUTH_LIMIT_TIME = "CASHBAND_USER_AUTH_LIMIT_TIME";
    private static final int AUTH_VALID_HOURS = 24;

    private static CashBandAuthUtil sInstance;

    public interface ErrorCallBack {
        void onError();
    }

    public static synchronized CashBandAuthUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CashBandAuthUtil();
        }
        return sInstance;
    }

    /**
     * Stores the auth time the server sent. Null (never authorized) clears it.
     */
    public void setAuthTime(Context context, DateTime authTime) {
        long limit = authTime == null ? 0 : authTime.plusHours(AUTH_VALID_HOURS).getMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY_AUTH_LIMIT_TIME, limit).apply();
    }

    /**
     * True while the server's last authorization of the band is within its window.
     */
    public boolean isEnable(Context context) {
        if (context == null) {
            return false;
        }
        long limit = PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_AUTH_LIMIT_TIME, 0);
        return System.currentTimeMillis() < limit;
    }

    public void refreshAuthTime(Context context) {
        refreshAuthTime(context, null);
    }

    /**
     * Sends the paired band's address to the server (POST auth/watch), which authorizes it for
     * this user and answers with the new auth time. An error reply (for example a band already
     * authorized) goes to callBack. Without a paired band nothing is sent.
     */
    public void refreshAuthTime(final Context context, final ErrorCallBack callBack) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String mac = pref.getString("CASHBAND_MAC", null);
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(DalriTixApp.token)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        JsonObjectRequest request = RestClient.setCashBandUserAuth(mac, new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                // No reply (network error) keeps the stored time.
                if (response == null) {
                    return;
                }
                if (response.has("error")) {
                    Utils.LOG("refreshAuthTime error : " + response.toString());
                    if (callBack != null) {
                        callBack.onError();
                    }
                    return;
                }
                JSONObject result = response.optJSONObject("result");
                if (result != null && !result.isNull("watch")) {
                    setAuthTime(appContext, new DateTime(result.optString("watch")));
                }
            }
        });
        ((DalriTixApp) appContext).requestQueue().add(request);
    }
}
