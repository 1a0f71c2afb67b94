package com.dalritix.dalritix.cashband.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalritix.dalritix.cashband.fragment.AlarmListFragment;
import com.dalritix.dalritix.cashband.fragment.ScheduleListFragment;

import org.joda.time.DateTime;

/**
 * Tab 0 holds alarms and tab 1 holds schedules. Other positions return null, so tabCount should
 * not exceed 2.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private int mTabCount = 0;

    private ScheduleListFragment mScheduleListFragment;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        mTabCount = tabCount;
    }

    @Override
    public int getCount() {
        return mTabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AlarmListFragment();
            case 1:
                // The reference is kept so setScheduleSelectDate can reach this tab. It stays null
                // until the pager first builds or restores tab 1 and is replaced each time the
                // pager rebuilds it.
                mScheduleListFragment = new ScheduleListFragment();
                return mScheduleListFragment;
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 1) {
            mScheduleListFragment = (ScheduleListFragment) item;
        }
        return item;
    }

    /**
     * Tab 1 must already have been instantiated, since this calls straight into mScheduleListFragment.
     */
    public void setScheduleSelectDate(DateTime date){
        mScheduleListFragment.onRefresh(date);
    }
}
