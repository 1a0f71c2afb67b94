/*
 * Shows a team's members as RecyclerView rows and lets the current user change their friendship
 * with each member from the row. setDataNotify supplies the member list and the user's friend
 * list, and it resets every member to status 3 (not friends). onBindViewHolder then matches each
 * member's owner id against the friend list to pick the status and the label's text and style, and
 * it hides the label on the user's own row. A tap on the label calls friendState, which sends a
 * Volley request chosen by that status. On a true "result" it updates the member's status and the
 * friend list, then redraws. Binding and the response handlers share both lists, so setDataNotify
 * must run before any row is bound.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.retrofit.model.TeamMemberInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberAdapter extends RecyclerView.Adapter<TeamMemberAdapter.ViewHolder> {

    /**
     * Used for image loading, toasts and reaching the application's request queue from the
     * holder's click handlers.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Listener for profile-image taps; until onItemClickListener sets it, those taps do nothing.
     */
    private TeamMemberClick mTeamMemberClick;
    /**
     * Default preferences, read on every bind for the "USER_ID" key that marks the current user's
     * own row.
     */
    private SharedPreferences mPref;

    /**
     * Row source. Each member's friendStatus field caches the relationship code used by both
     * binding and friendState: 0 receive, 1 agree, 2 end, 3 add.
     */
    private ArrayList<TeamMemberInfo.MemberModel> mMembers;
    /**
     * Friend entries whose id is compared with a member's owner id; the status is held as a
     * numeric string.
     */
    private ArrayList<TeamMemberInfo.FriendModel> mFriends;

    public TeamMemberAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Does nothing until setDataNotify has run, because both lists start null. It clears the
     * stored lists in place, and those are the same list objects the caller passed to
     * setDataNotify.
     */
    public void clearAdapter() {
        if (mMembers != null && mFriends != null) {
            mMembers.clear();
            mFriends.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero before setDataNotify, so RecyclerView binds no rows while mFriends is still
        // null.
        return mMembers == null ? 0 : mMembers.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mMembers != null) {
            TeamMemberInfo.MemberModel model = mMembers.get(position);
            // A value starting with "http" is loaded as a full URL; any other non-empty value is
            // appended to AppConstants.AWS_S3_SECURITY_USER_BUCKET. Both paths draw the image
            // circular over a placeholder.
            String imgUrl = model.getProfileUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                if (imgUrl.startsWith("http")) {
                    Picasso.with(mContext)
                            .load(imgUrl)
                            .placeholder(R.drawable.img_mypage)
                            .transform(new CircleTransformation())
                            .into(holder.iv_member_profile_img);
                } else {
                    Picasso.with(mContext)
                            .load(AppConstants.AWS_S3_SECURITY_USER_BUCKET + imgUrl)
                            .placeholder(R.drawable.img_mypage)
                            .transform(new CircleTransformation())
                            .into(holder.iv_member_profile_img);
                }
            } else {
                // Cancelling keeps an earlier Picasso load on a recycled holder from later
                // overwriting the default portrait.
                Picasso.with(mContext).cancelRequest(holder.iv_member_profile_img);
                holder.iv_member_profile_img.setImageResource(R.drawable.img_portrait_default);
            }
            holder.tv_member_name.setText(model.getNickname());
            // Both clickable views carry the row position as a tag, which onItemClick and
            // friendState parse back. Rebinding after each notifyDataSetChanged keeps the tags
            // current.
            holder.tv_member_confirm.setTag(position);
            holder.iv_member_profile_img.setTag(position);

            //현재 유저와 팀원간의 친구 관계를 체크함
            for (int i = 0; i < mFriends.size(); i++) {
                // The loop checks every friend entry and never breaks, so when several entries
                // share an owner id the last one decides. For example, entries ("a","1") then
                // ("a","2") for owner "a" leave status 2 and the "end" style. friendState relies
                // on this when it appends a newer entry.
                if (mFriends.get(i).getId().equals(model.getOwner())) {
                    if (mFriends.get(i).getStatus() != null) {
                        // The parsed status is written back to the member so that friendState acts
                        // on what the row shows. A value outside 0 to 3 is stored but leaves the
                        // label as it was on the recycled view.
                        int status = Integer.parseInt(mFriends.get(i).getStatus());
                        mMembers.get(position).setFriendStatus(status);
                        switch (status) {
                            case 1: //agree
                                // Agree uses dark text on the grey stroked box.
                                holder.tv_member_confirm.setText(holder.team_member_friend_agree);
                                holder.tv_member_confirm.setTextColor(holder.c_383838);
                                holder.tv_member_confirm.setBackground(holder.round_box_e5e5e5_stoke_5e5050);
                                break;
                            case 2: //end
                                // End uses dark text on the white stroked box.
                                holder.tv_member_confirm.setText(holder.team_member_friend_end);
                                holder.tv_member_confirm.setTextColor(holder.c_383838);
                                holder.tv_member_confirm.setBackground(holder.round_box_ffffff_stoke_5e5050);
                                break;
                            case 0: //receive
                                holder.tv_member_confirm.setText(holder.team_member_friend_receive);
                                holder.tv_member_confirm.setTextColor(holder.c_383838);
                                // Receive clears the background, so the label shows as plain text.
                                holder.tv_member_confirm.setBackground(null);
                                break;
                        }
                    }
                }
            }

            //친구관계가 아니면..
            if (model.getFriendStatus() == 3) { //friend add
                // Reached by members with no matching friend entry, because setDataNotify set them
                // all to 3, and again after a successful delete. White text on the filled box
                // marks the add action.
                holder.tv_member_confirm.setText(holder.team_member_friend_add);
                holder.tv_member_confirm.setTextColor(holder.c_ffffff);
                holder.tv_member_confirm.setBackground(holder.round_box_5e5050);
            }

            //현재 유저 본인은 친구 추가하지 못하게 숨김.
            if (!model.getOwner().equals(mPref.getString("USER_ID", ""))) {
                // The row whose owner id equals the stored "USER_ID" hides its label, so users
                // cannot act on themselves. Setting VISIBLE explicitly matters because a recycled
                // holder may have been hidden.
                holder.tv_member_confirm.setVisibility(View.VISIBLE);
            } else {
                holder.tv_member_confirm.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.group_member_list_item, parent, false));
    }

    /**
     * Not static, so click handlers can reach the adapter's lists, context and listener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * ButterKnife.bind fills these fields in the constructor. They are not private because the
         * binding class assigns them directly.
         */
        @BindView(R.id.iv_member_profile_img)
        ImageView iv_member_profile_img;
        @BindView(R.id.tv_member_name)
        TextView tv_member_name;
        @BindView(R.id.tv_member_confirm)
        TextView tv_member_confirm;

        //drawable
        @BindDrawable(R.drawable.round_box_e5e5e5_stoke_5e5050)
        Drawable round_box_e5e5e5_stoke_5e5050;
        @BindDrawable(R.drawable.round_box_ffffff_stoke_5e5050)
        Drawable round_box_ffffff_stoke_5e5050;
        @BindDrawable(R.drawable.round_box_5e5050)
        Drawable round_box_5e5050;
        //color
        @BindColor(R.color.c_383838)
        int c_383838;
        @BindColor(R.color.c_ffffff)
        int c_ffffff;

        //String
        @BindString(R.string.team_member_friend_end)
        String team_member_friend_end;
        @BindString(R.string.team_member_friend_add)
        String team_member_friend_add;
        @BindString(R.string.team_member_friend_agree)
        String team_member_friend_agree;
        @BindString(R.string.team_member_friend_receive)
        String team_member_friend_receive;

        /**
         * Toast texts used by the response handlers in friendState.
         */
        @BindString(R.string.friend_request_done_msg)
        String friend_request_done_msg;
        @BindString(R.string.friend_delete_done_msg)
        String friend_delete_done_msg;
        @BindString(R.string.error_network)
        String error_network;

        public ViewHolder(View itemView) {
            super(itemView);
            // Must run before any bind, because onBindViewHolder dereferences these fields.
            ButterKnife.bind(this, itemView);
        }

        /**
         * 친구상태에 따라 처리를함.
         *
         * @param v 클릭된 뷰 (tag 에 position 이 있음)
         */
        private void friendState(final View v) {
            // The tag set in onBindViewHolder gives the row position. It is final so that the
            // asynchronous handlers below update the slot that was tapped.
            final int position = Integer.parseInt(String.valueOf(v.getTag().toString()));
            final TeamMemberInfo.MemberModel model = mMembers.get(position);
            JsonObjectRequest request = null;

            // The cached status chooses the request: 1 posts an update, 2 deletes, 0 sends
            // nothing, and 3 or any other value posts an add.
            switch (model.getFriendStatus()) {
                case 1: //agree
                    request = RestClient.postUpdateFriend(model.getOwner(), new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            try {
                                // A missing or null "result" only shows the network error toast
                                // and skips the redraw. A false result shows the same toast but
                                // still redraws.
                                if (!response.isNull("result")) {
                                    if (response.getBoolean("result")) {
                                        // After an accepted update the member becomes 2, and a new
                                        // ("owner","2") entry is appended instead of replacing the
                                        // old one. The last-match rule in onBindViewHolder makes
                                        // the new entry win on the next bind.
                                        mMembers.get(position).setFriendStatus(2);
                                        TeamMemberInfo.FriendModel friendModel = new TeamMemberInfo().getFriendModel();
                                        friendModel.setId(mMembers.get(position).getOwner());
                                        friendModel.setStatus(String.valueOf(mMembers.get(position).getFriendStatus()));
                                        mFriends.add(friendModel);
                                        Toast.makeText(mContext, friend_request_done_msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A JSON error, such as a "result" that is not a boolean, ends
                                // here with only the error toast and no redraw.
                                e.printStackTrace();
                                Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case 2: //delete
                    request = RestClient.deleteFriend(model.getOwner(), new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            try {
                                if (!response.isNull("result")) {
                                    if (response.getBoolean("result")) {
                                        // Resetting to 3 restores the add action. It only survives
                                        // the next bind because the loop below leaves no friend
                                        // entry for onBindViewHolder to match.
                                        mMembers.get(position).setFriendStatus(3);
                                        String value = mMembers.get(position).getOwner();
                                        // Every entry with this owner id is removed.
                                        for (int n = mFriends.size() - 1; n >= 0; n--) {
                                            if (mFriends.get(n).getId().equals(value)) {
                                                // Iterating from the end means a removal never
                                                // shifts an index not yet visited. With three
                                                // entries matching at 1 and 2, index 2 goes first,
                                                // then 1, and none is skipped.
                                                mFriends.remove(n);
                                            }
                                        }
                                        Toast.makeText(mContext, friend_delete_done_msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case 0: //receive
                    // Receive sends nothing, so request stays null and nothing is queued.
                    break;
                case 3: //friend add
                default:
                    request = RestClient.postAddFriend(model.getOwner(), "ID", new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            try {
                                if (!response.isNull("result")) {
                                    if (response.getBoolean("result")) {
                                        // On success the member becomes 0 and a matching
                                        // ("owner","0") entry is appended, so the next bind shows
                                        // the receive style. Unlike the other two cases, no
                                        // success toast is shown.
                                        mMembers.get(position).setFriendStatus(0);
                                        TeamMemberInfo.FriendModel friendModel = new TeamMemberInfo().getFriendModel();
                                        friendModel.setId(mMembers.get(position).getOwner());
                                        friendModel.setStatus(String.valueOf(mMembers.get(position).getFriendStatus()));
                                        mFriends.add(friendModel);
                                    } else {
                                        Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, error_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
            // Adds to the application's shared Volley queue; the cast requires the application
            // object to be a DalriTixApp.
            if (request != null) {
                ((DalriTixApp) mContext.getApplicationContext()).requestQueue().add(request);
            }
        }

        @OnClick({R.id.iv_member_profile_img, R.id.tv_member_confirm})
        public void onItemClick(View view) {
            // Both clickable views get this tag in onBindViewHolder.
            int position = Integer.parseInt(view.getTag().toString());
            switch (view.getId()) {
                case R.id.iv_member_profile_img:
                    // Profile taps reach the listener only when one is registered and the list is
                    // not empty, as it is after clearAdapter.
                    if (mTeamMemberClick != null && mMembers.size() != 0) {
                        mTeamMemberClick.memberProfileClick(mMembers.get(position).getOwner(), mMembers.get(position).getNickname());
                    }
                    break;
                case R.id.tv_member_confirm:
                    // Passes the tapped view itself so that friendState reads the same tag.
                    friendState(view);
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops profile callbacks.
     */
    public void onItemClickListener(TeamMemberClick teamMemberClick) {
        this.mTeamMemberClick = teamMemberClick;
    }

    public interface TeamMemberClick {
        void memberProfileClick(String id, String nickName);
    }

    /**
     * Every incoming member is reset to 3 before the lists are stored, so on the next bind each
     * status comes only from the friend list. Both lists are stored as given, and a null list
     * becomes a new empty one.
     */
    public void setDataNotify(ArrayList<TeamMemberInfo.MemberModel> members, ArrayList<TeamMemberInfo.FriendModel> friendModels) {
        if (members != null) {
            for (TeamMemberInfo.MemberModel mem : members) {
                mem.setFriendStatus(3);
            }
        }
        this.mMembers = members != null ? members : new ArrayList<TeamMemberInfo.MemberModel>();
        this.mFriends = friendModels != null ? friendModels : new ArrayList<TeamMemberInfo.FriendModel>();
        notifyDataSetChanged();
    }
}
