/*
 * Lists recommended teams as RecyclerView rows, each with a "#"-prefixed name and an optional line
 * showing the number of current users. A tap on a row reports that entry's name and id to a
 * registered listener. The list is held by reference, set by the constructor and replaced
 * wholesale by setDataNotify. It must never be null, because getItemCount reads its size directly.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.model.RecommendTeamInfo;

import java.util.ArrayList;

public class TeamRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private RecommendItemClick mRecommendItemClick;
    /**
     * Held exactly as passed to the constructor or to setDataNotify.
     */
    private ArrayList<RecommendTeamInfo.TeamListInfo> mRecommands;

    public TeamRecommendAdapter(Context context, ArrayList<RecommendTeamInfo.TeamListInfo> recommands) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mRecommands = recommands;
    }

    @Override
    public int getItemCount() {
        return mRecommands.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).tv_recommend.setText("#" + mRecommands.get(position).getName());
        // The count line shows only for a non-empty score that parses as an integer; an empty
        // score hides it. A score such as "12a" is caught and printed, and the line's visibility
        // and text stay as they were on the recycled view.
        if (!TextUtils.isEmpty(mRecommands.get(position).getScore())) {
            try {
                int score = Integer.parseInt(mRecommands.get(position).getScore());
                ((ViewHolder) holder).tv_currently_users.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tv_currently_users.setText(String.format(mContext.getResources().getString(R.string.team_currently_users), Utils.numberFormat(score)));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        } else {
            ((ViewHolder) holder).tv_currently_users.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).tv_recommend.setTag(position);
        ((ViewHolder) holder).li_container.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.group_search_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_recommend)
        TextView tv_recommend;
        @BindView(R.id.tv_currently_users)
        TextView tv_currently_users;
        @BindView(R.id.li_container)
        LinearLayout li_container;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.li_container})
        public void onItemClick(View view) {
            // The position comes from the container tag set on bind. The listener receives that
            // entry's name and id, and taps are dropped while no listener is set.
            int position = Integer.parseInt(String.valueOf(view.getTag().toString()));
            if (mRecommendItemClick != null) {
                mRecommendItemClick.recommandClick(mRecommands.get(position).getName(), mRecommands.get(position).getId());
            }
        }
    }

    public void onItemClickListener(RecommendItemClick recommendItemClick) {
        this.mRecommendItemClick = recommendItemClick;
    }

    public interface RecommendItemClick {
        void recommandClick(String name, String teamId);
    }

    /**
     * Stores the new list as given and redraws every row. The list must not be null, since
     * getItemCount calls size on it.
     */
    public void setDataNotify(ArrayList<RecommendTeamInfo.TeamListInfo> items) {
        this.mRecommands = items;
        notifyDataSetChanged();
    }
}
