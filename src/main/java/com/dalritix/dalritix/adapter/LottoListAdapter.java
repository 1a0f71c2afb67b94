/*
 * Lists lotto entries sorted by ascending point cost. Each row shows the entry's image, title,
 * description, cost and participant count, and, when the entry has winners, one winner's photo and
 * nickname. The constructor sorts the caller's list in place rather than a copy, so the caller
 * sees the new order and shares the list with this adapter. Row clicks go through the adapter
 * itself: the row position is stored in the row view's tag, and onClick hands the matching Lotto
 * to the registered OnItemClickListener.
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
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.Lotto;
import com.dalritix.dalritix.util.network.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LottoListAdapter extends RecyclerView.Adapter<LottoListAdapter.ViewHolder> implements View.OnClickListener {
    static public interface OnItemClickListener {
        public void onItemClick(View v, Lotto ldata);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout li_default_item;

        ImageView img;
        TextView title;
        TextView subtitle;
        TextView price;
        TextView people;

        LinearLayout winnerLayout;
        ImageView winnerProfile;
        TextView winnerText;

        private ViewHolder(View view) {
            super(view);
            li_default_item = (LinearLayout)view.findViewById(R.id.li_default_item);
            img = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.brand);
            price = (TextView) view.findViewById(R.id.price);
            people = (TextView) view.findViewById(R.id.people);
            winnerLayout = (LinearLayout) view.findViewById(R.id.winner_layout);
            winnerProfile = (ImageView) view.findViewById(R.id.winner_profile);
            winnerText = (TextView) view.findViewById(R.id.winner_text);
        }
    }

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private ArrayList<Lotto> mItemList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public LottoListAdapter(Context context, ArrayList<Lotto> list) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mItemList = list;

        Collections.sort(mItemList, new Comparator<Lotto>() {
            @Override
            public int compare(Lotto obj1, Lotto obj2) {
                // For example, points 1000 and 300 give 1000 - 300 = 700, so the 300 entry comes
                // first.
                return obj1.point - obj2.point;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_lotto_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is rewritten on every bind so that a recycled row reports its current position
        // to onClick.
        holder.li_default_item.setOnClickListener(this);
        holder.li_default_item.setTag(position);

        Lotto item = mItemList.get(position);
        Picasso.with(mContext)
                .load(item.imgUrl)
                .placeholder(R.drawable.im_placeholder_small)
                .into(holder.img);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.description);
        holder.price.setText(Utils.numberFormat(item.point));

        // Sorts the entry's own winner list in place on every bind, by ascending birthday, and
        // then shows the last element, the winner whose birthday compares greatest.
        if (item.winnerList.size() > 0) {
            Collections.sort(item.winnerList, new Comparator<User>() {
                @Override
                public int compare(User u1, User u2) {
                    return u1.birthday.compareTo(u2.birthday);
                }
            });
            holder.winnerLayout.setVisibility(View.VISIBLE);
            User winner = item.winnerList.get(item.winnerList.size()-1);
            String profileUrl = winner.profileUrl;
            // An http value is loaded directly; any other value is resolved through ImageUrlCache.
            // Both branches use a circle crop.
            if (profileUrl.startsWith("http")) {
                Picasso.with(mContext).load(profileUrl)
                        .placeholder(R.drawable.img_mypage)
                        .transform(new CircleTransformation())
                        .into(holder.winnerProfile);
            } else {
                Picasso.with(mContext).load(ImageUrlCache.getInstance().getImageUrl(profileUrl))
                        .placeholder(R.drawable.img_mypage)
                        .transform(new CircleTransformation())
                        .into(holder.winnerProfile);
            }
            // Every "%s" in the resource string is replaced with the nickname as plain text rather
            // than through format arguments.
            holder.winnerText.setText(mContext.getString(R.string.lotto_winner).replace("%s", winner.nickname));
        } else {
            // Hidden for entries without winners, so a recycled row does not keep an earlier
            // entry's winner.
            holder.winnerLayout.setVisibility(View.GONE);
        }

        // The participant count is put into the string resource by the same text replacement as
        // the winner line.
        holder.people.setText(mContext.getString(R.string.lotto_apply).replace("%s", String.valueOf(item.pariticipants)));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }


    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.li_default_item:
                if ( mOnItemClickListener != null ) {
                    mOnItemClickListener.onItemClick(v, mItemList.get((Integer)v.getTag()));
                }
                break;
        }
    }

    /**
     * While the listener is null, row taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

}
