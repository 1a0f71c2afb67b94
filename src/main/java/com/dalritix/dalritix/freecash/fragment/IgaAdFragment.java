/*
 * Embeds an Adpopcorn offerwall layout inside this fragment's frame. onCreate identifies the user
 * to the SDK and sets offerwall options. onCreateView then creates the ApOfferWallLayout and
 * registers it as the custom layout. Later permission, resume, activity-result and destroy
 * callbacks are forwarded to that same layout. The fragment must be hosted by FreeCashAdActivity,
 * whose preferences supply the user id.
 */
package com.dalritix.dalritix.freecash.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.util.Utils;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout;

public class IgaAdFragment extends Fragment {

    /**
     * Created in initView and null until the view exists, which is why the lifecycle callbacks
     * check it before forwarding.
     */
    private ApOfferWallLayout mApOfferWallLayout;

    @BindView(R.id.fl_ad_layout)
    FrameLayout fl_ad_layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mApOfferWallLayout != null) {
            mApOfferWallLayout.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before onCreateView only if the view was never built, so the null check
        // guards that case.
        if (mApOfferWallLayout != null) {
            mApOfferWallLayout.resume(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_cash,container, false);

        // Views must be bound before initView, because initView adds the offerwall to
        // fl_ad_layout.
        ButterKnife.bind(this,view);
        initView();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            mApOfferWallLayout.onActivityResult(requestCode,resultCode,data);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the offerwall when the fragment is destroyed, provided a view was ever built.
        if (mApOfferWallLayout != null) {
            mApOfferWallLayout.destroy();
        }
    }

    private void initView() {
        mApOfferWallLayout = new ApOfferWallLayout(getActivity());
        // The layout is attached to the frame before it is registered with the SDK below.
        fl_ad_layout.addView(mApOfferWallLayout);

        mApOfferWallLayout.setApOfferWallOrientation(false);
        IgawAdpopcornExtension.setCustomOfferwallLayout(getActivity(), mApOfferWallLayout);
    }

    private void initData() {

        // Falls back to the device UUID when no USER_ID is stored; the cast requires
        // FreeCashAdActivity as the host.
        String userId = ((FreeCashAdActivity) getActivity()).getPreference().getString("USER_ID", Utils.getDeviceUUID(getActivity()));

        IgawCommon.setUserId(getActivity(),userId);
        IgawAdpopcorn.setSensorLandscapeEnable(getActivity(),false);
        IgawAdpopcornExtension.setCashRewardAppFlag(getActivity(), true);
        IgawAdpopcornExtension.setOfferwallImpressions(getActivity());
        IgawAdpopcornExtension.useFlagShowWhenLocked(getActivity(), true);
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static IgaAdFragment newInstance() {
        IgaAdFragment fragment = new IgaAdFragment();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }
}
