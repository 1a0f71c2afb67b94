package com.dalritix.dalritix.freecash.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalritix.dalritix.freecash.fragment.IgaAdFragment;
import com.dalritix.dalritix.freecash.fragment.TnkAdFragment;

/**
 * The two offerwall pages of FreeCashAdActivity, in the order of its tabs: position 0 is Tnk,
 * position 1 is Adpopcorn (Igaworks).
 */
public class FreeCashViewPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 2;

    public FreeCashViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return TnkAdFragment.newInstance();
            case 1:
                return IgaAdFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
