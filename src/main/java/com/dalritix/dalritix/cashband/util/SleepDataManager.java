/*
 * Turns a night's BandSleep segments into a graph summary: a state for each 10-minute slot,
 * compressed into [state, minutes] runs, plus the total, deep and light minutes. The constructor
 * does all the work once, and getGraphData returns the result. The static convertDrawData helpers
 * reverse the run encoding, expanding each [state, minutes] pair into one state per 10-minute
 * slot.
 */
package com.dalritix.dalritix.cashband.util;

import android.support.annotation.Nullable;

import com.dalritix.dalritix.model.BandSleep;
import com.dalritix.dalritix.model.BandSleepGraph;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SleepDataManager {
    /**
     * Only DEEP_SLEEP and LIGHT_SLEEP appear in the timeline; setSleepData rewrites any other
     * segment type to LIGHT_SLEEP.
     */
    public static final int GET_UP = 2;
    public static final int DEEP_SLEEP = 3;
    public static final int LIGHT_SLEEP = 4;
    private BandSleepGraph mResultSleep;
    /**
     * Times are minutes since midnight: 1440 is 24 hours, and 1080 is 18:00, the cutoff for
     * treating a start as evening.
     */
    private final int MIDNIGHT = 1440;
    private final int HOUR_18 = 1080;

    public SleepDataManager(ArrayList<BandSleep> sleepList){
        if (sleepList != null && sleepList.size() != 0) {
            setSleepData(sleepList);
        }
    }

    /**
     * Each inner list is [state, minutes] as strings, and minutes / 10 slots are emitted with the
     * remainder dropped, e.g. ["3","25"] gives [3, 3]. A null input returns null.
     */
    public static ArrayList<Integer> convertDrawData(List<List<String>> drawData){
        ArrayList<Integer> result = null;
        if (drawData != null){
            result = new ArrayList<>();
            for (List<String> list : drawData) {
                int length = Integer.parseInt(list.get(1)) / 10;
                for (int i = 0; i < length; i++) {
                    result.add(Integer.parseInt(list.get(0)));
                }
            }
        }
        return result;
    }
    /**
     * On a JSONException the loop stops and the slots added so far are returned.
     */
    public static ArrayList<Integer> convertDrawData(JSONArray drawData){
        ArrayList<Integer> result = null;
        if (drawData != null) {
            result = new ArrayList<>();
            try {
                for (int i = 0; i < drawData.length(); i++) {
                    JSONArray array = drawData.getJSONArray(i);
                    int length = array.getInt(1) / 10;
                    for (int j = 0; j < length; j++) {
                        result.add(array.getInt(0));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the first segment's start and the last segment's end, so the list is expected in time
     * order and must not be empty.
     */
    private void setSleepData(ArrayList<BandSleep> sleepList){
        ArrayList<BandSleep> result = new ArrayList<>();
        int startTime = sleepList.get(0).startTime;
        int endTime = sleepList.get(sleepList.size() - 1).endTime;
        int dataTime = 0;        // number of 10-minute slots
        // Example: start 1380 (23:00) and end 420 (07:00) take the wrap branch, (1440 - 1380 +
        // 420) / 10 = 48 slots; start 1200 and end 1300 give 100 / 10 = 10.
        if (startTime >= HOUR_18) {
            if (HOUR_18 < endTime) {
                dataTime = (endTime - startTime) / 10;
            }else {
                dataTime = (MIDNIGHT-startTime+endTime) / 10;
            }
        }else {
            dataTime = (endTime - startTime) / 10;
        }

        int currentTime = startTime;
        boolean isExist = false;
        int lastState = LIGHT_SLEEP;
        // Produces dataTime + 1 entries so the end time gets its own slot; 48 slots give 49
        // entries.
        for (int i = 0; i < dataTime + 1; i++) {
            BandSleep settingSleepType = new BandSleep();
            settingSleepType.timeCode = currentTime;
            isExist = false;
            for (BandSleep bandSleep : sleepList) {
                // Zero-length segments never set a state.
                if (bandSleep.startTime == bandSleep.endTime ) {
                    continue;
                }
                if (bandSleep.sleepType != DEEP_SLEEP && bandSleep.sleepType != LIGHT_SLEEP) {
                    bandSleep.sleepType = LIGHT_SLEEP;
                }
                // Only a segment starting exactly on a slot time changes the state; one that
                // starts off the 10-minute grid never matches.
                if (currentTime == bandSleep.startTime) {
                    isExist = true;
                    settingSleepType.sleepType = bandSleep.sleepType;
                    lastState = bandSleep.sleepType;
                    result.add(settingSleepType);
                    break;
                }
            }
            // A slot with no segment starting there keeps the previous state, and slots before any
            // match count as LIGHT_SLEEP.
            if (!isExist) {
                settingSleepType.sleepType = lastState;
                result.add(settingSleepType);
            }
            currentTime += 10;   // 현재시간 10분씩 증가
            // Wraps only on an exact hit of 1440, so this depends on startTime being a multiple of
            // 10.
            if (currentTime == MIDNIGHT) {
                currentTime = 0;
            }
        }
        if (result.size() != 0) {
            JSONArray graphArray = new JSONArray();
            JSONArray recordElement = null;

            mResultSleep = new BandSleepGraph();
            // The final entry is excluded from the totals and the runs, so 49 entries give 480
            // minutes.
            int totalTime = (result.size() - 1) * 10;
            int deepTotal = 0;
            int lightTotal = 0;
            int currentState = 0;
            int durationTime = 0;

            // Run-length encodes the states: entries L, L, D plus the final one give i=0 L (10),
            // i=1 L (20), i=2 D closes [4,20] and then, being the last index, writes [3,10]. With
            // a single entry the loop never runs and the record stays empty.
            for (int i = 0; i < result.size() - 1; i++) {
                int state = result.get(i).sleepType;
                if (state == DEEP_SLEEP) {
                    deepTotal += 10;
                }else if (state == LIGHT_SLEEP) {
                    lightTotal += 10;
                }

                if (i == 0) {
                    currentState = state;
                }

                if (state != currentState) {
                    recordElement = new JSONArray();
                    recordElement.put(currentState);
                    recordElement.put(durationTime);
                    graphArray.put(recordElement);
                    durationTime = 0;
                    currentState = state;
                }

                durationTime += 10;
                if (i == result.size() - 2) {
                    recordElement = new JSONArray();
                    recordElement.put(currentState);
                    recordElement.put(durationTime);
                    graphArray.put(recordElement);
                    durationTime = 0;
                }
            }

            mResultSleep.record = graphArray;
            mResultSleep.sleepTimeStart = startTime;
            mResultSleep.sleepTimeEnd = endTime;
            mResultSleep.sleepTimeAll = totalTime;
            mResultSleep.sleepTimeHigh = deepTotal;
            mResultSleep.sleepTimeLow = lightTotal;
            mResultSleep.date = (sleepList.get(0)).saveTime;
        }
    }

    /**
     * Null when the constructor received a null or empty list.
     */
    @Nullable
    public BandSleepGraph getGraphData(){
        return mResultSleep;
    }

}
