package com.dalritix.dalritix.util.async;

import android.os.AsyncTask;

import com.dalritix.dalritix.util.URLShortener;

/**
 * Shortens a URL off the main thread and reports start and result to the callback on the main
 * thread. The result is null when shortening failed.
 */
public class AsyncLoader extends AsyncTask<Void, Void, String> {

    private final String mUrl;
    private final URLShortener.LoadingCallback mCallback;

    public AsyncLoader(String url, URLShortener.LoadingCallback callback) {
        mUrl = url;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.startedLoading();
    }

    @Override
    protected String doInBackground(Void... voids) {
        return URLShortener.shortUrl(mUrl);
    }

    @Override
    protected void onPostExecute(String shortenedUrl) {
        mCallback.finishedLoading(shortenedUrl);
    }
}
