/*
 * Shows a translucent dialog with an optional title, message and image and either one bottom
 * button or a pair of left and right buttons. Each constructor only stores its arguments; onCreate
 * inflates the layout and setLayout then applies them. The one-button constructor sets only the
 * single listener. The two-button constructor sets only the pair plus the right button's text.
 * setLayout chooses the bottom bar from which listeners are non-null.
 */
package com.dalritix.dalritix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritix.dalritix.R;

public class GameCommonDialog extends Dialog {

    private Context mContext;
    private String mTitle = null;
    private String mBody = null;
    private String mRightBtnText = null;
    /**
     * Drawable resource id for the center image; 0 means no image.
     */
    private int mImage = 0;
    private TextView tv_dialog_msg;
    private TextView tv_dialog_title;
    private TextView tv_right_btn_text;
    private ImageView iv_center_image;
    private RelativeLayout rl_left_btn;
    private RelativeLayout rl_right_btn;
    private RelativeLayout rl_one_bottom_layout;
    private RelativeLayout rl_two_bottom_layout;
    private View.OnClickListener mSingleClick;
    private View.OnClickListener mLeftClick;
    private View.OnClickListener mRightClick;

    /**
     * One-button form. singleClick is attached to the whole one-button bar.
     */
    public GameCommonDialog(Context context, String title,String body,int image, View.OnClickListener singleClick) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        this.mSingleClick = singleClick;
        this.mBody = body;
        this.mTitle=title;
        this.mImage=image;
    }

    /**
     * Two-button form. rightBtnText replaces the right button's label when it is non-null;
     * otherwise the layout's label stays.
     */
    public GameCommonDialog(Context context, String title,String body,int image,String rightBtnText,View.OnClickListener leftClick, View.OnClickListener rightClick) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        this.mLeftClick = leftClick;
        this.mRightClick = rightClick;
        this.mBody = body;
        this.mTitle=title;
        this.mImage=image;
        this.mRightBtnText=rightBtnText;
    }

    /**
     * Sets the defaults first, then lets each non-null argument override them. A null title is
     * made INVISIBLE so it keeps its space, while a null body or a zero image is set to GONE and
     * collapses. Must run after setContentView, because the views are looked up in the inflated
     * layout.
     */
    private void setLayout() {
        tv_dialog_msg = (TextView)findViewById(R.id.tv_dialog_msg);
        tv_dialog_title = (TextView)findViewById(R.id.tv_dialog_title);
        rl_left_btn = (RelativeLayout)findViewById(R.id.rl_left_btn);
        rl_right_btn = (RelativeLayout)findViewById(R.id.rl_right_btn);
        rl_one_bottom_layout = (RelativeLayout)findViewById(R.id.rl_one_bottom_layout);
        rl_two_bottom_layout = (RelativeLayout)findViewById(R.id.rl_two_bottom_layout);
        iv_center_image = (ImageView)findViewById(R.id.iv_center_image);
        tv_right_btn_text = (TextView)findViewById(R.id.tv_right_btn_text);

        rl_two_bottom_layout.setVisibility(View.GONE);
        rl_one_bottom_layout.setVisibility(View.VISIBLE);

        tv_dialog_msg.setVisibility(View.VISIBLE);
        tv_dialog_title.setVisibility(View.INVISIBLE);
        iv_center_image.setVisibility(View.GONE);
        if(mRightBtnText != null){
            tv_right_btn_text.setText(mRightBtnText);
        }
        if(mBody != null){
            tv_dialog_msg.setVisibility(View.VISIBLE);
            tv_dialog_msg.setText(mBody);
        }else{
            tv_dialog_msg.setVisibility(View.GONE);
        }
        if(mTitle != null){
            tv_dialog_title.setVisibility(View.VISIBLE);
            tv_dialog_title.setText(mTitle);
        }else{
            tv_dialog_title.setVisibility(View.INVISIBLE);
        }
        if(mImage != 0){
            iv_center_image.setVisibility(View.VISIBLE);
            iv_center_image.setImageResource(mImage);
        }else{
            iv_center_image.setVisibility(View.GONE);
        }
        // With the two-button constructor, if either listener is null, neither branch applies. The
        // default one-button bar then stays visible with no listener attached by this method.
        if(mSingleClick != null){
            rl_one_bottom_layout.setVisibility(View.VISIBLE);
            rl_two_bottom_layout.setVisibility(View.GONE);
            rl_one_bottom_layout.setOnClickListener(mSingleClick);
        }
        if(mLeftClick != null && mRightClick != null){
            rl_one_bottom_layout.setVisibility(View.GONE);
            rl_two_bottom_layout.setVisibility(View.VISIBLE);
            rl_left_btn.setOnClickListener(mLeftClick);
            rl_right_btn.setOnClickListener(mRightClick);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the window attributes with only the dim-behind flag at 30% dimming before
        // inflating the layout.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_game);
        setLayout();
    }
}
