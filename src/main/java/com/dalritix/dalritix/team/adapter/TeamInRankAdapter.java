/*
 * Shows the members of one team ranked by steps, numbering rows from 1 in list order. Each row has
 * a circular profile image, a ring and crown for the top three, and a step total that can include
 * a daily average. setDataNotify swaps in the member list, display mode and day count together,
 * then redraws every row. Until then the list is null and no rows appear. Tapping a profile image
 * reports that member's owner and nickname through the memberClick callback set with
 * onItemClickListener.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.model.TeamMemberRankInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TeamInRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Used for profile values that do not start with "http"; its result is what Picasso loads.
     */
    private ImageUrlCache mImageUrlCache;
    private ArrayList<TeamMemberRankInfo.RankInfo> mMemberRankLists;
    private memberClick mMemberClick;
    /**
     * True shows only the step total. False adds a daily average computed from mDays, which stays
     * 0 until setDataNotify sets it.
     */
    private boolean mRankCheck = true;
    private int mDays;

    public TeamInRankAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mImageUrlCache = ImageUrlCache.getInstance();
    }

    @Override
    public int getItemCount() {
        if (mMemberRankLists == null) {
            return 0;
        }
        return mMemberRankLists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only this adapter's ViewHolder is handled; any other holder type is left untouched.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).tv_user_nickname.setText(mMemberRankLists.get(position).getNickname());
            ((ViewHolder) holder).tv_rank_number.setText("" + (position + 1));
            long average = 0;

            // No image load is started for a null or empty URL. Any pending load is cancelled and
            // the default image is shown.
            if (mMemberRankLists.get(position).getProfileUrl() != null && !mMemberRankLists.get(position).getProfileUrl().isEmpty()) {
                // Values starting with "http" load as they are; any other value goes through
                // mImageUrlCache first. Both paths show img_mypage while loading and crop the
                // image with CircleTransformation.
                if (mMemberRankLists.get(position).getProfileUrl().startsWith("http")) {
                    Picasso.with(mContext).load(mMemberRankLists.get(position).getProfileUrl()).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(((ViewHolder) holder).iv_member_profile_img);
                } else {
                    Picasso.with(mContext).load(mImageUrlCache.getImageUrl(mMemberRankLists.get(position).getProfileUrl())).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(((ViewHolder) holder).iv_member_profile_img);
                }
            } else {
                // Cancelling matters because the holder may be recycled: a load started for an
                // earlier row could finish later and replace the default image.
                Picasso.with(mContext).cancelRequest(((ViewHolder) holder).iv_member_profile_img);
                ((ViewHolder) holder).iv_member_profile_img.setImageResource(R.drawable.img_portrait_default);
            }
            // Ranks 1, 2 and 3 get the g, s and b ring and crown drawables. Every lower rank hides
            // both, which has to be reset here because a recycled holder may still show a
            // top-three badge.
            if ((position + 1) == 1) {
                ((ViewHolder) holder).iv_rank_round.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_rankingline_g));
                ((ViewHolder) holder).iv_rank_crown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_ranking_g));
                ((ViewHolder) holder).iv_rank_round.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).iv_rank_crown.setVisibility(View.VISIBLE);
            } else if ((position + 1) == 2) {
                ((ViewHolder) holder).iv_rank_round.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_rankingline_s));
                ((ViewHolder) holder).iv_rank_crown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_ranking_s));
                ((ViewHolder) holder).iv_rank_round.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).iv_rank_crown.setVisibility(View.VISIBLE);
            } else if ((position + 1) == 3) {
                ((ViewHolder) holder).iv_rank_round.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_rankingline_b));
                ((ViewHolder) holder).iv_rank_crown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_ranking_b));
                ((ViewHolder) holder).iv_rank_round.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).iv_rank_crown.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).iv_rank_round.setVisibility(View.GONE);
                ((ViewHolder) holder).iv_rank_crown.setVisibility(View.GONE);
            }

            // Only rank 100 (position 99) gets 12sp. Every other rank, 101 and above included,
            // uses 14sp, and the else branch resets a recycled view.
            if ((position + 1) == 100) {
                ((ViewHolder) holder).tv_rank_number.setTextSize(12f);
            } else {
                ((ViewHolder) holder).tv_rank_number.setTextSize(14f);
            }

            if (mRankCheck) {
                ((ViewHolder) holder).tv_member_step.setText(Utils.numberFormat(Long.parseLong(mMemberRankLists.get(position).getStep())) + " 걸음");
                ((ViewHolder) holder).tv_member_everage_step.setVisibility(View.GONE);
            } else {
                // Integer division truncates: a step of "7005" over 7 days gives 1000. mDays must
                // be non-zero here, or this throws ArithmeticException, and step must parse as a
                // long.
                average = Long.parseLong(mMemberRankLists.get(position).getStep()) / mDays;
                ((ViewHolder) holder).tv_member_step.setText(Utils.numberFormat(Long.parseLong(mMemberRankLists.get(position).getStep())) + " 걸음");
                ((ViewHolder) holder).tv_member_step.setText("총 " + Utils.numberFormat(Long.parseLong(mMemberRankLists.get(position).getStep())) + " 걸음");
                ((ViewHolder) holder).tv_member_everage_step.setText("일평균 " + Utils.numberFormat(average) + " 걸음");
                ((ViewHolder) holder).tv_member_everage_step.setVisibility(View.VISIBLE);
            }

            ((ViewHolder) holder).iv_member_profile_img.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.group_in_rank_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_rank_number)
        TextView tv_rank_number;
        @BindView(R.id.iv_member_profile_img)
        ImageView iv_member_profile_img;
        @BindView(R.id.iv_rank_round)
        ImageView iv_rank_round;
        @BindView(R.id.iv_rank_crown)
        ImageView iv_rank_crown;
        @BindView(R.id.tv_member_step)
        TextView tv_member_step;
        @BindView(R.id.tv_member_everage_step)
        TextView tv_member_everage_step;
        @BindView(R.id.tv_user_nickname)
        TextView tv_user_nickname;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.iv_member_profile_img)
        public void viewClick(View view) {
            // Parses the position tag set on the image during binding. The tag is read before the
            // id is checked, so the clicked view must carry one.
            int pos = Integer.parseInt(view.getTag().toString());
            switch (view.getId()) {
                case R.id.iv_member_profile_img:
                    // If no callback is registered, the tap is ignored.
                    if (mMemberClick != null) {
                        mMemberClick.profileClick(mMemberRankLists.get(pos).getOwner(), mMemberRankLists.get(pos).getNickname());
                    }
                    break;
            }
        }
    }

    public void onItemClickListener(memberClick memberClick) {
        mMemberClick = memberClick;
    }

    public interface memberClick {
        void profileClick(String owner, String Nickname);
    }

    /**
     * The list is stored by reference, not copied, so later changes by the caller show up on the
     * next bind. mRankCheck and mDays are set before the redraw, so every row uses the new mode.
     */
    public void setDataNotify(ArrayList<TeamMemberRankInfo.RankInfo> rankInfos, boolean rankCheck, int days) {
        mMemberRankLists = rankInfos;
        mRankCheck = rankCheck;
        mDays = days;
        notifyDataSetChanged();
    }
}
