/*
 * Shows a list of Friend entries as RecyclerView rows from adapter_request_friend, each with a
 * round avatar, nickname and optional team tag. onBindViewHolder makes the adapter the click
 * handler of three regions in each row and tags each region with the row's position. onClick reads
 * that tag back, looks up the Friend in mItemList and calls the matching method of the registered
 * listener. The list is kept by reference, not copied, so the caller's list is the one shown and
 * indexed.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.network.model.Friend;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RequestFriendListAdapter extends RecyclerView.Adapter<RequestFriendListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<Friend> mItemList;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater inflater;
    /**
     * Pixel size read once from a dimension resource and used as both width and height when
     * Picasso resizes each avatar.
     */
    private int avatarSize = 0;

    /**
     * onItemAdd and onItemDelete also receive the position taken from the clicked view's tag, so a
     * handler can act on that index of the same list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Friend item);
        void onItemAdd(View view, int position, Friend item);
        void onItemDelete(View view, int position, Friend item);
    }

    public RequestFriendListAdapter(Context context, List<Friend> itemList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mItemList = itemList;
        avatarSize = context.getResources()
                .getDimensionPixelSize(R.dimen.user_profile_avatar_size);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_request_friend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.rl_default_item.setOnClickListener(this);
        // onClick casts this tag back to int and indexes mItemList with it, so each tag must stay
        // the Integer position set here.
        holder.rl_default_item.setTag(position);

        holder.rl_add_friend.setOnClickListener(this);
        holder.rl_add_friend.setTag(position);


        holder.rl_delete_friend.setOnClickListener(this);
        holder.rl_delete_friend.setTag(position);

        Friend item = mItemList.get(position);
        String profileUrl;

        // When fb_id is set, profileUrl is loaded as given; otherwise it goes through
        // ImageUrlCache.getImageUrl and the returned value is loaded.
        if(item.fb_id!=null){
            profileUrl = item.profileUrl;
        } else {
            profileUrl = ImageUrlCache.getInstance().getImageUrl(item.profileUrl);
        }

        // The image is resized to avatarSize square, centre-cropped, then made round by
        // CircleTransformation; im_profile shows while loading and if loading fails.
        Picasso.with(mContext)
                .load(profileUrl)
                .placeholder(R.drawable.im_profile)
                .error(R.drawable.im_profile)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(holder.iv_user_profile_img);

        holder.tv_user_name.setText(item.nickname);

        // A team name such as "Runners" is shown as "#Runners".
        if(!TextUtils.isEmpty(item.teamName)){
            holder.tv_user_team.setText("#"+item.teamName);
        } else {
            // clear text left over from a recycled row
            holder.tv_user_team.setText("");
        }
    }

    /**
     * Looks up each child view once per inflated row, so later binds only set content on the
     * cached references.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_user_name;
        TextView tv_user_team;
        RelativeLayout rl_default_item;
        RelativeLayout rl_delete_friend;
        RelativeLayout rl_add_friend;
        ImageView iv_user_profile_img;

        private ViewHolder(View itemView) {
            super(itemView);

            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_user_team = (TextView) itemView.findViewById(R.id.tv_user_team);
            rl_default_item = (RelativeLayout) itemView.findViewById(R.id.rl_default_item);
            rl_delete_friend = (RelativeLayout) itemView.findViewById(R.id.rl_delete_friend);
            rl_add_friend = (RelativeLayout) itemView.findViewById(R.id.rl_add_friend);
            iv_user_profile_img = (ImageView) itemView.findViewById(R.id.iv_user_profile_img);

        }
    }

    @Override
    public void onClick(View v) {
        // The view id tells which region was clicked; with no listener set, every click is
        // ignored.
        switch (v.getId()) {
            case R.id.rl_default_item:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItemList.get((int) v.getTag()));
                }
                break;

            case R.id.rl_delete_friend:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemDelete(v, (int)v.getTag(), mItemList.get((int) v.getTag()));
                }
                break;

            case R.id.rl_add_friend:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemAdd(v, (int)v.getTag(), mItemList.get((int) v.getTag()));
                }
                break;

        }
    }

    /**
     * Can be called at any time to replace the listener; passing null turns off all three
     * callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
