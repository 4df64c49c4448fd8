/*
 * Declares the Retrofit calls of the feedback service: fetching issue categories, paging through
 * submitted feedback, submitting a form and checking for unread replies. The Host annotation
 * supplies a base URL per environment; production and test share one host, while development uses
 * a separate one.
 */
package com.dratetia.module.feedback.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.dratetia.module.feedback.model.CategoryItem;
import com.dratetia.module.feedback.model.DataResponse;
import com.dratetia.module.feedback.model.FeedListResponse;
import com.dratetia.module.feedback.model.SubmitResponse;
import com.dratetia.module.feedback.model.UnreadResponse;
import com.dratetia.support.api.Host;
import com.dratetia.support.cache.CacheConfig;

import java.util.concurrent.TimeUnit;

@Host(
        productionHost = "https://promotion.service.example/",
        testHost = "https://promotion.service.example/",
        devHost = "http://promotion-test.service.example/",
        signMethod = 1
)
public interface FeedbackApi {

    /**
     * Responses are cached for one day under the CacheConfig settings, so category changes on the
     * server may take up to a day to appear.
     */
    @GET("feedBack/getCategories")
    @CacheConfig(strategy = 2, duration = 1L, unit = TimeUnit.DAYS)
    Call<DataResponse<CategoryItem>> getCategories();

    /**
     * Page number and page size are sent as strings in the query.
     */
    @GET("feedBack/getList")
    Call<FeedListResponse> getList(@Query("currentPage") String page, @Query("pageSize") String size);

    /**
     * Sent as a form-encoded body with one field per parameter, so callers must pass arguments in
     * the declared order to land in the right fields.
     */
    @FormUrlEncoded
    @POST("feedBack/submit")
    Call<SubmitResponse> submit(@Field("carNumber") String carNumber,
                                          @Field("category") String category,
                                          @Field("subCategory") String subCategory,
                                          @Field("subCategory3") String subCategory3,
                                          @Field("content") String content,
                                          @Field("contactInfo") String contactInfo,
                                          @Field("imageUrl") String imageUrl,
                                          @Field("extraInfo") String extraInfo);

    @GET("feedBack/isReadCheck")
    Call<UnreadResponse> checkUnread();

}
