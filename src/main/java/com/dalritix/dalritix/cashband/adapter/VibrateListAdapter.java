/*
 * Shows vibrate modes as a single-choice list with radio buttons. The name given to the
 * constructor preselects the first row whose modeName equals it, the first time that row is bound.
 * After that, lastCheckedPosition alone decides which radio is checked. A row click stores the new
 * position, rebinds every row and passes the chosen mode to the listener.
 */
package com.dalritix.dalritix.cashband.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.model.VibrateMode;

import java.util.List;

public class VibrateListAdapter extends RecyclerView.Adapter<VibrateListAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Until setList is called, getItemCount reports zero rows.
     */
    private List<VibrateMode> mList = null;
    private OnItemClickListener mOnItemClickListener;

    /**
     * A null or empty name means no row starts preselected.
     */
    private String mSelectedItemName;
    /**
     * -1 means no row is checked yet.
     */
    private int lastCheckedPosition = -1;

    public VibrateListAdapter(String selectedItemName) {
        mSelectedItemName = selectedItemName;
    }

    @Override
    public int getItemCount() {
        if (mList == null)
            return 0;
        return mList.size();
    }

    public void setList(List<VibrateMode> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public VibrateListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_vibrate_mode, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VibrateListAdapter.ViewHolder holder, int position) {

        // Example: with names A, B and C and "B" preselected, binding row 1 checks it and sets
        // lastCheckedPosition to 1. Tapping row 2 then moves the check to row 2 only.
        final VibrateMode data = mList.get(position);

        // The initially selected name is applied once, then the last clicked position decides
        if (!TextUtils.isEmpty(mSelectedItemName)
                && mSelectedItemName.equals(data.modeName)) {
            holder.rb_mode_select.setChecked(true);
            // The name is cleared after its first match, so later binds rely only on
            // lastCheckedPosition, which is set to the matched row here.
            lastCheckedPosition = position;
            mSelectedItemName = null;
        } else {
            holder.rb_mode_select.setChecked(position == lastCheckedPosition);
        }

        holder.tv_mode_name.setText(data.modeName);

        // The radio button only shows the state set during binding. The checked row is chosen
        // through the row's click handler.
        holder.rb_mode_select.setClickable(false);

        holder.itemView.setOnClickListener(this);
        // The tag stores the bind-time position, which onClick reads back.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // The position is stored before the refresh, so the rebind checks the tapped row and
        // unchecks the others. The listener must be set before any click, because it is called
        // without a null check.
        lastCheckedPosition = (int) v.getTag();
        notifyDataSetChanged();
        mOnItemClickListener.onItemClick(mList.get((int) v.getTag()));
    }

    /**
     * Caches the name text and radio button views for each inflated row.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_mode_name;
        private RadioButton rb_mode_select;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_mode_name = (TextView) itemView.findViewById(R.id.tv_mode_name);
            rb_mode_select = (RadioButton) itemView.findViewById(R.id.rb_mode_select);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(VibrateMode mode);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
