/*
 * Captures an image of a view supplied by the caller when the dialog is constructed, then offers a
 * full-screen translucent dialog of share targets for that image. The constructor briefly shows a
 * watermark view found in the same hierarchy, captures the view into a string reference kept in
 * mShareUri, and hides the watermark again. onCreate inflates the layout, binds the views through
 * ButterKnife and calls setData. setData logs an analytics event for the screen type and, for the
 * rank type only, replaces the title and message. Each share button logs its own event, passes
 * mShareUri to ShareManager, and dismisses the dialog once the share is launched.
 */
package com.dalritix.dalritix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.ShareManager;
import com.dalritix.dalritix.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CommonShareDialog extends Dialog {

    /**
     * Screen types passed as the constructor's type. setData matches them by their literal string
     * values, so changing a value here without also changing the switch cases stops that type's
     * event from being logged.
     */
    public static String REF_MAIN = "MAIN";
    public static String REF_LOCKSCREEN = "LOCKSCREEN";
    public static String REF_STAT = "STAT";
    public static String REF_RANK = "RANK";

    /**
     * The chosen screen type. It defaults to REF_MAIN, but every constructor overwrites it with
     * the caller's value.
     */
    private String SELECT_TYPE = REF_MAIN;

    private Context mContext;

    /**
     * Reference to the captured image returned by Utils.capturedView. It is set once in the
     * constructor and read by every share branch in onClick.
     */
    private String mShareUri = null;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_msg)
    TextView tv_msg;

    @BindView(R.id.fl_kakao_btn)
    FrameLayout fl_kakao_btn;
    @BindView(R.id.fl_band_btn)
    FrameLayout fl_band_btn;
    @BindView(R.id.fl_face_btn)
    FrameLayout fl_face_btn;
    @BindView(R.id.fl_etc_btn)
    FrameLayout fl_etc_btn;
    @BindView(R.id.fl_close_btn)
    FrameLayout fl_close_btn;

    /**
     * Captures the view right away, so the shared image shows the view as it looks when the dialog
     * is built, not when a button is tapped. view must not be null.
     */
    public CommonShareDialog(Context context, String type, View view) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        this.SELECT_TYPE = type;

        // The watermark is made visible only for the capture, so it appears in the shared image
        // but not on screen. The lookup runs from the root view, so the watermark can sit anywhere
        // in the same tree as view.
        if(view.getRootView().findViewById(R.id.iv_watermark_image)!=null&&view.getRootView().findViewById(R.id.iv_watermark_image).getVisibility()==View.INVISIBLE) {
            view.getRootView().findViewById(R.id.iv_watermark_image).setVisibility(View.VISIBLE);
        }

        // The drawing cache is switched on at high quality only around the capture and switched
        // off again, so it is not kept alive after the snapshot.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mShareUri = Utils.capturedView(view);
        view.setDrawingCacheEnabled(false);

        // Hides the watermark again once the snapshot exists.
        if (view.getRootView().findViewById(R.id.iv_watermark_image) != null && view.getRootView().findViewById(R.id.iv_watermark_image).getVisibility() == View.VISIBLE) {
            view.getRootView().findViewById(R.id.iv_watermark_image).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the same watermark and capture steps as the three-argument constructor.
     */
    @Deprecated
    public CommonShareDialog(Context context, String type, View view, View.OnClickListener onClickLock, View.OnClickListener onClickStat , View.OnClickListener onClickStatRewards , View.OnClickListener onClickStatMore) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        this.SELECT_TYPE = type;

        if(view.getRootView().findViewById(R.id.iv_watermark_image)!=null&&view.getRootView().findViewById(R.id.iv_watermark_image).getVisibility()==View.INVISIBLE) {
            view.getRootView().findViewById(R.id.iv_watermark_image).setVisibility(View.VISIBLE);
        }

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mShareUri = Utils.capturedView(view);
        view.setDrawingCacheEnabled(false);

        if(view.getRootView().findViewById(R.id.iv_watermark_image)!=null&&view.getRootView().findViewById(R.id.iv_watermark_image).getVisibility()==View.VISIBLE) {
            view.getRootView().findViewById(R.id.iv_watermark_image).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from onCreate after ButterKnife.bind, because the rank case writes to tv_title and
     * tv_msg. A null SELECT_TYPE makes the string switch throw NullPointerException. Any other
     * unknown value logs nothing and leaves the layout's default title and message. Analytics
     * failures are caught and printed, so they do not stop the dialog from opening.
     */
    private void setData() {
        switch (SELECT_TYPE) {
            case "MAIN":
                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_main", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;
            case "LOCKSCREEN":

                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_lockscreen", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;
            case "STAT":

                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_stat", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;
            case "RANK":
                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_rank", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }
                
                tv_title.setText(mContext.getResources().getString(R.string.share_rank));
                tv_msg.setText(mContext.getResources().getString(R.string.share_rank_msg));
                break;

        }
    }
    
    /**
     * Each share path logs its event first, so the event is recorded even when the target app is
     * missing. The first two targets require the named package to be installed; otherwise they
     * show a short toast and the dialog stays open. Choosers are launched with an empty title.
     */
    @OnClick({R.id.fl_kakao_btn,R.id.fl_band_btn,R.id.fl_face_btn,R.id.fl_etc_btn,R.id.fl_close_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_kakao_btn:
                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_kakao_enter", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(Utils.isInstalledApp(mContext.getApplicationContext(), "com.kakao.talk")){
                    mContext.startActivity(Intent.createChooser(ShareManager.postKakaoImage(mShareUri), ""));
                    CommonShareDialog.this.dismiss();
                }else{
                    Toast.makeText(mContext, "카카오톡을 설치해주세요.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fl_band_btn:

                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_band_enter", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(Utils.isInstalledApp(mContext.getApplicationContext(), "com.nhn.android.band")){
                    mContext.startActivity(Intent.createChooser(ShareManager.postBendFeed("", mShareUri), ""));
                    CommonShareDialog.this.dismiss();
                }else{
                    Toast.makeText(mContext, "밴드를 설치해주세요.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fl_face_btn:

                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_facebook_enter", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }

                // mContext must be an Activity here, or the cast throws ClassCastException. The
                // dialog closes only when the ShareManager call returns true; otherwise it stays
                // open for another choice.
                if(ShareManager.postFacebookFeed((Activity) mContext, Utils.getBitmap(mShareUri))){
                    CommonShareDialog.this.dismiss();
                }

                break;
            case R.id.fl_etc_btn:

                try{
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent("share_etc_enter", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }

                // The generic share has no install check and always dismisses after starting the
                // chooser.
                mContext.startActivity(Intent.createChooser(ShareManager.postCommonShare("", mShareUri), ""));

                CommonShareDialog.this.dismiss();
                break;

            case R.id.fl_close_btn:
                CommonShareDialog.this.dismiss();
                break;
        }
    }
    /**
     * A new LayoutParams replaces the window's attributes as a whole, keeping only the dim-behind
     * flag at 30% dimming. setContentView must come before ButterKnife.bind so the bound views
     * exist, and bind must come before setData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_common_share);
        ButterKnife.bind(this);
        setData();
    }
}
