/*
 * Shows recommended friends in a RecyclerView, with search and with add, delete and cancel-request
 * actions. The caller's list is the displayed list, and a copy made at construction is the search
 * source that filter uses to rebuild the displayed list in place. Binding chooses the avatar URL,
 * the shown name and the source icon by whether fb_id is set. It then sets button visibility from
 * isFriend, the delete flag and status. Taps on the row, add, delete and cancel views all reach
 * onClick, which reports them to an optional listener with the position stored in the view's tag.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class RecommendFriendListAdapter extends RecyclerView.Adapter<RecommendFriendListAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context             mContext;
    private LayoutInflater      inflater;
    private OnItemClickListener mOnItemClickListener;

    private List<Friend> mItemList;

    private boolean mIsDeleteBtn = true; // 삭제 버튼 표시 여부 default true
    private boolean mIsConnectIcon = true; // 주소록 연결 아이콘 표시 처리

    private int avatarSize = 0;

    /**
     * The two flags replace the field defaults. isDeleteBtn decides whether the delete area may
     * show at all, and isConnectIcon whether the source icon may show.
     */
    public RecommendFriendListAdapter(Context context, List<Friend> itemList, boolean isDeleteBtn, boolean isConnectIcon) {

        mContext            = context;
        inflater            = LayoutInflater.from(mContext);
        mItemList           = itemList;

        avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);

        mIsDeleteBtn   = isDeleteBtn;
        mIsConnectIcon = isConnectIcon;

        arrayList = new ArrayList<Friend>();
        arrayList.addAll(mItemList);
    }

    /**
     * onItemDelete serves both the delete area and the cancel-request button.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, Friend item);
        void onItemDelete(View view, int position, Friend item);
        void onItemAdd   (View view, int position, Friend item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The full set of friends, copied at construction. filter searches only this copy.
     */
    private ArrayList<Friend> arrayList;

    // 검색
    public boolean filter(String charText) {

        charText = charText.toLowerCase(Locale.getDefault());

        mItemList.clear();

        if (charText.length() == 0) {

            mItemList.addAll(arrayList);
        }

        else {

            for (Friend item : arrayList) {

                String nicktName = "";

                if (item.realName != null) {
                    nicktName = item.realName;
                }

                else if (item.nickname != null){
                    nicktName = item.nickname;
                }

                if (nicktName.toLowerCase().contains(charText)) {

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
    public void onBindViewHolder(com.dalritix.dalritix.adapter.RecommendFriendListAdapter.ViewHolder holder, int position) {

        // All four tappable views share this adapter as their listener and carry the position as a
        // tag for onClick.
        holder.rl_default_item.setOnClickListener(this);
        holder.rl_default_item.setTag(position);

        holder.rl_add_friend.setOnClickListener(this);
        holder.rl_add_friend.setTag(position);

        holder.rl_delete_friend.setOnClickListener(this);
        holder.rl_delete_friend.setTag(position);

        holder.btn_cancel_add_friend.setOnClickListener(this);
        holder.btn_cancel_add_friend.setTag(position);

        Friend item = mItemList.get(position);

        String profileUrl = "";

        // Without fb_id, a profileUrl starting with http is used as is and anything else is
        // resolved through ImageUrlCache. With fb_id, the value is used directly.
        if (item.fb_id == null) {

            if (item.profileUrl != null) {

                if (item.profileUrl.startsWith("http"))
                    profileUrl = item.profileUrl;
                else
                    profileUrl = ImageUrlCache.getInstance().getImageUrl(item.profileUrl);
            }
        }

        else {
            profileUrl = item.profileUrl;
        }

        // A null profileUrl loads the default drawable instead. It still goes through the same
        // resize and circle crop, so it matches the other rows.
        if (item.profileUrl != null) {
            Picasso.with(mContext)
                    .load(profileUrl)
                    .placeholder(R.drawable.im_profile)
                    .error(R.drawable.im_profile)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(holder.iv_user_profile_img);
        }

        else {
            Picasso.with(mContext)
                    .load(R.drawable.im_profile)
                    .placeholder(R.drawable.im_profile)
                    .error(R.drawable.im_profile)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(holder.iv_user_profile_img);
        }

        if (!TextUtils.isEmpty(item.teamName)) {
            holder.tv_user_team.setText("#" + item.teamName);
        } else {
            holder.tv_user_team.setText("");
        }

        // Friends without fb_id always show their nickname and the contact-book icon. Facebook
        // friends show realName when it is present, plus the Facebook icon. Either icon shows only
        // when both the adapter flag and the friend's isConnectIcon are true.
        if (item.fb_id == null) {

            holder.tv_user_name.setText(item.nickname);

            if (mIsConnectIcon && item.isConnectIcon) {
                holder.iv_recommend_type.setVisibility(View.VISIBLE);
                holder.iv_recommend_type.setImageResource(R.drawable.ic_contactadress_circle);

            } else {
                holder.iv_recommend_type.setVisibility(View.GONE);
            }
        }

        else {

            if (item.realName != null) {
                holder.tv_user_name.setText(item.realName);
            }
            else {
                holder.tv_user_name.setText(item.nickname);
            }

            if (mIsConnectIcon && item.isConnectIcon) {
                holder.iv_recommend_type.setVisibility(View.VISIBLE);
                holder.iv_recommend_type.setImageResource(R.drawable.ic_facebook_circle);
            }

            else {
                holder.iv_recommend_type.setVisibility(View.GONE);
            }
        }

        // 친구에 해당하면 친구추가가 안나오고 안하면 나옴
        if(item.isFriend) {
            holder.rl_add_friend.setVisibility(View.GONE);
        } else {
            holder.rl_add_friend.setVisibility(View.VISIBLE);
        }


        // 삭제 버튼 표시 처리
        if (mIsDeleteBtn) {

            holder.rl_delete_friend.setVisibility(View.VISIBLE);

        }

        else {

            holder.rl_delete_friend.setVisibility(View.GONE);
        }

        // status overrides the visibility set above. -1 forces the add area on and hides cancel. 0
        // shows only the cancel button and hides add and delete, even when mIsDeleteBtn is true.
        // Any other value only hides cancel. For example, a friend with isFriend true and status
        // -1 still shows the add area.
        if (item.status == -1) {

            holder.rl_add_friend.setVisibility(View.VISIBLE);
            holder.btn_cancel_add_friend.setVisibility(View.GONE);

            if (mIsDeleteBtn) {
                holder.rl_delete_friend.setVisibility(View.VISIBLE);
            }
        }

        else if (item.status == 0) {

            holder.rl_add_friend.setVisibility(View.GONE);
            holder.btn_cancel_add_friend.setVisibility(View.VISIBLE);

            holder.rl_delete_friend.setVisibility(View.GONE);
        }

        else {
            holder.btn_cancel_add_friend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_default_item :

                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItemList.get((Integer) v.getTag()));
                }
                break;

            case R.id.rl_add_friend :

                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemAdd(v, (Integer) v.getTag(), mItemList.get((Integer) v.getTag()));
                }
                break;

            // Delete and cancel share one callback, so the listener can tell them apart only by
            // the view's id.
            case R.id.rl_delete_friend :
            case R.id.btn_cancel_add_friend :

                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemDelete(v, (Integer) v.getTag(), mItemList.get((Integer) v.getTag()));
                }
                break;
        }
    }

    @Override
    public com.dalritix.dalritix.adapter.RecommendFriendListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not used.
        return new com.dalritix.dalritix.adapter.RecommendFriendListAdapter.ViewHolder(inflater.inflate(R.layout.adapter_recommend_friend, parent, false));
    }

    /**
     * Looks up the row's child views once per inflated row, so each bind sets them without
     * searching the view tree again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView      tv_user_name;        // 닉네임
        TextView      tv_user_team;        // 팀 이름

        RelativeLayout rl_default_item;     // 디폴트 영역
        RelativeLayout rl_delete_friend;    // 친구삭제
        RelativeLayout rl_add_friend;       // 친구추가

        ImageView      iv_user_profile_img; // 친구 아이콘
        ImageView      iv_recommend_type;   // 추천 리소스 타입

        Button         btn_cancel_add_friend; // 친구추가 승인대기.

        private ViewHolder(View v) {

            super(v);
            tv_user_name        = (TextView)        v.findViewById(R.id.tv_user_name);
            tv_user_team        = (TextView)        v.findViewById(R.id.tv_user_team);
            rl_default_item     = (RelativeLayout)  v.findViewById(R.id.rl_default_item);
            rl_delete_friend    = (RelativeLayout)  v.findViewById(R.id.rl_delete_friend);
            rl_add_friend       = (RelativeLayout)  v.findViewById(R.id.rl_add_friend);

            iv_user_profile_img = (ImageView)       v.findViewById(R.id.iv_user_profile_img);
            iv_recommend_type   = (ImageView)       v.findViewById(R.id.iv_recommend_type);

            btn_cancel_add_friend = (Button)        v.findViewById(R.id.btn_cancel_add_friend);
        }
    }
}
