/*
 * Shows friends ranked by step count in a RecyclerView. The constructor sorts the supplied list in
 * place, highest step first, and the rows read it by position, so a row's rank is its position
 * plus one. An item with recommendCount above zero is drawn only as a message that opens the
 * friend list screen; other items show profile, nickname, step count or a cancel-request button,
 * with special images for the top three. Clicks on the row, the cancel button and the team name
 * reach OnItemClickListener through the adapter's own onClick, which finds the item from the
 * position tag.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.FriendRank;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FriendRankListAdapter extends RecyclerView.Adapter<FriendRankListAdapter.ViewHolder> implements View.OnClickListener {


    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private LayoutInflater inflater;
    private int avatarSize = 0;
    /**
     * Same list object the caller passed, so the sort in the constructor also reorders the
     * caller's list.
     */
    private ArrayList<FriendRank> arrayList;

    public FriendRankListAdapter(Context context, ArrayList<FriendRank> itemList) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.arrayList = itemList;
        this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        // Descending by step: compare returns obj2.step - obj1.step, so with steps 300 and 500 the
        // 500 item comes first. Collections.sort is stable, so friends with equal steps keep their
        // incoming order.
        Collections.sort(arrayList, new Comparator<FriendRank>() {
            public int compare(FriendRank obj1, FriendRank obj2) {
                return obj2.step - obj1.step;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_friend_rank_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Listeners and position tags are set on every bind because a recycled holder still
        // carries the tag of the row it showed before.
        holder.rl_default_item.setOnClickListener(this);
        holder.rl_default_item.setTag(position);
        holder.btn_cancel_add_friend.setOnClickListener(this);
        holder.btn_cancel_add_friend.setTag(position);
        holder.tv_team_name.setOnClickListener(this);
        holder.tv_team_name.setTag(position);

        FriendRank item = arrayList.get(position);

        // A notice item still occupies a position, so it is counted in the rank numbers shown for
        // the rows after it.
        if(item.recommendCount > 0){ // 추천친구가 있을 경우 간단한 메세지 출력
            holder.rl_default_item.setVisibility(View.GONE);
            holder.rl_recommend_count_item.setVisibility(View.VISIBLE);
            holder.tv_recommend_count.setText("지금 " + item.recommendCount + "명의 친구가 기다리고 있습니다.\n추천친구를 확인해보세요!");
            holder.rl_recommend_count_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MyFriendListActivity with the extras "postion" = 1, "ref" = "rank" and
                    // "type" = "find", keys spelled as given.
                    Intent intent = new Intent(mContext, MyFriendListActivity.class);
                    intent.putExtra("postion", 1);
                    intent.putExtra("ref", "rank");
                    intent.putExtra("type", "find");
                    mContext.startActivity(intent);
                }
            });
        }else{
            holder.rl_default_item.setVisibility(View.VISIBLE);
            holder.rl_recommend_count_item.setVisibility(View.GONE);
            // A profileUrl starting with "http" is loaded directly; any other non-empty value is
            // resolved through ImageUrlCache. A null or empty URL shows img_mypage without the
            // circle transform.
            if(item.profileUrl != null && !item.profileUrl.isEmpty()) {
                if (item.profileUrl.startsWith("http")) {
                    Picasso.with(mContext)
                            .load(item.profileUrl)
                            .placeholder(R.drawable.img_mypage)
                            .transform(new CircleTransformation())
                            .into(holder.profile);
                } else {
                    Picasso.with(mContext)
                            .load(ImageUrlCache.getInstance().getImageUrl(item.profileUrl))
                            .placeholder(R.drawable.img_mypage)
                            .transform(new CircleTransformation())
                            .into(holder.profile);
                }
            }else{
                Picasso.with(mContext)
                        .load(R.drawable.img_mypage)
                        .into(holder.profile);
            }
            holder.nickname.setText(item.nickname);

            // Status 0 shows the cancel-request button in place of the step count; any other
            // status shows the steps_n string with "%s" replaced by the step count formatted by
            // Utils.numberFormat.
            if(item.status != 0){
                holder.btn_cancel_add_friend.setVisibility(View.GONE);
                holder.steps.setVisibility(View.VISIBLE);
                holder.steps.setText(mContext.getString(R.string.steps_n).replace("%s", Utils.numberFormat(item.step)));
            }else{
                holder.btn_cancel_add_friend.setVisibility(View.VISIBLE);
                holder.steps.setVisibility(View.GONE);
            }

            holder.average.setVisibility(View.GONE); // 평균걸음은 숨김
            // Rank text is position + 1, e.g. the item at position 0 shows 1.
            holder.rank.setText(String.valueOf(position + 1));
            // Only position 100, shown as rank 101, gets text size 12; every other position uses
            // 14.
            if(position == 100){
                holder.rank.setTextSize(12);
            }else{
                holder.rank.setTextSize(14);
            }


            // Positions 0 to 2 each get their own crown and profile-ring images; later positions
            // hide both, so a recycled holder does not keep a top-three image.
            switch (position){
                case 0: // 1등
                    holder.crown.setVisibility(View.VISIBLE);
                    holder.profile_line.setVisibility(View.VISIBLE);
                    holder.crown.setImageResource(R.drawable.ic_ranking_g);
                    holder.profile_line.setImageResource(R.drawable.img_rankingline_g);
                    break;
                case 1:
                    holder.crown.setVisibility(View.VISIBLE);
                    holder.profile_line.setVisibility(View.VISIBLE);
                    holder.crown.setImageResource(R.drawable.ic_ranking_s);
                    holder.profile_line.setImageResource(R.drawable.img_rankingline_s);
                    break;
                case 2:
                    holder.crown.setVisibility(View.VISIBLE);
                    holder.profile_line.setVisibility(View.VISIBLE);
                    holder.crown.setImageResource(R.drawable.ic_ranking_b);
                    holder.profile_line.setImageResource(R.drawable.img_rankingline_b);
                    break;
                default:
                    holder.crown.setVisibility(View.GONE);
                    holder.profile_line.setVisibility(View.GONE);
                    break;
            }
        }
        // Runs for both row kinds; the team tag is shown with a leading "#" only when teamName is
        // non-empty, and hidden otherwise.
        if(item.teamName != null && !item.teamName.isEmpty()){
            holder.tv_team_name.setText("#"+ item.teamName);
            holder.tv_team_name.setVisibility(View.VISIBLE);
        }else{
            holder.tv_team_name.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.rl_default_item:
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(v, arrayList.get((Integer) v.getTag()));
                }
                break;
            case R.id.btn_cancel_add_friend:
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onCancelFriendClick(v, arrayList.get((Integer) v.getTag()));
                }
                break;
            case R.id.tv_team_name:
                if(mOnItemClickListener != null){
                    // Passes both teamName and team of the tapped item, looked up again through
                    // the position tag.
                    mOnItemClickListener.onTeamClick(arrayList.get((Integer) v.getTag()).teamName, arrayList.get((Integer) v.getTag()).team);
                }
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, FriendRank friend);
        void onCancelFriendClick(View v, FriendRank friend);

        void onTeamClick(String teamName, String team);
    }

    /**
     * Holds both layouts of a row, the ranked-friend block and the recommendation notice, which
     * onBindViewHolder switches between by visibility.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_default_item;
        TextView nickname;
        ImageView profile;
        ImageView crown;
        ImageView profile_line;
        TextView steps;
        TextView rank;
        TextView average;
        Button btn_cancel_add_friend;

        RelativeLayout rl_recommend_count_item;
        TextView tv_recommend_count;

        TextView tv_team_name;

        private ViewHolder(View view) {
            super(view);
            rl_default_item = (RelativeLayout) view.findViewById(R.id.rl_default_item);
            nickname = (TextView) view.findViewById(R.id.nickname);
            profile = (ImageView) view.findViewById(R.id.profile);
            crown = (ImageView) view.findViewById(R.id.crown);
            profile_line = (ImageView) view.findViewById(R.id.profile_line);
            steps = (TextView) view.findViewById(R.id.steps);
            rank = (TextView) view.findViewById(R.id.rank);
            average = (TextView) view.findViewById(R.id.average);
            btn_cancel_add_friend = (Button) view.findViewById(R.id.btn_cancel_add_friend);

            rl_recommend_count_item = (RelativeLayout) view.findViewById(R.id.rl_recommend_count_item);
            tv_recommend_count = (TextView) view.findViewById(R.id.tv_recommend_count);

            tv_team_name = (TextView) view.findViewById(R.id.tv_team_name);

        }
    }


}
