/*
 * Shows one checkbox row for each entry of a caller-owned Boolean list, and each value gives that
 * row's checked state. All rows share one click listener, set on the whole row view. Each row view
 * carries its position as a tag, so the listener can look up the matching entry. The list is held
 * by reference, so its size and values are read whenever rows are counted and bound.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalritix.dalritix.R;

import java.util.ArrayList;

public class MyTeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View.OnClickListener mOnClickListener;
    private ArrayList<Boolean> booleans;


    public MyTeamListAdapter(Context context, View.OnClickListener onClickListener, ArrayList<Boolean> booleans) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mOnClickListener = onClickListener;
        this.booleans = booleans;
    }

    @Override
    public int getItemCount() {
        return booleans.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The Integer tag is how the shared click listener learns which position was clicked. It
        // is set again on every bind, so a recycled row never keeps an old index.
        holder.itemView.setTag(position);
        ((VIewHolder) holder).cb_select_group.post(new Runnable() {
            @Override
            public void run() {
                ((VIewHolder) holder).cb_select_group.setChecked(booleans.get(position));
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VIewHolder(mLayoutInflater.inflate(R.layout.my_group_list_item, parent, false), mOnClickListener);
    }


    public class VIewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_select_group)
        AppCompatCheckBox cb_select_group;

        public VIewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(onClickListener);
        }
    }

}
