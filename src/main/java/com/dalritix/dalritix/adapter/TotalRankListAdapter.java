/*
 * Sorts Rank entries by step count and shows them as ranked rows with a number, a medal style for
 * the top three, an avatar, step text and an optional team tag. The constructor sorts the given
 * list in place, by today's steps or by totalSteps depending on isToday, and stores the current
 * day of week used to work out a daily average. Binding tags the row and the team label with the
 * position. onClick reads that position back to call onItemClick or onTeamClick. Rank numbers are
 * just position + 1, so they are right only because of the constructor's sort.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.model.Rank;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;

public class TotalRankListAdapter extends RecyclerView.Adapter<TotalRankListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private ArrayList <Rank> arrayList;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater inflater;
    private int avatarSize = 0;
    /**
     * Picks both the sort key and the display: steps alone when true, totalSteps plus an average
     * line when false.
     */
    private boolean isToday;
    /**
     * Joda ISO day of week (Monday 1 to Sunday 7), used as the number of days to divide totalSteps
     * by.
     */
    private int mDayOfWeek;

    public interface OnItemClickListener {
        void onItemClick(View view, Rank item);

        void onTeamClick(String teamName, String team);
    }

    public TotalRankListAdapter(Context context, ArrayList<Rank> arrayList, boolean isToday) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.arrayList = arrayList;
        avatarSize = context.getResources()
                .getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        // Must be set before the sort below, because the comparator reads this field.
        this.isToday = isToday;
        // Sorts the caller's list in place, highest first: comparing an item with 500 steps to one
        // with 300 gives 300 - 500 = -200, so the 500-step item comes first.
        Collections.sort(this.arrayList, new Comparator<Rank>() {
            @Override
            public int compare(final Rank object1, final Rank object2) {
                if (TotalRankListAdapter.this.isToday)
                    return object2.steps - object1.steps;
                else
                    return object2.totalSteps - object1.totalSteps;
            }
        });
        DateTime today = new DateTime();
        mDayOfWeek = today.getDayOfWeek();
        // Keeps the divisor at least 1, so the average below cannot divide by zero.
        if(mDayOfWeek<=0) mDayOfWeek = 1;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.listitem_stepbet_rank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.rl_default_item.setOnClickListener(this);
        holder.rl_default_item.setTag(position);

        holder.tv_team_name.setOnClickListener(this);
        holder.tv_team_name.setTag(position);

        Rank item = arrayList.get(position);

        // A null or empty profileUrl shows img_mypage with no circle transform; one starting with
        // "http" is loaded directly; any other value goes through ImageUrlCache first.
        if (item.profileUrl != null && !item.profileUrl.isEmpty()) {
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
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.img_mypage)
                    .into(holder.profile);
        }

        holder.nickname.setText(item.nickname);

        if (isToday) {
            // The "%s" in steps_n is replaced as plain text with the formatted number, not filled
            // in by String.format.
            holder.steps.setText(mContext.getString(R.string.steps_n).replace("%s", Utils.numberFormat(item.steps)));
            holder.average.setVisibility(View.GONE);

        } else {
            holder.steps.setText(mContext.getString(R.string.total)+" "+mContext.getString(R.string.steps_n).replace("%s", Utils.numberFormat(item.totalSteps)));
            holder.average.setVisibility(View.VISIBLE);
            // Integer division drops the remainder: 21000 total steps on a Wednesday (day 3) shows
            // an average of 7000, and 7000 steps on a Wednesday shows 2333.
            holder.average.setText(mContext.getString(R.string.average)+" "+Utils.numberFormat(item.totalSteps / mDayOfWeek) +" "+mContext.getString(R.string.step));
        }




        holder.rank.setText(String.valueOf(position + 1));

        // Only rank 100 (position 99) gets the smaller 12 text size; every other row is set back
        // to 14, so a recycled row never keeps 12.
        if (position + 1 == 100) {
            holder.rank.setTextSize(12);
        } else {
            holder.rank.setTextSize(14);
        }

        // Positions 0 to 2 show the crown and border in gold, silver or bronze; the default hides
        // both, so a recycled row loses any medal it had.
        switch (position) {
            case 0: // Gold
                holder.crown.setVisibility(View.VISIBLE);
                holder.profile_line.setVisibility(View.VISIBLE);

                holder.crown.setImageResource(R.drawable.ic_ranking_g);
                holder.profile_line.setImageResource(R.drawable.img_rankingline_g);
                break;

            case 1: // Silver
                holder.crown.setVisibility(View.VISIBLE);
                holder.profile_line.setVisibility(View.VISIBLE);

                holder.crown.setImageResource(R.drawable.ic_ranking_s);
                holder.profile_line.setImageResource(R.drawable.img_rankingline_s);
                break;

            case 2: // Bronze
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

        // With no team the label is hidden, so its click handler cannot fire for that row.
        if(item.teamName!=null && !item.teamName.isEmpty()) {
            holder.tv_team_name.setText("#"+item.teamName);
            holder.tv_team_name.setVisibility(View.VISIBLE);
        } else {
            holder.tv_team_name.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every child view once per inflated row, for reuse on each bind.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_default_item;
        TextView nickname;
        TextView rank;
        TextView steps;
        TextView average;
        ImageView profile;
        ImageView profile_line;
        ImageView crown;
        TextView tv_team_name;

        private ViewHolder(View itemView) {
            super(itemView);
            rl_default_item = (RelativeLayout) itemView.findViewById(R.id.rl_default_item);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            profile = (ImageView) itemView.findViewById(R.id.profile);
            crown = (ImageView) itemView.findViewById(R.id.crown);
            profile_line = (ImageView) itemView.findViewById(R.id.profile_line);
            steps = (TextView) itemView.findViewById(R.id.steps);
            rank = (TextView) itemView.findViewById(R.id.rank);
            average = (TextView) itemView.findViewById(R.id.average);
            tv_team_name = (TextView) itemView.findViewById(R.id.tv_team_name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_default_item:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, arrayList.get((int) v.getTag()));
                }
                break;
            // Passes both the teamName and team fields of the Rank at the tagged position.
            case R.id.tv_team_name:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTeamClick(arrayList.get((int) v.getTag()).teamName, arrayList.get((int) v.getTag()).team);
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener; with null, both row and team clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
