/*
 * Stand-in for the Kakao SDK v1 (com.kakao.usermgmt.response.model.UserProfile), which no
 * registry serves. A test or a run builds one and hands it to Session.setAccount.
 */
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private final long id;
    private final String nickname;
    private final String profileImagePath;

    public UserProfile(long id, String nickname, String profileImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }
}
