/*
 * Connects a TeamSearchAdapter.ViewHolder to its row layout. The constructor looks up the three
 * required views by id, assigns them to the holder's fields and routes clicks on the container to
 * the holder's onItemClick. unbind reverses all of it, so the constructor must have run first:
 * unbind relies on the target and listener view it stores.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TeamSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TeamSearchAdapter.ViewHolder target;

  /**
   * Kept so unbind can detach the click listener from the same view that received it.
   */
  private View liContainerView;

  @UiThread
  public TeamSearchAdapter$ViewHolder_ViewBinding(final TeamSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tv_recommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'tv_recommend'", TextView.class);
    target.tv_currently_users = Utils.findRequiredViewAsType(source, R.id.tv_currently_users, "field 'tv_currently_users'", TextView.class);
    view = Utils.findRequiredView(source, R.id.li_container, "field 'li_container' and method 'onItemClick'");
    target.li_container = Utils.castView(view, R.id.li_container, "field 'li_container'", LinearLayout.class);
    liContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamSearchAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_recommend = null;
    target.tv_currently_users = null;
    target.li_container = null;

    liContainerView.setOnClickListener(null);
    liContainerView = null;
  }
}
