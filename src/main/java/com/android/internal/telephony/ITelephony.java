/*
 * Declares three call-control methods: end call, answer ringing call, silence ringer.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();

    void answerRingingCall();

    void silenceRinger();
}
