/*
 * Wires the checkbox of a MyTeamListAdapter row holder to its layout view and releases it again.
 * ButterKnife.bind in the holder's constructor finds this class by the holder's class name, so
 * renaming either one breaks the binding.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class MyTeamListAdapter$VIewHolder_ViewBinding implements Unbinder {
  private MyTeamListAdapter.VIewHolder target;

  @UiThread
  public MyTeamListAdapter$VIewHolder_ViewBinding(MyTeamListAdapter.VIewHolder target, View source) {
    this.target = target;

    target.cb_select_group = Utils.findRequiredViewAsType(source, R.id.cb_select_group, "field 'cb_select_group'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTeamListAdapter.VIewHolder target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_select_group = null;
  }
}
