/*
 * Feeds a RecyclerView timeline with an optional notice header at position 0 followed by timeline
 * rows. The rows are filled from a list, a list of liked ids and a notice that callers hand over
 * through setDataNotify, or replace through updateTimelineList. Whether position 0 is the header
 * depends on the NOTICE_VISIBLE flag in default shared preferences, which is read on every count
 * and type query. onCreateViewHolder inflates one of two layouts by view type and onBindViewHolder
 * fills it. Each row's clickable views carry their position as a tag, so viewClick can find the
 * model and forward the event to the TimelineItemClick listener.
 */
package com.dalritix.dalritix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.timeline.adapter.diffutil.TimelineDiffUtil;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.model.Timelineinfo;
import com.dalritix.dalritix.util.view.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TimelineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private TimelineItemClick mTimelineItemClick;

    /**
     * These three references are set together by setDataNotify and are the caller's own objects,
     * not copies, so clearAdapter and updateTimelineList change the caller's list in place.
     */
    private ArrayList<Timelineinfo.TimelineModel> mTimelineList;
    private ArrayList<String> mLikes;
    private Timelineinfo.Notice mNotice;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final static int TYPE_HEADER = 0, TYPE_ITEM = 1;

    private ImageUrlCache mImageUrlCache;
    /**
     * Default shared preferences; this class only reads NOTICE_VISIBLE from it, with true as the
     * default, and never writes it.
     */
    private SharedPreferences mPref;

    /**
     * Neither the listener nor the data is set here; until setDataNotify runs, mTimelineList is
     * null and only the header-only count path applies.
     */
    public TimelineListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mImageUrlCache = ImageUrlCache.getInstance();
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private boolean isPositionHeader(int position) {
        if (position==0) return true;
        return false;
    }

    /**
     * Empties the held list in place and refreshes; a null list is left alone with no
     * notification.
     */
    public void clearAdapter() {
        if(mTimelineList != null) {
            mTimelineList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // With no list yet, the count depends only on the flag: 1 for the header alone when
        // NOTICE_VISIBLE is true, 0 when false. Once a list is set, the count is its size whatever
        // the flag, e.g. 5 for five models.
        if (mTimelineList == null && !mPref.getBoolean("NOTICE_VISIBLE", true))
            return 0;
        else if (mTimelineList == null && mPref.getBoolean("NOTICE_VISIBLE", true))
            return 1;
        return mTimelineList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is a header only while NOTICE_VISIBLE is true; with the flag false, position
        // 0 becomes an ordinary row.
        return isPositionHeader(position) && mPref.getBoolean("NOTICE_VISIBLE", true) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's class, not the position, selects the branch, so the branch follows whatever
        // onCreateViewHolder built for the view type.
        if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Without a notice object, all four texts come from string resources; with one, title
            // and content come from the notice and the content gets tappable web links.
            if (mNotice == null) {
                headerHolder.tv_notice.setText(mContext.getResources().getString(R.string.notice));
                headerHolder.tv_notice_management.setText(mContext.getResources().getString(R.string.notice_management));
                headerHolder.tv_notice_title.setText(mContext.getResources().getString(R.string.notice_title));
                headerHolder.tv_notice_content.setText(mContext.getResources().getString(R.string.notice_content));
            }
            else {
                headerHolder.tv_notice.setText(mContext.getResources().getString(R.string.notice));
                headerHolder.tv_notice_management.setText(mContext.getResources().getString(R.string.notice_management));
                headerHolder.tv_notice_title.setText(mNotice.getTitle());
                headerHolder.tv_notice_content.setText(mNotice.getDetail());
                Linkify.addLinks(headerHolder.tv_notice_content, Linkify.WEB_URLS);
            }
        }
        else {
            ViewHolder viewHolder = (ViewHolder) holder;
            // A null list or a null model leaves the row showing whatever it was last bound with.
            if (mTimelineList == null) return;

            // The adapter position is used unchanged as the list index, so position 3 reads
            // mTimelineList.get(3).
            Timelineinfo.TimelineModel model = mTimelineList.get(position);
            if (model == null) return;

            String profile_url = model.getProfileUrl();
            // Profile URLs starting with http load as given; any other non-empty value is first
            // passed through mImageUrlCache.getImageUrl. Both paths show the placeholder while
            // loading and crop the image to a circle.
            if (!TextUtils.isEmpty(profile_url)) {
                if (profile_url.startsWith("http")) {
                    Picasso.with(mContext)
                            .load(profile_url)
                            .placeholder(R.drawable.img_mypage)
                            .transform(new CircleTransformation())
                            .into(viewHolder.iv_profile_image);
                } else {
                    Picasso.with(mContext)
                            .load(mImageUrlCache.getImageUrl(profile_url))
                            .placeholder(R.drawable.img_mypage)
                            .transform(new CircleTransformation())
                            .into(viewHolder.iv_profile_image);
                }
            } else {
                // For an empty URL the pending load is cancelled and the image cleared, so a
                // recycled holder neither keeps nor later receives a previous row's picture.
                Picasso.with(mContext).cancelRequest(viewHolder.iv_profile_image);
                viewHolder.iv_profile_image.setImageDrawable(null);
            }

            //이미지 넣어주기
            if(model.getImageUrls() != null) {
                // Only the first image URL is shown, appended to the timeline base URL constant.
                // An empty list hides the image, and a null list leaves visibility as the previous
                // binding set it.
                if (model.getImageUrls().size() > 0) {
                    viewHolder.iv_body_image.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(AppConstants.AWS_CLOUD_FRONT_TIMELINE_URL + model.getImageUrls().get(0))
                            .into(viewHolder.iv_body_image);
                } else {
                    viewHolder.iv_body_image.setVisibility(View.GONE);
                }
            }

            viewHolder.tv_profile_nickname.setText(model.getNickname()); //닉네임
            // The model date is wrapped in a DateTime and turned into relative-time text by
            // Utils.getAgoString.
            viewHolder.tv_item_date.setText(Utils.getAgoString(mContext, new DateTime(model.getDate())));//타임라인 표시된 시간
            viewHolder.tv_body_text_title.setText(model.getTitle());//타임라인 제목
            viewHolder.tv_body_text_msg.setText(model.getBody());//타임라인 내용
            // Each count is formatted into its string resource pattern, so the pattern needs a
            // placeholder matching the count's type for String.format.
            viewHolder.tv_timeline_hit_count.setText(String.format(mContext.getResources().getString(R.string.hit_count), model.getHitCount()));//조회수
            viewHolder.tv_like_count.setText(String.format(mContext.getResources().getString(R.string.like_count), model.getLikeCount()));//좋아요 수
            viewHolder.tv_comment_count.setText(String.format(mContext.getResources().getString(R.string.comment_count), model.getCommentCount()));//댓글 수

            //위치 정보 있는 경우
            if (!TextUtils.isEmpty(model.getAddress())) {
                // The location row shows only for a non-empty address and is hidden otherwise,
                // resetting any earlier binding.
                viewHolder.rl_location_info.setVisibility(View.VISIBLE);
                viewHolder.tv_location_text.setText(model.getAddress());
            } else {
                viewHolder.rl_location_info.setVisibility(View.GONE);
            }

            //태그 정보 있는 경우
            if (!TextUtils.isEmpty(model.getTeamName())) {
                // The tag is shown with a leading #, e.g. team name abc displays as #abc; when it
                // is empty, the text is also cleared before the view is hidden.
                viewHolder.tv_team_name.setText("#" + model.getTeamName());
                viewHolder.tv_team_name.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_team_name.setText("");
                viewHolder.tv_team_name.setVisibility(View.GONE);
            }

            // Every clickable view gets the adapter position as its tag, and viewClick parses it
            // back into an index. These tags must be set on every bind, or clicks on a recycled
            // row would read the previous row's position.
            viewHolder.li_content_layout.setTag(position);
            viewHolder.tv_body_text_title.setTag(position);
            viewHolder.tv_body_text_msg.setTag(position);
            viewHolder.iv_body_image.setTag(position);
            viewHolder.rl_comment_btn.setTag(position);
            viewHolder.rl_report_btn.setTag(position);
            viewHolder.rl_like_btn.setTag(position);
            viewHolder.iv_profile_image.setTag(position);
            viewHolder.tv_profile_nickname.setTag(position);
            viewHolder.tv_team_name.setTag(position);
            viewHolder.li_count_layout.setTag(position);

            // mLikes must already be set. The like icon is selected when mLikes contains the
            // model's id and explicitly deselected otherwise, so recycled rows do not keep the old
            // state.
            if (mLikes.contains(model.getId()))
                viewHolder.iv_like_icon.setSelected(true);
            else
                viewHolder.iv_like_icon.setSelected(false);

            // Runs after setText so links are detected in the current body text.
            Linkify.addLinks(viewHolder.tv_body_text_msg, Linkify.WEB_URLS);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // TYPE_HEADER inflates the notice layout and every other type the row layout; views are
        // not attached to parent here because RecyclerView attaches them itself.
        if(viewType == TYPE_HEADER)
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.story_notice, parent, false));
         else
            return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_timeline_item, parent, false));

    }

    /**
     * An inner class rather than a static one, so its click handler can reach the adapter's
     * listener.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.li_notice_layout) LinearLayout li_notice_layout;
        @BindView(R.id.tv_notice) TextView tv_notice;
        @BindView(R.id.iv_notice_close) ImageView iv_notice_close;
        @BindView(R.id.tv_notice_management) TextView tv_notice_management;
        @BindView(R.id.tv_notice_title) TextView tv_notice_title;
        @BindView(R.id.tv_notice_content) TextView tv_notice_content;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Only the close icon is bound here; a click calls noticeClick when a listener is set and
         * is ignored otherwise.
         */
        @OnClick({R.id.iv_notice_close})
        public void viewOnClick(View view) {
            switch(view.getId()){
                case R.id.iv_notice_close:
                    if (mTimelineItemClick != null)
                        mTimelineItemClick.noticeClick();
                    break;
            }
        }
    }

    /**
     * An inner class so viewClick can read mTimelineList and mTimelineItemClick from the adapter;
     * its private constructor is still usable by onCreateViewHolder in the enclosing class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_profile_image) ImageView iv_profile_image;//유저 이미지
        @BindView(R.id.tv_profile_nickname) TextView tv_profile_nickname;//유저 닉네임
        @BindView(R.id.tv_team_name) TextView tv_team_name; //태그
        @BindView(R.id.tv_item_date) TextView tv_item_date; //시간 ex) 50분전
        @BindView(R.id.rl_location_info) RelativeLayout rl_location_info;
        @BindView(R.id.tv_location_text) TextView tv_location_text; //주소
        @BindView(R.id.iv_body_image) SquareImageView iv_body_image; //글 이미지
        @BindView(R.id.li_content_layout) LinearLayout li_content_layout; //내용을 감쌈
        @BindView(R.id.tv_body_text_title) TextView tv_body_text_title; //타임라인 제목
        @BindView(R.id.tv_body_text_msg) TextView tv_body_text_msg; //타임라인 내용
        @BindView(R.id.li_count_layout) LinearLayout li_count_layout; //아래 레이아웃들을 감싸고 있음
        @BindView(R.id.tv_timeline_hit_count) TextView tv_timeline_hit_count; //타임라인 조회수
        @BindView(R.id.tv_like_count) TextView tv_like_count; //좋아요 개수
        @BindView(R.id.tv_comment_count) TextView tv_comment_count; //댓글 개수
        @BindView(R.id.rl_like_btn) RelativeLayout rl_like_btn; //좋아요 버튼
        @BindView(R.id.rl_comment_btn) RelativeLayout rl_comment_btn; //댓글 버튼
        @BindView(R.id.rl_report_btn) RelativeLayout rl_report_btn; //신고 버튼
        @BindView(R.id.iv_like_icon) ImageView iv_like_icon; //좋아요한 게시물인 경우 select

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.iv_profile_image, R.id.li_content_layout, R.id.tv_body_text_title
                , R.id.rl_comment_btn, R.id.rl_like_btn, R.id.rl_report_btn, R.id.iv_body_image, R.id.tv_body_text_msg
        , R.id.tv_team_name, R.id.li_count_layout})
        public void viewClick(View v) {

            // Recovers the index from the tag set in onBindViewHolder, e.g. tag 4 gives "4", which
            // parses to 4; a view without a tag would fail here.
            int pos = Integer.parseInt(v.getTag().toString()); //클릭한 아이템 인덱스 확인

            // Each case does nothing when there is no listener or the list is empty; otherwise it
            // reads the model at pos and passes its fields on.
            switch(v.getId()){

                //프로필 사진
                case R.id.iv_profile_image:
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.profileClick(mTimelineList.get(pos).getOwner(), mTimelineList.get(pos).getNickname());
                    break;

                //태그
                case R.id.tv_team_name:
                    if(mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.teamNameClick(mTimelineList.get(pos).getTeamName(), mTimelineList.get(pos).getTeam());
                    break;

                //사진
                case R.id.iv_body_image:
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.imgClick(mTimelineList.get(pos));
                    break;

                //제목
                case R.id.tv_body_text_title:
                    // The title, body text, whole content area, count row and comment button all
                    // lead to contentClick, with team first and timeline id second.
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;

                //내용
                case R.id.tv_body_text_msg:
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;

                //아이템
                case R.id.li_content_layout:
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;

                //조회, 좋아요, 댓글
                case R.id.li_count_layout:
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;

                //댓글
                case R.id.rl_comment_btn:
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;

                //좋아요
                case R.id.rl_like_btn:
                    // Like and report pass the id first and the team second, the reverse of
                    // contentClick's argument order.
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.likeClick(mTimelineList.get(pos).getId(), mTimelineList.get(pos).getTeam());
                    break;

                //신고
                case R.id.rl_report_btn:
                    if (mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.reportClick(mTimelineList.get(pos).getId(), mTimelineList.get(pos).getTeam());
                    break;
            }
        }
    }

    /**
     * Set through onItemClickListener; each method matches one group of clickable views in the two
     * holders.
     */
    public interface TimelineItemClick {
        void noticeClick(); //공지
        void profileClick(String userId, String userNickName);//프로필 사진
        void teamNameClick(String teamName, String team);//태그
        void imgClick(Timelineinfo.TimelineModel model);//사진
        void contentClick(String team, String timelineId);//글 제목, 내용, 아이템 전체, 조회, 좋아요, 댓글
        void likeClick(String timelineId, String team);//좋아요 버튼 클릭
        void reportClick(String timelineid, String team);//신고
    }

    /**
     * Replaces any earlier listener; passing null turns clicks off, since every handler checks for
     * null.
     */
    public void onItemClickListener(TimelineItemClick timelineItemClick) {
        mTimelineItemClick = timelineItemClick;
    }

    /**
     * Stores all three references and redraws every row without a diff. updateTimelineList needs
     * mTimelineList to be already set, and only this method sets it.
     */
    public void setDataNotify(ArrayList<Timelineinfo.TimelineModel> timelineList, ArrayList<String> likes, Timelineinfo.Notice notice) {
        this.mTimelineList = timelineList;
        this.mLikes = likes;
        this.mNotice = notice;
        notifyDataSetChanged();
    }

    public void updateTimelineList(ArrayList<Timelineinfo.TimelineModel> newList) {

        // calculateDiff runs here while mTimelineList still holds the old rows; the clear and
        // addAll below happen only after the result exists.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TimelineDiffUtil(mTimelineList, newList));

        mTimelineList.clear();
        mTimelineList.addAll(newList);

        // Dispatching after the list is refilled lets RecyclerView apply the inserts, removals and
        // moves against the new contents, with animations instead of a full redraw.
        diffResult.dispatchUpdatesTo(this);
    }

}
