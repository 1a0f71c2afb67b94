/*
 * Tells DiffUtil how two timeline lists differ so an adapter can update only the changed rows.
 * DiffUtil first asks for both sizes, then pairs positions through areItemsTheSame, and for
 * matched pairs calls areContentsTheSame.
 */
package com.dalritix.dalritix.timeline.adapter.diffutil;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.dalritix.dalritix.util.retrofit.model.Timelineinfo;

import java.util.ArrayList;

public class TimelineDiffUtil extends DiffUtil.Callback {

    /**
     * Both lists are held by reference, so they must not change while DiffUtil is running.
     */
    private final ArrayList<Timelineinfo.TimelineModel> mOldTimelineList;
    private final ArrayList<Timelineinfo.TimelineModel> mNewTimelineList;

    public TimelineDiffUtil(ArrayList<Timelineinfo.TimelineModel> oldTimelineList, ArrayList<Timelineinfo.TimelineModel> newTimelineList) {
        mOldTimelineList = oldTimelineList;
        mNewTimelineList = newTimelineList;
    }

    @Override
    public int getOldListSize() {
        return mOldTimelineList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewTimelineList.size();
    }

    /**
     * Rows match only when both positions hold the very same object instance. An equal-looking
     * model built from a fresh response counts as a different item and is treated as a removal
     * plus an insertion.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldTimelineList.get(oldItemPosition) == mNewTimelineList.get(newItemPosition);
    }

    /**
     * This is called only for pairs already matched above. Contents count as unchanged when the
     * ids are equal by equals, so a change to any other field goes unnoticed.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final Timelineinfo.TimelineModel oldTimelineModel = mOldTimelineList.get(oldItemPosition);
        final Timelineinfo.TimelineModel newTimelineModel = mNewTimelineList.get(newItemPosition);

        return oldTimelineModel.getId().equals(newTimelineModel.getId());
    }

    /**
     * The base class returns null, so changed rows are rebound in full with no partial payload.
     */
    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        //you can return particular field for changed item.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
