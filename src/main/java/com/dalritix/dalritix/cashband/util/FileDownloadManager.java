/*
 * Streams the URL into the file at the given path, on a new thread for each call. The listener
 * call is posted to the main thread only after the copy ends without an IOException. The listener
 * is read when that post runs, so one set after download starts still gets the result.
 */
package com.dalritix.dalritix.cashband.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalritix.dalritix.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the band firmware) to a path on a background thread and tells the listener on
 * the main thread when the whole file is written. A failed download is only logged.
 */
public class FileDownloadManager {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when a download ends; if it is null, the result is dropped.
     */
    private OnDownloadFinishListener mOnDownloadFinishListener;

    public interface OnDownloadFinishListener {
        void onSuccess(String path);
    }

    public FileDownloadManager(Context context) {
        mContext = context;
    }

    public void setOnDownloadFinishListener(OnDownloadFinishListener listener) {
        mOnDownloadFinishListener = listener;
    }

    public void download(final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException from save, including one for a non-200 reply, jumps past the
                    // post, so the listener is not called.
                    save(url, path);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnDownloadFinishListener != null) {
                                mOnDownloadFinishListener.onSuccess(path);
                            }
                        }
                    });
                } catch (IOException e) {
                    Utils.LOG("FileDownloadManager failed : " + url + " " + e.toString());
                }
            }
        }).start();
    }

    private void save(String url, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // Creates missing parent folders first; an existing file at the path is overwritten by
        // FileOutputStream.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 ends as an IOException before the file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB pieces until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // disconnect runs even when the status check throws.
            connection.disconnect();
        }
    }
}
