/*
 * Builds Volley JSON requests for the ad server: one fetches a banner and one reports a banner
 * view. Callers must add the returned request to a queue themselves, as DalriTixAdManager does.
 * The static block picks the base host once from Utils.isDebug(), so both requests go to the same
 * debug or release host. Each request sends success and failure to a single ResponseHandler, with
 * a Volley error arriving as a null response.
 */
package com.dalritix.dalritix.util.ad.dalritix;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.ad.dalritix.model.AdInfo;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRestClient {
    /**
     * Assigned in the static block, so any read after class loading sees the debug or release
     * value, never the empty initializer.
     */
    public static String DALRITIX_AD_URL = "";
    public static String DALRITIX_AD_CLICK_URL  = "";

    private static String TEST_AD_URL = "http://test-api.adnetwork.example/test/";

    static {
        if (Utils.isDebug()) {
            DALRITIX_AD_URL = "http://adcenter-api-test.adnetwork.example/v1/";
        } else {
            DALRITIX_AD_URL = "http://adcenter-api.adnetwork.example/v1/";
        }

        // The trailing "?" lets callers append query parameters directly, as onClickAdBanner does.
        DALRITIX_AD_CLICK_URL = "http://adclick.adnetwork.example/v1/click?";
    }
    // 배너 정보 요청
    public static JsonObjectRequest getAdInfo(final ResponseHandler handler) {
        Utils.LOG("getAdInfo is called!");
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                DALRITIX_AD_URL + "ad/banner",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Utils.LOG("getAdInfo: " + response.toString());
                        }
                        // The handler is called even when the response is null, so callers must
                        // treat null as failure.
                        handler.handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Every Volley error collapses to null, so the handler cannot tell a timeout from
                // a server error.
                handler.handleResponse(null);
            }
        });

        // One retry is allowed, and with a backoff multiplier of 1 Volley doubles the timeout for
        // it, e.g. a timeout T is followed by a retry that waits 2T.
        request.setRetryPolicy(new DefaultRetryPolicy(
                RestClient.MY_SOCKET_TIMEOUT_MS,
                1,
                1));

        return request;
    }

    // 배너 노출 보고
    @Deprecated
    public static JsonObjectRequest postAdView(AdInfo adInfo, final ResponseHandler handler) {
        Utils.LOG("postAdView is called!");
        JSONObject param = new JSONObject();
        // org.json drops a key whose value is null, so null AdInfo fields are left out of the body
        // rather than sent as null; a failed put is only logged and the request still goes out.
        try {
            param.put("ad", adInfo.ad);
            param.put("partner", adInfo.partner);
            param.put("client", adInfo.client);
            param.put("gender", adInfo.gender);
            param.put("age", adInfo.age);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                DALRITIX_AD_URL + "view",
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Utils.LOG("postAdView: " + response.toString());
                        }
                        handler.handleResponse(response);
                    }
                }, new Response.ErrorListener() {
                     @Override
                    public void onErrorResponse(VolleyError error) {
                         error.printStackTrace();
                         handler.handleResponse(null);
                     }
        }) ;
        // Same retry rule as getAdInfo: one retry with the timeout doubled.
        request.setRetryPolicy(new DefaultRetryPolicy(
                RestClient.MY_SOCKET_TIMEOUT_MS,
                1,
                1));

        return request;
    }


}
