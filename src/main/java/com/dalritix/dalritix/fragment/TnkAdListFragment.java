/*
 * Hosts an offer-wall ad list from the TnkSession library inside the fragment's own layout, and
 * shows or hides a no-ads panel when asked. onCreate stores the context, preferences and a static
 * reference to this instance. onCreateView then builds the list view from a custom TnkLayout, adds
 * it under the adlist container, registers the fragment as listener and starts loading. setAdList
 * relies on onCreateView having run, since it uses the panel found there.
 */
package com.dalritix.dalritix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalritix.dalritix.R;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkLayout;
import com.tnkfactory.ad.TnkSession;

public class TnkAdListFragment extends Fragment implements TnkAdListener {

    private Context mContext;
    private SharedPreferences pref;

    private ViewGroup viewGroup;
    private RelativeLayout rl_not_ad_list;
    private AdListView adlistView;

    /**
     * Set in onCreate to the most recently created instance, so other code can reach it, for
     * example to call setAdList; nothing shown ever clears it.
     */
    public static TnkAdListFragment mTnkAdListFragment;

    /**
     * This method is related to TnkLayout
     */
    private TnkLayout makePopupLayout() {

        TnkLayout layout = new TnkLayout();

        // Tells the ad wall to render with the app's own layout and to fill the list with this id
        // inside it.
        layout.adwall.layout = R.layout.tnk_ad_list_layout;
        layout.adwall.idList = R.id.offerwall_adlist;

        return layout;
    }

    public static TnkAdListFragment newInstance() {
        return new TnkAdListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mTnkAdListFragment = this;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tnk_ad_list, container, false);
        TnkLayout layout = makePopupLayout();
        // Uses mContext from onCreate, so onCreate must run before this.
        adlistView = TnkSession.createAdListView(mContext, layout);

        rl_not_ad_list = (RelativeLayout) view.findViewById(R.id.rl_not_ad_list);
        viewGroup = (ViewGroup) view.findViewById(R.id.adlist);
        viewGroup.addView(adlistView);
        // The listener is set before loading starts so that load callbacks reach this fragment.
        adlistView.setListener(this);
        adlistView.loadAdList();
        return view;
    }

    /**
     * true sets the no-ads panel to GONE, which also frees its space, and false makes it visible.
     */
    public void setAdList(boolean isAdlist) {
        if (!isAdlist) {
            rl_not_ad_list.setVisibility(View.VISIBLE);
        } else {
            rl_not_ad_list.setVisibility(View.GONE);
        }
    }

    /**
     * All four listener callbacks are empty, so load results never toggle the no-ads panel by
     * themselves.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onClose(int i) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onFailure(int i) {

    }
}
