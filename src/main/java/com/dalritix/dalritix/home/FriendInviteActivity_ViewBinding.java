/*
 * Connects FriendInviteActivity's annotated fields and click handler for ButterKnife.bind. The
 * constructor finds each required view under the source view, casts it into the matching field,
 * and gives every clickable view a debouncing listener that forwards to viewClick; it also loads
 * viral_invite_msg from resources. unbind reverses this once, clearing the fields and listeners so
 * that nothing keeps the activity or its views reachable.
 */
package com.dalritix.dalritix.home;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class FriendInviteActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind nulls it so a second call can be detected.
   */
  private FriendInviteActivity target;

  /**
   * Kept so unbind can detach the click listeners; tv_my_code has no such field because it takes
   * no clicks.
   */
  private View ivBackBtnView;
  private View rlKakaoBtnView;
  private View rlBandBtnView;
  private View rlFacebookBtnView;
  private View rlEtcBtnView;
  private View tvMyCodeCopyView;

  @UiThread
  public FriendInviteActivity_ViewBinding(FriendInviteActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendInviteActivity_ViewBinding(final FriendInviteActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent from the layout, and
    // castView throws when the view is not of the given class.
    view = Utils.findRequiredView(source, R.id.iv_back_btn, "field 'iv_back_btn' and method 'viewClick'");
    target.iv_back_btn = Utils.castView(view, R.id.iv_back_btn, "field 'iv_back_btn'", ImageView.class);
    ivBackBtnView = view;
    // The debouncing listener ignores repeated clicks arriving in quick succession, so a double
    // tap triggers viewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_kakao_btn, "field 'rl_kakao_btn' and method 'viewClick'");
    target.rl_kakao_btn = Utils.castView(view, R.id.rl_kakao_btn, "field 'rl_kakao_btn'", RelativeLayout.class);
    rlKakaoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_band_btn, "field 'rl_band_btn' and method 'viewClick'");
    target.rl_band_btn = Utils.castView(view, R.id.rl_band_btn, "field 'rl_band_btn'", RelativeLayout.class);
    rlBandBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_facebook_btn, "field 'rl_facebook_btn' and method 'viewClick'");
    target.rl_facebook_btn = Utils.castView(view, R.id.rl_facebook_btn, "field 'rl_facebook_btn'", RelativeLayout.class);
    rlFacebookBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_etc_btn, "field 'rl_etc_btn' and method 'viewClick'");
    target.rl_etc_btn = Utils.castView(view, R.id.rl_etc_btn, "field 'rl_etc_btn'", RelativeLayout.class);
    rlEtcBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    // Display-only, so it is cast directly and gets no listener.
    target.tv_my_code = Utils.findRequiredViewAsType(source, R.id.tv_my_code, "field 'tv_my_code'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_my_code_copy, "field 'tv_my_code_copy' and method 'viewClick'");
    target.tv_my_code_copy = Utils.castView(view, R.id.tv_my_code_copy, "field 'tv_my_code_copy'", TextView.class);
    tvMyCodeCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // Resolved through the source view's resources to fill the @BindString field; the activity
    // formats it later with "500" and the code.
    target.viral_invite_msg = res.getString(R.string.viral_invite_msg);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendInviteActivity target = this.target;
    // A second unbind fails fast instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_back_btn = null;
    target.rl_kakao_btn = null;
    target.rl_band_btn = null;
    target.rl_facebook_btn = null;
    target.rl_etc_btn = null;
    target.tv_my_code = null;
    target.tv_my_code_copy = null;

    // Removing the listeners drops the anonymous classes' captured reference to the activity.
    ivBackBtnView.setOnClickListener(null);
    ivBackBtnView = null;
    rlKakaoBtnView.setOnClickListener(null);
    rlKakaoBtnView = null;
    rlBandBtnView.setOnClickListener(null);
    rlBandBtnView = null;
    rlFacebookBtnView.setOnClickListener(null);
    rlFacebookBtnView = null;
    rlEtcBtnView.setOnClickListener(null);
    rlEtcBtnView = null;
    tvMyCodeCopyView.setOnClickListener(null);
    tvMyCodeCopyView = null;
  }
}
