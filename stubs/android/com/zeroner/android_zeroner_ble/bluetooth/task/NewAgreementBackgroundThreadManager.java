/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.bluetooth.task;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * The send queue: tasks go to the band one at a time, in the order they were added. Each is sent
 * from the main looper, so under Robolectric a queued command reaches the band when the test
 * idles the main looper.
 */
public class NewAgreementBackgroundThreadManager {
    private static NewAgreementBackgroundThreadManager sInstance;

    private final LinkedList<WriteOneDataTask> mQueue = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mSendNext = new Runnable() {
        @Override
        public void run() {
            WriteOneDataTask task;
            synchronized (mQueue) {
                task = mQueue.poll();
            }
            if (task != null) {
                task.run();
            }
        }
    };

    public static synchronized NewAgreementBackgroundThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new NewAgreementBackgroundThreadManager();
        }
        return sInstance;
    }

    public void addTask(WriteOneDataTask task) {
        synchronized (mQueue) {
            mQueue.add(task);
        }
        mHandler.post(mSendNext);
    }

    /** Drops every task not sent yet. */
    public void clearQueue() {
        synchronized (mQueue) {
            mQueue.clear();
        }
    }
}
