/*
 * Shows a searchable friend list in a RecyclerView, each row with a round profile picture, a
 * nickname and one action control chosen by friend status. The constructor keeps the caller's list
 * as mItemList, which is what the rows display, and copies its contents into arrayList as the full
 * set; filter rebuilds mItemList from that copy. Each clickable view in a row carries its position
 * as a tag, and the adapter itself handles the clicks, turning them into OnItemClickListener calls
 * with the matching Friend.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.ViewHolder> implements View.OnClickListener {


    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Pixel size from R.dimen.user_profile_avatar_size; every profile image is resized and cropped
     * to this square before being made round.
     */
    private int avatarSize = 0;
    private List<Friend> mItemList;

    /**
     * Snapshot of all friends taken in the constructor; filter reads only from it, so items added
     * to the caller's list afterwards are not searched.
     */
    private ArrayList<Friend> arrayList;


    public FriendListAdapter(Context context, List<Friend> itemList) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mItemList = itemList;
        this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        arrayList = new ArrayList<>();
        arrayList.addAll(this.mItemList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_friend_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Returns true when at least one friend matches. The search text is lower-cased and matched as
     * a substring of realName, or of nickname when realName is null; e.g. "kim" matches a real
     * name "Kimberly". Empty text restores every friend. Because mItemList is the list passed to
     * the constructor, the caller's list is cleared and refilled as well.
     */
    public boolean filter(String searchText){

        String  charText = searchText.toLowerCase(Locale.getDefault());;
        mItemList.clear();
        if(charText.length() == 0) { // 검색어가 없으면, 친구 리스트 모두 보여줌
            mItemList.addAll(arrayList);
        }else{
            for(Friend item : arrayList){
                String matchData;
                if(item.realName != null){
                    matchData = item.realName;
                }else{
                    matchData = item.nickname;
                }
                if(matchData.toLowerCase().contains(charText)){
                    mItemList.add(item);
                }
            }
        }
        // Runs before the result is returned, so the list redraws even when nothing matched and it
        // is now empty.
        notifyDataSetChanged();
        if(mItemList.size() !=0){
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The adapter is the one listener for all four views; each tag holds the bound position,
        // which onClick uses to look up the Friend in the current, possibly filtered, list.
        holder.rl_default_item.setOnClickListener(this);
        holder.rl_default_item.setTag(position);

        holder.rl_add_friend.setOnClickListener(this);
        holder.rl_add_friend.setTag(position);
        holder.btn_cancel_add_friend.setOnClickListener(this);
        holder.btn_cancel_add_friend.setTag(position);

        holder.btn_recevie_add_friend.setOnClickListener(this);
        holder.btn_recevie_add_friend.setTag(position);

        Friend item = mItemList.get(position);
        // imageUrl stays empty when there is neither fb_id nor profileUrl; that case still reaches
        // the default-image branch below, because the check there is on profileUrl.
        String imageUrl = "";
        // Without fb_id, a profileUrl not starting with "http" is treated as relative and resolved
        // through ImageUrlCache; with fb_id set, profileUrl is used as given.
        if(item.fb_id == null) { // 상대 경로면 전체 이미지 경로로 변환
            if(item.profileUrl != null) {
                if(!item.profileUrl.startsWith("http")) {
                    imageUrl = ImageUrlCache.getInstance().getImageUrl(item.profileUrl);
                } else {
                    imageUrl = item.profileUrl;
                }
            }
        } else {// fb_id가 있으면 profileUrl 그대로 사용
            imageUrl = item.profileUrl;
        }

        // Both branches resize to avatarSize, center-crop and circle the image, with im_profile as
        // placeholder and error image.
        if(item.profileUrl != null){
            Picasso
                    .with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.im_profile)
                    .error(R.drawable.im_profile)
                    .resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation())
                    .into(holder.iv_user_profile_img);
        } else {
            Picasso
                    .with(mContext)
                    .load(R.drawable.im_profile)
                    .placeholder(R.drawable.im_profile)
                    .error(R.drawable.im_profile)
                    .resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation())
                    .into(holder.iv_user_profile_img);
        }

        holder.tv_user_name.setText(item.nickname);
        // friend_status picks the row control: 0 shows the cancel-request button, 1 the
        // receive-request button, 2 none, and any other value the add-friend area. All three
        // visibilities are set every time because the holder may be reused from a row with a
        // different status.
        if(item.friend_status == 0) {
            holder.btn_recevie_add_friend.setVisibility(View.GONE);
            holder.rl_add_friend.setVisibility(View.GONE);
            holder.btn_cancel_add_friend.setVisibility(View.VISIBLE);
        } else if(item.friend_status == 2) {
            //친구로 등록됨
            holder.btn_recevie_add_friend.setVisibility(View.GONE);
            holder.rl_add_friend.setVisibility(View.GONE);
            holder.btn_cancel_add_friend.setVisibility(View.GONE);
        } else if(item.friend_status == 1) {
            holder.btn_recevie_add_friend.setVisibility(View.VISIBLE);
            holder.rl_add_friend.setVisibility(View.GONE);
            holder.btn_cancel_add_friend.setVisibility(View.GONE);
        } else {
            holder.btn_recevie_add_friend.setVisibility(View.GONE);
            holder.rl_add_friend.setVisibility(View.VISIBLE);
            holder.btn_cancel_add_friend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v){
        // Dispatches by view id; every branch does nothing when no listener is set, and reads the
        // Integer position tag set in onBindViewHolder.
        switch (v.getId()){
            case R.id.rl_default_item:
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(v, mItemList.get((Integer) v.getTag()));
                }
                break;
            case R.id.rl_add_friend:
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemAdd(v, (Integer) v.getTag(), mItemList.get((Integer) v.getTag()));
                }
                break;
            case R.id.btn_cancel_add_friend:
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemCancelRequest(v, (Integer) v.getTag(), mItemList.get((Integer) v.getTag()));
                }
                break;
            case R.id.btn_recevie_add_friend:
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemAddReceiveFriend(v, (Integer) v.getTag(), mItemList.get((Integer) v.getTag()));
                }
                break;

                default:
                    break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks for the four row actions; all but onItemClick also receive the row's position in
     * the filtered list.
     */
    public interface OnItemClickListener{
        void onItemAdd(View v, int position, Friend friend);
        void onItemClick(View v, Friend friend);
        void onItemCancelRequest(View v, int postion, Friend friend);
        void onItemAddReceiveFriend(View v, int postion, Friend friend);

    }

    /**
     * Holds a row's views, looked up once when the row is inflated and reused on each rebind.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_user_name;
        ImageView iv_user_profile_img;
        ImageView iv_recommend_type;

        RelativeLayout rl_add_friend;
        RelativeLayout rl_default_item;
        Button btn_cancel_add_friend;
        Button btn_recevie_add_friend;

        private ViewHolder(View itemView) {
            super(itemView);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            rl_default_item = (RelativeLayout) itemView.findViewById(R.id.rl_default_item);
            rl_add_friend = (RelativeLayout) itemView.findViewById(R.id.rl_add_friend);
            iv_user_profile_img = (ImageView) itemView.findViewById(R.id.iv_user_profile_img);
            iv_recommend_type = (ImageView) itemView.findViewById(R.id.iv_recommend_type);

            btn_cancel_add_friend = (Button) itemView.findViewById(R.id.btn_cancel_add_friend);
            btn_recevie_add_friend = (Button) itemView.findViewById(R.id.btn_recevie_add_friend);

        }
    }


}
