/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.ISessionConfig), which no registry serves.
 * Holds only what the app implements.
 */
package com.kakao.auth;

public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    ApprovalType getApprovalType();
}
