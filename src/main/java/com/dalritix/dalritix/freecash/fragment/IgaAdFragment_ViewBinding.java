/*
 * Binds IgaAdFragment's ad frame from the inflated view and clears it on unbind, which throws if
 * it is called a second time.
 */
package com.dalritix.dalritix.freecash.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class IgaAdFragment_ViewBinding implements Unbinder {
    private IgaAdFragment target;

    @UiThread
    public IgaAdFragment_ViewBinding(IgaAdFragment target, View source) {
        this.target = target;

        // Throws if fl_ad_layout is missing from the view or is not a FrameLayout.
        target.fl_ad_layout = Utils.findRequiredViewAsType(source, R.id.fl_ad_layout, "field 'fl_ad_layout'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IgaAdFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.fl_ad_layout = null;
    }
}
