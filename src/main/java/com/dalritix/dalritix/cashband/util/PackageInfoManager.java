/*
 * Keeps a database of installed apps and whether band notifications are enabled for each, and
 * builds app lists from the package manager. The constructor opens a BandDBHelper, and every
 * query, insert and update goes through it. setDefaultApps seeds the table with two fixed
 * packages, each dial-capable app and the default SMS app, all enabled. getNotiEnabledApps scans
 * launcher apps on a background thread, drops those already stored under a default name, stores
 * unseen ones as disabled, and hands the list to a listener on the main thread. isAppDBEmpty tells
 * a caller whether the table has no rows yet.
 */
package com.dalritix.dalritix.cashband.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;

import com.dalritix.dalritix.model.InstallAppInfo;
import com.dalritix.dalritix.util.db.BandDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageInfoManager {

    /**
     * Values stored in InstallAppInfo.isEnabled; updateAppInfo(String, boolean) maps a checked
     * state to 1 and an unchecked one to 0.
     */
    public static final int BAND_NOTIFICATION_DISABLED = 0;
    public static final int BAND_NOTIFICATION_ENABLED = 1;

    /**
     * Receives a list built in doInBackground; it is called from onPostExecute, so it runs on the
     * main thread.
     */
    public interface OnAppFinderFinishListener{
        void onResult(ArrayList<InstallAppInfo> list);
    }
    /**
     * Names of an AppOpsManager method and field that isNotificationEnabled looks up by reflection
     * rather than calling directly.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private final String mKakaoPackageName = "com.kakao.talk";
    private final String mFaceBookPackageName = "com.facebook.katana";
    private Context mContext;
    private BandDBHelper mDBHelper;
    /**
     * Names looked up by getDefaultApps; they equal the name fields setDefaultApps writes, so
     * every row seeded there is found again by name.
     */
    private String[] mDefaultApp = {"카카오톡", "페이스북", "메시지", "전화"};



    /**
     * The context serves the system services, the package manager and the database helper, so it
     * must outlive this object.
     */
    public PackageInfoManager(Context context){
        mContext = context;
        mDBHelper = new BandDBHelper(mContext, null, BandDBHelper.DB_VERSION);

    }

    /**
     * Resolves the package's uid, reads the notification op code from AppOpsManager and asks
     * checkOpNoThrow for the mode of that op. Returns false when the package is not installed or
     * when any reflection step throws.
     */
    private boolean isNotificationEnabled(String packageName) {
        AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
                appOpsClass = Class.forName(AppOpsManager.class.getName());
            }


            // checkOpNoThrow takes (op, uid, package) and returns a mode instead of throwing when
            // the op is denied.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The op code is a static int, so the object passed to get is not used for the read.
            int value = (Integer)opPostNotificationValue.get(Integer.class);

            int mode = (Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, packageName);
            // 0 means the operation is allowed
            return (mode == 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<InstallAppInfo> getAllList(){
        return mDBHelper.selectAllAppInfo();
    }

    public ArrayList<InstallAppInfo> getAppInfoFromAppName(String appName){
        return mDBHelper.selectAppInfoFromName(appName);
    }

    /**
     * getNotiEnabledApps treats a null result from this lookup as an app that has not been stored
     * yet.
     */
    public InstallAppInfo getAppInfoFromPackage(String packageName){
        return mDBHelper.selectAppInfoFromPackage(packageName);
    }

    /**
     * Queries every activity that answers ACTION_DIAL off the main thread and passes the result to
     * the listener. Entries carry package, icon and an enabled flag of 1 but no name; a package
     * with several dial activities yields several entries.
     */
    public void getCallApps(final OnAppFinderFinishListener listener){
        new AsyncTask<Void, Void, ArrayList<InstallAppInfo>>() {
            @Override
            protected ArrayList<InstallAppInfo> doInBackground(Void... voids) {
                ArrayList<InstallAppInfo> list = new ArrayList<>();
                final PackageManager pm = mContext.getPackageManager();
                //get a list of apps that can handle dialing.
                List<ResolveInfo> appList = pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL, null), 0);

                for(ResolveInfo r : appList){
                    ActivityInfo info;
                    try {
                        info = r.activityInfo;
                        InstallAppInfo appInfo = new InstallAppInfo();
                        appInfo.appPackage = info.packageName;
                        // If the package disappears between the query and this lookup,
                        // NameNotFoundException skips only that entry.
                        appInfo.icon = mContext.getPackageManager().getApplicationIcon(appInfo.appPackage);
                        appInfo.isEnabled = 1;
                        list.add(appInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<InstallAppInfo> installAppInfoArrayList) {
                super.onPostExecute(installAppInfoArrayList);
                listener.onResult(installAppInfoArrayList);
            }
        }.execute();
    }

    /**
     * Concatenates the rows stored under each mDefaultApp name, in array order; a name with
     * several rows, such as one per dialer, contributes all of them, and null rows are dropped.
     */
    public ArrayList<InstallAppInfo> getDefaultApps(){
        ArrayList<InstallAppInfo> list = new ArrayList<>();
        for (int i = 0; i < mDefaultApp.length; i++) {
            ArrayList<InstallAppInfo> listApp = getAppInfoFromAppName(mDefaultApp[i]);

            for (InstallAppInfo info: listApp) {
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }
    /**
     * Returns the default SMS package: from the Telephony API on KitKat and later, otherwise from
     * the secure setting, by resolving that package's launch activity.
     */
    public String getDefaultMessageApp(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(mContext);
        }
        String defaultApplication = Settings.Secure.getString(mContext.getContentResolver(), "sms_default_application");

        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(defaultApplication);
        ActivityInfo ai = pm.resolveActivity(intent, 0).activityInfo;
        return ai.packageName;
    }

    /**
     * Builds the list of launcher apps whose notification op is allowed, leaving out apps already
     * stored under a default name, and returns it through the listener.
     */
    public void getNotiEnabledApps(final OnAppFinderFinishListener listener){
        new AsyncTask<Object,Object,ArrayList<InstallAppInfo>>(){
            @Override
            protected ArrayList<InstallAppInfo> doInBackground(Object... params) {
                ArrayList<InstallAppInfo> list = new ArrayList<>();
                final PackageManager pm = mContext.getPackageManager();
                //get a list of launcher apps.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
                // Loaded once before the loop so the database is not queried again for every
                // launcher package.
                ArrayList<InstallAppInfo> listDefaultApp = getDefaultApps();
                boolean isNoti;
                for(ResolveInfo r: packages) {
                    ActivityInfo info;
                    try {
                        info = r.activityInfo;

                        if (isNotificationEnabled(info.packageName)) {
                            isNoti = false;
                            InstallAppInfo appInfo = new InstallAppInfo();
                            InstallAppInfo app = getAppInfoFromPackage(info.packageName);
                            if (app != null) {
                                // Only an app already in the database can match a default entry;
                                // an unstored app is never excluded here.
                                for (InstallAppInfo installAppInfo : listDefaultApp){
                                    if (app.appPackage.equals(installAppInfo.appPackage)) {
                                        Log.d("LIST", "doInBackground: "+installAppInfo.appPackage);
                                        isNoti = true;
                                    }
                                }
                            }
                            // Stored apps are returned with their stored enabled state. A new app
                            // gets its label and icon, is saved as disabled and is returned, so
                            // the next scan finds it through getAppInfoFromPackage.
                            if (!isNoti) {
                                if (app != null) {
                                    list.add(app);
                                } else {
                                    appInfo.name = info.loadLabel(pm).toString();
                                    appInfo.appPackage = info.packageName;
                                    appInfo.icon = mContext.getPackageManager().getApplicationIcon(appInfo.appPackage);
                                    appInfo.isEnabled = BAND_NOTIFICATION_DISABLED;
                                    list.add(appInfo);
                                    insertDBApp(appInfo);
                                }
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();

                    }
                }

                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<InstallAppInfo> applicationInfoArrayList) {
                super.onPostExecute(applicationInfoArrayList);
                listener.onResult(applicationInfoArrayList);

            }
        }.execute();
    }


    public void insertDBApp(InstallAppInfo appInfo){
        mDBHelper.insertAppInfo(appInfo);
    }

    /**
     * True when the helper returns null or a list with no elements.
     */
    public boolean isAppDBEmpty(){
        ArrayList<InstallAppInfo> list = mDBHelper.selectAllAppInfo();
        if (list == null || list.size() == 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Seeds the table with enabled rows for the fixed packages, the dialers and the default SMS
     * app.
     */
    public void setDefaultApps(){
        InstallAppInfo appKakao = new InstallAppInfo();
        appKakao.name = "카카오톡";
        appKakao.appPackage = mKakaoPackageName;
        appKakao.isEnabled = BAND_NOTIFICATION_ENABLED;
        insertDBApp(appKakao);

        InstallAppInfo appFacebook = new InstallAppInfo();
        appFacebook.name = "페이스북";
        appFacebook.appPackage = mFaceBookPackageName;
        appFacebook.isEnabled = BAND_NOTIFICATION_ENABLED;
        insertDBApp(appFacebook);

        // Dialer rows are inserted only when the background query finishes, after the message row
        // below, so they are not yet present when this method returns.
        getCallApps(new OnAppFinderFinishListener() {
            @Override
            public void onResult(ArrayList<InstallAppInfo> list) {
                for (InstallAppInfo appInfo : list) {
                    InstallAppInfo callApp = new InstallAppInfo();
                    callApp.name = "전화";
                    callApp.appPackage = appInfo.appPackage;
                    callApp.isEnabled = BAND_NOTIFICATION_ENABLED;
                    insertDBApp(callApp);
                }
            }
        });

        // Saved under the name getDefaultApps searches for, so getNotiEnabledApps leaves this
        // package out of its list.
        InstallAppInfo appMessage = new InstallAppInfo();
        appMessage.name = "메시지";
        appMessage.appPackage = getDefaultMessageApp();
        appMessage.isEnabled = BAND_NOTIFICATION_ENABLED;
        insertDBApp(appMessage);

    }

    public void updateAppInfo(InstallAppInfo appInfo){
        mDBHelper.updateAppInfo(appInfo);
    }

    /**
     * Sends a record with only the package and enabled flag set; name and icon stay at their
     * defaults on the object passed to the helper.
     */
    public void updateAppInfo(String packageName, boolean isChecked){
        InstallAppInfo app = new InstallAppInfo();
        app.appPackage = packageName;
        if (isChecked) {
            app.isEnabled = BAND_NOTIFICATION_ENABLED;
        }else{
            app.isEnabled = BAND_NOTIFICATION_DISABLED;
        }
        mDBHelper.updateAppInfo(app);
    }


}
