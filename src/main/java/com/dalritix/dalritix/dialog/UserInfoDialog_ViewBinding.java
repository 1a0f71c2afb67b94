/*
 * Connects a UserInfoDialog to its layout through Butter Knife. The constructor looks up each
 * required view by id and stores it in the dialog's fields. Six clickable views get a debounced
 * listener that forwards to the dialog's onDialogClick, and two colors and a set of strings are
 * copied from resources into the dialog. The clickable views are also kept in this object so
 * unbind can detach their listeners. unbind may run only once after binding; it clears the
 * dialog's view fields and those listeners.
 */
package com.dalritix.dalritix.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class UserInfoDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private UserInfoDialog target;

  /**
   * These clickable views are held here only so unbind can remove the listeners attached in the
   * constructor.
   */
  private View view2131755706;

  private View view2131755708;

  private View view2131755711;

  private View view2131755709;

  private View view2131755710;

  private View view2131755718;

  @UiThread
  public UserInfoDialog_ViewBinding(UserInfoDialog target) {
    // Lookups start from the window's decor view, so the dialog's layout must already be in the
    // window when this runs; findRequiredView throws when an id is absent.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoDialog_ViewBinding(final UserInfoDialog target, View source) {
    this.target = target;

    View view;
    target.li_user_layout = Utils.findRequiredViewAsType(source, R.id.li_user_layout, "field 'li_user_layout'", LinearLayout.class);
    target.iv_profile_background = Utils.findRequiredViewAsType(source, R.id.iv_profile_background, "field 'iv_profile_background'", ImageView.class);
    // findRequiredView and castView are used as two steps because the raw view is also needed to
    // attach the listener and to keep it for unbind.
    view = Utils.findRequiredView(source, R.id.iv_profile_image, "field 'iv_profile_image' and method 'onDialogClick'");
    target.iv_profile_image = Utils.castView(view, R.id.iv_profile_image, "field 'iv_profile_image'", ImageView.class);
    view2131755706 = view;
    // DebouncingOnClickListener lets a burst of rapid taps reach onDialogClick only once; the
    // clicked view is passed on so the dialog can tell the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogClick(p0);
      }
    });
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_team_name, "field 'tv_team_name' and method 'onDialogClick'");
    target.tv_team_name = Utils.castView(view, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
    view2131755708 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_friend_list, "field 'rl_friend_list' and method 'onDialogClick'");
    // The field is typed LinearLayout, so the element with this id must be a LinearLayout or a
    // subclass, or castView throws.
    target.rl_friend_list = Utils.castView(view, R.id.rl_friend_list, "field 'rl_friend_list'", LinearLayout.class);
    view2131755711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_friend_status, "field 'tv_friend_status' and method 'onDialogClick'");
    target.tv_friend_status = Utils.castView(view, R.id.tv_friend_status, "field 'tv_friend_status'", TextView.class);
    view2131755709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogClick(p0);
      }
    });
    target.tv_friend_count = Utils.findRequiredViewAsType(source, R.id.tv_friend_count, "field 'tv_friend_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close_btn, "field 'iv_close_btn' and method 'onDialogClick'");
    target.iv_close_btn = Utils.castView(view, R.id.iv_close_btn, "field 'iv_close_btn'", ImageView.class);
    view2131755710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogClick(p0);
      }
    });
    target.rl_not_user_layout = Utils.findRequiredViewAsType(source, R.id.rl_not_user_layout, "field 'rl_not_user_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_dismiss_btn, "field 'iv_dismiss_btn' and method 'onDialogClick'");
    target.iv_dismiss_btn = Utils.castView(view, R.id.iv_dismiss_btn, "field 'iv_dismiss_btn'", ImageView.class);
    view2131755718 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogClick(p0);
      }
    });

    // Colors and strings are resolved once from the source view's context, so the dialog holds
    // fixed values rather than resource ids.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.c_ffffff = ContextCompat.getColor(context, R.color.c_ffffff);
    target.c_383838 = ContextCompat.getColor(context, R.color.c_383838);

    target.s_my_team_empty = res.getString(R.string.s_my_team_empty);
    target.error_exp_token = res.getString(R.string.error_exp_token);
    target.error_network = res.getString(R.string.error_network);
    target.myfeed_friend_count = res.getString(R.string.myfeed_friend_count);
    target.friend_add_done_msg = res.getString(R.string.friend_add_done_msg);
    target.friend_add_error_205 = res.getString(R.string.friend_add_error_205);
    target.friend_delete_error_229_alert_msg = res.getString(R.string.friend_delete_error_229_alert_msg);
    target.friend_cancel_request_alert_msg = res.getString(R.string.friend_cancel_request_alert_msg);
    target.friend_request_done_msg = res.getString(R.string.friend_request_done_msg);
    target.error_try_again = res.getString(R.string.error_try_again);
    target.cancel = res.getString(R.string.cancel);
    target.confirm = res.getString(R.string.confirm);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoDialog target = this.target;
    // A repeated unbind fails here at once, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the colors and strings copied in the constructor stay on
    // the dialog.
    target.li_user_layout = null;
    target.iv_profile_background = null;
    target.iv_profile_image = null;
    target.tv_nickname = null;
    target.tv_team_name = null;
    target.rl_friend_list = null;
    target.tv_friend_status = null;
    target.tv_friend_count = null;
    target.iv_close_btn = null;
    target.rl_not_user_layout = null;
    target.iv_dismiss_btn = null;

    // Removing each listener drops the views' references to the dialog, and clearing the field
    // lets the view go.
    view2131755706.setOnClickListener(null);
    view2131755706 = null;
    view2131755708.setOnClickListener(null);
    view2131755708 = null;
    view2131755711.setOnClickListener(null);
    view2131755711 = null;
    view2131755709.setOnClickListener(null);
    view2131755709 = null;
    view2131755710.setOnClickListener(null);
    view2131755710 = null;
    view2131755718.setOnClickListener(null);
    view2131755718 = null;
  }
}
