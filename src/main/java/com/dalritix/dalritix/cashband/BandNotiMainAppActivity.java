/*
 * Lets the user choose which notifications are forwarded to the band: KakaoTalk and Facebook
 * through PackageInfoManager, missed calls and SMS through default SharedPreferences, plus a list
 * of other enabled apps. onCreate shows the notification-permission dialog and wires the views.
 * Each onResume reloads the switch states, rebuilds the bottom list, and enables or hides the
 * controls depending on whether that dialog reports permission as already allowed. Switch changes
 * are written back to the same two stores in onCheckedChanged. Tapping the other-apps row opens
 * BandNotiOtherAppActivity, and the next onResume picks up whatever was changed there.
 */
package com.dalritix.dalritix.cashband;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.adapter.NotiSettingListAdapter;
import com.dalritix.dalritix.cashband.dialog.KakaoNotiDialog;
import com.dalritix.dalritix.cashband.dialog.NotificationPermissionDialog;
import com.dalritix.dalritix.cashband.util.PackageInfoManager;
import com.dalritix.dalritix.model.InstallAppInfo;

import java.util.ArrayList;

public class BandNotiMainAppActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private final String mKakaoPackageName = "com.kakao.talk";
    private final String mFaceBookPackageName = "com.facebook.katana";
    private SwitchCompat sw_kakao;          // 카카오톡
    private SwitchCompat sw_face;           // 페이스북
    private SwitchCompat sw_call;           // 부재중
    private SwitchCompat sw_msg;            // 메시지
    private RelativeLayout rl_other_apps;   // 다른 앱 펼쳐보기
    private RecyclerView rv_app_noti_list;  // 활성화된 다른 앱 목록
    private NotiSettingListAdapter mNotiSettingListAdapter;
    private NotificationPermissionDialog mNotiPermissionDialog;
    private PackageInfoManager mPkgInfoManager;
    /**
     * Stays true until the first sw_kakao change event. That event can come from setSwitchButton's
     * setChecked on resume, so the KakaoNotiDialog is only shown for later changes to the checked
     * state.
     */
    private boolean isEnterActivity = true;

    /**
     * 하단 리스트 생성
     */
    private ArrayList<InstallAppInfo> getBottomList() {
        // Keeps the enabled apps from getAllList whose package matches no entry of getDefaultApps.
        // For example, all = [A enabled, kakao enabled, B disabled] with kakao among the defaults
        // gives [A]. A null or empty source list gives an empty list.
        ArrayList<InstallAppInfo> pkgInfo = mPkgInfoManager.getAllList();
        ArrayList<InstallAppInfo> bottomList = new ArrayList<>();
        if (pkgInfo == null || pkgInfo.size() == 0) return bottomList;

        // 기본 리스트 추출
        ArrayList<InstallAppInfo> defaultApps = mPkgInfoManager.getDefaultApps();

        // 기본 리스트와 비교해서 제외하고 활성화 되어 있는 리스트를 생성
        for (InstallAppInfo bottomInfo : pkgInfo) {
            boolean isDefault = false;
            if (bottomInfo != null) {
                for (InstallAppInfo item : defaultApps) {
                    if (bottomInfo.appPackage.equals(item.appPackage)) {
                        isDefault = true;
                    }
                }
            }
            // Null entries are skipped, and an app counts as active only when isEnabled is exactly
            // 1.
            if (!isDefault && bottomInfo != null && bottomInfo.isEnabled == 1) {
                bottomList.add(bottomInfo);
            }
        }
        return bottomList;
    }

    private void initView(){
        sw_kakao = (SwitchCompat) findViewById(R.id.sw_kakao);
        sw_face = (SwitchCompat) findViewById(R.id.sw_face);
        sw_call = (SwitchCompat) findViewById(R.id.sw_call);
        sw_msg = (SwitchCompat) findViewById(R.id.sw_msg);
        rl_other_apps = (RelativeLayout) findViewById(R.id.rl_other_apps);
        rl_other_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BandNotiMainAppActivity.this, BandNotiOtherAppActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
            }
        });
        sw_kakao.setOnCheckedChangeListener(this);
        sw_face.setOnCheckedChangeListener(this);
        sw_call.setOnCheckedChangeListener(this);
        sw_msg.setOnCheckedChangeListener(this);

        // Fed by getBottomList on every onResume; no check listener is attached here, unlike the
        // other-app screen.
        mNotiSettingListAdapter = new NotiSettingListAdapter(this);
        rv_app_noti_list = (RecyclerView) findViewById(R.id.rv_app_noti_list);
        rv_app_noti_list.setAdapter(mNotiSettingListAdapter);
        rv_app_noti_list.setLayoutManager(new LinearLayoutManager(this));
        rv_app_noti_list.setNestedScrollingEnabled(false);
    }

    /**
     * switch 값 셋팅
     */
    private void setSwitchButton(){
        // sw_kakao
        InstallAppInfo kakaoAppInfo = mPkgInfoManager.getAppInfoFromPackage(mKakaoPackageName);
        // When no info exists for the package, the switch keeps whatever state it already had.
        if (kakaoAppInfo != null) {
            boolean isSwKaKaoTalk = kakaoAppInfo.isEnabled == 1;
            sw_kakao.setChecked(isSwKaKaoTalk);
        }
        // sw_face
        InstallAppInfo faceAppInfo = mPkgInfoManager.getAppInfoFromPackage(mFaceBookPackageName);
        if (faceAppInfo != null) {
            boolean isSwFace = faceAppInfo.isEnabled == 1;
            sw_face.setChecked(isSwFace);
        }
        // sw_call, sw_msg
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missed-call and SMS forwarding default to on when the keys were never written;
        // onCheckedChanged writes the same keys.
        boolean sw_call_flag = preferences.getBoolean("CASHBAND_CALL_NOTIFYCATION", true);
        sw_call.setChecked(sw_call_flag);

        boolean sw_msg_flag = preferences.getBoolean("CASHBAND_SMS_NOTIFYCATION", true);
        sw_msg.setChecked(sw_msg_flag);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires for user taps and also when setSwitchButton changes a switch's state, so a resume
        // can write an unchanged value back. Preference edits use apply, which commits
        // asynchronously.
        switch (buttonView.getId()) {
            case R.id.sw_kakao:
                mPkgInfoManager.updateAppInfo(mKakaoPackageName, isChecked);
                // 첫 시작일 경우에는 제외
                if (!isEnterActivity && isChecked) {
                    KakaoNotiDialog dialog = new KakaoNotiDialog(BandNotiMainAppActivity.this);
                    dialog.show();
                }
                isEnterActivity = false;
                break;
            case R.id.sw_face:
                mPkgInfoManager.updateAppInfo(mFaceBookPackageName, isChecked);
                break;
            case R.id.sw_call:
                SharedPreferences.Editor call_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                call_editor.putBoolean("CASHBAND_CALL_NOTIFYCATION", isChecked);
                call_editor.apply();
                break;
            case R.id.sw_msg:
                SharedPreferences.Editor msg_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                msg_editor.putBoolean("CASHBAND_SMS_NOTIFYCATION", isChecked);
                msg_editor.apply();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_main_noti_setting);
        mPkgInfoManager = new PackageInfoManager(this);
        mNotiPermissionDialog = new NotificationPermissionDialog(this);
        // Shown on every create; its isAlreadyAllow result is what onResume uses to gate all the
        // controls.
        mNotiPermissionDialog.show();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so states and the bottom list reflect changes made
        // in the other-app screen.
        setSwitchButton();
        mNotiSettingListAdapter.setList(getBottomList());
        // Without permission the four switches are disabled and both the other-apps row and the
        // list are hidden; their values are still loaded above.
        if (!mNotiPermissionDialog.isAlreadyAllow()) {
            sw_kakao.setEnabled(false);
            sw_face.setEnabled(false);
            sw_call.setEnabled(false);
            sw_msg.setEnabled(false);
            rl_other_apps.setVisibility(View.GONE);
            rv_app_noti_list.setVisibility(View.GONE);
        } else {
            sw_kakao.setEnabled(true);
            sw_face.setEnabled(true);
            sw_call.setEnabled(true);
            sw_msg.setEnabled(true);
            rl_other_apps.setVisibility(View.VISIBLE);
            rv_app_noti_list.setVisibility(View.VISIBLE);
        }
    }
}
