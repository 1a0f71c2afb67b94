/*
 * Feeds game card fragments to the activity's pager and, as its scroll listener, resizes the two
 * cards on either side of the scroll position. getItem picks each card's starting scale and wraps
 * its index into the game list. onPageScrolled later finds the live card views through the tags
 * FragmentPagerAdapter gives its fragments.
 */
package com.dalritix.dalritix.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.game.CarouselLinearLayout;
import com.dalritix.dalritix.game.GameCardFragment;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.util.network.model.GameList;

import java.util.ArrayList;

public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private FragmentManager fragmentManager;
    private GameMainActivity context;
    private float scale;
    private ArrayList<GameList> mGameList;

    public CarouselPagerAdapter(GameMainActivity context, FragmentManager fm, ArrayList<GameList> mGameList) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.mGameList = mGameList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                CarouselLinearLayout cur = getRootView(position);
                CarouselLinearLayout next = getRootView(position + 1);

                // At offset 0.4 the current card becomes 1.0 − 0.15×0.4 = 0.94 and the next
                // becomes 0.85 + 0.06 = 0.91; at offset 1 they reach 0.85 and 1.0.
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getCount() {
        try {
            return mGameList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Only GameMainActivity.FIRST_PAGE starts at full size; scale is a shared field
            // rewritten on every call before it reaches the fragment.
            if (position == GameMainActivity.FIRST_PAGE) {
                scale = BIG_SCALE;
            } else {
                scale = SMALL_SCALE;
            }
            // With 5 games, position 7 becomes 2; an empty list throws here, and the unwrapped
            // position is passed on.
            position = position % mGameList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return GameCardFragment.newInstance(context, position, scale);
    }

    /**
     * Throws when the fragment has not been created or has no view, as for the page past the last
     * one; onPageScrolled catches this and skips that frame.
     */
    private CarouselLinearLayout getRootView(int position) {
        return (CarouselLinearLayout) fragmentManager
                .findFragmentByTag(this.getFragmentTag(position))
                .getView().findViewById(R.id.root);
    }

    // Tag that FragmentPagerAdapter assigns to its fragments
    private String getFragmentTag(int position) {
        return "android:switcher:" + context.vp_game.getId() + ":" + position;
    }

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = BIG_SCALE * 0.85f;
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
}
