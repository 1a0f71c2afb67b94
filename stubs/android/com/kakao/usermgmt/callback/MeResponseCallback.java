/*
 * Stand-in for the Kakao SDK v1 (com.kakao.usermgmt.callback.MeResponseCallback), which no
 * registry serves. Holds the answers the app handles.
 */
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSuccess(UserProfile userProfile);
}
