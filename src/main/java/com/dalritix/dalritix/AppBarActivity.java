/*
 * Base activity that gives subclasses a shared toolbar with a title, a back button and an optional
 * menu icon. Subclasses call setContentView, which inflates the layout, binds the three toolbar
 * views with ButterKnife and wires their clicks. The title and menu setters work only after that
 * call, because the view fields stay null until binding. The back button first notifies an
 * optional listener and then performs normal back navigation, while the menu button only notifies
 * its listener.
 */
package com.dalritix.dalritix;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class AppBarActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.toolbar_back_btn)
    ImageView toolbar_back_btn;
    @BindView(R.id.toolbar_menu)
    ImageView toolbar_menu;

    /**
     * Both listeners are optional and stay null until a setter is called; each click handler
     * checks for null before notifying.
     */
    private OnAppBarBackClickListener mOnAppBarBackClickListener;
    private OnAppBarMenuClickListener mOnAppBarMenuClickListener;

    private void initOnClick() {
        toolbar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnAppBarBackClickListener != null)
                    mOnAppBarBackClickListener.onAppBarBackClick();
                // Runs whether or not a listener is set, so the listener sees the back tap but
                // cannot stop the navigation.
                onBackPressed();
            }
        });

        toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnAppBarMenuClickListener != null)
                    mOnAppBarMenuClickListener.onAppBarMenuClick();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setAppBarMenuImage(@DrawableRes int resId) {
        // The icon is made visible here as well as given an image, so setting an image is enough
        // to show the menu button.
        toolbar_menu.setVisibility(View.VISIBLE);
        toolbar_menu.setImageResource(resId);
    }

    public void setAppBarTitle(@StringRes int resId) {
        toolbar_title.setText(resId);
    }

    public void setAppBarTitle(String text) {
        toolbar_title.setText(text);
    }

    public void setAppBarTitleTextSize(int textSize){
        // The value is read in scaled pixels, so 16 gives 16sp and follows the user's font-size
        // setting.
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding has to come after super.setContentView, because the toolbar views exist only
        // once the layout is inflated, and initOnClick then uses those bound fields.
        ButterKnife.bind(this);
        initOnClick();
    }

    public void setOnAppBarBackClickListener(OnAppBarBackClickListener listener) {
        this.mOnAppBarBackClickListener = listener;
    }

    public void setOnAppBarMenuClickListener(OnAppBarMenuClickListener listener) {
        this.mOnAppBarMenuClickListener = listener;
    }

    public interface OnAppBarBackClickListener {
        void onAppBarBackClick();
    }

    public interface OnAppBarMenuClickListener {
        void onAppBarMenuClick();
    }
}
