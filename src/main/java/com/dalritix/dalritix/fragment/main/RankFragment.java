/*
 * Hosts a three-tab ranking screen that swaps one child fragment inside
 * child_rank_fragment_container. onCreateView inflates the layout, sets up SegmentView tabs for
 * friend, total and team ranking, and then shows the friend ranking. Each later tab check logs an
 * analytics event and replaces the child with a fresh instance. The team ranking child receives
 * the CommunityFragment stored through setCommunityFragment, and shareMyStep hands the container
 * view to a share dialog.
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
import com.dalritix.dalritix.team.fragment.StepTeamRankFragment;
import com.dalritix.dalritix.util.view.SegmentView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RankFragment extends Fragment {

    private View rootView;

    private SegmentView sg_rank_type;

    private FrameLayout child_rank_fragment_container;

    private int curPosition = 0;

    /**
     * Passed on to each new team ranking child when that tab is chosen; it stays null until
     * setCommunityFragment runs.
     */
    private CommunityFragment mCommunityFragment;

    public static RankFragment newInstance() {
        RankFragment fragment = new RankFragment();
        return fragment;
    }

    // 전체 스텝 랭킹 Set
    private void setAllRankFragment() {
        // Each switch commits a replace with a new instance, so the previous child and its state
        // are discarded. commitAllowingStateLoss lets the switch go through even after state is
        // saved, but the change may be lost if the activity is restored.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.child_rank_fragment_container, StepBetRankFragment.newInstance());
        fragmentTransaction.commitAllowingStateLoss();
    }

    // 첫 시작 DefaultFrag
    private void setDefaultFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // replace, not add: a view rebuilt over restored children shows the friend ranking once,
        // matching the tab checked above.
        fragmentTransaction.replace(R.id.child_rank_fragment_container, FriendRankFragment.newInstance());
        fragmentTransaction.commitAllowingStateLoss();
    }

    // 친구 스텝 랭킹 Set
    private void setFriendRankFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.child_rank_fragment_container, FriendRankFragment.newInstance());
        fragmentTransaction.commitAllowingStateLoss();
    }

    // 팀 스텝 랭킹 Set
    private void setStepGroupRankFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        StepTeamRankFragment stepTeamRankFragment = StepTeamRankFragment.newInstance();
        // Set before the commit, so the child already has the reference when it is attached; it
        // takes whatever value the field holds at the moment of the tap.
        stepTeamRankFragment.setCommunityFragment(mCommunityFragment);
        fragmentTransaction.replace(R.id.child_rank_fragment_container, stepTeamRankFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main_rank, container, false);

        child_rank_fragment_container = (FrameLayout) rootView.findViewById(R.id.child_rank_fragment_container);

        sg_rank_type = (SegmentView) rootView.findViewById(R.id.sg_rank_type);

        sg_rank_type.setOrientation(LinearLayout.HORIZONTAL);

        	// The tab order fixes the positions that onCheck handles: 0 is friend, 1 is total, 2
        	// is team.
        	sg_rank_type.setTabs(new String[]{ getString(R.string.friend_rank_tab), getString(R.string.total_rank_tab), getString(R.string.group_rank_tab)
			},  R.layout.radio_button_ranking_item);

        // Checked before the listener is attached; the initial content comes from
        // setDefaultFragment below.
        sg_rank_type.check(0);

        sg_rank_type.setOnItemCheckedListener(new SegmentView.OnItemCheckedListener() {
            @Override
            public void onCheck(RadioButton button, int position, String label) {
                // A position outside 0 to 2 swaps no child and logs nothing, but it is still
                // stored in curPosition.
                if (position == 0) {
                    // Each event is logged with an empty Bundle, so only the event name tells the
                    // tabs apart.
                    FirebaseAnalytics.getInstance(getContext()).logEvent("rank_friend", new Bundle());
                    setFriendRankFragment();
                } else if (position == 1) {
                    FirebaseAnalytics.getInstance(getContext()).logEvent("rank_all", new Bundle());
                    setAllRankFragment();
                } else if (position == 2) {
                    FirebaseAnalytics.getInstance(getContext()).logEvent("rank_team", new Bundle());
                    setStepGroupRankFragment();
                }
                curPosition = position;
            }
        });

        setDefaultFragment();

        return rootView;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setCommunityFragment(CommunityFragment mCommunityFragment) {
        this.mCommunityFragment = mCommunityFragment;
    }

    public void shareMyStep() {
        // The dialog is tagged with REF_RANK and given the container that holds the currently
        // shown ranking child.
        CommonShareDialog share = new CommonShareDialog(getActivity(), CommonShareDialog.REF_RANK, child_rank_fragment_container);
        share.show();
    }

}
