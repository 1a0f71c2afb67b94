/*
 * Shows a searchable friend list in a RecyclerView. The constructor keeps the caller's list as the
 * displayed list and copies it into arrayList as the full set. filter clears the displayed list
 * and refills it from that copy with the friends whose nickname contains the query, so the
 * caller's list object changes in place. Each row shows a circular avatar, the nickname and a
 * #team label. Taps on the row or on its delete area go to an optional listener, together with the
 * position stored as the tapped view's tag.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyFriendListAdapter extends RecyclerView.Adapter<MyFriendListAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context             mContext;
    private LayoutInflater      inflater;
    private OnItemClickListener mOnItemClickListener;

    private List<Friend> mItemList;

    /**
     * Avatar edge length in pixels, read from a dimension resource. Every profile image is resized
     * to this square before the circle crop.
     */
    private int avatarSize = 0;

    public MyFriendListAdapter(Context context, List<Friend> itemList) {

        mContext            = context;
        inflater            = LayoutInflater.from(mContext);
        mItemList           = itemList;

        avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);

        arrayList = new ArrayList<Friend>();
        arrayList.addAll(mItemList);
    }

    /**
     * Row callbacks. onItemDelete also receives the position read from the tapped view's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Friend item);
        void onItemDelete(View view, int position, Friend item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Snapshot of the friends as given to the constructor. filter always searches this copy, never
     * the displayed list.
     */
    private ArrayList<Friend> arrayList;

    // 검색
    public boolean filter(String charText) {

        charText = charText.toLowerCase(Locale.getDefault());

        // After this clear and refill, the caller's own list holds only the matches.
        mItemList.clear();

        if (charText.length() == 0) {

            mItemList.addAll(arrayList);
        }

        else {

            for (Friend item : arrayList) {

                String name = item.nickname;

                if (name.toLowerCase().contains(charText)) {

                    mItemList.add(item);
                }
            }
        }

        notifyDataSetChanged();

        if (mItemList.size() != 0) return true;
        else return false;
    }


    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The adapter itself is the click listener. The position is stored as a tag on both
        // tappable areas so the shared onClick can find the item.
        holder.rl_default_item.setOnClickListener(this);
        holder.rl_default_item.setTag(position);

        holder.rl_delete_friend.setOnClickListener(this);
        holder.rl_delete_friend.setTag(position);

        Friend item = mItemList.get(position);

        // 페이스북 친구는 전체 URL, 그 외에는 캐시에서 URL 조회
        String profileUrl ="";
        if(item.fb_id != null)
            profileUrl = item.profileUrl;
        else
            profileUrl = ImageUrlCache.getInstance().getImageUrl(item.profileUrl);

        // Picasso shows the default profile drawable while loading and on failure, resizes the
        // image to avatarSize and center-crops it before the circle transformation.
        Picasso.with(mContext)
                .load(profileUrl)
                .placeholder(R.drawable.im_profile)
                .error(R.drawable.im_profile)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(holder.iv_user_profile_img);
        holder.tv_user_name.setText(item.nickname);

        // The team label is cleared when the team is empty, because the holder may still show
        // another friend's team.
        if (!TextUtils.isEmpty(item.teamName))
            holder.tv_user_team.setText("#" + item.teamName);
        else
            holder.tv_user_team.setText("");
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the tapped view's id. The Integer tag set in onBindViewHolder is the
        // position in the displayed list.
        switch (v.getId()) {

            case R.id.rl_default_item :

                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItemList.get((Integer) v.getTag()));
                }
                break;

            case R.id.rl_delete_friend :

                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemDelete(v, (Integer) v.getTag(), mItemList.get((Integer) v.getTag()));
                }
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not used.
        return new ViewHolder(inflater.inflate(R.layout.adapter_my_friend, parent, false));
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so onBindViewHolder can set
     * them directly.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView      tv_user_name;     // 닉네임
        TextView      tv_user_team;     // 팀 이름
        RelativeLayout rl_default_item;  // 디폴트 영역
        RelativeLayout rl_delete_friend; // 친구삭제
        ImageView iv_user_profile_img;   // 친구 아이콘

        private ViewHolder(View v) {

            super(v);
            tv_user_name        = (TextView)        v.findViewById(R.id.tv_user_name);
            tv_user_team        = (TextView)        v.findViewById(R.id.tv_user_team);
            rl_default_item     = (RelativeLayout)  v.findViewById(R.id.rl_default_item);
            rl_delete_friend    = (RelativeLayout)  v.findViewById(R.id.rl_delete_friend);

            iv_user_profile_img = (ImageView)       v.findViewById(R.id.iv_user_profile_img);
        }
    }
}
