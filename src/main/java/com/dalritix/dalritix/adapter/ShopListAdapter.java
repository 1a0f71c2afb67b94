/*
 * Shows ShopCategory items as RecyclerView rows from adapter_shop_list, each with an image loaded
 * through Picasso and a title. On bind, the whole row becomes clickable, with the adapter as
 * handler and the row position stored as the view's tag. onClick turns that tag back into an index
 * into mItemList and passes the matching ShopCategory to the listener, if one is set. The list is
 * held by reference, not copied.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.network.model.ShopCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private ArrayList <ShopCategory> mItemList;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater inflater;

    public interface OnItemClickListener {
        void onItemClick(View view, ShopCategory item);
    }

    public ShopListAdapter(Context context, ArrayList <ShopCategory> itemList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mItemList = itemList;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_shop_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.li_default_item.setOnClickListener(this);
        // The tag must stay the Integer position, because onClick casts it to int and uses it as
        // the list index.
        holder.li_default_item.setTag(position);

        ShopCategory item = mItemList.get(position);

        // im_placeholder shows while the image loads; no error drawable or resize is set, so the
        // image keeps the size it has when loaded.
        Picasso.with(mContext).load(item.imageUrl).placeholder(R.drawable.im_placeholder).into(holder.img);
        holder.title.setText(item.title);

    }

    /**
     * Finds the row's clickable container, image and title once per inflated row.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView title;
        LinearLayout li_default_item;

        private ViewHolder(View itemView) {
            super(itemView);
            li_default_item = (LinearLayout) itemView.findViewById(R.id.li_default_item);
            img = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row container's id is handled; clicks from any other view do nothing, as do all
        // clicks when no listener is set.
        switch (v.getId()) {
            case R.id.li_default_item:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItemList.get((int) v.getTag()));
                }
                break;

        }
    }

    /**
     * Replaces any earlier listener; null stops click callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


}
