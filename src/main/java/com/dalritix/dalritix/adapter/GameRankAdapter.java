/*
 * Shows a leaderboard in a RecyclerView. The constructor copies the given rankings, trims each
 * score string and sorts the copy from highest to lowest score, and binding then draws each row
 * from that fixed order. A row's position is its rank: the first three rows get medal images and
 * later rows show the position plus one as text. Profile photos load through Picasso, cropped by
 * CircleTransformation, either straight from an http URL or through ImageUrlCache for other
 * values. The list is not changed after construction, so a new ranking needs a new adapter.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.GameRank;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameRankAdapter extends RecyclerView.Adapter<GameRankAdapter.ViewHolder>  {
    /**
     * Holds the six row views, looked up once per inflated row so that binding does not repeat the
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_user_photo;
        private TextView iv_user_name;
        private TextView iv_user_score;
        private TextView iv_user_cash;
        private ImageView iv_top_rank_icon;
        private TextView tv_user_rank;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_user_photo = (ImageView) itemView.findViewById(R.id.iv_user_photo);
            iv_user_name = (TextView) itemView.findViewById(R.id.iv_user_name);
            iv_user_score = (TextView) itemView.findViewById(R.id.iv_user_score);
            iv_user_cash = (TextView) itemView.findViewById(R.id.iv_user_cash);
            iv_top_rank_icon = (ImageView) itemView.findViewById(R.id.iv_top_rank_icon);
            tv_user_rank = (TextView) itemView.findViewById(R.id.tv_user_rank);
        }
    }

    private Context mContext;
    /**
     * A private copy of the caller's list, so sorting does not reorder the caller's list; the
     * GameRank objects themselves are still shared with the caller.
     */
    private ArrayList<GameRank> mList;

    public GameRankAdapter(Context context, List<GameRank> list) {
        mContext = context;
        mList = new ArrayList<>();
        mList.addAll(list);

        //score trim
        for (int i=0; i<mList.size(); i++) {
            // Trimming must happen before sorting because Integer.valueOf does not accept
            // surrounding spaces, so " 300" would throw in the comparator and in onBindViewHolder.
            // This writes back into the caller's GameRank objects.
            if (mList.get(i).score != null) {
                mList.get(i).score = mList.get(i).score.trim();
            }
        }

        // Sorts descending as obj2 - obj1. For example, scores 300 and 120 give 120 - 300 = -180,
        // so 300 comes first. A null or empty score counts as 0.
        Collections.sort(mList, new Comparator<GameRank>() {
            @Override
            public int compare(GameRank obj1, GameRank obj2) {
                int obj1Score = 0;
                int obj2Score = 0;

                // A score that is only whitespace is empty after trimming and so also counts as 0
                // here.
                if (obj1.score != null && !obj1.score.isEmpty()) {
                    obj1Score = Integer.valueOf(obj1.score);
                }
                if (obj2.score != null && !obj2.score.isEmpty()) {
                    obj2Score = Integer.valueOf(obj2.score);
                }

                return obj2Score-obj1Score;
            }
        });
    }

    @Override
    public int getItemCount() {
        if ( mList == null ) return 0;
        return mList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GameRank item = mList.get(position);

        holder.iv_user_name.setText(item.nickname);
        // Matches the comparator: a null or empty score shows as 0, and any other score is parsed
        // and passed to Utils.numberFormat.
        if(item.score == null || item.score.equals("")){
            holder.iv_user_score.setText("0");
        }else{
            holder.iv_user_score.setText(Utils.numberFormat(Integer.valueOf(item.score)));
        }
        // The cash suffix is added after the reward is formatted.
        holder.iv_user_cash.setText(Utils.numberFormat(item.reward)+"캐시");

        // Rows are recycled, so every branch sets the visibility of both the icon and the rank
        // text; otherwise a row reused from the top three could keep its medal at a later
        // position.
        if(position == 0){
            holder.iv_top_rank_icon.setVisibility(View.VISIBLE);
            holder.tv_user_rank.setVisibility(View.GONE);
            holder.iv_top_rank_icon.setImageResource(R.drawable.img_ranking_one);
        }else if(position == 1){
            holder.iv_top_rank_icon.setVisibility(View.VISIBLE);
            holder.tv_user_rank.setVisibility(View.GONE);
            holder.iv_top_rank_icon.setImageResource(R.drawable.img_ranking_second);
        }else if(position == 2){
            holder.iv_top_rank_icon.setVisibility(View.VISIBLE);
            holder.tv_user_rank.setVisibility(View.GONE);
            holder.iv_top_rank_icon.setImageResource(R.drawable.img_ranking_third);
        }else{
            // INVISIBLE hides the icon but keeps its space in the layout; position 3, for example,
            // shows the text "4".
            holder.iv_top_rank_icon.setVisibility(View.INVISIBLE);
            holder.tv_user_rank.setVisibility(View.VISIBLE);
            holder.tv_user_rank.setText(String.valueOf(position+1));
        }

        String profileUrl = item.profileUrl;
        if ( profileUrl == null || profileUrl.isEmpty() ) {
            // Cancelling any pending Picasso load on this recycled ImageView keeps an earlier
            // row's photo from arriving after the default portrait has been set.
            Picasso.with(mContext).cancelRequest(holder.iv_user_photo);
            holder.iv_user_photo.setImageResource(R.drawable.img_portrait_default);
            return;
        }

        // Values that do not start with http are passed to ImageUrlCache.getInstance().getImageUrl
        // to get the URL to load; both branches use the same placeholder and circle crop.
        if (!profileUrl.startsWith("http")) {
            Picasso.with(mContext)
                    .load(ImageUrlCache.getInstance().getImageUrl(profileUrl))
                    .placeholder(R.drawable.img_mypage)
                    .transform(new CircleTransformation())
                    .into(holder.iv_user_photo);
        } else {
            Picasso.with(mContext)
                    .load(profileUrl)
                    .placeholder(R.drawable.img_mypage)
                    .transform(new CircleTransformation())
                    .into(holder.iv_user_photo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_game_rank,parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
}
