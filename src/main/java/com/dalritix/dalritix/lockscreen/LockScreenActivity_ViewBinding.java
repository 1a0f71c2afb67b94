/*
 * Connects three views in LockScreenActivity's layout to the activity's tv_team_name, profile and
 * nickname fields, and sends clicks on each of them to its lockViewClick method. Each view is
 * looked up by id and cast to its field type, and the binding keeps the view so it can remove the
 * listener later. unbind clears the fields and listeners and may be called only once.
 */
package com.dalritix.dalritix.lockscreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class LockScreenActivity_ViewBinding implements Unbinder {
  private LockScreenActivity target;

  private View teamNameView;
  private View profileView;
  private View nicknameView;

  @UiThread
  public LockScreenActivity_ViewBinding(LockScreenActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockScreenActivity_ViewBinding(final LockScreenActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error thrown when the id is not found in the layout.
    view = Utils.findRequiredView(source, R.id.tv_team_name, "field 'tv_team_name' and method 'lockViewClick'");
    target.tv_team_name = Utils.castView(view, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
    teamNameView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.lockViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile, "field 'profile' and method 'lockViewClick'");
    target.profile = Utils.castView(view, R.id.profile, "field 'profile'", ImageView.class);
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.lockViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nickname, "field 'nickname' and method 'lockViewClick'");
    target.nickname = Utils.castView(view, R.id.nickname, "field 'nickname'", TextView.class);
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.lockViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LockScreenActivity target = this.target;
    // Clearing target first means a second unbind finds null and throws instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_team_name = null;
    target.profile = null;
    target.nickname = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    teamNameView.setOnClickListener(null);
    teamNameView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
  }
}
