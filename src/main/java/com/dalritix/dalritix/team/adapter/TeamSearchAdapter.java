/*
 * Shows team search results as a list of rows, each with the team name prefixed by '#' and, when
 * the result carries a score, a line built from the team_currently_users string.
 * onCreateViewHolder creates the rows and onBindViewHolder fills them, storing each row's position
 * as a view tag. A tap on a row reads that tag back in ViewHolder.onItemClick to report the team's
 * name and id to the listener set through onItemClickListener. dataNotify swaps in a new list and
 * redraws every row.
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
import com.dalritix.dalritix.util.retrofit.model.TeamSearchResult;

import java.util.ArrayList;

public class TeamSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<TeamSearchResult.TeamSearchInfo> mTeamSearchInfos;
    private TeamSearchAdapter.SearchItemClick mSearchItemClick;

    public TeamSearchAdapter(Context mContext, ArrayList<TeamSearchResult.TeamSearchInfo> mTeamSearchInfos) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mTeamSearchInfos = mTeamSearchInfos;
    }

    /**
     * Stores the given list reference itself and rebinds every row.
     */
    public void dataNotify(ArrayList<TeamSearchResult.TeamSearchInfo> mTeamSearchInfos){
        this.mTeamSearchInfos = mTeamSearchInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter may be built before any data arrives.
        return mTeamSearchInfos == null ? 0 : mTeamSearchInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeamSearchAdapter.ViewHolder searchHolder = (TeamSearchAdapter.ViewHolder) holder;

        searchHolder.tv_recommend.setText("#"+ mTeamSearchInfos.get(position).getName());

        // Example: score "1200" is parsed to 1200, formatted by numberFormat and placed into
        // team_currently_users. An empty score hides the line. A non-numeric score only prints the
        // stack trace and leaves the line's visibility and text as they were.
        if (!TextUtils.isEmpty(mTeamSearchInfos.get(position).getScore())) {
            try {
                int value = Integer.parseInt(mTeamSearchInfos.get(position).getScore());
                searchHolder.tv_currently_users.setVisibility(View.VISIBLE);
                searchHolder.tv_currently_users.setText(String.format(mContext.getResources().getString(R.string.team_currently_users), Utils.numberFormat(value)));

            } catch ( NumberFormatException e ){
                e.printStackTrace();
            }

        } else {
            searchHolder.tv_currently_users.setVisibility(View.GONE);
        }

        // The position tag is what onItemClick parses to find the clicked result.
        searchHolder.tv_recommend.setTag(position);
        searchHolder.li_container.setTag(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeamSearchAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.group_search_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_recommend) TextView tv_recommend;
        @BindView(R.id.tv_currently_users) TextView tv_currently_users;
        @BindView(R.id.li_container) LinearLayout li_container;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.li_container) public void onItemClick(View view) {
            // The tag holds the bound position, so its string form parses back to the list index.
            int pos = Integer.parseInt(view.getTag().toString());

            // Clicks are ignored until a listener is set, or while the list is empty.
            if(mSearchItemClick != null && mTeamSearchInfos.size() != 0) {
                mSearchItemClick.teamClick(mTeamSearchInfos.get(pos).getName(), mTeamSearchInfos.get(pos).getId());
            }

        }

    }

    public void onItemClickListener(TeamSearchAdapter.SearchItemClick searchItemClick) {
        mSearchItemClick = searchItemClick;
    }

    public interface SearchItemClick {
        void teamClick(String teamName, String teamId);
    }

}
