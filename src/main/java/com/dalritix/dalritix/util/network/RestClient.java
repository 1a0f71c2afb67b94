/*
 * Builds Volley JsonObjectRequest objects through static factory methods, for the app's backend
 * and for a few outside hosts (ads, band firmware, app version, reverse geocoding). Each method
 * joins API_URL or a fixed host with values read from DalriTixApp, mostly token. It puts them in
 * the query string of a GET or DELETE, or in a JSON body for POST and PUT. Every request gets a
 * logging success listener, an error listener and a retry policy built from MY_SOCKET_TIMEOUT_MS.
 * Bodies are filled inside try blocks with empty catches, so an exception part way through leaves
 * only the keys put before it.
 */
package com.dalritix.dalritix.util.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.model.BandSleepGraph;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.ad.dalritix.AdRestClient;
import com.dalritix.dalritix.util.db.HarvestedReportDBHelper;
import com.dalritix.dalritix.util.model.StepsTableModel;
import com.dalritix.dalritix.util.network.model.ShopItem;
import com.dalritix.dalritix.util.network.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Every method here only builds and returns a Volley request and never queues it, so nothing is
 * sent until the caller adds the result to a RequestQueue. Success and failure both end in a
 * handler call, and a null argument means the request failed. Except in updatePoint, the
 * VolleyError is not passed on. DalriTixApp.token is read when the request is built, so a request
 * built before the token changes still carries the old token.
 */
public class RestClient {

    /**
     * Prefix for every backend path built here. It ends in a slash, so relative paths such as
     * "user" or "record/walk/" are appended without one. It is final and assigned once in the
     * static block, so the debug or release choice made at class load holds for the life of the
     * process. Requests for ads, firmware, app version and geocoding do not use it.
     */
    public static final String API_URL;
    /**
     * Per-attempt timeout in milliseconds, shared by every retry policy below. It is not final.
     * Assigning a new value changes only requests built afterwards, because each
     * DefaultRetryPolicy copies the int when it is constructed.
     */
    public static int MY_SOCKET_TIMEOUT_MS;
    static {
        // Utils.isDebug() is read only here for the backend. The debug host is reached over plain
        // HTTP and the release host over HTTPS, with the same versioned path shape, so the same
        // relative paths go to whichever host was chosen.
        API_URL = (Utils.isDebug()) ? "http://test-api.walkreward.example/v1/" : "https://api.walkreward.example/v1/";     //테스트, 라이브 API 변경을 위한 전역변수셋팅
        MY_SOCKET_TIMEOUT_MS = 30 * 1000;               //셋팅된 시간은 30초이다.
    }

    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 공 통 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */

    /**
     * 전화번호로 인증문자를 요청하는 함수
     * @param phone 폰번호
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest sendSMS(String phone, final ResponseHandler handler) {

        // Asks for an SMS code with a GET: the current token and the number both travel in the
        // query string, and there is no body. The number is concatenated exactly as passed. A null
        // phone becomes the text null in the URL, because Java string concatenation prints null
        // that way.
        Utils.LOG("sendSMS is called!");

        String url = API_URL + "auth/sms?access_token=" + DalriTixApp.token + "&phone=" + phone;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        // The null check guards only the log call. The handler is called with
                        // jResponse whether or not it is null, so handlers have to treat null as
                        // failure on this path too. The same pattern repeats in every success
                        // listener below.
                        if (jResponse != null)
                            Utils.LOG("sendSMS: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is dropped and null is passed instead. A timeout, a connection
                // failure, an HTTP error status and an unparseable reply therefore all look the
                // same to the handler.
                handler.handleResponse(null);
            }
        });

        // DefaultRetryPolicy adds timeout times multiplier to the timeout on each retry. With one
        // retry and 1.0F, the first attempt waits 30 s and the retry waits 60 s, so up to about 90
        // s can pass before the error listener runs. Every request in this class uses these same
        // three values, except updatePoint, which makes no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Checks the code the user received after sendSMS. Both calls use the auth/sms path: sendSMS
     * uses GET with query parameters, and this one uses PUT with a JSON body holding the token and
     * the code.
     */
    public static JsonObjectRequest checkSmsAuthCode(String code, final ResponseHandler handler) {

        Utils.LOG("checkSmsAuthCode is called!");

        // The path has no query string here; the token and code ride in the PUT body built below.
        String url = API_URL + "auth/sms";
        JSONObject params = new JSONObject();
        // put is called with literal keys and string values, so an exception is not expected here.
        // If one did occur, the empty catch would leave the body partly filled and the request
        // would still be built and returned.
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("code", code);
        } catch (Exception e) {
        }

        // Passing params makes Volley send its JSON text as the request body with a JSON content
        // type. With null, as in the GET and DELETE methods, no body is sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("checkSmsAuthCode: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 유저 삭제를 위한 함수
     * @param handler
     * @return
     */
    public static JsonObjectRequest deleteUser(final ResponseHandler handler) {

        // Deletes the account tied to the current token. The DELETE carries no body here, so the
        // token goes in the query string instead. The handler receives the server's JSON reply or
        // null.
        Utils.LOG("deleteUser is called!");

        String url = API_URL + "user?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.DELETE, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("deleteUser: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Posts an error message for a uid to the log path. The body holds only uid and error, with no
     * access_token, unlike most POST bodies in this class. Nothing here depends on
     * DalriTixApp.token being set.
     */
    public static JsonObjectRequest log(String uid, String errorMessage, final ResponseHandler handler) {

        Utils.LOG("log is called!");

        String url = API_URL + "log";
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("error", errorMessage);
        } catch (Exception e) {
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("log: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 앱 종료 시 보여줄 광고를 받아오기 위한 함수
     * @param handler 결과를 핸들러로 리턴한다.
     * @return 결과를 담아서 리턴해준다.
     */
    public static JsonObjectRequest getBackPressAd(final ResponseHandler handler) {

        // Fetches the ad shown when the app exits. The host comes from
        // AdRestClient.DALRITIX_AD_URL, not API_URL, so that class decides which ad server is used
        // and whether it follows the debug flag. No token or parameters are sent.
        Utils.LOG("getBackPressAd is called!");

        String url = AdRestClient.DALRITIX_AD_URL + "ad/end";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getBackPressAd: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest getBandFwVersion(final ResponseHandler handler) {

        // Reads the band firmware version document from a separate host, with no token and no
        // query parameters.
        Utils.LOG("getBandFwVersion is called!");

        // Utils.isDebug() is evaluated on every call here, unlike API_URL, which is fixed at class
        // load. The two URLs differ only in their last path segment; the debug one ends in -test.
        String BAND_FW_URL = (Utils.isDebug()) ? "http://watch.walkreward.example/version-test" : "http://watch.walkreward.example/version";     //테스트, 라이브 URL 변경

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, BAND_FW_URL, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getBandFwVersion: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest getBandPromotions(final ResponseHandler handler) {

        // Lists band promotions for the current token with a GET under watch/promotion; the token
        // is the only parameter.
        Utils.LOG("getBandPromotions is called!");

        String url = API_URL + "watch/promotion?access_token=" + DalriTixApp.token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getBandPromotions: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest getRecentVersion(final ResponseHandler handler) {

        // Fetches the latest published Android app version from a fixed host outside the backend.
        Utils.LOG("getRecentVersion is called!");

        // The URL is absolute and has no debug variant and no token, so debug and release builds
        // read the same version data. Comparing it with the installed version is left to the
        // handler.
        String url = "https://images.walkreward.example/0_admin/version/android";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest ( Request.Method.GET,
                url ,
                null ,
                new Response.Listener<JSONObject> ( ) {

                    @Override
                    public void onResponse ( JSONObject jResponse ) {

                        if ( jResponse != null ) {
                            Utils.LOG ( "getRecentVersion: " + jResponse.toString ( ) );
                        }
                        handler.handleResponse ( jResponse );
                    }
                } , new Response.ErrorListener ( ) {

            @Override
            public void onErrorResponse ( VolleyError error ) {

                handler.handleResponse ( null );
            }
        } );

        jsonObjectRequest.setRetryPolicy ( new DefaultRetryPolicy ( MY_SOCKET_TIMEOUT_MS ,
                1 ,
                1.0f ) );

        return jsonObjectRequest;
    }


    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 캐 시 밴 드 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */
    /**
     * 사용자 인증 토큰을 위한 코드전송
     * @param code
     * @param handler
     * @return
     */
    public static JsonObjectRequest setCashBandUserAuth(String code,
                                                        final ResponseHandler handler) {

        // Pairs the band with the user by posting the code and token to auth/watch. It follows the
        // code-in-body pattern of checkSmsAuthCode but uses POST and another path. The result
        // reaches the handler as JSON or null.
        Utils.LOG("setCashBandUserAuth is called!");

        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("code", code);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, API_URL + "auth/watch", params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("setCashBandUserAuth: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 심박수 처리를 위한 함수
     * @param date "yyyy-mm-dd"형식을 지님.
     * @param max
     * @param min
     * @param avg
     * @param heartRateString "100,101,..." 형식을 지닌 String
     * @param handler
     * @return
     */
    public static JsonObjectRequest setCashBandHeartData(String date, int max, int min, int avg, String heartRateString,
                                                         final ResponseHandler handler) {

        // Uploads one day's heart-rate summary. max, min and avg go in as JSON numbers, and the
        // samples go in as one comma-separated string under list. For samples 70, 82 and 76, a
        // caller would pass max 82, min 70, avg 76 and "70,82,76". Nothing here checks that the
        // three numbers agree with the list.
        Utils.LOG("setCashBandHeartData is called!");

        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("date", date);
            params.put("max", max);
            params.put("min", min);
            params.put("avg", avg);
            // heartRateString is sent as one JSON string, not as a JSON array, so the receiving
            // side gets the commas inside the text.
            params.put("list", heartRateString);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, API_URL + "record/heart/sync", params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("setCashBandHeartData: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 수면처리를 하기 위한 함수
     * @param sleepGraph
     * @param date
     * @param handler
     * @return
     */
    public static JsonObjectRequest setCashBandSleepData(BandSleepGraph sleepGraph,
                                                         String date,
                                                         final ResponseHandler handler) {

        // Uploads one night's sleep record from a BandSleepGraph to record/sleep/sync, with the
        // given date string, after flattening record into a string.
        Utils.LOG("setCashBandSleepData is called!");

        JSONObject params = new JSONObject();
        try {
            // These two steps run before any put. If sleepGraph is null, or its record string has
            // fewer than two characters so substring throws, the empty catch is reached with
            // nothing put. The POST body then goes out empty, without even the token.
            String sleepListString = sleepGraph.record.toString();
            // Drops the first and last character of the string form. A bracketed list string "[3,
            // 1, 2]" becomes "3, 1, 2", with the spaces after the commas kept. This differs from
            // the comma-only join that syncDayStep builds.
            String listString = sleepListString.substring(1, sleepListString.length() - 1);

            params.put("access_token", DalriTixApp.token);
            params.put("list", listString);
            params.put("date", date);

            // start, end and the three durations are copied from sleepGraph as they are; no unit
            // conversion or validation happens here.
            params.put("start", sleepGraph.sleepTimeStart);
            params.put("end", sleepGraph.sleepTimeEnd);

            params.put("total", sleepGraph.sleepTimeAll);
            params.put("high", sleepGraph.sleepTimeHigh);
            params.put("low", sleepGraph.sleepTimeLow);

        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, API_URL + "record/sleep/sync", params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("setCashBandSleepData: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 날자에 따른 수면 시간을 받아오기 위한 함수
     * @param date 날자
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getCashBandSleepDayData(DateTime date, final ResponseHandler handler) {

        // Fetches one day of sleep data as a from/to pair of yyyy-MM-dd strings, where to is the
        // day after date.
        Utils.LOG("getCashBandSleepDayData is called!");

        String dateFrom = date.toString("yyyy-MM-dd");
        // plusDays lets Joda roll months and years, so the last day of a month yields the first of
        // the next as to. Both strings are printed in date's own time zone. A DateTime carrying
        // another zone can therefore name a different calendar day than the device clock shows.
        String dateTo = date.plusDays(1).toString("yyyy-MM-dd");

        String url = API_URL + "record/sleep?access_token=" + DalriTixApp.token + "&from=" + dateFrom + "&to=" + dateTo;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getCashBandSleepDayData: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 날자에 따른 심박수를 받아오기 위한 함수
     * @param date 날자
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getCashBandHeartDayData(DateTime date, final ResponseHandler handler) {

        // Same one-day window as getCashBandSleepDayData, built the same way, but against
        // record/heart. The two are separate code, so a change to the window in one must be
        // repeated in the other.
        Utils.LOG("getCashBandHeartDayData is called!");

        String dateFrom = date.toString("yyyy-MM-dd");
        String dateTo = date.plusDays(1).toString("yyyy-MM-dd");

        String url = API_URL + "record/heart?access_token=" + DalriTixApp.token + "&from=" + dateFrom + "&to=" + dateTo;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getCashBandHeartDayData: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 밴드수면시간데이터 리스트뷰에 넣기위한 정보들
     * @param dateFrom 시작 날자
     * @param dateTo 끝 날자
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest ( 리스트뷰를 만들수 있는 정보가 담겨져있다.)
     */
    public static JsonObjectRequest getCashBandSleepRecordData(String dateFrom, String dateTo, final ResponseHandler handler) {

        // Takes from and to as ready-made strings and formats nothing, so the caller decides their
        // shape. Adding type=sum is what separates this request from getCashBandSleepDayData,
        // which calls the same record/sleep path without it.
        Utils.LOG("getCashBandSleepRecordData is called!");

        String url = API_URL + "record/sleep?access_token=" + DalriTixApp.token + "&from=" + dateFrom + "&to=" + dateTo + "&type=sum";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getCashBandSleepRecordData: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 밴드심박수데이터 리스트뷰에 넣기위한 정보들
     * @param dateFrom 시작 날자
     * @param dateTo 끝 날자
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest ( 리스트뷰를 만들수 있는 정보가 담겨져있다.)
     */
    public static JsonObjectRequest getCashBandHeartRecordData(String dateFrom, String dateTo, final ResponseHandler handler) {

        // Heart counterpart of getCashBandSleepRecordData: the same from, to and type=sum query
        // shape on record/heart, with the strings passed through unformatted.
        Utils.LOG("getCashBandHeartRecordData is called!");

        String url = API_URL + "record/heart?access_token=" + DalriTixApp.token + "&from=" + dateFrom + "&to=" + dateTo + "&type=sum";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getCashBandHeartRecordData: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 무 빙 타 임 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */

    /**
     * 구글 맵을 통한 주소값을 받기위한 함수
     * @param lat 위도
     * @param lng 경도
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getAddress(double lat,
                                               double lng,
                                               final ResponseHandler handler) {

        // Reverse-geocodes a coordinate through a public geocoding service rather than the app's
        // backend. No token is attached, and the reply format is that service's own.
        Utils.LOG("getAddress is called!");

        // The language parameter is the device default locale's language code, such as ko or en.
        // lat and lng are printed in Double's string form: 37.5665 prints as is, but a magnitude
        // below 0.001, such as 0.0001, prints as 1.0E-4.
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
                + lat + "," + lng + "&language=" + Locale.getDefault().getLanguage();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getAddress: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 위도, 경도에 해당하는 현재 날씨를 받기위한 함수
     * @param lat 위도
     * @param lng 경도
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getDalritixWeather(double lat,
                                                       double lng,
                                                       final ResponseHandler handler) {

        // Asks the backend for the current weather at a coordinate. lat and lng are printed in
        // Double's string form as in getAddress, and the token follows them in the query.
        Utils.LOG("getDalritixWeather is called!");

        String url = API_URL + "weather?lat=" + lat + "&lng=" + lng + "&access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getDalritixWeather: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 홈리스트를 위한 전체랭킹
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest (데이터가 담겨져있음)
     */
    public static JsonObjectRequest getNewsAll(final ResponseHandler handler) {

        // Fetches the overall ranking for the home list from news/total. The token is the only
        // parameter, as in getNewsPersonal, which differs only in using news/rank.
        Utils.LOG("getNewsAll is called!");

        String url = API_URL + "news/total?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getNewsAll: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 홈리스트를 위한 개인화된 랭킹
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest (데이터가 담겨져있음)
     */
    public static JsonObjectRequest getNewsPersonal(final ResponseHandler handler) {

        // Same request shape as getNewsAll, but on news/rank, with the token as the only
        // parameter.
        Utils.LOG("getNewsPersonal is called!");

        String url = API_URL + "news/rank?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getNewsPersonal: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 홈리스트를 위한 카테고리별 랭킹
     * @param section 섹션
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest (데이터가 담겨져있음)
     */
    public static JsonObjectRequest getNewsSection(String section, final ResponseHandler handler) {

        // section becomes a path segment between news/section/ and the query. It is inserted as
        // given, so a null section becomes the text null in the path, and a value containing a
        // slash adds another segment.
        Utils.LOG("getNewsSection is called!");

        String url = API_URL + "news/section/" + section + "?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getNewsSection: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Fetches the timeline list. isPrivate true sends type=private and false sends type=public; no
     * third value is possible.
     */
    public static JsonObjectRequest getTimeline(boolean isPrivate, final ResponseHandler handler) {

        Utils.LOG("getTimeline is called!");

        String type = isPrivate ? "private" : "public";

        String url = API_URL + "timeline?type=" + type + "&access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getTimeline: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }


    /**
     * Fetches the ranking of one step bet, identified by stepbet, together with the device
     * language and the current UTC offset.
     */
    public static JsonObjectRequest getStepBetRank(String stepbet, final ResponseHandler handler) {

        Utils.LOG("getStepBetRank is called!");

        // The offset is in minutes for the current instant. 32400000 ms at UTC+9 gives 32400000 /
        // 1000 / 60 = 540, and UTC-5 gives -300. Because the instant is now, any daylight saving
        // in force today is included.
        String url = API_URL + "stepbet/rank?stepbet=" + stepbet
                + "&locale=" + Locale.getDefault().getLanguage()
                + "&access_token=" + DalriTixApp.token
                + "&timezone=" + TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getStepBetRank: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Same query as getStepBetRank, on stepbet/stat. The offset is read when the request is built,
     * so a request built just before a daylight-saving change and sent after it carries the
     * earlier offset.
     */
    public static JsonObjectRequest getStepBetStat(String stepbet, final ResponseHandler handler) {

        Utils.LOG("getStepBetStat is called!");

        String url = API_URL + "stepbet/stat?stepbet=" + stepbet
                + "&locale=" + Locale.getDefault().getLanguage()
                + "&access_token=" + DalriTixApp.token
                + "&timezone=" + TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getStepBetStat: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Fetches a page of a step bet's timeline. The device language and the cursor are sent along
     * with the token.
     */
    public static JsonObjectRequest getStepBetTimeline(String stepbet, String after, final ResponseHandler handler) {

        Utils.LOG("getStepBetTimeline is called!");

        // A null cursor becomes empty, so the request ends in after= with no value rather than
        // after=null.
        if(after == null) {
            after = "";
        }

        // limit is fixed at 20 and cannot be set by the caller; after is concatenated last.
        String url = API_URL + "stepbet/timeline?stepbet=" + stepbet
                + "&locale=" + Locale.getDefault().getLanguage()
                + "&access_token=" + DalriTixApp.token
                + "&limit=20&after=" + after;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getStepBetTimeline: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        Utils.LOG("#### URL " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Fetches the comments of one timeline entry within a step bet. postStepBetTimelineComment
     * posts to this same path.
     */
    public static JsonObjectRequest getStepBetTimelineComment(String stepbet, String timeline, final ResponseHandler handler) {

        Utils.LOG("getStepBetTimelineComment is called!");

        // stepbet, timeline and the device language code are concatenated as given, with the token
        // last.
        String url = API_URL + "stepbet/timeline/comment?stepbet=" + stepbet + "&timeline=" + timeline
                + "&locale=" + Locale.getDefault().getLanguage()
                + "&access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getStepBetTimelineComment: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Fetches the detail of one timeline entry. The query puts timeline before stepbet, which has
     * no effect on how the parameters are read. Both ids are logged first to trace which entry was
     * asked for.
     */
    public static JsonObjectRequest getStepBetTimelineDetail(String stepbet, String timeline, final ResponseHandler handler) {

        Utils.LOG("getStepBetTimelineDetail is called!" +stepbet +":" + timeline);

        String url = API_URL + "stepbet/timeline/detail?timeline=" + timeline +
                "&stepbet=" + stepbet
                + "&locale=" + Locale.getDefault().getLanguage()
                + "&access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getStepBetTimelineDetail: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 유 저 친구 기프티콘 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */

    /**
     * 유저 생성을 요청하는 함수 (푸시아이디, 카카오아이디, FB아이디, 친구추천인아이디, adId)
     * user: 객체를 통한 데이터들이 담겨져 있음.
     * @param user 사용자 객체
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest createUser(User user, final ResponseHandler handler) {

        // Creates the user with a POST to user. The body carries user.token under the key token
        // but does not include DalriTixApp.token as access_token, unlike setUser on the same path.
        Utils.LOG("createUser is called!");

        String url = API_URL + "user";
        JSONObject params = new JSONObject();
        try {
            // uid is the only field put unconditionally. Every other field is added only when it
            // is non-null, so unset fields are absent keys rather than JSON nulls.
            params.put("uid", user.uid);
            Utils.LOG("#### 값 uid)=> " + user.uid);

            if (user.nickname != null) {
                params.put("nickname", user.nickname);
                Utils.LOG("#### 값nickname => " + user.nickname);
            }

            if (user.profileUrl != null) {
                params.put("profileUrl", user.profileUrl);
                Utils.LOG("#### 값profileUrl => " + user.profileUrl);
            }

            if (user.kakaoUid != null) {
                params.put("kakao", user.kakaoUid);
                Utils.LOG("#### 값 kakaoUid=> " + user.kakaoUid);
            }

            if (user.fbUid != null) {
                params.put("fb", user.fbUid);
                Utils.LOG("#### 값 fbUid=> " + user.fbUid);
            }

            if (user.recommender != null) {
                params.put("recommender", user.recommender);
                Utils.LOG("#### 값 recommender=> " + user.recommender);
            }

            // Only this field is logged masked; the others are logged with their values.
            if (user.token != null) {
                params.put("token", user.token);
                Utils.LOG("#### 값 token=> ***");
            }

            if (user.adId != null) {
                params.put("adId", user.adId);
                Utils.LOG("#### 값 adId=> " + user.adId);
            }

        } catch (Exception e) {

        }

        // POST on user creates the user. setUser sends PUT, getUser sends GET and deleteUser sends
        // DELETE, all to this same path.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("createUser: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 새로운 유저의 정보를 업데이트하는 함수
     * @param user 사용자 객체
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest setUser(User user, final ResponseHandler handler) {

        // Updates the user profile with a PUT to user. Every User field is optional and added only
        // when set. playerId and access_token come from DalriTixApp, so the same User can produce
        // different bodies depending on app state.
        Utils.LOG("setUser is called!");

        // Same path as createUser; this call differs through the PUT method and the token in the
        // body.
        String url = API_URL + "user";
        JSONObject params = new JSONObject();
        try {

            // uid is optional here, unlike createUser, where it is always put.
            if (user.uid != null)
                params.put("uid", user.uid);

            if (user.nickname != null)
                params.put("nickname", user.nickname);

            if (user.profileUrl != null)
                params.put("profileUrl", user.profileUrl);

            if (user.kakaoUid != null)
                params.put("kakao", user.kakaoUid);

            if (user.fbUid != null)
                params.put("fb", user.fbUid);

            // birthday is printed as eight digits with no separators (yyyyMMdd), unlike the
            // yyyy-MM-dd used by the record endpoints.
            if (user.birthday != null)
                params.put("birth", user.birthday.toString("yyyyMMdd"));

            if (user.gender != null)
                params.put("gender", user.gender);

            // Zero stands for unset, so a weight of exactly 0 is never sent; any other value,
            // negative included, is. height below follows the same rule.
            if (user.weight != 0)
                params.put("weight", user.weight);

            if (user.height != 0)
                params.put("height", user.height);

            // pushID is sent under the key pushId, with a lower-case d.
            if (user.pushID != null)
                params.put("pushId", user.pushID);

            if (user.bgImageUrl != null)
                params.put("bgImageUrl", user.bgImageUrl);

            if (user.coachImageUrl != null)
                params.put("coachImageUrl", user.coachImageUrl);

            if (user.phone != null)
                params.put("phone", user.phone);

            if (user.countryCode != null)
                params.put("countryCode", user.countryCode);

            // playerId comes from the app-wide DalriTixApp.PLAYER_ID, not from the passed user.
            if (DalriTixApp.PLAYER_ID != null)
                params.put("playerId", DalriTixApp.PLAYER_ID);

            // access_token is put last and unconditionally. Because the catch is empty, an
            // exception from any earlier put would skip this step, and the body would go out
            // without the token.
            params.put("access_token", DalriTixApp.token);

        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("setUser: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 생성후 유저정보를 받아오기 위한 함수
     * user: 객체를 통한 데이터들이 담겨져 있음.
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getUser(final ResponseHandler handler) {

        // Reads the current user's profile, with the token in the query string and no body.
        Utils.LOG("getUser is called!");

        String url = API_URL + "user?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getUser: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only this error path prints the stack trace before passing null, so getUser
                // failures show in the log while most others here leave no trace. purchaseShopItem
                // logs the error text instead.
                error.printStackTrace();
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Asks for friend suggestions tied to the account behind fbToken. sortBy is sent under the key
     * id, and fbToken is passed through next to the app token; both are concatenated as given.
     */
    public static JsonObjectRequest getFriendFacebookRecommend(String sortBy,
                                                               String fbToken,
                                                               final ResponseHandler handler){

        Utils.LOG("getFriendFacebookRecommend is called!");

        String friendUrl = API_URL + "friend/recommend/facebook?access_token=" + DalriTixApp.token + "&fbToken=" + fbToken + "&id=" + sortBy;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                friendUrl,
                null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getFriendFacebookRecommend: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });
        Utils.LOG("##### 추천 친구리스트 => " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Asks for friend suggestions on the phone path. code is sent whole under list, so the caller
     * must already have joined the entries into one string.
     */
    public static JsonObjectRequest getFriendPhoneRecommend(String code,final ResponseHandler handler){

        Utils.LOG("getFriendPhoneRecommend is called!");

        String friendUrl = API_URL + "friend/recommend/phone?access_token=" + DalriTixApp.token + "&list=" + code;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                friendUrl,
                null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getFriendPhoneRecommend: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });
        Utils.LOG("##### 추천 친구리스트 => " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }


    /**
     * 해쉬코드 혹은 전화번호를 이용한 서버검색을 위한 함수
     * @param number 검색할 숫자
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getFriendSearch(String number, final ResponseHandler handler){

        // Searches on friend/search/code; number is sent as the q parameter after the token.
        Utils.LOG("getFriendSearch is called!");

        String friendUrl = API_URL + "friend/search/code?access_token=" + DalriTixApp.token + "&q=" + number;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                                                                    friendUrl,
                                                                    null ,
                                                                    new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getFriendSearch: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 친구추가를 위한 함수
     * @param id 유저아이디
     * @param type 추가 타입 ex)카카오
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest postAddFriend(String id, String type, final ResponseHandler handler) {

        // Adds a friend with a POST to friend/{id}, sending the token, the id and the type in the
        // body.
        Utils.LOG("postAddFriend is called!");

        // replace removes every occurrence of fb_, not only a leading one: fb_123 becomes 123 and
        // a_fb_b becomes a_b. A null id becomes empty, so the path ends at friend/ and the body id
        // is empty.
        if (id != null) id = id.replace("fb_", "");
        else id = "";

        // The cleaned id is used in both the path and the body, so the two always match.
        String url = API_URL + "friend/" + id;
        JSONObject params = new JSONObject();

        try {

            params.put("access_token", DalriTixApp.token);
            params.put("id", id);
            params.put("type", type);
        } catch (Exception e) {

        }

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jResponse) {

                if (jResponse != null)
                    Utils.LOG("postAddFriend: " + jResponse.toString());

                handler.handleResponse(jResponse);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return request;
    }

    /**
     * 친구 정보를 업데이트하기 위한 함수
     * @param id 아이디
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest postUpdateFriend(String id,final ResponseHandler handler) {

        // Updates a friend entry with a PUT to friend/{id}. Unlike postAddFriend, the id keeps any
        // fb_, and a null id becomes the text null in the path.
        Utils.LOG("postUpdateFriend is called!");

        String url = API_URL + "friend/" + id;
        JSONObject params = new JSONObject();

        try {

            params.put("access_token", DalriTixApp.token);
            params.put("id", id);
        } catch (Exception e) {

        }

        // The PUT body repeats the id next to the token, matching the path segment.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("postUpdateFriend: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 친구 목록을 업로드하기 위한 함수 (국가코드가 없으면 "82"를 사용한다)
     * @param list 친구 목록
     * @param countryCode 국가코드
     * @param type 업로드 타입
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest postUploadFriend(String list,
                                                     String countryCode,
                                                     String type,
                                                     final ResponseHandler handler) {

        // Uploads a list of friends in one request to friend/upload. list is sent as one string,
        // along with the country code and type.
        Utils.LOG("postUploadFriend is called!");

        String url = API_URL + "friend/upload";
        JSONObject params = new JSONObject();

        try {

            // Missing or empty country codes fall back to 82. Any other value, including one made
            // only of spaces, is sent unchanged.
            if (countryCode == null || countryCode.equals(""))
                countryCode = "82";

            params.put("access_token", DalriTixApp.token);
            params.put("list", list);
            params.put("countryCode", countryCode);
            params.put("type", type);
        } catch (Exception e) {

        }

        // Sent as PUT, not POST, despite the method name.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("postUploadFriend: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 친구 리스트를 가져오기 위한 함수
     * @param type 앱설치상태에 따른 타입
     * @param sortBy 정렬상태
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getFriendList(int type,
                                                  String sortBy,
                                                  final ResponseHandler handler) {

        // Fetches the friend list sorted by sortBy, which becomes a path segment after
        // friend/list/.
        Utils.LOG("getFriendList is called!");

        String toAppend = "";
        // -1 means no status filter. Any other value is added as a query parameter; for example, 1
        // gives &status=1 after the token.
        if (type != -1)
            toAppend = "&status=" + type;

        // A null sortBy becomes the text null in the path.
        String friendUrl = API_URL + "friend/list/" + sortBy + "?access_token=" + DalriTixApp.token + toAppend;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                friendUrl,
                null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getFriendList: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });
        Utils.LOG("##### 친구리스트 => " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }


    /**
     * 나의 구매한 기프티콘 목록을 받아오기 위한 함수
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest (데이터가 담겨져 있음)
     */
    public static JsonObjectRequest getMyCoupon(final ResponseHandler handler) {

        // Fetches the coupons the user has bought, with the token as the only query parameter.
        Utils.LOG("getMyCoupon is called!");

        String url = API_URL + "coupon?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                                                                    url,
                                                                    null ,
                                                                    new Listener<JSONObject>() {

                                                                    @Override
                                                                    public void onResponse(JSONObject jResponse) {

                                                                    if(jResponse != null)
                                                                        Utils.LOG("getMyCoupon: " + jResponse.toString());

                                                                    handler.handleResponse(jResponse);
                                                                    }
                                                                    }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                                                                1,
                                                                1.0F));

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                        1,
                        1.0F));

        return jsonObjectRequest;
    }

    /**
     * 친구들의 걸음수 순위 리스트를 확인하기 위한 함수
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getFriendRank(final ResponseHandler handler) {

        // Fetches the friends' step ranking with the token as the only parameter; the built URL is
        // logged once the request exists.
        Utils.LOG("getFriendRank is called!");

        String url = API_URL + "friend/rank?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                                                                    url ,
                                                                    null ,
                                                                    new Listener<JSONObject>() {

                                                                    @Override
                                                                    public void onResponse(JSONObject jResponse) {

                                                                    if(jResponse != null)
                                                                        Utils.LOG("getFriendRank: " + jResponse.toString());

                                                                    handler.handleResponse(jResponse);
                                                                    }
                                                                    }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        Utils.LOG("#### 친구랭킹 => " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                                                                1,
                                                                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 초대 정보를 받아오기 위한 함수
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getInvite(final ResponseHandler handler) {

        // Fetches the invitation information for the current token with a GET on invite.
        Utils.LOG("getInvite is called!");

        String url = API_URL + "invite?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getInvite: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 추천아이디를 입력하기 위한 함수
     * @param invite_code 추천코드
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest setInvite ( String invite_code ,
                                                final ResponseHandler handler) {

        // Submits a referral code with a PUT to invite.
        Utils.LOG("setInvite is called!");

        String url = API_URL + "invite";
        JSONObject params = new JSONObject();

        try {

            // A null code is left out, so the body holds only the token; the request is built
            // either way.
            if (invite_code != null)
                params.put("code", invite_code);

            params.put("access_token", DalriTixApp.token);


        } catch (Exception e) {

        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("setInvite: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));


        return jsonObjectRequest;
    }

    /**
     * Removes a friend with DELETE. id appears twice: as the path segment after friend/ and as the
     * id query parameter. The token rides in the query because the request has no body.
     */
    public static JsonObjectRequest deleteFriend(String id,final ResponseHandler handler) {

        Utils.LOG("deleteFriend is called!");

        String url = API_URL + "friend/" + id + "?access_token=" + DalriTixApp.token + "&id=" + id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.DELETE, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("deleteFriend: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Dismisses a suggested friend with DELETE on friend/recommend/{id}. recommedType is sent as
     * owner, and id is repeated in the query as in deleteFriend.
     */
    public static JsonObjectRequest deleteRecommendFriend(String id, String recommedType, final ResponseHandler handler) {

        Utils.LOG("deleteRecommendFriend is called!");

        String url = API_URL + "friend/recommend/" + id + "?access_token=" + DalriTixApp.token + "&owner=" + recommedType + "&id=" + id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.DELETE, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("deleteRecommendFriend: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 걸 음 수 관 련 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */

    /**
     * 걸음수를 서버에 업데이트 하기 위한 함수 (시간대 정보를 함께 보낸다.)
     * @param steps 걸음수
     * @param isAuto 자정 기록인지 여부
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest updateSteps(int steps, boolean isAuto, final ResponseHandler handler) {
        // Passing null for date makes the other overload compute the offset for the current
        // instant.
        return updateSteps(steps, isAuto, null, handler);
    }

    /**
     * 걸음수를 서버에 업데이트 하기 위한 함수 (시간대 정보를 함께 보낸다.)
     * @param steps 걸음수
     * @param isAuto 자정 기록인지 여부
     * @param date 날자
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest updateSteps(int steps, boolean isAuto, Date date, final ResponseHandler handler) {

        // When there is no current activity, the debug-only record below is skipped.
        Context context = DalriTixApp.getCurrentActivity();

        // Only debug builds with a current activity write a row to the local
        // HarvestedReportDBHelper database. The row is written when the request is built, so it
        // records a request that may never be sent or may fail.
        if (context != null && Utils.isDebug()) {
            HarvestedReportDBHelper dbHelper = new HarvestedReportDBHelper ( context , null );
            dbHelper.insertStep ( steps , - 1 , - 1 , "#server request" );
        }

        Utils.LOG("updateSteps is called!");

        // The step count is a path segment; for example, 5230 gives record/walk/5230. The token,
        // the midnight flag and the offset travel in the PUT body.
        String url = API_URL + "record/walk/" + steps;
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            // isAuto true sends midnight 1, and false sends 0.
            if (isAuto){
                params.put("midnight", 1);
            } else {
                params.put("midnight", 0);
            }

            // With a date, the offset is the one in force at that instant, so a date inside a
            // daylight-saving period gets the summer offset even if sent in winter. At UTC+9,
            // 32400000 ms becomes 540 minutes.
            if (date != null) {
                params.put("timezone", TimeZone.getDefault().getOffset(date.getTime()) / 1000 / 60);
            } else {
                // Without a date, the offset is taken for the current instant, the same
                // computation the step bet methods use.
                params.put("timezone", TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60);
            }

        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("updateSteps: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 하루치 걸음수 목록을 서버와 동기화하기 위한 함수
     * @param list 걸음수 목록 (첫 항목의 createAt을 기준날짜로 사용한다)
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest syncDayStep(ArrayList<StepsTableModel> list, final ResponseHandler handler) {

        // Uploads a day's step counts in one POST. The counts are joined into a string, summed
        // into total, and dated by the first entry.
        Utils.LOG("syncDayStep is called!");

        String url = API_URL + "record/walk/sync";
        JSONObject params = new JSONObject();
        try {
            StringBuilder stepsBuilder = new StringBuilder();
            int total = 0;
            // Entries are joined in list order with commas and no spaces: steps 120, 30 and 0 give
            // "120,30,0" and total 150. An empty list leaves an empty string and 0 at this point.
            for (int i = 0; i < list.size(); i++) {
                stepsBuilder.append(list.get(i).steps);
                total += list.get(i).steps;
                if (i + 1 != list.size())
                    stepsBuilder.append(",");
            }

            // Both formats use the default locale and time zone. Since parse and format share the
            // zone, the day survives the round trip.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = "";
            try {
                // Only the first entry's createAt dates the upload. Appending 000000 turns an
                // eight-digit day into the fourteen-digit input pattern at midnight, which is then
                // printed as yyyy-MM-dd. An empty list makes get(0) throw
                // IndexOutOfBoundsException. This catch does not take it, so the outer catch skips
                // every put and the body is empty.
                date = outputFormat.format(inputFormat.parse(list.get(0).createAt + "000000"));
            } catch (ParseException e) {
                // A parse failure is only printed; date stays empty and is still sent.
                e.printStackTrace();
            }

            Utils.LOG("#### 결과 리스트 => " + stepsBuilder.toString());
            Utils.LOG("#### 결과 총걸음수 => " + total);
            Utils.LOG("#### 결과 기준날짜 => " + date);

            // These puts come after all the parsing, so any uncaught failure above leaves the body
            // without token, list, total or date.
            params.put("access_token", DalriTixApp.token);
            params.put("list", stepsBuilder.toString());
            params.put("total", total);
            params.put("date", date);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("syncDayStep: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 날자에 따른 걸음수를 가져오기 위한 함수
     * @param fromDate 날자
     * @param toDate 날자
     * @param sumType 상세 정보를 보기 위한 상세 타입
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest (데이터가 담겨져 있음)
     */
    public static JsonObjectRequest getStat(DateTime fromDate, DateTime toDate, boolean sumType, final ResponseHandler handler){

        // Fetches walk records from fromDate, optionally up to toDate, optionally summed. fromDate
        // must not be null: it is formatted in this log call and again below, before any check.
        Utils.LOG("getStepBetStat is called! from=" + fromDate.toString("yyyy-MM-dd"));

        String query;
        // A null toDate is the only case that drops the to parameter; fromDate has no such branch.
        if (toDate == null){
            query = "record/walk?access_token=" + DalriTixApp.token + "&from=" + fromDate.toString("yyyy-MM-dd");
        } else {
            // toDate's day plus T23:59:59 makes the range include the whole last day. With toDate
            // null, only from is sent.
            query = "record/walk?access_token=" + DalriTixApp.token + "&from=" + fromDate.toString("yyyy-MM-dd") + "&to=" + toDate.toString("yyyy-MM-dd") + "T23:59:59";
        }

        // type=sum is added after either branch, so it combines with both the open and the closed
        // range.
        if (sumType){
            query += "&type=sum";
        }

        String url = API_URL + query;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                url,
                null ,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getStat: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        Utils.LOG("#### getUrl = > " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 오늘에 따른 걸음수를 가져오기 위한 함수
     * @param fromDate 날자
     * @param toDate 날자
     * @param sumType 상세 정보를 보기 위한 상세 타입
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest (데이터가 담겨져 있음)
     */
    public static JsonObjectRequest getTodayStat( DateTime fromDate , DateTime toDate, boolean sumType, final ResponseHandler handler){

        // Builds exactly the same URL as getStat for the same arguments; only the log text
        // differs. A change to one query has to be copied into the other.
        Utils.LOG("getTodayStat is called! from=" + fromDate.toString("yyyy-MM-dd"));

        String query;
        if (toDate == null){
            query = "record/walk?access_token=" + DalriTixApp.token + "&from=" + fromDate.toString("yyyy-MM-dd");
        } else {
            query = "record/walk?access_token=" + DalriTixApp.token + "&from=" + fromDate.toString("yyyy-MM-dd") + "&to=" + toDate.toString("yyyy-MM-dd") + "T23:59:59";
        }

        if (sumType){
            query += "&type=sum";
        }

        String url = API_URL + query;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
                url,
                null ,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getTodayStat: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        Utils.LOG("#### getUrl = > " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }


    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 게 임 관 련 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */
    public static JsonObjectRequest getGameList(final ResponseHandler handler) {

        // Fetches the list of games for the current token.
        Utils.LOG("getGameList is called!");

        String url = API_URL + "game/list?access_token=" + DalriTixApp.token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getGameList: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Fetches a game's ranking. id is sent as gameId, sortBy as userId and limit as a number; for
     * example, 50 gives &limit=50.
     */
    public static JsonObjectRequest getGameRank(String id, String sortBy, int limit, final ResponseHandler handler) {

        Utils.LOG("getGameRank is called!");

        String url = API_URL + "game/rank?gameId=" + id + "&userId=" + sortBy + "&access_token=" + DalriTixApp.token + "&limit=" + limit;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getGameRank: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Fetches a season ranking. The String parameter named limit is sent as season and sortBy as
     * userId. locale is fixed to ko instead of the device language used elsewhere.
     */
    public static JsonObjectRequest getGameSeasonRank(String id, String sortBy, String limit, final ResponseHandler handler) {

        Utils.LOG("getGameSeasonRank is called!");

        String url = API_URL + "game/rank/season?access_token=" + DalriTixApp.token + "&gameId=" + id + "&userId=" + sortBy + "&locale=ko&season=" + limit;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getGameSeasonRank: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        Utils.LOG("#### getUrl = > " + jsonObjectRequest.getUrl());

        return jsonObjectRequest;
    }

    /**
     * Claims a rank reward with a PUT to game/rank/reward, with the token and gameId in the body.
     */
    public static JsonObjectRequest putGameRankReward(String gameId, String reward, final ResponseHandler handler) {

        Utils.LOG("putGameRankReward is called!");

        String url = API_URL + "game/rank/reward";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("gameId", gameId);
            // The value of reward is stored under the key season.
            params.put("season", reward);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("putGameRankReward: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Fetches the game shop listing. postGameBuyHeart posts to this same game/shop path.
     */
    public static JsonObjectRequest getGameShopList(final ResponseHandler handler) {

        Utils.LOG("getGameShopList is called!");

        String url = API_URL + "game/shop?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getGameShopList: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Posts count with the token to game/freeitem.
     */
    public static JsonObjectRequest postGameFreeHeart(int count, final ResponseHandler handler) {

        Utils.LOG("postGameFreeHeart is called!");

        String url = API_URL + "game/freeitem";
        JSONObject params = new JSONObject();

        try {
            params.put("access_token", DalriTixApp.token);
            params.put("count", count);
        } catch (Exception e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jResponse) {
                if (jResponse != null)
                    Utils.LOG("postGameFreeHeart: " + jResponse.toString());

                handler.handleResponse(jResponse);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));
        // The token is masked in this log; count is logged as passed.
        Utils.LOG("##### request 토큰 => ***");
        Utils.LOG("##### request count => " + count);

        return request;
    }

    /**
     * Posts the token and count to game/shop, the path getGameShopList reads with GET. Only the
     * method and body tell the two calls apart.
     */
    public static JsonObjectRequest postGameBuyHeart(int count, final ResponseHandler handler) {

        Utils.LOG("postGameBuyHeart is called!");

        String url = API_URL + "game/shop";
        JSONObject params = new JSONObject();

        try {
            params.put("access_token", DalriTixApp.token);
            params.put("count", count);
        } catch (Exception e) { }

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jResponse) {
                if (jResponse != null)
                    Utils.LOG("postGameBuyHeart: " + jResponse.toString());

                handler.handleResponse(jResponse);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return request;
    }

    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 이 벤 트 관 련 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */

    /**
     * 추첨 이벤트 팝업 정보를 받아오기 위한 함수
     * @param handler 컨버터를 위한 핸들러 함수
     * @return 요청 JsonObjectRequest (데이터가 담겨져 있음)
     */
    public static JsonObjectRequest getEventRaffle(final ResponseHandler handler) {

        // Fetches the raffle event popup data from event/raffle/popup; the built URL is logged
        // before the retry policy is set.
        Utils.LOG("getEventRaffle is called!");

        String url = API_URL + "event/raffle/popup?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getEventRaffle: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        Utils.LOG("#### URL => " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 추첨 상품 목록을 받아오기 위한 함수
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getLotto(final ResponseHandler handler) {

        // Fetches the raffle prize list from raffle/prizes, with the token as the only parameter.
        Utils.LOG("getLotto is called!");

        String url = API_URL + "raffle/prizes?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getLotto: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 추첨 상품에 응모하기 위한 함수
     * @param prizeId 상품 아이디
     * @param freeTrialType 무료 응모 타입
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getLottoResult(String prizeId, String freeTrialType, final ResponseHandler handler) {

        // Despite the get prefix, this POSTs to raffle/prize/{prizeId} with the token and
        // freeTrialType in the body. A null prizeId becomes the text null in the path.
        Utils.LOG("getLottoResult is called!");

        String url = API_URL + "raffle/prize/" + prizeId;
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("freeTrialType", freeTrialType);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getLottoResult: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 추첨 당첨자 목록을 받아오기 위한 함수
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getLottoWinnerList(final ResponseHandler handler) {

        // Fetches the raffle winners list for the current token.
        Utils.LOG("getLottoWinnerList is called!");

        String url = API_URL + "raffle/winners?access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getLottoWinnerList: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        Utils.LOG("#### getUrl = > " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * 추첨 당첨자 타임라인을 받아오기 위한 함수
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getLottoWinnerTimeline(final ResponseHandler handler) {

        // Fetches raffle winner entries from stepbet/timeline/raffle, sending the device language
        // with the token.
        Utils.LOG("getLottoWinnerTimeline is called!");

        String url = API_URL + "stepbet/timeline/raffle?locale=" + Locale.getDefault().getLanguage()
                + "&access_token=" + DalriTixApp.token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("getLottoWinnerTimeline: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        Utils.LOG("#### URL " + jsonObjectRequest.getUrl());

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 스 텝 배 틀 관 련 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */

    public static JsonObjectRequest participateStepBet(String stepbet, final ResponseHandler handler) {

        // Joins a step bet with a POST that carries the token, the device language and the current
        // offset in minutes.
        Utils.LOG("participateStepBet is called!");

        String url = API_URL + "stepbet/participate";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("locale", Locale.getDefault().getLanguage());
            // The current offset in minutes, for example 540 at UTC+9 or -300 at UTC-5.
            params.put("timezone", TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60);
            // stepbet is optional. When it is null, the key is left out and the body holds only
            // token, locale and timezone.
            if (stepbet != null) {
                params.put("stepbet", stepbet);
            }
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("participateStepBet: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest checkStepBetDropout(String stepbet, final ResponseHandler handler) {

        // Posts a dropout check for one step bet with the same locale and offset fields as
        // participateStepBet; here stepbet is put unconditionally.
        Utils.LOG("checkStepBetDropout is called!");

        String url = API_URL + "stepbet/dropout";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("locale", Locale.getDefault().getLanguage());
            params.put("stepbet", stepbet);
            params.put("timezone", TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("checkStepBetDropout: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Sends a comeback request for a step bet with a point amount. For stepBetRetry(id, 100,
     * true), the body holds point 100 and retry 1, plus token, locale, stepbet and the current
     * offset.
     */
    public static JsonObjectRequest stepBetRetry(String stepbet, int point, boolean retryCheck, final ResponseHandler handler) {

        Utils.LOG("stepBetRetry is called!" + stepbet + retryCheck);

        String url = API_URL + "stepbet/comeback";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("locale", Locale.getDefault().getLanguage());
            params.put("stepbet", stepbet);
            params.put("timezone", TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60);
            params.put("point", point);
            if (retryCheck)
                params.put("retry", 1);
            else
                params.put("retry", 0);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("stepBetRetry: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    /**
     * Posts a comment on a timeline entry to the same path that getStepBetTimelineComment reads
     * with GET.
     */
    public static JsonObjectRequest postStepBetTimelineComment(String stepbet, String timeline, String body, final ResponseHandler handler) {

        Utils.LOG("postStepBetTimelineComment is called!");

        String url = API_URL + "stepbet/timeline/comment";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("locale", Locale.getDefault().getLanguage());
            params.put("stepbet", stepbet);
            params.put("timeline", timeline);
            // The comment text goes in the JSON body, so JSONObject escapes it instead of it being
            // concatenated into a URL.
            params.put("body", body);
        } catch (Exception e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("postStepBetTimelineComment: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return request;
    }

    /**
     * Likes a timeline entry with a POST of token, locale, stepbet and timeline. The three log
     * calls trace the call and both ids.
     */
    public static JsonObjectRequest postStepBetTimelineLike(String stepbet, String timeline, final ResponseHandler handler) {

        Utils.LOG("postStepBetTimelineLike is called!");
        Utils.LOG("postStepBetTimelineLike is called! " + stepbet);
        Utils.LOG("postStepBetTimelineLike is called!" + timeline);

        String url = API_URL + "stepbet/timeline/like";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("locale", Locale.getDefault().getLanguage());
            params.put("stepbet", stepbet);
            params.put("timeline", timeline);
        } catch (Exception e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("postStepBetTimelineLike: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return request;
    }

    /**
     * Reports a timeline entry. The body holds only the token and timeline, with no stepbet or
     * locale.
     */
    public static JsonObjectRequest postStepBetTimelineReport(String timeline, final ResponseHandler handler) {

        Utils.LOG("postStepBetTimelineReport is called!");

        String url = API_URL + "stepbet/timeline/report";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("timeline", timeline);
        } catch (Exception e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("postStepBetTimelineReport: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return request;
    }

    /**
     * Reports a comment by posting the timeline id and the date string; date is passed through
     * unformatted.
     */
    public static JsonObjectRequest postStepBetCommentReport(String timeline, String date, final ResponseHandler handler) {

        Utils.LOG("postStepBetCommentReport is called!");

        String url = API_URL + "stepbet/timeline/comment/report";
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("timeline", timeline);
            params.put("date",date);
        } catch (Exception e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        if (jResponse != null)
                            Utils.LOG("postStepBetCommentReport: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return request;
    }

    /**
     * 토큰 정보를 이용해서 리워드 포인트를 받아오기 위한 함수
     * @param point
     * @param videoSha1
     * @param securePk
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest updatePoint(int point,
                                                String videoSha1,
                                                String videoType,
                                                String securePk,
                                                final ResponseHandler2 handler) {

        // Adds reward points with a PUT to point. It calls Utils.updateSecureToken first, adds a
        // header from DalriTixApp.storedValue, and reports success and failure through
        // ResponseHandler2.
        Utils.LOG("updatePoint is called!");

        // Runs at build time, before the body is filled, whether or not the returned request is
        // ever queued.
        Utils.updateSecureToken(securePk);

        String url = API_URL + "point";
        JSONObject params = new JSONObject();
        try {

            params.put("access_token", DalriTixApp.token);
            params.put("point", point);

            // videoSha1 is sent under the key type. videoType is added only inside this branch, so
            // a videoType given with a null videoSha1 is dropped.
            if (videoSha1 != null) {
                params.put("type", videoSha1);

                if (videoType != null)
                    params.put("videoType", videoType);
            }

            // Current offset in minutes, for example 540 at UTC+9, added after the optional video
            // keys.
            params.put("timezone", TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60);
        } catch (Exception e) {
        }

        // No retry is made, so a body whose first attempt timed out is not sent a second time with
        // the same point value.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, url, params,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("updatePoint: " + jResponse.toString());

                        // Success goes to handleResponse of ResponseHandler2 with the JSON reply.
                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Only the error's message text is passed on, so the handler cannot tell a timeout
                // from an HTTP error. The message can be null, since Throwable.getMessage returns
                // null for errors built without one.
                handler.handleError(error.getMessage());
            }
        })

                // 보안 토큰을 헤더로 전송한다
        {

            // Volley calls getHeaders when it performs the request, not here. The header
            // therefore carries whatever DalriTixApp.storedValue holds at send time, not at build
            // time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();

                // With no stored value, the header is left out entirely rather than sent empty.
                if (DalriTixApp.storedValue != null) {
                    headers.put("x-dalritix-token", DalriTixApp.storedValue);
                }

                return headers;
            }
        };

        // Zero retries with the shared 30000 ms timeout: the error listener runs after a single
        // attempt of at most about 30 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                1.0F));



        return jsonObjectRequest;
    }


    /**
     * ----------------------------------------------------------------------------
     * ============================================================================
     * ### 결 제 관 련 ###
     * ============================================================================
     * ----------------------------------------------------------------------------
     */

    /**
     * 상점 카테고리 목록을 받아오기 위한 함수
     * @param handler 핸들러를 위한 인터페이스
     * @return 요청 JsonObjectRequest
     */
    public static JsonObjectRequest getShopCategory(final ResponseHandler handler) {

        // The same URL is assembled twice, once for this log call and once for the request; both
        // reads of the offset happen at build time.
        Utils.LOG("getShopCategories is called!" + API_URL + "shop/category?access_token=" + DalriTixApp.token
                + "&locale=" + Locale.getDefault().getLanguage()
                + "&timezone=" + TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60);

        // Carries the token, the device language and the current offset in minutes, for example
        // -300 at UTC-5.
        String url = API_URL + "shop/category?access_token=" + DalriTixApp.token
                + "&locale=" + Locale.getDefault().getLanguage()
                + "&timezone=" + TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url ,
                null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getShopCategories: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest getShopItemDetail(String itemid, final ResponseHandler handler) {

        // Fetches one shop item's detail; itemid is sent as goodsId along with the device
        // language.
        Utils.LOG("getShopItemDetail is called! " + itemid);

        String url = API_URL + "shop/detail?access_token=" + DalriTixApp.token
                + "&goodsId=" + itemid
                + "&locale=" + Locale.getDefault().getLanguage();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url ,
                null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getShopItemDetail: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest getShopItemList(String category, final ResponseHandler handler) {

        // Fetches the shop items of one category with the device language; category is
        // concatenated as given.
        Utils.LOG("getShopItemList is called!");

        String url = API_URL + "shop/list?access_token=" + DalriTixApp.token
                + "&category=" + category
                + "&locale=" + Locale.getDefault().getLanguage();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url ,
                null ,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if(jResponse != null)
                            Utils.LOG("getShopItemList: " + jResponse.toString());

                        handler.handleResponse(jResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest purchaseShopItem(ShopItem item, final ResponseHandler handler) {

        // Buys a shop item with a POST of its id as goodsId, the token and the device language.
        Utils.LOG("purchaseShopItem is called!");

        // POST on shop; the other shop methods read with GET from shop/category, shop/list and
        // shop/detail.
        String url = API_URL + "shop";
        JSONObject params = new JSONObject();
        // The token is put before item.id is read. A null item therefore throws
        // NullPointerException into the empty catch, and the body holds only the token.
        try {
            params.put("access_token", DalriTixApp.token);
            params.put("goodsId", item.id);
            params.put("locale", Locale.getDefault().getLanguage());
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {

                        if (jResponse != null)
                            Utils.LOG("purchaseShopItem: " + jResponse.toString());

                        handler.handleResponse(jResponse);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Logs the error's description, the only failure detail this method keeps, before
                // the handler gets null.
                if (error != null)
                    Utils.LOG("purchaseShopItem: " + error.toString());

                handler.handleResponse(null);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        return jsonObjectRequest;
    }


}
