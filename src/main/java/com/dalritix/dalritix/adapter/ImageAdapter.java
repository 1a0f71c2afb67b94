/*
 * Shows a growing list of images in a RecyclerView, each loaded by Picasso from a URL string.
 * addItem creates the list on first use, appends the URL and calls notifyDataSetChanged, so every
 * visible row is rebound after each addition. Until the first addItem call the adapter reports
 * zero items.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalritix.dalritix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>  {
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_content = (ImageView) itemView.findViewById(R.id.iv_content);
        }
    }

    private Context mContext;
    /**
     * Stays null until the first addItem call, which is why getItemCount checks for null.
     */
    private ArrayList<String> urls;

    public ImageAdapter(Context context) {
        mContext = context;
    }

    public void addItem(String url) {
        if ( urls == null ) {
            urls = new ArrayList<>();
        }

        urls.add(url);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if ( urls == null ) return 0;
        return urls.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // The position is always below urls.size(), because RecyclerView only binds positions below
      // getItemCount.
      Picasso.with(mContext).load(urls.get(position)).into(holder.iv_content);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_image,parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
}
