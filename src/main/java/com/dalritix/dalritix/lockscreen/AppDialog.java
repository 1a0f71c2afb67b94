/*
 * Shows a dimmed dialog listing installed non-system apps, sorted by label, and records the tapped
 * app in a local MapDB file. The constructor builds the adapter in a background task, then
 * attaches it on the UI thread and hides the progress bar. A tap maps the list position to an
 * adapter item and passes it to writeAppToDB, which stores package name to label, sends message 0
 * to the caller's Handler and dismisses the dialog. The context passed in must be an Activity,
 * because it becomes the owner activity used for the UI thread and the package manager.
 */
package com.dalritix.dalritix.lockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentNavigableMap;

import org.mapdb.DB;
import org.mapdb.DBMaker;

public class AppDialog extends Dialog {
    private Context ctx;
    private AppDialogAdapter adapter;
    private PullToRefreshListView listView;
    private ProgressBar progress;
    private TextView title;

    public AppDialog(final Context context, final Handler handler) {
        super(context);
        ctx = context;
        // The cast throws ClassCastException for a non-Activity context; getOwnerActivity() later
        // depends on this owner being set.
        setOwnerActivity((Activity) ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Replacing the window attributes with FLAG_DIM_BEHIND and a dimAmount of 0.8 darkens the
        // screen behind the dialog by 80 percent.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_app);
        title = (TextView) findViewById(R.id.title);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        progress = (ProgressBar) findViewById(R.id.progress);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts one header row ahead of the adapter rows, so
                // list position 1 is adapter item 0.
                ApplicationInfo item = (ApplicationInfo) adapter.getItem(position - 1);
                writeAppToDB(item, handler);
            }
        });

        // Building the adapter queries and sorts every installed app, so it runs off the UI
        // thread; only the view changes are posted back through runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                adapter = new AppDialogAdapter();
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        progress.setVisibility(View.GONE);
                        title.setText(ctx.getString(R.string.lockscreen_app));
                    }
                });
                return null;
            }
        }.execute();
    }

    private void writeAppToDB(final ApplicationInfo item, final Handler handler) {
        final PackageManager pm = getOwnerActivity().getPackageManager();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Called before MapDB opens dalritix.db in the dalritix directory on external
                // storage.
                Utils.checkAppDir();
                DB db = DBMaker
                        .newFileDB(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix/" + "dalritix.db"))
                        .closeOnJvmShutdown()
                        .make();

                // The map is keyed by package name, so picking the same app again overwrites its
                // label instead of adding a second entry.
                ConcurrentNavigableMap<String, String> map = db.getTreeMap("db_table_applist");
                map.put(item.packageName, item.loadLabel(pm).toString());
                // Commit comes before close so the put is written to the file; Handler message 0
                // then tells the owner that the write has finished.
                db.commit();
                db.close();
                handler.sendEmptyMessage(0);
                dismiss();
                return null;
            }
        }.execute();
    }

    /**
     * Loads the installed app list once, in the constructor, and serves every row from it.
     */
    class AppDialogAdapter extends BaseAdapter {
        private List<ApplicationInfo> appList;
        private PackageManager pm;

        public AppDialogAdapter() {
            pm = ctx.getPackageManager();
            appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            // Removing at index i shifts the next app into slot i, so i-- makes the loop check
            // that slot again; for [sysA, sysB, userC] both system entries go and userC stays.
            for (int i=0; i<appList.size(); i++) {
                if ((appList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    appList.remove(i--);
                }
            }
            // Comparing rhs to lhs sorts labels in descending order, so "Zeta" comes before
            // "Alpha"; each comparison loads both labels from the PackageManager again.
            Collections.sort(appList, new Comparator<ApplicationInfo>() {
                @Override
                public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                    return rhs.loadLabel(pm).toString().compareTo(lhs.loadLabel(pm).toString());
                }
            });
        }

        @Override
        public int getCount() {
            return appList != null ? appList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return appList != null ? appList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_app, null);
                holder.image = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ApplicationInfo appInfo = appList.get(position);
            holder.title.setText(appInfo.loadLabel(pm));
            holder.image.setImageDrawable(appInfo.loadIcon(pm));
            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView title;
        }
    }
}
