/*
 * Hosts two timeline tabs in a ViewPager with a PagerSlidingTabStrip: the first shows the user's
 * own timeline and the second shows everyone's. Both tabs are TimelineListFragment instances
 * created by the inner pager adapter. The tab titles are coloured by hand, accent for the selected
 * tab and grey for the others, both at creation and on each page change.
 */
package com.dalritix.dalritix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;

public class TimelineFragment extends Fragment {

    /**
     * Filled by getItem as each tab fragment is created; an entry stays null until the pager asks
     * for that page.
     */
    private TimelineListFragment[] fragments = new TimelineListFragment[2];
    private LinearLayout tabsLinearLayout;

    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TimelineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timeline, container, false);

        // Uses the child fragment manager so the tab fragments belong to this fragment.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        pager.setAdapter(adapter);

        tabs.setTextSize(Utils.dpToPx(16));
        tabs.setTextColorResource(R.color.text_gray);
        tabs.setViewPager(pager);

        // The strip's first child is cast to the LinearLayout that holds one TextView per tab, and
        // the colouring loops below rely on that layout.
        tabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
        // Starts with tab 0 highlighted, matching the pager's initial page.
        for(int i=0; i<tabsLinearLayout.getChildCount(); i++) {
            TextView child = (TextView) tabsLinearLayout.getChildAt(i);
            if(i == 0) {
                child.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                child.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }

        // Repaints every tab title on each selection so only the selected position uses the accent
        // colour.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                for(int i=0; i<tabsLinearLayout.getChildCount(); i++) {
                    TextView child = (TextView) tabsLinearLayout.getChildAt(i);
                    if(i == position) {
                        child.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        child.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                }

                switch (position){
                    case 0:
                        break;
                    case 1:
                        break;
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        refreshTimeline(true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {

            switch (index) {
                case 0:
                    TimelineListFragment region = TimelineListFragment.newInstance();
                    region.setType(true);
                    fragments[0] = region;
                    return region;
                case 1:
                    TimelineListFragment everyone = TimelineListFragment.newInstance();
                    everyone.setType(false);
                    fragments[1] = everyone;
                    return everyone;
            }

            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the everyone title.
            if(position == 0) {
                return getString(R.string.timeline_tab_mine);
            } else {
                return getString(R.string.timeline_tab_everyone);
            }
        }
    }

    private void refreshTimeline(boolean reset) {
    }
}
