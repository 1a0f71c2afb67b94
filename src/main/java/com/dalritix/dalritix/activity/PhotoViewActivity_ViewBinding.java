/*
 * Connects PhotoViewActivity's annotated fields and its onClick handler to the views of its
 * layout, and fills its error_network string. The constructor looks up each view by id and keeps
 * the close button and like count views so their listeners can be detached later. unbind then
 * clears every field and both listeners.
 */
package com.dalritix.dalritix.activity;

import android.content.Context;
import android.content.res.Resources;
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
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewActivity_ViewBinding implements Unbinder {
  private PhotoViewActivity target;

  private View viewCloseBtn;

  private View viewLikeCount;

  @UiThread
  public PhotoViewActivity_ViewBinding(PhotoViewActivity target) {
    // Without an explicit root view, views are searched from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoViewActivity_ViewBinding(final PhotoViewActivity target, View source) {
    this.target = target;

    View view;
    target.li_content_layout = Utils.findRequiredViewAsType(source, R.id.li_content_layout, "field 'li_content_layout'", LinearLayout.class);
    target.pv_main_photo = Utils.findRequiredViewAsType(source, R.id.pv_main_photo, "field 'pv_main_photo'", PhotoView.class);
    // Required lookups fail when the layout lacks the id; the message names the field and the
    // method, so the missing binding can be identified.
    view = Utils.findRequiredView(source, R.id.iv_close_btn, "field 'iv_close_btn' and method 'onClick'");
    target.iv_close_btn = Utils.castView(view, R.id.iv_close_btn, "field 'iv_close_btn'", ImageView.class);
    viewCloseBtn = view;
    // The debounced listener drops a rapid repeat tap before it reaches onClick. Both clickable
    // views forward to the same handler, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_like_count, "field 'tv_like_count' and method 'onClick'");
    target.tv_like_count = Utils.castView(view, R.id.tv_like_count, "field 'tv_like_count'", TextView.class);
    viewLikeCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_comment_count = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tv_comment_count'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Resolved from the source view's context resources to fill the @BindString field.
    target.error_network = res.getString(R.string.error_network);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoViewActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.li_content_layout = null;
    target.pv_main_photo = null;
    target.iv_close_btn = null;
    target.tv_content = null;
    target.tv_like_count = null;
    target.tv_comment_count = null;

    // Listeners are removed so the views no longer call back into the released activity.
    viewCloseBtn.setOnClickListener(null);
    viewCloseBtn = null;
    viewLikeCount.setOnClickListener(null);
    viewLikeCount = null;
  }
}
