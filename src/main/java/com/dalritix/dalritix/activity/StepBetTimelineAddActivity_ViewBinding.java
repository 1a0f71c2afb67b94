/*
 * Binds StepBetTimelineAddActivity's views, click handlers and strings through ButterKnife.
 * Construction looks up each required view in a source view and assigns it to the matching field
 * of the activity. For fifteen of those views it also installs a debouncing click listener that
 * forwards to the activity's single viewClick method, so that one handler has to tell the clicks
 * apart by the view it receives. Four strings are read from resources at the same time. unbind
 * clears the view fields and listeners, then calls the parent's unbind; it works once per binding,
 * because a second call throws.
 */
package com.dalritix.dalritix.activity;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.PasteEditText;
import com.github.aakira.expandablelayout.ExpandableWeightLayout;

/**
 * Extends the app-bar binding, so the parent binds its own views on the same target and source
 * before this class binds the rest.
 */
public class StepBetTimelineAddActivity_ViewBinding extends AppBarActivity_ViewBinding {
  /**
   * The activity being bound. It is non-null from construction until unbind, which uses null as
   * its marker that the bindings were cleared.
   */
  private StepBetTimelineAddActivity target;

  /**
   * Each of these fields keeps one clickable view so that unbind can remove its listener later.
   * There is one per listener set in the constructor, fifteen in all.
   */
  private View view2131755796;

  private View view2131755822;

  private View view2131755814;

  private View view2131755816;

  private View view2131755823;

  private View view2131755827;

  private View view2131755828;

  private View view2131755830;

  private View view2131755831;

  private View view2131755824;

  private View view2131755825;

  private View view2131755802;

  private View view2131755817;

  private View view2131755818;

  private View view2131755820;

  /**
   * Binds against the whole window, for callers that have no narrower root view.
   */
  @UiThread
  public StepBetTimelineAddActivity_ViewBinding(StepBetTimelineAddActivity target) {
    // The decor view is the window's root, so every view in the activity's layout can be searched.
    // The content view must already be set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Performs all the binding; source is the root view searched for each id.
   */
  @UiThread
  public StepBetTimelineAddActivity_ViewBinding(final StepBetTimelineAddActivity target,
      View source) {
    // The parent binds first, so if one of its required views is absent, construction fails before
    // any field here is set.
    super(target, source);

    // Stored so that unbind can reach the activity after construction.
    this.target = target;

    // Reused holder for each clickable view across its lookup, cast and listener setup.
    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not a
    // RelativeLayout. The quoted text names the field in that error.
    target.rl_base_layout = Utils.findRequiredViewAsType(source, R.id.rl_base_layout, "field 'rl_base_layout'", RelativeLayout.class);
    // For clickable views the lookup and the cast are split, so the same View can also be kept in
    // a field and given a listener. The message names both the field and viewClick.
    view = Utils.findRequiredView(source, R.id.tv_timeline_post, "field 'tv_timeline_post' and method 'viewClick'");
    // castView checks the type right away, so a view of another type fails during binding rather
    // than at first use.
    target.tv_timeline_post = Utils.castView(view, R.id.tv_timeline_post, "field 'tv_timeline_post'", TextView.class);
    // Kept for unbind, which detaches this listener.
    view2131755796 = view;
    // The debouncing listener suppresses a rapid repeat click. A quick double tap on this view is
    // therefore passed on once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in this constructor forwards to this same method with the clicked view as
        // its argument, so viewClick must branch on which view it receives.
        target.viewClick(p0);
      }
    });
    // Views that only display content or take input get a plain typed lookup and no listener.
    target.iv_profile_image = Utils.findRequiredViewAsType(source, R.id.iv_profile_image, "field 'iv_profile_image'", ImageView.class);
    target.et_body_text = Utils.findRequiredViewAsType(source, R.id.et_body_text, "field 'et_body_text'", PasteEditText.class);
    target.et_title_text = Utils.findRequiredViewAsType(source, R.id.et_title_text, "field 'et_title_text'", PasteEditText.class);
    target.tv_select_location = Utils.findRequiredViewAsType(source, R.id.tv_select_location, "field 'tv_select_location'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_select_photo, "field 'iv_select_photo' and method 'viewClick'");
    target.iv_select_photo = Utils.castView(view, R.id.iv_select_photo, "field 'iv_select_photo'", ImageView.class);
    view2131755822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // iv_add_image gets no listener, unlike iv_select_photo above, so taps on it are not routed to
    // viewClick by this binding.
    target.iv_add_image = Utils.findRequiredViewAsType(source, R.id.iv_add_image, "field 'iv_add_image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_cancel_web_preview, "field 'iv_cancel_web_preview' and method 'viewClick'");
    target.iv_cancel_web_preview = Utils.castView(view, R.id.iv_cancel_web_preview, "field 'iv_cancel_web_preview'", ImageView.class);
    view2131755814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel_select_image, "field 'iv_cancel_select_image' and method 'viewClick'");
    target.iv_cancel_select_image = Utils.castView(view, R.id.iv_cancel_select_image, "field 'iv_cancel_select_image'", ImageView.class);
    view2131755816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // The popup container itself gets no listener; only its two buttons below are bound to
    // viewClick. The exit popup further down follows the same pattern.
    target.rl_gps_off_info_popup = Utils.findRequiredViewAsType(source, R.id.rl_gps_off_info_popup, "field 'rl_gps_off_info_popup'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_gps_on_cancel, "field 'tv_gps_on_cancel' and method 'viewClick'");
    target.tv_gps_on_cancel = Utils.castView(view, R.id.tv_gps_on_cancel, "field 'tv_gps_on_cancel'", TextView.class);
    view2131755827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gps_on_setting, "field 'tv_gps_on_setting' and method 'viewClick'");
    target.tv_gps_on_setting = Utils.castView(view, R.id.tv_gps_on_setting, "field 'tv_gps_on_setting'", TextView.class);
    view2131755828 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.rl_exit_info_popup = Utils.findRequiredViewAsType(source, R.id.rl_exit_info_popup, "field 'rl_exit_info_popup'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_exit_cancel, "field 'tv_exit_cancel' and method 'viewClick'");
    target.tv_exit_cancel = Utils.castView(view, R.id.tv_exit_cancel, "field 'tv_exit_cancel'", TextView.class);
    view2131755830 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit_ok, "field 'tv_exit_ok' and method 'viewClick'");
    target.tv_exit_ok = Utils.castView(view, R.id.tv_exit_ok, "field 'tv_exit_ok'", TextView.class);
    view2131755831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.iv_web_preview_image = Utils.findRequiredViewAsType(source, R.id.iv_web_preview_image, "field 'iv_web_preview_image'", ImageView.class);
    target.tv_web_preview_title = Utils.findRequiredViewAsType(source, R.id.tv_web_preview_title, "field 'tv_web_preview_title'", TextView.class);
    target.tv_web_preview_desc = Utils.findRequiredViewAsType(source, R.id.tv_web_preview_desc, "field 'tv_web_preview_desc'", TextView.class);
    target.rl_url_info_layout = Utils.findRequiredViewAsType(source, R.id.rl_url_info_layout, "field 'rl_url_info_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_select_location, "field 'iv_select_location' and method 'viewClick'");
    target.iv_select_location = Utils.castView(view, R.id.iv_select_location, "field 'iv_select_location'", ImageView.class);
    view2131755823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_group, "field 'iv_select_group' and method 'viewClick'");
    target.iv_select_group = Utils.castView(view, R.id.iv_select_group, "field 'iv_select_group'", ImageView.class);
    view2131755824 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_confirm, "field 'tv_select_confirm' and method 'viewClick'");
    target.tv_select_confirm = Utils.castView(view, R.id.tv_select_confirm, "field 'tv_select_confirm'", TextView.class);
    view2131755825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // A whole LinearLayout is made clickable here, so a tap anywhere inside it reaches viewClick
    // with the layout as the argument.
    view = Utils.findRequiredView(source, R.id.ll_private_layout, "field 'll_private_layout' and method 'viewClick'");
    target.ll_private_layout = Utils.castView(view, R.id.ll_private_layout, "field 'll_private_layout'", LinearLayout.class);
    view2131755802 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // These containers and labels are only looked up; this binding does not route their clicks to
    // viewClick.
    target.ll_location_layout = Utils.findRequiredViewAsType(source, R.id.ll_location_layout, "field 'll_location_layout'", LinearLayout.class);
    target.ll_group_layout = Utils.findRequiredViewAsType(source, R.id.ll_group_layout, "field 'll_group_layout'", LinearLayout.class);
    target.tv_select_group_name = Utils.findRequiredViewAsType(source, R.id.tv_select_group_name, "field 'tv_select_group_name'", TextView.class);
    // The ExpandableWeightLayout from the expandablelayout library is bound like any other view,
    // with no listener.
    target.el_expand_layout = Utils.findRequiredViewAsType(source, R.id.el_expand_layout, "field 'el_expand_layout'", ExpandableWeightLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_group_list_layout, "field 'll_group_list_layout' and method 'viewClick'");
    target.ll_group_list_layout = Utils.castView(view, R.id.ll_group_list_layout, "field 'll_group_list_layout'", LinearLayout.class);
    view2131755817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_group_layout, "field 'll_my_group_layout' and method 'viewClick'");
    target.ll_my_group_layout = Utils.castView(view, R.id.ll_my_group_layout, "field 'll_my_group_layout'", LinearLayout.class);
    view2131755818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.tv_my_group_name = Utils.findRequiredViewAsType(source, R.id.tv_my_group_name, "field 'tv_my_group_name'", TextView.class);
    // On a checkbox, Android's CompoundButton toggles the checked state before calling the click
    // listener. viewClick therefore already sees the new state.
    view = Utils.findRequiredView(source, R.id.cb_select_group, "field 'cb_select_group' and method 'viewClick'");
    target.cb_select_group = Utils.castView(view, R.id.cb_select_group, "field 'cb_select_group'", AppCompatCheckBox.class);
    view2131755820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.tv_open_range = Utils.findRequiredViewAsType(source, R.id.tv_open_range, "field 'tv_open_range'", TextView.class);
    target.iv_open_range_icon = Utils.findRequiredViewAsType(source, R.id.iv_open_range_icon, "field 'iv_open_range_icon'", ImageView.class);

    // The strings are resolved once, through the source view's context, and copied into the
    // activity's fields.
    Resources res = source.getContext().getResources();
    target.timeline_write_title = res.getString(R.string.timeline_write_title);
    target.story_write_open_public = res.getString(R.string.story_write_open_public);
    target.story_write_open_private = res.getString(R.string.story_write_open_private);
    target.timeline_write_empty_content_msg = res.getString(R.string.timeline_write_empty_content_msg);
  }

  /**
   * Releases what the constructor set; it succeeds only once per binding.
   */
  @Override
  public void unbind() {
    // Copied to a local so that the field can be cleared first while the activity stays reachable
    // for the statements below.
    StepBetTimelineAddActivity target = this.target;
    // A second call finds target null and throws here, before touching the view fields that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All 34 view fields of the activity are nulled. The four string fields filled from resources
    // are left as they are.
    target.rl_base_layout = null;
    target.tv_timeline_post = null;
    target.iv_profile_image = null;
    target.et_body_text = null;
    target.et_title_text = null;
    target.tv_select_location = null;
    target.iv_select_photo = null;
    target.iv_add_image = null;
    target.iv_cancel_web_preview = null;
    target.iv_cancel_select_image = null;
    target.rl_gps_off_info_popup = null;
    target.tv_gps_on_cancel = null;
    target.tv_gps_on_setting = null;
    target.rl_exit_info_popup = null;
    target.tv_exit_cancel = null;
    target.tv_exit_ok = null;
    target.iv_web_preview_image = null;
    target.tv_web_preview_title = null;
    target.tv_web_preview_desc = null;
    target.rl_url_info_layout = null;
    target.iv_select_location = null;
    target.iv_select_group = null;
    target.tv_select_confirm = null;
    target.ll_private_layout = null;
    target.ll_location_layout = null;
    target.ll_group_layout = null;
    target.tv_select_group_name = null;
    target.el_expand_layout = null;
    target.ll_group_list_layout = null;
    target.ll_my_group_layout = null;
    target.tv_my_group_name = null;
    target.cb_select_group = null;
    target.tv_open_range = null;
    target.iv_open_range_icon = null;

    // Each listener captures the activity, so removing it breaks the link from the view back to
    // the activity. The stored view reference is then dropped as well.
    view2131755796.setOnClickListener(null);
    view2131755796 = null;
    view2131755822.setOnClickListener(null);
    view2131755822 = null;
    view2131755814.setOnClickListener(null);
    view2131755814 = null;
    view2131755816.setOnClickListener(null);
    view2131755816 = null;
    view2131755827.setOnClickListener(null);
    view2131755827 = null;
    view2131755828.setOnClickListener(null);
    view2131755828 = null;
    view2131755830.setOnClickListener(null);
    view2131755830 = null;
    view2131755831.setOnClickListener(null);
    view2131755831 = null;
    view2131755823.setOnClickListener(null);
    view2131755823 = null;
    view2131755824.setOnClickListener(null);
    view2131755824 = null;
    view2131755825.setOnClickListener(null);
    view2131755825 = null;
    view2131755802.setOnClickListener(null);
    view2131755802 = null;
    view2131755817.setOnClickListener(null);
    view2131755817 = null;
    view2131755818.setOnClickListener(null);
    view2131755818 = null;
    view2131755820.setOnClickListener(null);
    view2131755820 = null;

    // The parent clears its own bindings last, after this class's fields and listeners.
    super.unbind();
  }
}
