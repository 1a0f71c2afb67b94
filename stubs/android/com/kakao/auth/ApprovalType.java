/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.ApprovalType), which no registry serves.
 * Holds only what the app uses.
 */
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL
}
