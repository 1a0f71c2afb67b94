/*
 * Shows a team's timeline in a RecyclerView, with an optional notice header at position 0 and post
 * rows at the other positions. setDataNotify supplies the post list, the ids the user has liked
 * and the notice, then triggers a full rebind. getItemCount and getItemViewType read the
 * NOTICE_VISIBLE flag from default SharedPreferences on every call, defaulting to true, to decide
 * whether position 0 is the header. onBindViewHolder fills rows from the list, loading images with
 * Picasso, and stamps each clickable view with its position, which the holders' click handlers
 * read back to pick the post passed to the TimelineItemClick listener.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.model.Timelineinfo;
import com.dalritix.dalritix.util.view.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TeamTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; a header
     * holder is created only for TYPE_HEADER.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM   = 1;

    private LayoutInflater                       mLayoutInflater;
    /**
     * Default preferences, read on each count and type query rather than cached, so a
     * NOTICE_VISIBLE change shows up at the next notify.
     */
    private SharedPreferences mPref;
    private Context mContext;
    /**
     * Optional listener; every click path checks it for null, so clicks are ignored until
     * onItemClickListener is called.
     */
    private TimelineItemClick                    mTimelineItemClick;
    /**
     * Null until setDataNotify is first called; the adapter keeps the caller's list object itself,
     * so changes made to it elsewhere show up here after a notify.
     */
    private ArrayList<Timelineinfo.TimelineModel> mTimelineList;
    private Timelineinfo.Notice mNotice;
    /**
     * Post ids matched against TimelineModel.getId() to set the like icon's selected state.
     */
    private ArrayList<String>                    mLikes;
    private ImageUrlCache                        mImageUrlCache;

    public TeamTimelineAdapter(Context context) {
        mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mLayoutInflater = LayoutInflater.from(context);
        mImageUrlCache = ImageUrlCache.getInstance();
    }

    /**
     * Only index 0 can be the header; getItemViewType adds the NOTICE_VISIBLE check.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Empties the stored list in place, and that is the same object passed to setDataNotify, so
     * the caller's list is emptied too; nothing happens before any data is set.
     */
    public void clearAdapter() {
        if(mTimelineList != null) {
            mTimelineList.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * Once a list is set, the count is its size whether or not the notice shows; for example, a
     * list of 5 with NOTICE_VISIBLE true gives 5 rows, with row 0 the header and rows 1 to 4 bound
     * to items 1 to 4.
     */
    @Override
    public int getItemCount() {
        // NOTICE_VISIBLE이 true이면 타임라인이 없어도 공지 헤더 1개를 표시한다.
        if (this.mTimelineList == null && mPref.getBoolean("NOTICE_VISIBLE",true)) {
            return 1;
        } else if (this.mTimelineList == null && !mPref.getBoolean("NOTICE_VISIBLE",true)) {
            return 0;
        } else {
            return mTimelineList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With NOTICE_VISIBLE false, every position including 0 is a post row, so row 0 binds item
        // 0.
        if (isPositionHeader(position) && mPref.getBoolean("NOTICE_VISIBLE",true))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type, which agrees because
        // onCreateViewHolder builds a HeaderHolder only for TYPE_HEADER.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Without a notice, the header shows fixed resource strings for all four texts and
            // returns before linkifying, since there is no server text to scan.
            if(mNotice == null) {
                headerHolder.tv_notice.setText(mContext.getResources().getString(R.string.notice));
                headerHolder.tv_notice_management.setText(mContext.getResources().getString(R.string.notice_management));
                headerHolder.tv_notice_title.setText(mContext.getResources().getString(R.string.notice_title));
                headerHolder.tv_notice_content.setText(mContext.getResources().getString(R.string.notice_content));

                return ;
           }

            headerHolder.tv_notice.setText(mContext.getResources().getString(R.string.notice));
            headerHolder.tv_notice_management.setText(mContext.getResources().getString(R.string.notice_management));
            headerHolder.tv_notice_title.setText(mNotice.getTitle());
            headerHolder.tv_notice_content.setText(mNotice.getDetail());
            // Turns web URLs in the notice detail into clickable links; it must follow setText
            // because addLinks works on the text already in the view.
            Linkify.addLinks(headerHolder.tv_notice_content, Linkify.WEB_URLS);
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Returning early leaves a recycled holder showing whatever it was last bound to.
            if (mTimelineList == null) {
                return ;
            }
            // position indexes the list directly, with no header offset.
            Timelineinfo.TimelineModel item = mTimelineList.get(position);
            if (item == null) {
                return ;
            }

            String profileUrl = item.getProfileUrl();
            // A null or empty profile url clears the image view.
            if (!TextUtils.isEmpty(profileUrl)) {
                // Values starting with "http" are loaded as given; any other non-empty value is
                // first passed through the shared ImageUrlCache to get the URL to load.
                if (item.getProfileUrl().startsWith("http")) {
                    Picasso.with(mContext).load(profileUrl).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(viewHolder.iv_profile_image);
                } else {
                    Picasso.with(mContext).load(mImageUrlCache.getImageUrl(profileUrl)).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(viewHolder.iv_profile_image);
                }
            } else {
                // Cancelling first stops an earlier load for this recycled ImageView from landing
                // after the image is cleared.
                Picasso.with(mContext).cancelRequest(viewHolder.iv_profile_image);
                viewHolder.iv_profile_image.setImageDrawable(null);
            }

            // Only the first image is shown, appended to the timeline base url. A null or empty
            // image list hides the view.
            if (item.getImageUrls() != null) {
                if (item.getImageUrls().size() > 0) {
                    viewHolder.iv_body_image.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(AppConstants.AWS_CLOUD_FRONT_TIMELINE_URL + item.getImageUrls().get(0)).into(viewHolder.iv_body_image);
                } else {
                    viewHolder.iv_body_image.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iv_body_image.setVisibility(View.GONE);
            }
            viewHolder.tv_profile_nickname.setText(item.getNickname());
            viewHolder.tv_item_date.setText(Utils.getAgoString(mContext, new DateTime(item.getDate())));


            viewHolder.tv_body_text_title.setText(item.getTitle());
            viewHolder.tv_body_text_msg.setText(item.getBody());

            // Each count is inserted into a format resource string; String.format throws if that
            // resource's placeholder does not match the getter's type.
            viewHolder.tv_timeline_hit_count.setText(String.format(mContext.getResources().getString(R.string.hit_count), item.getHitCount()));
            viewHolder.tv_like_count.setText(String.format(mContext.getResources().getString(R.string.like_count), item.getLikeCount()));
            viewHolder.tv_comment_count.setText(String.format(mContext.getResources().getString(R.string.comment_count), item.getCommentCount()));


            if(!TextUtils.isEmpty(item.getAddress())) {
                viewHolder.rl_location_info.setVisibility(View.VISIBLE);
                viewHolder.tv_location_text.setText(item.getAddress());
            } else {
                viewHolder.rl_location_info.setVisibility(View.GONE);
            }

            // Setting empty text in the else branch clears a team name left by an earlier binding
            // of a recycled holder.
            if(!TextUtils.isEmpty(item.getTeamName()))
                viewHolder.tv_team_name.setText("#" + item.getTeamName());
            else
                viewHolder.tv_team_name.setText("");

            // Each clickable view carries this binding's position as its tag; viewClick parses it
            // back with Integer.parseInt(getTag().toString()), so every view listed in its
            // @OnClick needs a tag set here.
            viewHolder.iv_profile_image.setTag(position);
            viewHolder.tv_body_text_title.setTag(position);
            viewHolder.tv_body_text_msg.setTag(position);
            viewHolder.li_content_layout.setTag(position);
            viewHolder.iv_body_image.setTag(position);
            viewHolder.rl_comment_btn.setTag(position);
            viewHolder.rl_report_btn.setTag(position);
            viewHolder.rl_like_btn.setTag(position);

            // setDataNotify must supply a non-null likes list whenever posts are bound, since
            // contains is called on it directly.
            if (mLikes.contains(item.getId())) {
                viewHolder.iv_like_icon.setSelected(true);
            } else {
                viewHolder.iv_like_icon.setSelected(false);
            }


            // Runs after setText for the same reason as the notice content.
            Linkify.addLinks(viewHolder.tv_body_text_msg, Linkify.WEB_URLS);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false uses parent only for layout params; the RecyclerView
        // attaches the view itself.
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(mLayoutInflater.inflate(R.layout.story_notice, parent, false));
        } else {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_timeline_item, parent, false));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_profile_image)               ImageView   iv_profile_image;
        @BindView(R.id.tv_profile_nickname)            TextView    tv_profile_nickname;
        @BindView(R.id.tv_team_name)                   TextView    tv_team_name;
        @BindView(R.id.tv_item_date)                   TextView    tv_item_date;
        @BindView(R.id.rl_location_info)               RelativeLayout rl_location_info;
        @BindView(R.id.tv_location_text)               TextView    tv_location_text;
        @BindView(R.id.iv_body_image)                  SquareImageView iv_body_image;
        @BindView(R.id.li_content_layout)              LinearLayout li_content_layout;
        @BindView(R.id.tv_body_text_title)             TextView    tv_body_text_title;
        @BindView(R.id.tv_body_text_msg)               TextView    tv_body_text_msg;
        @BindView(R.id.tv_timeline_hit_count)          TextView    tv_timeline_hit_count;
        @BindView(R.id.tv_like_count)                  TextView    tv_like_count;
        @BindView(R.id.tv_comment_count)               TextView    tv_comment_count;
        @BindView(R.id.rl_like_btn)                    RelativeLayout rl_like_btn;
        @BindView(R.id.rl_comment_btn)                 RelativeLayout rl_comment_btn;
        @BindView(R.id.rl_report_btn)                 RelativeLayout rl_report_btn;
        @BindView(R.id.iv_like_icon)                   ImageView iv_like_icon;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


        /**
         * pos comes from the tag set in onBindViewHolder; the title, message, content layout and
         * comment button all open the post through contentClick with (team, id), while like and
         * report pass (id, team), in the opposite order.
         */
        @OnClick({R.id.iv_profile_image, R.id.iv_body_image, R.id.tv_body_text_title, R.id.tv_body_text_msg, R.id.li_content_layout, R.id.rl_report_btn, R.id.rl_like_btn, R.id.rl_comment_btn})
        public void viewClick(View view) {
            int pos = Integer.parseInt(view.getTag().toString());
            switch (view.getId()) {
                case R.id.iv_profile_image:
                    // The size check skips the callback on an empty list, and the null check skips
                    // it when no listener is registered.
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.profileClick(mTimelineList.get(pos).getOwner(), mTimelineList.get(pos).getNickname());
                    break;
                case R.id.iv_body_image:
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.imgClick(mTimelineList.get(pos));
                    break;
                case R.id.tv_body_text_title:
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;
                case R.id.tv_body_text_msg :
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;
                case R.id.li_content_layout:
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;
                case R.id.rl_like_btn:
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.likeClick(mTimelineList.get(pos).getId(), mTimelineList.get(pos).getTeam());
                    break;
                case R.id.rl_comment_btn:
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.contentClick(mTimelineList.get(pos).getTeam(), mTimelineList.get(pos).getId());
                    break;
                case R.id.rl_report_btn:
                    if( mTimelineItemClick != null && mTimelineList.size() != 0)
                        mTimelineItemClick.reportClick(mTimelineList.get(pos).getId(), mTimelineList.get(pos).getTeam());
                    break;
            }
        }

    }

    /**
     * Holds the notice header row; its close icon is wired to viewOnClick.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.li_notice_layout)                LinearLayout li_notice_layout;
        @BindView(R.id.tv_notice)                       TextView tv_notice;
        @BindView(R.id.iv_notice_close)                 ImageView iv_notice_close;
        @BindView(R.id.tv_notice_management)            TextView tv_notice_management;
        @BindView(R.id.tv_notice_title)                 TextView tv_notice_title;
        @BindView(R.id.tv_notice_content)               TextView tv_notice_content;

        public HeaderHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The adapter only forwards the close tap; the header stays until NOTICE_VISIBLE is stored
         * as false in the default preferences and the adapter is notified, since getItemCount and
         * getItemViewType read the flag from there.
         */
        @OnClick({R.id.iv_notice_close})
        public void viewOnClick(View view) {
            switch (view.getId()) {
                case R.id.iv_notice_close:
                    if(mTimelineItemClick != null)
                        mTimelineItemClick.noticeClick();
            }
        }


    }


    /**
     * Callbacks to the screen hosting the list.
     */
    public interface TimelineItemClick {
        /**
         * Each post callback receives ids or the model of the post under the tapped view;
         * noticeClick takes nothing because the header carries no position.
         */
        void noticeClick();
        void profileClick(String ownerId, String ownerNickName);
        void imgClick(Timelineinfo.TimelineModel model);
        void contentClick(String teamId, String timelineId);
        void likeClick(String timelineId, String teamId);
        void reportClick(String timelineId, String teamId);
    }

    /**
     * Replaces any earlier listener; passing null turns clicks off, because every handler checks
     * for null.
     */
    public void onItemClickListener(TimelineItemClick timelineItemClick) {
        this.mTimelineItemClick = timelineItemClick;
    }


    /**
     * Stores all three references as given, without copying, and rebinds every row; a null notice
     * makes the header show the fixed strings, and likes must be non-null if the list has posts.
     */
    public void setDataNotify(ArrayList<Timelineinfo.TimelineModel> list, ArrayList<String> likes, Timelineinfo.Notice notice) {
        mTimelineList = list;
        mLikes = likes;
        mNotice = notice;
        notifyDataSetChanged();
    }
}
