/*
 * Lists teams by rank for a RecyclerView, numbering rows from 1 in list order and showing each
 * team's step total. setNotify replaces the data, the display mode and the day count together,
 * then redraws every row. clearAdapter empties the current list. A click on a row's parent layout
 * reports that team's name and id through the TeamClick callback registered with
 * onTeamClickListener.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.model.TeamRank;

import java.util.ArrayList;

public class StepTeamRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so getItemCount is 0 before setNotify. After setNotify it is the caller's own
     * list, not a copy.
     */
    private ArrayList<TeamRank.TeamRankInfo> mTeamRanks = new ArrayList<>();
    /**
     * True shows only the step total. False also shows a per-day average, which divides by days.
     */
    private boolean mRankCheck;
    private TeamClick mTeamClick;
    private int days;

    public StepTeamRankAdapter(Context context, boolean rankCheck, int days) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mRankCheck = rankCheck;
        this.days = days;
    }

    public void clearAdapter() {
        // Clears the list in place, so after setNotify this also empties the list the caller
        // passed in.
        mTeamRanks.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // setNotify can install null, so the count falls back to 0.
        if (mTeamRanks == null) {
            return 0;
        }
        return mTeamRanks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).rl_parent_layout.setTag(position);
        ((ViewHolder) holder).tv_team_rank.setText("" + (position + 1));
        ((ViewHolder) holder).tv_team_name.setText("#" + mTeamRanks.get(position).getName());
        long average = 0;

        if (mRankCheck) {
            ((ViewHolder) holder).tv_team_walk.setText(Utils.numberFormat(Long.parseLong(mTeamRanks.get(position).getStep())) + " 걸음");
            ((ViewHolder) holder).tv_team_average_walk.setVisibility(View.GONE);
        } else {
            // Integer division truncates: a step of "7005" over 7 days gives 1000. days must be
            // non-zero, or this throws ArithmeticException, and step must parse as a long.
            average = Long.parseLong(mTeamRanks.get(position).getStep()) / days;
            ((ViewHolder) holder).tv_team_walk.setText("총 " + Utils.numberFormat(Long.parseLong(mTeamRanks.get(position).getStep())) + " 걸음");
            ((ViewHolder) holder).tv_team_average_walk.setText("일평균 " + Utils.numberFormat(average) + " 걸음");
            ((ViewHolder) holder).tv_team_average_walk.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.group_rank_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_parent_layout)
        RelativeLayout rl_parent_layout;
        @BindView(R.id.tv_team_rank)
        TextView tv_team_rank;
        @BindView(R.id.tv_team_name)
        TextView tv_team_name;
        @BindView(R.id.tv_team_walk)
        TextView tv_team_walk;
        @BindView(R.id.tv_team_average_walk)
        TextView tv_team_average_walk;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.rl_parent_layout)
        public void adapterItemClick(View view) {
            switch (view.getId()) {
                case R.id.rl_parent_layout:
                    // Parses back the position tag set during binding, so that tag must still
                    // index mTeamRanks when the click arrives.
                    int pos = Integer.parseInt(view.getTag().toString());
                    // If no TeamClick is registered, the click is ignored.
                    if (mTeamClick != null) {
                        mTeamClick.onTeamClick(mTeamRanks.get(pos).getName(), mTeamRanks.get(pos).getId());
                    }
                    break;
            }
        }
    }

    public void onTeamClickListener(TeamClick teamClick) {
        mTeamClick = teamClick;
    }

    public interface TeamClick {
        void onTeamClick(String name, String Id);
    }

    /**
     * Replaces all three inputs before a full redraw, so every row is bound again with the new
     * mode and day count.
     */
    public void setNotify(ArrayList<TeamRank.TeamRankInfo> teamRankInfos, boolean rankCheck, int days) {
        mTeamRanks = teamRankInfos;
        mRankCheck = rankCheck;
        this.days = days;
        notifyDataSetChanged();
    }
}
