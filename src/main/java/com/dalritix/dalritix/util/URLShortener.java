/*
 * Shortens a URL by posting it as JSON to a remote shortening service and reading the id field
 * from the JSON reply. The blocking overload does the HTTP call on the calling thread, while the
 * callback overload hands the URL to an AsyncLoader and reports through LoadingCallback.
 */
package com.dalritix.dalritix.util;

import android.support.annotation.Nullable;

import com.dalritix.dalritix.util.async.AsyncLoader;
import com.dalritix.dalritix.util.model.RequestModel;
import com.dalritix.dalritix.util.model.ResponseModel;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class URLShortener {

    /**
     * Blocks until the HTTP call finishes, so it must not run on the Android main thread. It
     * returns null when the status is not 2xx or an IOException is thrown.
     */
    public static String shortUrl(String url) {
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        String json = gson.toJson(new RequestModel(url));

        Request request = new Request.Builder()
                .url("https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY")
                .post(RequestBody.create(Utils.MEDIA_TYPE, json))
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                return gson.fromJson(jsonData, ResponseModel.class).getId();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts a new AsyncLoader on each call, and any result reaches the caller only through
     * callback.
     */
    public static void shortUrl(String url, LoadingCallback callback) {
        AsyncLoader loader = new AsyncLoader(url, callback);
        loader.execute();
    }

    public interface LoadingCallback {

        void startedLoading();

        /**
         * shortenedUrl is nullable, so implementations must handle a missing short URL.
         */
        void finishedLoading(@Nullable String shortenedUrl);
    }

}
