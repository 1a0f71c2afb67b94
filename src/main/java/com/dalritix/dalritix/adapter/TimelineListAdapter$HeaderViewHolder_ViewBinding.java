/*
 * Connects a notice header holder to the views of its inflated layout. Six fields are looked up by
 * id, and the close icon gets a click listener that calls the holder's viewOnClick. The
 * constructor must run before the fields are used, and unbind clears both the fields and that
 * listener exactly once.
 */
package com.dalritix.dalritix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TimelineListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private TimelineListAdapter.HeaderViewHolder target;

  /**
   * Kept only so unbind can detach the close icon's listener, because the holder field pointing to
   * the same view is nulled first.
   */
  private View view2131756422;

  @UiThread
  public TimelineListAdapter$HeaderViewHolder_ViewBinding(
      final TimelineListAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    View view;
    target.li_notice_layout = Utils.findRequiredViewAsType(source, R.id.li_notice_layout, "field 'li_notice_layout'", LinearLayout.class);
    target.tv_notice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tv_notice'", TextView.class);
    // Looked up once as a plain View so the same object serves both the typed field and the
    // listener; a missing id makes the required lookup throw with this description.
    view = Utils.findRequiredView(source, R.id.iv_notice_close, "field 'iv_notice_close' and method 'viewOnClick'");
    target.iv_notice_close = Utils.castView(view, R.id.iv_notice_close, "field 'iv_notice_close'", ImageView.class);
    view2131756422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewOnClick(clicked);
      }
    });
    target.tv_notice_management = Utils.findRequiredViewAsType(source, R.id.tv_notice_management, "field 'tv_notice_management'", TextView.class);
    target.tv_notice_title = Utils.findRequiredViewAsType(source, R.id.tv_notice_title, "field 'tv_notice_title'", TextView.class);
    target.tv_notice_content = Utils.findRequiredViewAsType(source, R.id.tv_notice_content, "field 'tv_notice_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineListAdapter.HeaderViewHolder target = this.target;
    // A second unbind throws instead of repeating the clearing, since target is already null after
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.li_notice_layout = null;
    target.tv_notice = null;
    target.iv_notice_close = null;
    target.tv_notice_management = null;
    target.tv_notice_title = null;
    target.tv_notice_content = null;

    view2131756422.setOnClickListener(null);
    view2131756422 = null;
  }
}
