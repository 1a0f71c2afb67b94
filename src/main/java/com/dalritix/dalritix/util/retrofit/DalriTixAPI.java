/*
 * Declares the app's REST endpoints as Retrofit methods on one shared Retrofit built from
 * RestClient.API_URL with a Gson converter. A service object comes from
 * mRetrofit.create(DalriTixAPI.class); each method then returns a Call that is enqueued or
 * executed, and Gson maps the reply JSON onto the named model class. Most calls carry an
 * access_token, either as a query parameter, as a form field, or as an entry the caller puts into
 * the params map. Methods with @Field or @FieldMap need @FormUrlEncoded, while the single @Body
 * map is sent as JSON.
 */
package com.dalritix.dalritix.util.retrofit;

import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.retrofit.model.AddCommentInfo;
import com.dalritix.dalritix.util.retrofit.model.FriendInfo;
import com.dalritix.dalritix.util.retrofit.model.FriendListInfo;
import com.dalritix.dalritix.util.retrofit.model.InviteState;
import com.dalritix.dalritix.util.retrofit.model.LockScreenMoviPopup;
import com.dalritix.dalritix.util.retrofit.model.MyTeamListInfo;
import com.dalritix.dalritix.util.retrofit.model.PointHistory;
import com.dalritix.dalritix.util.retrofit.model.RecommendTeamInfo;
import com.dalritix.dalritix.util.retrofit.model.ReturnBoolean;
import com.dalritix.dalritix.util.retrofit.model.TeamDelete;
import com.dalritix.dalritix.util.retrofit.model.TeamJoin;
import com.dalritix.dalritix.util.retrofit.model.TeamMemberInfo;
import com.dalritix.dalritix.util.retrofit.model.TeamMemberRankInfo;
import com.dalritix.dalritix.util.retrofit.model.TeamRank;
import com.dalritix.dalritix.util.retrofit.model.TeamRegister;
import com.dalritix.dalritix.util.retrofit.model.TeamSearchResult;
import com.dalritix.dalritix.util.retrofit.model.TimelineDetailInfo;
import com.dalritix.dalritix.util.retrofit.model.TimelineImageStorage;
import com.dalritix.dalritix.util.retrofit.model.TimelineLike;
import com.dalritix.dalritix.util.retrofit.model.TimelineReport;
import com.dalritix.dalritix.util.retrofit.model.TimelineWriteInfo;
import com.dalritix.dalritix.util.retrofit.model.Timelineinfo;
import com.dalritix.dalritix.util.retrofit.model.UserImageStorage;
import com.dalritix.dalritix.util.retrofit.model.Version;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit calls to the same API host as RestClient. Every reply is HTTP 200 with the model's
 * fields at the top level; a failure carries an "error" object instead of a result.
 */
public interface DalriTixAPI {

    /**
     * Fields of an interface are implicitly public static final, so this Retrofit is built once,
     * when the interface is initialised, and every caller shares it. Retrofit rejects a base URL
     * that does not end in "/", and the relative paths below resolve beneath it.
     */
    Retrofit mRetrofit = new Retrofit.Builder()
            .baseUrl(RestClient.API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    // ### 팀 ###

    @GET("team/my")
    Call<MyTeamListInfo> getMyTeamListAPI(@Query("access_token") String token);

    /**
     * Each map entry becomes one query parameter, so the caller puts access_token and any filters
     * into the same map. Retrofit throws when the call is built if a key or value is null.
     */
    @GET("team/member")
    Call<TeamMemberInfo> getMemberListAPI(@QueryMap Map<String, String> params);

    // 팀 탈퇴
    @DELETE("team/{team}")
    Call<TeamDelete> deleteTeamAPI(@Path("team") String teamId, @Query("access_token") String token);

    // 팀 가입
    // The token comes first in the callers' order; Retrofit allows no @Path after a @Query, so it goes as a field.
    @FormUrlEncoded
    @PUT("team/{team}")
    Call<TeamJoin> putTeamJoinAPI(@Field("access_token") String token, @Path("team") String teamId);

    @GET("team/keyword")
    Call<RecommendTeamInfo> getTeamKeyword(@Query("access_token") String token);

    @FormUrlEncoded
    @POST("team")
    Call<TeamRegister> postTeamCreateAPI(@FieldMap Map<String, String> params);

    @GET("team/search")
    Call<TeamSearchResult> getTeamSearchAPI(@QueryMap Map<String, String> params);

    /**
     * The daily and weekly calls differ only in the path and share the TeamRank model.
     */
    @GET("team/rank/daily")
    Call<TeamRank> getTeamDailyRankAPI(@Query("access_token") String token);

    @GET("team/rank/weekly")
    Call<TeamRank> getTeamWeeklyRankAPI(@Query("access_token") String token);

    /**
     * Same shape as the team ranks, but the map form lets the caller add which team to rank
     * alongside the token.
     */
    @GET("team/member/rank/daily")
    Call<TeamMemberRankInfo> getDailyMemberRankAPI(@QueryMap Map<String, String> params);

    @GET("team/member/rank/weekly")
    Call<TeamMemberRankInfo> getWeeklyMemberRankAPI(@QueryMap Map<String, String> params);

    // ### 타임라인 ###

    @GET("timeline/list")
    Call<Timelineinfo> getTimelineListAPI(@QueryMap Map<String, String> params);

    // 좋아요 (다시 보내면 취소)
    @FormUrlEncoded
    @POST("timeline/{timeline}/like")
    Call<TimelineLike> postTimelineLikeAPI(@Path("timeline") String timelineId, @FieldMap Map<String, String> params);

    /**
     * The timeline id goes into the path, and the map supplies the form body.
     */
    @FormUrlEncoded
    @POST("timeline/{timeline}/report")
    Call<TimelineReport> postTimelineReport(@Path("timeline") String timelineId, @FieldMap Map<String, String> params);

    /**
     * Unlike like, report and comment, the detail call takes the timeline id through the query map
     * rather than the path.
     */
    @GET("timeline/detail")
    Call<TimelineDetailInfo> getTimelineDetailAPI(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("timeline/{timeline}/comment")
    Call<AddCommentInfo> postComment(@Path("timeline") String timeline, @FieldMap Map<String, String> params);

    @POST("timeline")
    Call<TimelineWriteInfo> postAddTimelineAPI(@Body Map<String, Object> params);

    // 업로드할 주소 (PUT)
    @GET("storage/timeline")
    Call<TimelineImageStorage> getTimelineImageUploaderAPI(@Query("access_token") String token, @Query("count") int imageCount);

    /**
     * The given type is URL-encoded into the path and selects which user image the upload address
     * is for.
     */
    @GET("storage/user/{type}")
    Call<UserImageStorage> getUserImageUploaderAPI(@Path("type") String uploadType, @Query("access_token") String token);

    // ### 친구 / 유저 ###

    @GET("user/{id}")
    Call<FriendInfo> getFriendInfoAPI(@Path("id") String userId, @QueryMap Map<String, String> params);

    @GET("friend/list")
    Call<FriendListInfo> getFriendListInfoAPI(@Query("access_token") String token);

    /**
     * POST, PUT and DELETE on friend/{id} send no body, so the token rides in the query string.
     */
    @POST("friend/{id}")
    Call<ReturnBoolean> postAddFriendAPI(@Path("id") String userId, @Query("access_token") String token);

    @PUT("friend/{id}")
    Call<ReturnBoolean> putAcceptFriendAPI(@Path("id") String userId, @Query("access_token") String token);

    @DELETE("friend/{id}")
    Call<ReturnBoolean> deleteFriendAPI(@Path("id") String userId, @Query("access_token") String token);

    /**
     * Form-encoded PUT; every profile field to change goes in the map together with the token.
     */
    @FormUrlEncoded
    @PUT("user")
    Call<ReturnBoolean> putUser(@FieldMap Map<String, String> params);

    /**
     * Form fields are the same kind as for putUser, sent to the invite event path instead.
     */
    @FormUrlEncoded
    @PUT("invite/event")
    Call<ReturnBoolean> putInviteEvent(@FieldMap Map<String, String> params);

    @GET("invite")
    Call<InviteState> getInviteStateAPI(@Query("access_token") String token);

    @GET("point/history")
    Call<PointHistory> getPointHistory(@Query("access_token") String token);

    // ### 앱 / 잠금화면 ###

    @GET("version")
    Call<Version> getVersionAPI();

    /**
     * Takes no parameters, so, like getVersionAPI, this request carries no access_token.
     */
    @GET("popup/movigame")
    Call<LockScreenMoviPopup> getMoviGameLockScreenPopupAPI();
}
