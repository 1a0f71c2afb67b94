/*
 * Shows sport modes, each with an icon that reflects whether it is selected and lets the user
 * select up to SELECT_MAX_COUNT of them. Tapping an icon flips isSelect on the model object in the
 * list and adjusts mSelectCount. A full rebind then swaps the icon drawable. setList does not
 * count the items that are already selected, so callers seed that count through setSelectCount.
 */
package com.dalritix.dalritix.cashband.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.model.SportMode;

import java.util.ArrayList;

public class SportModeListAdapter extends RecyclerView.Adapter<SportModeListAdapter.ViewHolder>
        implements View.OnClickListener {

    private ArrayList<SportMode> mList;
    private Context mContext;

    /**
     * Upper limit on selected modes. A tap that would go past it is refused with a toast.
     */
    private final int SELECT_MAX_COUNT = 4;
    /**
     * Changed only by onClick and setSelectCount. If it does not match the isSelect flags in the
     * list, the limit check is off by the difference.
     */
    private int mSelectCount = 0;

    public SportModeListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public SportModeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_sport_mode, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SportModeListAdapter.ViewHolder holder, int position) {

        boolean isSelect = mList.get(position).isSelect;

        String drawableName;
        int drawableIdx;
        Drawable drawable;

        String baseDrawableName = mList.get(position).baseDrawableName;

        // Icon drawables are named with a "p" (selected) or "n" (normal) suffix
        if (isSelect) {
            drawableName = baseDrawableName + "p";
            // The drawable is looked up by name at runtime. For example, a base name of "run_"
            // resolves "run_p" when selected. If no drawable has that name, getIdentifier returns
            // 0 and getDrawable throws.
            drawableIdx = mContext.getResources()
                    .getIdentifier(drawableName, "drawable", mContext.getPackageName());
            drawable = mContext.getResources().getDrawable(drawableIdx);
        } else {
            drawableName = baseDrawableName + "n";
            drawableIdx = mContext.getResources()
                    .getIdentifier(drawableName, "drawable", mContext.getPackageName());
            drawable = mContext.getResources().getDrawable(drawableIdx);
        }

        holder.iv_mode_icon.setImageDrawable(drawable);

        // Only the icon carries the click and the position tag, so tapping the name text does not
        // toggle the selection.
        holder.iv_mode_icon.setTag(position);
        holder.iv_mode_icon.setOnClickListener(this);


        holder.tv_mode_name.setText(mList.get(position).name);
    }

    @Override
    public int getItemCount() {
        if (mList == null)
            return 0;
        return mList.size();
    }

    public void setList(ArrayList<SportMode> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setSelectCount(int count) {
        mSelectCount = count;
    }

    @Override
    public void onClick(View v) {

        // Deselecting is always allowed and frees one slot.
        if (mList.get((int) v.getTag()).isSelect) {
            mList.get((int) v.getTag()).isSelect = false;
            mSelectCount--;
        } else {

            // With 4 already selected, a fifth tap shows the toast and returns. Nothing changes
            // and nothing is redrawn.
            if (mSelectCount >= SELECT_MAX_COUNT) {
                Toast.makeText(mContext, "최대 4개까지 선택 가능합니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            mList.get((int) v.getTag()).isSelect = true;
            mSelectCount++;
        }

        // A full refresh rebinds every row, so the tapped icon switches between its "p" and "n"
        // drawable.
        notifyDataSetChanged();

    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_mode_icon;
        TextView tv_mode_name;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_mode_icon = (ImageView) itemView.findViewById(R.id.iv_mode_icon);
            tv_mode_name = (TextView) itemView.findViewById(R.id.tv_mode_name);
        }
    }
}
