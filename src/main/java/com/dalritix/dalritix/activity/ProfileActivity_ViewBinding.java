/*
 * Copies ProfileActivity's views, click handlers and string resources from a source view onto the
 * activity's fields, and unbind() undoes the view and listener part. The one-argument constructor
 * passes the window's decor view as that source. Clicks on the profile image and on the next
 * button both go to target.onClick through debouncing listeners. The two clickable views are kept
 * in fields so unbind can detach their listeners. The superclass binding runs first when binding
 * and last when unbinding.
 */
package com.dalritix.dalritix.activity;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;

public class ProfileActivity_ViewBinding extends AppBarActivity_ViewBinding {
    /**
     * Set to null by unbind; that null is the marker that makes a second unbind throw.
     */
    private ProfileActivity target;
    /**
     * Kept only so unbind can remove the click listener; tvNextBtnView serves the same purpose for
     * the next button.
     */
    private View ivProfileView;
    private View tvNextBtnView;

    @UiThread
    public ProfileActivity_ViewBinding(ProfileActivity target) {
        // The decor view is the root of the whole window, so any id in the activity's content
        // layout can be found beneath it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
        // The superclass binds the app-bar views before this class binds its own.
        super(target, source);
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; the description names both the field and
        // the method so the error message points at what needed the view.
        view = Utils.findRequiredView(source, R.id.iv_profile, "field 'iv_profile' and method 'onClick'");
        target.iv_profile = Utils.castView(view, R.id.iv_profile, "field 'iv_profile'", ImageView.class);
        ivProfileView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so one burst of taps
        // reaches the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // The activity receives the clicked view itself, so one method serves both
                // clickable views.
                target.onClick(p0);
            }
        });
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        target.tv_name_count = Utils.findRequiredViewAsType(source, R.id.tv_name_count, "field 'tv_name_count'", TextView.class);
        target.tv_name_count_limit_msg = Utils.findRequiredViewAsType(source, R.id.tv_name_count_limit_msg, "field 'tv_name_count_limit_msg'", TextView.class);
        target.et_nickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'et_nickname'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_next_btn, "field 'tv_next_btn' and method 'onClick'");
        target.tv_next_btn = Utils.castView(view, R.id.tv_next_btn, "field 'tv_next_btn'", TextView.class);
        tvNextBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
        // Strings come from the source view's context, so they follow that context's resources and
        // locale.
        Resources resources = source.getContext().getResources();
        target.signup = resources.getString(R.string.signup);
        target.profile_info = resources.getString(R.string.profile_info);
        target.image_select_error = resources.getString(R.string.image_select_error);
        target.signup_profile_name_limit_count = resources.getString(R.string.signup_profile_name_limit_count);
        target.signup_profile_desc = resources.getString(R.string.signup_profile_desc);

        target.signup_profile_input_edit = resources.getString(R.string.signup_profile_input_edit);
        target.signup_profile_input_picture = resources.getString(R.string.signup_profile_input_picture);
    }

    public void unbind() {
        ProfileActivity target = this.target;
        // A second call finds target already null and fails here instead of touching cleared
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_profile = null;
        target.tv_nickname = null;
        target.tv_name_count = null;
        target.tv_name_count_limit_msg = null;
        target.et_nickname = null;
        target.tv_next_btn = null;
        target.progress = null;
        // Removing the listener drops the anonymous listener's reference to the activity.
        ivProfileView.setOnClickListener(null);
        ivProfileView = null;
        tvNextBtnView.setOnClickListener(null);
        tvNextBtnView = null;

        // The superclass unbinding runs after this class has cleared its own fields.
        super.unbind();
    }
}
