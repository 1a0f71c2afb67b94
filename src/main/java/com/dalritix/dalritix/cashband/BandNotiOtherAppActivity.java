/*
 * Lists apps whose notifications can be toggled individually. onCreate shows a progress dialog and
 * requests the list from PackageInfoManager.getNotiEnabledApps. The callback dismisses the
 * progress, wires the RecyclerView and fills the adapter. Each toggle in the adapter comes back
 * through onChange, which hands the changed InstallAppInfo to updateAppInfo on the same manager.
 */
package com.dalritix.dalritix.cashband;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.adapter.NotiSettingListAdapter;
import com.dalritix.dalritix.cashband.util.PackageInfoManager;
import com.dalritix.dalritix.model.InstallAppInfo;

import java.util.ArrayList;

public class BandNotiOtherAppActivity extends BaseActivity implements NotiSettingListAdapter.OnCheckedChanged {
    private ProgressDialog mProgress;
    private NotiSettingListAdapter mNotiSettingListAdapter;
    private PackageInfoManager mPackageInfoManager;

    private void initView(){
        RecyclerView rv_app_noti_list = (RecyclerView) findViewById(R.id.rv_app_noti_list);
        mNotiSettingListAdapter = new NotiSettingListAdapter(this);
        // Registers this activity so adapter toggles reach onChange.
        mNotiSettingListAdapter.setOnCheckedChanged(this);
        rv_app_noti_list.setAdapter(mNotiSettingListAdapter);
        rv_app_noti_list.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 다른 앱들 리스트 셋팅
     */
    private void setOtherAppList() {
        // Progress 생성
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.cashband_progress_message));
        mProgress.show();

        mPackageInfoManager = new PackageInfoManager(this);
        // initView runs only inside this callback, so the adapter stays null until the result
        // arrives.
        mPackageInfoManager.getNotiEnabledApps(new PackageInfoManager.OnAppFinderFinishListener() {
            @Override
            public void onResult(ArrayList<InstallAppInfo> installAppInfos) {
                mProgress.dismiss();
                initView();
                mNotiSettingListAdapter.setList(installAppInfos);
            }
        });
    }

    @Override
    public void onChange(InstallAppInfo installAppInfo) {
        // Uses the manager created in setOtherAppList; the adapter only exists after that manager
        // is set, so toggles can't come earlier.
        mPackageInfoManager.updateAppInfo(installAppInfo);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_other_noti_setting);
        setOtherAppList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress if the screen closes before the app list callback runs, so the
        // dialog window is not left attached to a destroyed activity.
        if (mProgress != null) mProgress.dismiss();
    }
}
