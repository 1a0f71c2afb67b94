/*
 * Shows one image full screen in a zoomable PhotoView, in one of two modes picked by the
 * "photoType" extra. With "profile", the caption and count row is hidden and only the profile
 * picture loads. Any other value reads a timeline post's image, caption, like count and comment
 * count from the intent. Tapping the like count sends a toggle request through Retrofit, and the
 * reply flips the heart icon, localCount and mIsLike. Leaving by the close button or by back
 * returns the timeline id and the final like state to the caller as RESULT_OK.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.network.model.TimelineItem;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.TimelineLike;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 이미지 크게 보기 Activity <br>
 * 사용ID = photoType, profileUrl, timelineId, teamId, imgUrl, content, likeCount, commentCount, likeCheck, type <br>
 * 종료 시 likeId, isLike 를 RESULT_OK 로 돌려줌 <br>
 */
public class PhotoViewActivity extends AppCompatActivity {
    @BindView(R.id.li_content_layout)
    LinearLayout li_content_layout;
    @BindView(R.id.pv_main_photo)
    PhotoView pv_main_photo;
    @BindView(R.id.iv_close_btn)
    ImageView iv_close_btn;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.tv_like_count)
    TextView tv_like_count;
    @BindView(R.id.tv_comment_count)
    TextView tv_comment_count;

    @BindString(R.string.error_network)
    String error_network;

    private TimelineItem mTimelineItem;
    private boolean mIsDirty = false;
    private boolean mLikeCheck = false;
    private String mTimelineId = "";
    private String mTeamId = "";
    private String mImgUrl = "";
    private String mContent = "";
    private String mLikeCount = "";
    private String mCommentCount = "";
    /**
     * Like state handed back on exit. It is set from the likeCheck extra, then overwritten by each
     * successful like reply.
     */
    private boolean mIsLike;
    private boolean mIsWinnerListInput = false;
    private String mProfileUrl = "";
    /**
     * Number shown next to the heart. It starts from likeCount and moves by one with each
     * successful like reply.
     */
    private int localCount = 0;


    /**
     * 초기 이미지를 적용
     */
    private void initImageView() {
        // A value starting with "http" is used as a full URL. Anything else is taken as a key
        // appended to the timeline base URL, so "a.jpg" loads AWS_CLOUD_FRONT_TIMELINE_URL +
        // "a.jpg".
        if (mImgUrl.startsWith("http")) {
            Picasso.with(this)
                    .load(mImgUrl)
                    .into(pv_main_photo);
        } else {
            Picasso.with(this)
                    .load(AppConstants.AWS_CLOUD_FRONT_TIMELINE_URL + mImgUrl)
                    .into(pv_main_photo);
        }

        // likeCount must be a decimal integer string, because parseInt throws on null or on any
        // other text.
        localCount = Integer.parseInt(mLikeCount);

        // When likeCheck is set, the shown count is one above the passed value: likeCount "5" with
        // likeCheck true displays 6 with a filled heart.
        if (mLikeCheck) {
            tv_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_p, 0, 0, 0);
            mIsLike = true;
            localCount += 1;
        } else {
            tv_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white, 0, 0, 0);
            mIsLike = false;
        }

        tv_content.setText(mContent);
        // The "%s" placeholder in the string resource is replaced literally rather than through
        // String.format.
        tv_like_count.setText(getString(R.string.like_count).replace("%s", String.valueOf(localCount)));
        tv_comment_count.setText(getString(R.string.comment_count).replace("%s", mCommentCount));
    }

    private void initProfileView() {
        // Follows the same rule as the timeline image, but relative keys are appended to the user
        // bucket base instead.
        if (mProfileUrl.startsWith("http")) {
            Picasso.with(this)
                    .load(mProfileUrl)
                    .into(pv_main_photo);
        } else {
            Picasso.with(this)
                    .load(AppConstants.AWS_S3_SECURITY_USER_BUCKET + mProfileUrl)
                    .into(pv_main_photo);
        }
    }

    /**
     * Asks the server to toggle the like. isCancelLike in the reply decides whether the count goes
     * down or up. The icon, localCount and mIsLike (the result sent back on exit) change here.
     */
    private void postTimelineLikeAPI(String timelineId, String teamId) {
        Map<String, String> param = new HashMap<>();
        param.put("access_token", DalriTixApp.token);
        param.put("team", teamId);

        DalriTixAPI.mRetrofit.create(DalriTixAPI.class).postTimelineLikeAPI(timelineId, param)
                .enqueue(new Callback<TimelineLike>() {
                    @Override
                    public void onResponse(Call<TimelineLike> call, Response<TimelineLike> response) {
                        // Only a successful HTTP reply with no error body changes anything; a
                        // failed call leaves the icon, the count and mIsLike as they were.
                        if (response.isSuccessful() && response.body().getError() == null) {
                            // The server decides the direction. isCancelLike means the like was
                            // removed, so the count drops by one; otherwise it rises by one.
                            if (response.body().getResult().isCancelLike()) {
                                tv_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white, 0, 0, 0);
                                localCount -= 1;
                                mIsLike = false;
                            } else {
                                tv_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_p, 0, 0, 0);
                                localCount += 1;
                                mIsLike = true;
                            }

                            tv_like_count.setText(getString(R.string.like_count).replace("%s", String.valueOf(localCount)));
                        }
                    }

                    @Override
                    public void onFailure(Call<TimelineLike> call, Throwable t) {

                    }
                });
    }

    private void setData() {
        Intent intentData = getIntent();

        // The null check comes first, so equals is never called on a missing extra; any value
        // other than "profile" takes the timeline branch.
        if (intentData.getStringExtra("photoType") != null && intentData.getStringExtra("photoType").equals("profile")) {
            li_content_layout.setVisibility(View.GONE);
            mProfileUrl = intentData.getStringExtra("profileUrl");
            initProfileView();
        } else {
            li_content_layout.setVisibility(View.VISIBLE);
            mTimelineId = intentData.getStringExtra("timelineId");
            mTeamId = intentData.getStringExtra("teamId");
            mImgUrl = intentData.getStringExtra("imgUrl");
            mContent = intentData.getStringExtra("content");
            mLikeCount = intentData.getStringExtra("likeCount");
            mCommentCount = intentData.getStringExtra("commentCount");
            mLikeCheck = intentData.getBooleanExtra("likeCheck", false);

            // An empty or missing image URL ends the screen at once. The return keeps
            // initImageView, and its parseInt, from running.
            if (TextUtils.isEmpty(mImgUrl)) {
                Toast.makeText(this, error_network, 0).show();
                finish();
                return;
            }

            String type = intentData.getStringExtra("type");
            if (type != null && !TextUtils.isEmpty(type)) {
                if (type.equals("winner_list")) {
                    mIsWinnerListInput = true;
                }
            }

            initImageView();
        }
    }

    @OnClick({R.id.iv_close_btn, R.id.tv_like_count})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close_btn:
                onBackPressed();
                break;
            case R.id.tv_like_count:
                // mTimelineId and mTeamId come from the intent in timeline mode; in profile mode
                // they keep their initial empty strings.
                postTimelineLikeAPI(mTimelineId, mTeamId);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        // Binding must come before setData, which writes to the bound views.
        ButterKnife.bind(this);

        // Lets this screen appear over the lock screen and dismisses the keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setData();
    }


    @Override
    public void onBackPressed() {
        // setResult runs before super.onBackPressed finishes the activity, so the caller receives
        // the timeline id and the like state. The close button also routes through here.
        Intent intent = new Intent();
        intent.putExtra("likeId", mTimelineId);
        intent.putExtra("isLike", mIsLike);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


}
