/*
 * Base fragment that takes its host as a FragmentEventListener between onAttach and onDetach, so
 * subclasses can call mListener while attached.
 */
package com.dalritix.dalritix.lockscreen;

import android.content.Context;
import android.support.v4.app.Fragment;

public class LockScreenBaseFragment extends Fragment {
    public interface FragmentEventListener {
        void showWebContent(String url);
        void showCoinBox(boolean visibility);
        void onCoinBoxClicked();
        void onStepChanged(int count);
    }

    protected FragmentEventListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves mListener null, so callers must
        // check it.
        if (context instanceof FragmentEventListener) {
            mListener = (FragmentEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }
}
