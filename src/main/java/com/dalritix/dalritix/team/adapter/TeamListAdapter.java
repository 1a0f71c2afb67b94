/*
 * Feeds a RecyclerView with a header row at position 0 and a team row at every later position,
 * using the list given to setDataNotify and a parallel Boolean list that picks each row's text
 * colour. Each bind stores the position in the view's tag. A click reads that tag back and reports
 * the team's id and name, or the header click, to the TeamClick listener set through
 * onTeamItemClickListener. getItemCount reports 0 until setDataNotify supplies a non-empty list.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.retrofit.model.MyTeamListInfo;

import java.util.ArrayList;

public class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    private ArrayList<MyTeamListInfo.MyTeamModel>mMyTeamLists;
    private ArrayList<Boolean>selectCheck;
    private Context context;
    private LayoutInflater layoutInflater;
    public TeamListAdapter(Context context){
        this.context = context;
        layoutInflater= LayoutInflater.from(context);
    }
    /**
     * Only position 0 is the header.
     */
    private boolean isPositionHeader(int position) {
        if (position == 0){
            return true;
        }
        return false;
    }
    @Override
    public int getItemCount() {
        // A null or empty list gives no rows at all, so no header either. Otherwise there is one
        // row per element, with the header counted among them.
        return mMyTeamLists==null ||mMyTeamLists.size()==0 ? 0 : mMyTeamLists.size();
    }
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.tv_timeline_all.setText("전체");
            viewHolder.tv_timeline_all.setTag(position);
            // selectCheck is read by adapter position, so it must be at least as long as the team
            // list. Here false greys the header and true draws it dark.
            if(!selectCheck.get(position))
                viewHolder.tv_timeline_all.setTextColor(context.getResources().getColor(R.color.repeat_text_gray));
            else
                viewHolder.tv_timeline_all.setTextColor(context.getResources().getColor(R.color.c_383838));
        }else if(holder instanceof  ViewHolder){
            TeamListAdapter.ViewHolder viewHolder = (TeamListAdapter.ViewHolder) holder;
            // The header covers index 0 of the team list. With 4 teams, rows 1 to 3 show "#" plus
            // the names at indices 1 to 3.
            viewHolder.tv_team_name.setText("#"+mMyTeamLists.get(position).getName());
            viewHolder.tv_team_name.setTag(position);

            // The colour rule is the same as for the header: true gives the dark colour and false
            // gives grey.
            if(selectCheck.get(position))
               viewHolder.tv_team_name.setTextColor(context.getResources().getColor(R.color.c_383838));
            else
                viewHolder.tv_team_name.setTextColor(context.getResources().getColor(R.color.repeat_text_gray));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.timeline_header_item, parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new ViewHolder(layoutInflater.inflate(R.layout.timeline_category_item, parent, false));
        }
        // getItemViewType only yields these two types, so this null return is never reached for
        // them.
        return null;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_team_name)
        TextView tv_team_name;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.tv_team_name)
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_team_name:
                    // the bound position is stored in the view's tag
                    int position = (Integer) view.getTag();
                    // The position comes from the tag set in onBindViewHolder, so it indexes the
                    // same element the row shows. With no listener set, the click is dropped.
                    if(mTeamClick != null) mTeamClick.teamItemClick(mMyTeamLists.get(position).getId(), mMyTeamLists.get(position).getName());
                    break;
            }
        }
    }
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_timeline_all)
        TextView tv_timeline_all;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.tv_timeline_all)
        public void headerClick(View view) {
            switch (view.getId()) {
                case R.id.tv_timeline_all:
                    // A header click carries no position and reports only that "all" was chosen.
                    if(mTeamClick != null) mTeamClick.teamAllClick();
                    break;
            }
        }
    }
    /**
     * Stays null until onTeamItemClickListener is called, and both click handlers check for that.
     */
    private TeamClick mTeamClick;
    public void onTeamItemClickListener(TeamClick mTeamClick){
        this.mTeamClick = mTeamClick;
    }
    public interface TeamClick{
        void teamItemClick(String id, String name);
        void teamAllClick();
    }
    /**
     * Both lists are kept by reference. Later changes to them appear only after another notify,
     * and the two lists must stay aligned by index.
     */
    public void setDataNotify(ArrayList<MyTeamListInfo.MyTeamModel> myTeamListInfo, ArrayList<Boolean> selectCheck) {
        this.mMyTeamLists = myTeamListInfo;
        this.selectCheck=selectCheck;
        notifyDataSetChanged();
    }
}
