/*
 * Callback interface that delivers a single result of model type T.
 */
package com.dalritix.dalritix.cashband;

public interface OnAlarmScheduleListener<T> {
    void onResult(T customModel);
}
