/*
 * Stand-in for the Kakao SDK v1 (com.kakao.util.exception.KakaoException), which no registry serves.
 */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
