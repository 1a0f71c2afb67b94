/*
 * Lets the user pick whether a story is public or private and returns that choice to the caller.
 * init sets the starting choice from the "show" extra. The row clicks change the choice and swap
 * the two option drawables. Both the toolbar back button and the hardware back button return
 * RESULT_OK with the choice under "open_range".
 */
package com.dalritix.dalritix.team.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;

public class OpenRangeActivity extends BaseActivity{

    @BindView(R.id.toolbar_back_btn)ImageView toolbar_back_btn;
    @BindView(R.id.toolbar_title)TextView toolbar_title;
    @BindView(R.id.li_public_layout)LinearLayout li_public_layout;
    @BindView(R.id.li_private_layout)LinearLayout li_private_layout;
    @BindView(R.id.iv_public)ImageView iv_public;
    @BindView(R.id.iv_private)ImageView iv_private;


    //Drawable
    @BindDrawable(R.drawable.ic_optionbutton_00)Drawable ic_optionbutton_00;
    @BindDrawable(R.drawable.ic_optionbutton_01)Drawable ic_optionbutton_01;

    //String
    @BindString(R.string.stroy_wrtite_open_range_title)String stroy_wrtite_open_range_title;

    /**
     * The choice sent back, always "public" or "private"; init overwrites this default before any
     * click can happen.
     */
    private String mOpenRange = "public";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_range);
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        toolbar_title.setText(stroy_wrtite_open_range_title);

        // A non-empty "show" extra starts on public. A missing or empty one starts on private.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("show"))){
            iv_public.setBackground(ic_optionbutton_01);
            iv_private.setBackground(ic_optionbutton_00);
            mOpenRange = "public";
        }
        else{
            iv_private.setBackground(ic_optionbutton_01);
            iv_public.setBackground(ic_optionbutton_00);
            mOpenRange = "private";
        }
    }



    /**
     * The drawables go in pairs: the chosen option gets ic_optionbutton_01 and the other gets
     * ic_optionbutton_00.
     */
    @OnClick({R.id.toolbar_back_btn, R.id.li_public_layout, R.id.li_private_layout})
    public void viewClick(View view){
        switch (view.getId()){

            case R.id.toolbar_back_btn:
                // There is no cancel path: leaving this screen always reports the current choice
                // with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra("open_range", mOpenRange));
                finish();
                break;

            case R.id.li_public_layout:
                iv_public.setBackground(ic_optionbutton_01);
                iv_private.setBackground(ic_optionbutton_00);
                mOpenRange = "public";
                break;

            case R.id.li_private_layout:
                iv_private.setBackground(ic_optionbutton_01);
                iv_public.setBackground(ic_optionbutton_00);
                mOpenRange = "private";
                break;

        }
    }


    //하드웨어 백버튼 클릭시
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // would not get it.
        setResult(RESULT_OK, new Intent().putExtra("open_range", mOpenRange));
        super.onBackPressed();
    }

}
