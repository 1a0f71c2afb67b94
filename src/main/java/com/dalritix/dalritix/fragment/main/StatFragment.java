/*
 * Hosts the step statistics screen and shows a day, week or month chart in
 * child_stat_fragment_container as the user checks a SegmentView tab. Each time the view is
 * created, onCreateView builds three new chart fragments: one line chart for days and two bar
 * charts set to types 1 and 2. It then adds the day chart as the first child. Tab checks replace
 * the child with the matching held instance, so switching back reuses the same fragment object.
 * shareMyStep passes the container to a share dialog.
 */
package com.dalritix.dalritix.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.dialog.CommonShareDialog;
import com.dalritix.dalritix.fragment.StatBarChartFragment;
import com.dalritix.dalritix.fragment.StatLineChartFragment;
import com.dalritix.dalritix.util.view.SegmentView;

public class StatFragment extends Fragment {

    private View rootView;

    SegmentView sg_rank_type;    // 기간 타입 버튼

    /**
     * These instances are reassigned on every onCreateView, so they belong only to the current
     * view.
     */
    private StatLineChartFragment mDayStatFragment;
    private StatBarChartFragment mWeekStatFragment;
    private StatBarChartFragment mMonthStatFragment;

    private FrameLayout child_stat_fragment_container;

    public static StatFragment newInstance() {
        StatFragment fragment = new StatFragment();
        return fragment;
    }

    // 일별 통계 Set
    private void setDayFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.child_stat_fragment_container, mDayStatFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

   /**
    * Uses add rather than replace, which places the day chart on top of whatever the child manager
    * already holds in the container.
    */
   private void setDefaultFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.child_stat_fragment_container, mDayStatFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // 주별 통계 Set
    private void setWeekFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.child_stat_fragment_container, mWeekStatFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // 월별 통계 Set
    private void setMonthFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.child_stat_fragment_container, mMonthStatFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main_stat, container, false);

        // Created here rather than in onCreate, so each fresh view gets its own three chart
        // fragments before setDefaultFragment and the listener use them.
        mDayStatFragment = new StatLineChartFragment();
        mWeekStatFragment = new StatBarChartFragment();
        mMonthStatFragment = new StatBarChartFragment();

        // Week and month share StatBarChartFragment and differ only by the type set here; the day
        // chart takes no type.
        mWeekStatFragment.setType(1);
        mMonthStatFragment.setType(2);

        child_stat_fragment_container = (FrameLayout) rootView.findViewById(R.id.child_stat_fragment_container);

        sg_rank_type = (SegmentView) rootView.findViewById(R.id.sg_rank_type);

        sg_rank_type.setOrientation(LinearLayout.HORIZONTAL);

        sg_rank_type.setTabs(new String[]{ getString(R.string.day), getString(R.string.week), getString(R.string.month)
        },  R.layout.radio_button_stat_item);

        // Tab 0 is checked to match the day chart that setDefaultFragment shows.
        sg_rank_type.check(0);

        sg_rank_type.setOnItemCheckedListener(new SegmentView.OnItemCheckedListener() {
            @Override
            public void onCheck(RadioButton button, int position, String label) {
                // Positions follow the tab order above: 0 is day, 1 is week, 2 is month. Any other
                // position leaves the child unchanged.
                if (position == 0) {
                    setDayFragment();
                } else if (position == 1) {
                    setWeekFragment();
                } else if (position == 2) {
                    setMonthFragment();
                }
            }
        });

        setDefaultFragment();

        return rootView;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    public void shareMyStep() {
        // The dialog is tagged with REF_STAT and given the container that holds the chart
        // currently shown.
        CommonShareDialog share = new CommonShareDialog(getActivity(), CommonShareDialog.REF_STAT, child_stat_fragment_container);
        share.show();
    }
}
