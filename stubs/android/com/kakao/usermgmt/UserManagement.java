/*
 * Stand-in for the Kakao SDK v1 (com.kakao.usermgmt.UserManagement), which no registry serves.
 * requestMe answers with the account handed to Session.setAccount while the session is open,
 * and as a closed session otherwise. requestLogout closes the session. Answers arrive on the
 * main looper, like an SDK answer.
 */
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {
    public static void requestMe(final MeResponseCallback callback) {
        final UserProfile profile = Session.getCurrentSession().isOpened() ? Session.getAccount() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    callback.onSuccess(profile);
                } else {
                    callback.onSessionClosed(new ErrorResult("session is closed"));
                }
            }
        });
    }

    public static void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleteLogout();
            }
        });
    }
}
