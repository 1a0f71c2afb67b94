/*
 * Binds the comment list, input field, send button and progress bar of a TimelineDetailActivity,
 * on top of the app bar bindings the superclass makes. Text changes in the input field go to
 * viewOnTextChanged, and taps on the send button go to viewOnClick. unbind removes both listeners,
 * clears the activity's view fields and then lets the superclass unbind its own views.
 */
package com.dalritix.dalritix.timeline.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;

public class TimelineDetailActivity_ViewBinding extends AppBarActivity_ViewBinding {

	private TimelineDetailActivity target; //타임라인 상세보기

	@UiThread
	public TimelineDetailActivity_ViewBinding(TimelineDetailActivity target) {
		// The one-argument form binds against the window's decor view, so setContentView must
		// already have run.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public TimelineDetailActivity_ViewBinding(final TimelineDetailActivity target, View source) {
		// The superclass binds its app bar views first, from the same source.
		super(target, source);
		this.target = target;

		//타임라인상세 리스트
		target.rv_comment_list = Utils.findRequiredViewAsType(source, R.id.rv_comment_list, "field 'rv_comment_list'",
				RecyclerView.class);

		//댓글 입력창, 전송버튼, 로딩
		View view;
		view = Utils.findRequiredView(source, R.id.et_input_comment, "field 'et_input_comment' and method 'viewOnTextChanged'");
		target.et_input_comment = Utils.castView(view, R.id.et_input_comment, "field 'et_input_comment'",
				EditText.class);
		commentInputView = view;
		commentInputTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable p0) {
			}

			@Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// castParam casts the CharSequence to Editable, which holds for an EditText's
				// text. On a mismatch it throws an error that names both methods.
				target.viewOnTextChanged(Utils.<Editable>castParam(charSequence, "onTextChanged", 0,
						"viewOnTextChanged", 0, Editable.class));
			}
		};
		((TextView) view).addTextChangedListener(commentInputTextWatcher);
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'",
				ProgressBar.class);

		view = Utils.findRequiredView(source, R.id.iv_comment_send, "field 'iv_comment_send' and method 'viewOnClick'");
		target.iv_comment_send = Utils.castView(view, R.id.iv_comment_send, "field 'iv_comment_send'",
				ImageView.class);
		commentSendView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.viewOnClick(p0);
			}
		});
	}

	@Override
	public void unbind() {
		TimelineDetailActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		//타임라인상세 리스트
		target.rv_comment_list = null;

		//댓글 입력창, 전송버튼, 로딩
		target.et_input_comment = null;
		target.progress = null;
		target.iv_comment_send = null;

		((TextView) commentInputView).removeTextChangedListener(commentInputTextWatcher);
		commentInputTextWatcher = null;
		commentInputView = null;
		commentSendView.setOnClickListener(null);
		commentSendView = null;

		super.unbind();
	}

	/**
	 * These references are kept only so unbind can detach the listeners.
	 */
	private View commentInputView;
	private TextWatcher commentInputTextWatcher;
	private View commentSendView;
}
