/*
 * Builds and shows a themed two-button dialog asking the user to grant permissions, using default
 * Korean text whenever the title or description is null. The positive button either opens the
 * settings screen through the static DalriTixPermissionHelper method or hands the given permission
 * or permissions back to the helper's requestAfterExplanation. The negative button dismisses the
 * dialog and finishes the hosting Activity. The dialog created last is kept in mBuilder so hide
 * and isShowing can act on it.
 */
package com.dalritix.dalritix.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalritix.dalritix.R;

import java.util.Arrays;

public class PermissionAlertDialog {
    private DalriTixPermissionHelper mHelper;
    /**
     * Used to build each dialog and cast to Activity by the negative button, so it must be an
     * Activity.
     */
    private Context mContext;
    /**
     * Null until a show overload runs; each show call replaces it with a newly created dialog.
     */
    private AlertDialog mBuilder;

    public PermissionAlertDialog(Context context, DalriTixPermissionHelper helper){
        mContext = context;
        mHelper = helper;
    }

    /**
     * Needs a prior show call, since only the show overloads assign mBuilder.
     */
    public void hide(){
        mBuilder.hide();
    }

    public boolean isShowing(){
        return mBuilder.isShowing();
    }

    /**
     * The positive button here opens the settings screen instead of requesting permissions again.
     */
    public void show(String title,String desc){

        String mTitle = "안내";
        String mDesc = "캐시워크 앱을 사용하기 위해선 권한이 필요합니다.\n권한을 거부하신 경우 설정에서 직접 권한을 동의해 주셔야 합니다.";

        // Only null falls back to the default; an empty string replaces it.
        if(title !=  null) mTitle = title;
        if(desc != null) mDesc = desc;

        // create() rather than show() on the builder, so buttons and the message are attached
        // before the dialog appears.
        mBuilder = new AlertDialog.Builder(mContext,R.style.AppDialogTheme)
                .setTitle(mTitle)
                .create();

        mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "동의하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DalriTixPermissionHelper.openSettingsScreen(mContext);
            }
        });
        mBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast throws ClassCastException if mContext is not an Activity.
                dialog.dismiss();
                ((Activity)mContext).finish();
            }
        });
        mBuilder.setMessage(mDesc);
        mBuilder.show();
    }

    public void show(String title,String desc, final String permissionName){
        String mTitle = "안내";
        // A permissionName of "android.permission.CAMERA" makes the default message end in
        // "(android.permission.CAMERA)"; a null name gives "(null)".
        String mDesc = "아래 권한에 동의해주세요.\n(" + permissionName + ")";

        if(title !=  null) mTitle = title;
        if(desc != null) mDesc = desc;

        mBuilder = new AlertDialog.Builder(mContext,R.style.AppDialogTheme)
                .setTitle(mTitle)
                .create();

        mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "동의하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request goes ahead only if the user picks the positive button.
                mHelper.requestAfterExplanation(permissionName);
            }
        });
        mBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity)mContext).finish();
            }
        });
        mBuilder.setMessage(mDesc);
        mBuilder.show();
    }

    public void show(String title,String desc, final String[] permissions){
        String mTitle = "안내";
        // Arrays.toString adds brackets, so {"A", "B"} gives "([A, B])" and a null array gives
        // "(null)".
        String mDesc = "아래 권한에 동의해주세요.\n(" + Arrays.toString(permissions) + ")";

        if(title !=  null) mTitle = title;
        if(desc != null) mDesc = desc;

        mBuilder = new AlertDialog.Builder(mContext,R.style.AppDialogTheme)
                .setTitle(mTitle)
                .create();

        mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "동의하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHelper.requestAfterExplanation(permissions);
            }
        });
        mBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity)mContext).finish();
            }
        });
        mBuilder.setMessage(mDesc);
        mBuilder.show();
    }

    /**
     * Builds the same dialog, defaults and button actions as the three-argument array overload.
     */
    public void show(String title,String desc, final String[] permissions,final String extra){
        String mTitle = "안내";
        String mDesc = "아래 권한에 동의해주세요.\n(" + Arrays.toString(permissions) + ")";

        if(title !=  null) mTitle = title;
        if(desc != null) mDesc = desc;

        mBuilder = new AlertDialog.Builder(mContext,R.style.AppDialogTheme)
                .setTitle(mTitle)
                .create();

        mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "동의하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHelper.requestAfterExplanation(permissions);
            }
        });
        mBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity)mContext).finish();
            }
        });
        mBuilder.setMessage(mDesc);
        mBuilder.show();
    }
}
