/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.AuthType), which no registry serves.
 * Holds only what the app uses.
 */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK,
    KAKAO_LOGIN_ALL
}
