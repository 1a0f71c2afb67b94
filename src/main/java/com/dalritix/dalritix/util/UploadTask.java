/*
 * Runs a batch of file uploads on a background thread and reports the outcome on the main thread
 * through OnTaskFinishListener. doInBackground sends each file in order and stops at the first
 * status other than 200. onPostExecute turns the returned status into onSuccess or onFailed. The
 * listener must be set before execute, because onPostExecute calls it without a null check.
 */
package com.dalritix.dalritix.util;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Uploads files with PUT. The i-th entry of "url" is paired with the i-th entry of "file". The
 * result is the last HTTP status, or -1 if nothing was sent or an upload hit an I/O error.
 */
class UploadTask extends AsyncTask<Bundle, Void, Integer> {

    private OnTaskFinishListener mOnTaskFinishListener;


    @Override
    protected Integer doInBackground(Bundle... params) {
        ArrayList<String> uploadUrl = params[0].getStringArrayList("url");
        String[] paths = params[0].getStringArray("file");
        // The loop runs count times rather than following the list sizes, so count must not exceed
        // the number of URLs or the number of paths.
        int length = params[0].getInt("count");
        int responseCode = -1;

        if (uploadUrl == null || uploadUrl.size() == 0) {
            return responseCode;
        }

        if (paths == null || paths.length == 0) {
            return responseCode;
        }

        // Example: with count 3, if the first upload returns 200 and the second returns 500, the
        // check below breaks after the second. The third file is never sent, and 500 reaches
        // onPostExecute as a failure.
        for (int i = 0; i < length; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl.get(i)).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "image/png");

                InputStream is = new FileInputStream(paths[i]);
                OutputStream out = conn.getOutputStream();

                // Copies the file in 4 KB chunks until read signals end of stream.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();

                out.close();
                is.close();

                // Reading the response code completes the request once the body is written.
                responseCode = conn.getResponseCode();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                break;
            } catch (ProtocolException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                responseCode = -1;
                break;
            }

            if (responseCode != 200) {
                break;
            }
        }
        return responseCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Only an exact 200 counts as success, so -1, 201 or any other status calls onFailed.
        if (result == 200) {
            mOnTaskFinishListener.onSuccess();
        } else {
            mOnTaskFinishListener.onFailed();
        }
    }

    public void setOnTaskFinishListener(OnTaskFinishListener listener) {
        mOnTaskFinishListener = listener;
    }

    public interface OnTaskFinishListener {
        void onSuccess();

        void onFailed();
    }
}
