/*
 * Backs the main tab ViewPager with five fragments mapped to positions 0 to 4, and a tab count set
 * by the caller. The fragments are created up front in the constructor, but instantiateItem
 * replaces each field with the fragment the FragmentStatePagerAdapter actually attaches, which can
 * be a restored instance rather than the one built here. After every instantiation, the current
 * CommunityFragment is handed again to the rank and my-page fragments, so they keep pointing at
 * the live instance. getFragment lets callers reach these cached fragments without creating
 * anything.
 */
package com.dalritix.dalritix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalritix.dalritix.fragment.main.CommunityFragment;
import com.dalritix.dalritix.fragment.main.HomeFragment;
import com.dalritix.dalritix.fragment.main.MypageFragment;
import com.dalritix.dalritix.fragment.main.RankFragment;
import com.dalritix.dalritix.fragment.main.StatFragment;

public class DalriTixMainTabPagerAdapter extends FragmentStatePagerAdapter {

    private int tabCount;

    private HomeFragment mHomeFragment;
    private StatFragment mStatFragment;
    private RankFragment mRankFragment;
    private CommunityFragment mCommunityFragment;
    private MypageFragment mMypageFragment;

    /**
     * NumOfTabs only sets getCount; getItem and getFragment return null for any position above 4,
     * so the caller should pass at most five.
     */
    public DalriTixMainTabPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.tabCount = NumOfTabs;
        mHomeFragment = new HomeFragment();
        mStatFragment = new StatFragment();
        mRankFragment = new RankFragment();
        mCommunityFragment = new CommunityFragment();
        mMypageFragment = new MypageFragment();
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return mHomeFragment;
            case 1:
                return mStatFragment;
            case 2:
                // Before the rank page is handed out, it is linked to the community fragment held
                // at that moment.
                if(mRankFragment != null){
                    mRankFragment.setCommunityFragment(mCommunityFragment);
                }
                return mRankFragment;
            case 3:
                return mCommunityFragment;
            case 4:
                if(mCommunityFragment != null){
                    mMypageFragment.setCommunityFragment(mCommunityFragment);
                }
                return mMypageFragment;
        }

        return null;
    }

    public Fragment getFragment(int position){

        switch (position) {
            case 0:
                return mHomeFragment;
            case 1:
                return mStatFragment;
            case 2:
                return mRankFragment;
            case 3:
                return mCommunityFragment;
            case 4:
                return mMypageFragment;
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem returns either a fragment restored by the FragmentManager or one
        // obtained from getItem; storing it keeps the fields in step with what is on screen.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                mHomeFragment = (HomeFragment) fragment;
                break;
            case 1:
                mStatFragment = (StatFragment) fragment;
                break;
            case 2:
                mRankFragment = (RankFragment) fragment;
                break;
            case 3:
                mCommunityFragment = (CommunityFragment) fragment;
                break;
            case 4:
                mMypageFragment = (MypageFragment) fragment;
                break;
        }
        // Re-linking on every call copes with the order in which pages load: if the community page
        // is attached after the rank or my-page fragment, this later call passes them the new
        // instance.
        if(mRankFragment != null){
            mRankFragment.setCommunityFragment(mCommunityFragment);
        }
        if(mMypageFragment != null){
            mMypageFragment.setCommunityFragment(mCommunityFragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegating keeps the PagerAdapter default, which reports every page as unchanged when
        // notifyDataSetChanged is called.
        return super.getItemPosition(object);
    }
}
