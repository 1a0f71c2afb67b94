/*
 * Lists found Bluetooth devices and reports which one the user taps. addItem appends one device at
 * a time and refreshes the whole list, and setList replaces the list wholesale. Each bound row
 * stores its position in its view tag and uses the adapter itself as its click listener. onClick
 * reads the tag back and hands the matching device to the registered OnItemClickListener.
 */
package com.dalritix.dalritix.cashband.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritix.dalritix.R;

import java.util.ArrayList;

public class SearchDeviceListAdapter extends RecyclerView.Adapter<SearchDeviceListAdapter.ViewHolder>
        implements View.OnClickListener {

    private ArrayList<BluetoothDevice> mList = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Duplicates are not filtered, so a device added twice shows up twice. The null check rebuilds
     * the list if setList was given null earlier.
     */
    public void addItem(BluetoothDevice device) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(device);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object. A null list gives zero rows.
     */
    public void setList(ArrayList<BluetoothDevice> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new empty list, so a list passed to setList earlier is not cleared.
     */
    public void removeAllItem() {
        mList = null;
        mList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_band_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The tag holds the position at bind time. onClick unboxes it to find the device.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        String deviceName;

        // Fall back to the MAC address when the device has no name
        if (!TextUtils.isEmpty(mList.get(position).getName())) {
            deviceName = mList.get(position).getName();
        } else {
            deviceName = mList.get(position).getAddress();
        }

        holder.tv_band_name.setText(deviceName);
    }

    @Override
    public int getItemCount() {
        if (mList == null)
            return 0;
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Clicks are ignored while no listener is registered.
            mOnItemClickListener.onItemClick(mList.get((int) v.getTag()));
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_band_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_band_name = (TextView) itemView.findViewById(R.id.tv_band_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BluetoothDevice data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
