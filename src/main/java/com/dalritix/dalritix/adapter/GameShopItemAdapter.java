/*
 * Lists heart packages for sale, sorted by ascending price in a private copy of the given list.
 * Each row shows the price, an image loaded with Picasso and the heart amount. When the base and
 * promoted counts differ, the base count is shown struck through beside the promoted count. The
 * adapter is the click listener for every buy button: binding stores the row position in the
 * button's tag, and onClick reads it back to hand the matching item to the OnItemClickListener
 * given to setOnItemClickListener.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.GameShopItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GameShopItemAdapter extends RecyclerView.Adapter<GameShopItemAdapter.ViewHolder> implements View.OnClickListener  {
    /**
     * Receives the tapped button and the GameShopItem shown in its row.
     */
    static public interface OnItemClickListener {
        public void onHeartBuy(View v, GameShopItem shopItem);
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_price;

        ImageView iv_heartrate_icon;

        RelativeLayout rl_heart_type_1;
        LinearLayout rl_heart_type_2;

        TextView tv_heart;
        TextView tv_heart_org;
        TextView tv_heart_sale;

        RelativeLayout rl_buy_heart;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_price = (TextView) itemView.findViewById(R.id.tv_price);

            iv_heartrate_icon = (ImageView) itemView.findViewById(R.id.iv_heartrate_icon);

            rl_heart_type_1 = (RelativeLayout) itemView.findViewById(R.id.rl_heart_type_1);
            rl_heart_type_2 = (LinearLayout) itemView.findViewById(R.id.rl_heart_type_2);

            tv_heart = (TextView) itemView.findViewById(R.id.tv_heart);
            tv_heart_org = (TextView) itemView.findViewById(R.id.tv_heart_org);
            tv_heart_sale = (TextView) itemView.findViewById(R.id.tv_heart_sale);

            rl_buy_heart = (RelativeLayout) itemView.findViewById(R.id.rl_buy_heart);
        }
    }

    private Context mContext;
    private ArrayList<GameShopItem> mList;

    private OnItemClickListener mOnItemClickListener;

    public GameShopItemAdapter(Context context, ArrayList<GameShopItem> list) {
        mContext = context;
        mList = list;
        // Copies the list so that sorting leaves the caller's order as it was.
        mList = new ArrayList<>();
        mList.addAll(list);

        Collections.sort(mList, new Comparator<GameShopItem>() {
            @Override
            public int compare(GameShopItem obj1, GameShopItem obj2) {
                // Ascending price: items priced 500 and 1000 give 500 - 1000 = -500, so the 500
                // item comes first.
                return obj1.price-obj2.price;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GameShopItem item = mList.get(position);

        holder.tv_price.setText(Utils.numberFormat(item.price)+" 캐시");
        // One listener serves all rows, and the tag is rewritten on every bind so that a recycled
        // button always reports its current position.
        holder.rl_buy_heart.setOnClickListener(this);
        holder.rl_buy_heart.setTag(position);

        Picasso.with(mContext)
                .load(item.imageUrl)
                .into(holder.iv_heartrate_icon);

        // Equal count and promoted values mean there is no bonus, so only the single heart label
        // is shown. Otherwise, for example, count 10 and promoted 12 show 10 struck through next
        // to "12 하트".
        if (item.count == item.promoted) {
            holder.rl_heart_type_1.setVisibility(View.VISIBLE);
            holder.rl_heart_type_2.setVisibility(View.GONE);
            holder.tv_heart.setText(item.promoted+" 하트");
        } else {
            holder.rl_heart_type_1.setVisibility(View.GONE);
            holder.rl_heart_type_2.setVisibility(View.VISIBLE);

            holder.tv_heart_org.setText(item.count+"");
            holder.tv_heart_sale.setText(item.promoted+" 하트");
            // The OR adds the strike-through flag and keeps the view's other paint flags.
            holder.tv_heart_org.setPaintFlags(holder.tv_heart_org.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_game_shop,parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes onBindViewHolder has stored an Integer position in the tag of the
        // clicked button.
        switch(v.getId()) {
            case R.id.rl_buy_heart:
                if ( mOnItemClickListener != null ) {
                    mOnItemClickListener.onHeartBuy(v, mList.get((Integer)v.getTag()));
                }
                break;

        }
    }

    /**
     * May be called at any time; while the listener is null, taps on a buy button do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

}
