/*
 * Lists installed apps in a RecyclerView, showing each app's icon and name. Outside
 * BandNotiMainAppActivity each row also shows a switch. Toggling a switch writes isEnabled as 1 or
 * 0 into the matching InstallAppInfo and passes that object to the OnCheckedChanged listener.
 * setList sorts the apps by name, ignoring case, before displaying them.
 */
package com.dalritix.dalritix.cashband.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.BandNotiMainAppActivity;
import com.dalritix.dalritix.model.InstallAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotiSettingListAdapter extends RecyclerView.Adapter<NotiSettingListAdapter.ViewHolder> implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    /**
     * Decided once from the context type. In BandNotiMainAppActivity the switch is never made
     * visible here, so it keeps the layout's visibility.
     */
    private boolean isOtherActivityList = true;
    private ArrayList<InstallAppInfo> mList;
    private OnCheckedChanged listener;

    public NotiSettingListAdapter(Context context) {
        this.mContext = context;
        if(mContext instanceof BandNotiMainAppActivity) {
            isOtherActivityList = false;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_app_noti_switch, parent, false));
    }

    @Override
    public void onBindViewHolder(NotiSettingListAdapter.ViewHolder holder, int position) {
        try {
            // If the package is not found, the catch only logs, and the name and switch for that
            // row are left unset.
            Drawable icon = mContext.getPackageManager().getApplicationIcon(mList.get(position).appPackage);
            holder.iv_app_icon.setImageDrawable(icon);
            holder.tv_app_name.setText(mList.get(position).name);
            if(isOtherActivityList) {
                holder.sw_app.setVisibility(View.VISIBLE);
                holder.sw_app.setChecked(mList.get(position).isEnabled == 1);
                holder.sw_app.setOnCheckedChangeListener(this);
                // The position stored in the tag lets the single shared listener find the right
                // list item.
                holder.sw_app.setTag(position);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView does not reuse
        // a holder for a different position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setList(ArrayList<InstallAppInfo> list) {
        // Sorts the passed list in place, case-insensitively by name.
        Collections.sort(list, new Comparator<InstallAppInfo>() {
            @Override
            public int compare(InstallAppInfo o1, InstallAppInfo o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        });
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles that arrive before a list is set are ignored.
        if(mList == null || mList.size() == 0) return;
        InstallAppInfo app = mList.get((int)buttonView.getTag());
        app.isEnabled = isChecked ? 1 : 0;
        // setOnCheckedChanged must be called before any switch is toggled.
        listener.onChange(app);

    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_app_icon;
        private TextView tv_app_name;
        private SwitchCompat sw_app;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_app_icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            tv_app_name = (TextView) itemView.findViewById(R.id.tv_app_name);
            sw_app = (SwitchCompat) itemView.findViewById(R.id.sw_app);
        }
    }

    public interface OnCheckedChanged {
        void onChange(InstallAppInfo app);
    }

    public void setOnCheckedChanged(OnCheckedChanged listener) {
        this.listener = listener;
    }
}
