/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which the served firebase-iid
 * (20.0.1) no longer has; the real FirebaseInstanceId is served and not redefined here.
 * A Service whose every start calls onTokenRefresh(), the way a token change reaches the app.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
