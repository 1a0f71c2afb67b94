/*
 * Shows a timeline post followed by its comments in a RecyclerView: adapter position 0 is a header
 * row for the post, and each later position is one comment. setDataNotify supplies both the post
 * and the comment list and refreshes every row; until it is called, the adapter reports no rows.
 * onCreateViewHolder picks the header or comment layout from getItemViewType, and onBindViewHolder
 * fills the row, loading images with Picasso and turning web URLs in text into links. Taps inside
 * rows go to the TimelineViewClick registered with onItemClickListener, if any, along with the ids
 * and names of the tapped post or comment.
 */
package com.dalritix.dalritix.timeline.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.model.TimelineDetailInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Post shown in the header; it stays null until setDataNotify, which keeps getItemCount at 0.
     */
    private TimelineDetailInfo.Result mTimelineDetail;
    /**
     * Comments in display order; comment i is shown at adapter position i + 1. The reference
     * passed to setDataNotify is stored as is.
     */
    private ArrayList<TimelineDetailInfo.CommentModel> mCommentLits;
    /**
     * Optional; when it is null, every tap handler does nothing.
     */
    private TimelineViewClick mTimelineViewClick;

    /**
     * Only the context and inflater are set here; the rows come from setDataNotify.
     */
    public CommentListAdapter(Context context, ArrayList<TimelineDetailInfo.CommentModel> list) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    private boolean isPositionHeader(int position) {
        if (position == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // With no post yet there are no rows at all, not even a header.
        if (mTimelineDetail == null) {
            return 0;
        }
        // One extra row for the header: with 3 comments the count is 4, position 0 is the header,
        // and positions 1 to 3 show comments 0 to 2.
        return mCommentLits.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type matches the view type chosen for the position, so position 0 is handled
        // by this branch.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;
            // The hit count arrives as a string; a non-numeric value makes parseInt throw
            // NumberFormatException and aborts the bind.
            int hitCount = Integer.parseInt(mTimelineDetail.getHitCount());

            holder1.tv_profile_nickname.setText(mTimelineDetail.getNickname());
            holder1.tv_item_date.setText(Utils.getAgoString(mContext, new DateTime(mTimelineDetail.getDate())));
            holder1.tv_body_text_title.setText(mTimelineDetail.getTitle());
            holder1.tv_body_text_msg.setText(mTimelineDetail.getBody());
            // The displayed count is one higher than the stored one, so a stored "41" is shown as
            // 42 in the hit_count format string.
            holder1.tv_timeline_hit_count.setText(String.format(mContext.getResources().getString(R.string.hit_count), String.valueOf(hitCount + 1)));
            holder1.tv_like_count.setText(String.format(mContext.getResources().getString(R.string.like_count), mTimelineDetail.getLikeCount()));
            holder1.tv_comment_count.setText(String.format(mContext.getResources().getString(R.string.comment_count), mTimelineDetail.getCommentCount()));

            // A profile URL starting with http is loaded as given; any other value is prefixed
            // with AppConstants.AWS_CLOUD_FRONT_IMG_URL. An empty value leaves the image as it is.
            if (!TextUtils.isEmpty(mTimelineDetail.getProfileUrl())) {
                if (mTimelineDetail.getProfileUrl().startsWith("http")) {
                    Picasso.with(mContext).load(mTimelineDetail.getProfileUrl()).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(holder1.iv_profile_image);
                } else {
                    Picasso.with(mContext).load(AppConstants.AWS_CLOUD_FRONT_IMG_URL+mTimelineDetail.getProfileUrl())
                            .placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(holder1.iv_profile_image);
                }
            }

            // Only the first image is shown. An empty list leaves the image's visibility
            // unchanged, while an empty first entry hides the image.
            if (mTimelineDetail.getImageUrls().size() > 0) {
                if (!TextUtils.isEmpty(mTimelineDetail.getImageUrls().get(0))) {
                    holder1.iv_body_image.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(AppConstants.AWS_CLOUD_FRONT_TIMELINE_URL + mTimelineDetail.getImageUrls().get(0))
                            .into(holder1.iv_body_image);
                } else {
                    holder1.iv_body_image.setVisibility(View.GONE);
                }
            }


            // The team name is shown as a hashtag and is cleared explicitly when absent, so no
            // earlier text remains.
            if (!TextUtils.isEmpty(mTimelineDetail.getTeamName())) {
                holder1.tv_team_name.setText("#" + mTimelineDetail.getTeamName());
            } else {
                holder1.tv_team_name.setText("");
            }

            // The whole location block is hidden when there is no address.
            if (!TextUtils.isEmpty(mTimelineDetail.getAddress())) {
                holder1.rl_location_info.setVisibility(View.VISIBLE);
                holder1.tv_location_text.setText(mTimelineDetail.getAddress());
            } else {
                holder1.rl_location_info.setVisibility(View.GONE);
            }


            // The icon's selected flag mirrors isLike and is set both ways, so a rebind always
            // matches the current data.
            if (mTimelineDetail.isLike()) {
                holder1.iv_like_icon.setSelected(true);
            } else {
                holder1.iv_like_icon.setSelected(false);
            }

            // Linkify runs after setText because it scans the text already in the view and marks
            // web URLs as clickable links.
            Linkify.addLinks(holder1.tv_body_text_msg, Linkify.WEB_URLS);

        } else {
            ItemViewHolder holder2 = (ItemViewHolder) holder;
            // position - 1 converts the adapter position to the comment index by skipping the
            // header.
            if (!TextUtils.isEmpty(mCommentLits.get(position - 1).getProfileUrl())) {
                if (mCommentLits.get(position - 1).getProfileUrl().startsWith("http")) {
                    Picasso.with(mContext).load(mCommentLits.get(position - 1).getProfileUrl()).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(holder2.iv_profile_img);
                } else {
                    Picasso.with(mContext).load(AppConstants.AWS_CLOUD_FRONT_IMG_URL+mCommentLits.get(position - 1).getProfileUrl())
                            .placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(holder2.iv_profile_img);
                }
            } else {
                // With no profile URL, any pending Picasso load for this recycled view is
                // cancelled before the default portrait is shown, so an earlier row's image cannot
                // arrive late and replace it.
                Picasso.with(mContext).cancelRequest(holder2.iv_profile_img);
                holder2.iv_profile_img.setImageResource(R.drawable.img_portrait_default);
            }

            holder2.tv_nickname.setText(mCommentLits.get(position - 1).getNickname());
            holder2.tv_body.setText(mCommentLits.get(position - 1).getBody());
            holder2.tv_ago_time.setText(Utils.getAgoString(mContext, new DateTime(mCommentLits.get(position - 1).getDate())));
            // Both clickable views carry the comment index as a tag, which itemViewClick reads
            // back; for example, adapter position 3 stores 2.
            holder2.tv_comment_report.setTag(position-1);
            holder2.iv_profile_img.setTag(position-1);

            Linkify.addLinks(holder2.tv_body, Linkify.WEB_URLS);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.comment_list_header, parent, false));
        }
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.comment_list_item, parent, false));
    }

    /**
     * Non-static, so its click handler reads the adapter's current post and listener at the moment
     * of the tap.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_profile_image)
        ImageView iv_profile_image;
        @BindView(R.id.tv_profile_nickname)
        TextView tv_profile_nickname;
        @BindView(R.id.tv_team_name)
        TextView tv_team_name;
        @BindView(R.id.tv_item_date)
        TextView tv_item_date;
        @BindView(R.id.rl_location_info)
        RelativeLayout rl_location_info;
        @BindView(R.id.tv_location_text)
        TextView tv_location_text;
        @BindView(R.id.iv_body_image)
        ImageView iv_body_image;
        @BindView(R.id.tv_body_text_title)
        TextView tv_body_text_title;
        @BindView(R.id.tv_body_text_msg)
        TextView tv_body_text_msg;
        @BindView(R.id.tv_timeline_hit_count)
        TextView tv_timeline_hit_count;
        @BindView(R.id.iv_like_icon)
        ImageView iv_like_icon;
        @BindView(R.id.tv_like_count)
        TextView tv_like_count;
        @BindView(R.id.tv_comment_count)
        TextView tv_comment_count;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind finds the matching ViewBinding class, which fills the annotated
            // fields and routes the listed clicks to headerViewClick.
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.iv_profile_image, R.id.iv_body_image, R.id.iv_like_icon, R.id.tv_team_name})
        public void headerViewClick(View v) {
            // One handler serves all four clickable views, told apart by id; each action reads the
            // post the adapter holds when the tap happens.
            switch (v.getId()) {
                case R.id.iv_profile_image: {
                    // 나의 프로필로 이동
                    if (mTimelineViewClick != null) {
                        mTimelineViewClick.myProfileClick(mTimelineDetail.getOwner(), mTimelineDetail.getNickname());
                    }
                }
                break;
                case R.id.tv_team_name: {
                    // 팀 상세페이지 이동
                    if (mTimelineViewClick != null) {
                        mTimelineViewClick.teamNameClick(mTimelineDetail.getTeamName(), mTimelineDetail.getTeam());
                    }
                }
                break;
                case R.id.iv_body_image: {
                    // 자세히 보기 페이지 이동
                    if (mTimelineViewClick != null) {
                        mTimelineViewClick.bodyImgClick(mTimelineDetail);
                    }
                }
                break;
                case R.id.iv_like_icon: {
                    if (mTimelineViewClick != null) {
                        mTimelineViewClick.likeClick();
                    }
                }
                break;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_profile_img)
        ImageView iv_profile_img;
        @BindView(R.id.tv_nickname)
        TextView tv_nickname;
        @BindView(R.id.tv_ago_time)
        TextView tv_ago_time;
        @BindView(R.id.tv_body)
        TextView tv_body;
        @BindView(R.id.tv_comment_report)
        TextView tv_comment_report;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.iv_profile_img, R.id.tv_comment_report})
        public void itemViewClick(View v) {
            // The tag holds the comment index set in onBindViewHolder and is turned back into an
            // int through its string form.
            int position = Integer.parseInt(v.getTag().toString());
            switch (v.getId()) {
                case R.id.iv_profile_img: {
                    // 사람 프로필로 이동
                    if (mTimelineViewClick != null) {
                        mTimelineViewClick.userProfileClick(mCommentLits.get(position).getOwner(), mCommentLits.get(position).getNickname());
                    }
                }
                break;
                case R.id.tv_comment_report: {
                    // 신고하기
                    if (mTimelineViewClick != null) {
                        mTimelineViewClick.reportClick(mCommentLits.get(position).getId());
                    }
                }
                break;
            }
        }
    }

    /**
     * Registers the receiver of all row taps; passing null turns taps off.
     */
    public void onItemClickListener(TimelineViewClick mTimelineViewClick) {
        this.mTimelineViewClick = mTimelineViewClick;
    }

    /**
     * Callbacks for the post header (profile, team, image, like) and for a comment (author
     * profile, report).
     */
    public interface TimelineViewClick {
        void myProfileClick(String myUUID, String nickname);

        void teamNameClick(String teamName, String teamId);

        void bodyImgClick(TimelineDetailInfo.Result result);

        void likeClick();

        void reportClick(String bbsId);

        void userProfileClick(String UUID, String nickname);
    }

    /**
     * Replaces the post and the comments together and redraws every row, since both the row count
     * and the header depend on them. Later changes to the same list object appear only after the
     * adapter is notified again.
     */
    public void setDataNotify(TimelineDetailInfo.Result mTimelineResults, ArrayList<TimelineDetailInfo.CommentModel> commentLits) {
        this.mTimelineDetail = mTimelineResults;
        this.mCommentLits = commentLits;
        notifyDataSetChanged();
    }
}
