/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.Session), which no registry serves.
 * There is no Kakao account on this machine: a test or a run hands one in with
 * setAccount(profile, accessToken). open() then opens the session and tells the callbacks;
 * with no account handed it fails. Callbacks arrive on the main looper, like an SDK answer.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();

    private static UserProfile account;
    private static String accountToken;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;

    /**
     * Hands the stand-in the Kakao account that logs in (null: no account, login fails).
     */
    public static synchronized void setAccount(UserProfile profile, String token) {
        account = profile;
        accountToken = token;
        if (profile == null) {
            currentSession.close();
        }
    }

    public static synchronized UserProfile getAccount() {
        return account;
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized boolean isOpened() {
        return accessToken != null;
    }

    /**
     * An already opened session is reported to the callbacks again; a closed one stays closed.
     */
    public boolean checkAndImplicitOpen() {
        if (!isOpened()) {
            return false;
        }
        notifyOpened();
        return true;
    }

    public void open(AuthType authType, Activity activity) {
        synchronized (Session.class) {
            if (isOpened()) {
                return;
            }
            if (account == null) {
                notifyFailed(new KakaoException("no Kakao account on this device"));
                return;
            }
            synchronized (this) {
                accessToken = accountToken != null ? accountToken : "kakao-token-" + account.getId();
            }
        }
        notifyOpened();
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    /**
     * No Kakao login screen is ever started, so no result belongs to the session.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public synchronized void close() {
        accessToken = null;
    }

    private void notifyOpened() {
        for (final ISessionCallback callback : snapshot()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSessionOpened();
                }
            });
        }
    }

    private void notifyFailed(final KakaoException exception) {
        for (final ISessionCallback callback : snapshot()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSessionOpenFailed(exception);
                }
            });
        }
    }

    private synchronized List<ISessionCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }
}
