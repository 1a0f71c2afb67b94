/*
 * Connects CommonShareDialog's annotated fields and its onClick handler to views in a given view
 * tree, and later undoes that. The constructor looks up each required view by id and stores it in
 * the dialog's field. For the five buttons it also keeps its own reference and installs a
 * debouncing listener that forwards to the dialog's onClick. unbind clears the dialog's fields and
 * removes those listeners, and it may run only once per binding.
 */
package com.dalritix.dalritix.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class CommonShareDialog_ViewBinding implements Unbinder {
  private CommonShareDialog target;

  private View view2131756020;

  private View view2131756021;

  private View view2131756022;

  private View view2131756023;

  private View view2131756024;

  @UiThread
  public CommonShareDialog_ViewBinding(CommonShareDialog target) {
    // Uses the window's decor view as the search root, so the dialog's content must already be
    // set, as CommonShareDialog.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonShareDialog_ViewBinding(final CommonShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when the id is absent from source, with
    // the quoted text naming the field in the message. A layout missing any of these ids therefore
    // fails at bind time rather than on first use.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_msg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tv_msg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_kakao_btn, "field 'fl_kakao_btn' and method 'onClick'");
    target.fl_kakao_btn = Utils.castView(view, R.id.fl_kakao_btn, "field 'fl_kakao_btn'", FrameLayout.class);
    // The button is kept separately so unbind can remove its listener after the dialog's field has
    // already been nulled.
    view2131756020 = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has run again after the first, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_band_btn, "field 'fl_band_btn' and method 'onClick'");
    target.fl_band_btn = Utils.castView(view, R.id.fl_band_btn, "field 'fl_band_btn'", FrameLayout.class);
    view2131756021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_face_btn, "field 'fl_face_btn' and method 'onClick'");
    target.fl_face_btn = Utils.castView(view, R.id.fl_face_btn, "field 'fl_face_btn'", FrameLayout.class);
    view2131756022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_etc_btn, "field 'fl_etc_btn' and method 'onClick'");
    target.fl_etc_btn = Utils.castView(view, R.id.fl_etc_btn, "field 'fl_etc_btn'", FrameLayout.class);
    view2131756023 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_close_btn, "field 'fl_close_btn' and method 'onClick'");
    target.fl_close_btn = Utils.castView(view, R.id.fl_close_btn, "field 'fl_close_btn'", FrameLayout.class);
    view2131756024 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonShareDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_msg = null;
    target.fl_kakao_btn = null;
    target.fl_band_btn = null;
    target.fl_face_btn = null;
    target.fl_etc_btn = null;
    target.fl_close_btn = null;

    // Listeners are removed through the kept references, since the dialog's own fields were nulled
    // above.
    view2131756020.setOnClickListener(null);
    view2131756020 = null;
    view2131756021.setOnClickListener(null);
    view2131756021 = null;
    view2131756022.setOnClickListener(null);
    view2131756022 = null;
    view2131756023.setOnClickListener(null);
    view2131756023 = null;
    view2131756024.setOnClickListener(null);
    view2131756024 = null;
  }
}
