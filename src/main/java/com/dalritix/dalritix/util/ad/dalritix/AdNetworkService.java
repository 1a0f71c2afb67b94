package com.dalritix.dalritix.util.ad.dalritix;

import com.dalritix.dalritix.util.ad.dalritix.model.AdBannerCommonResult;
import com.dalritix.dalritix.util.ad.dalritix.model.DalritixAdBanner;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

@Deprecated
public interface AdNetworkService {

    /**
     * Paths are relative to the Retrofit base URL. The banner reply is wrapped under "result" to
     * match DalritixAdBanner.
     */
    @GET("ad/banner")
    Call<DalritixAdBanner> getMainBanner();
    /**
     * These are the same field names AdRestClient.postAdView sends, but here they are form-encoded
     * rather than a JSON body.
     */
    @FormUrlEncoded
    @POST("view")
    Call<AdBannerCommonResult> postBannerView(@Field("ad") String adid, @Field("partner") String partner, @Field("client") String client,
                                             @Field("gender") String gender, @Field("age") int age);


}
