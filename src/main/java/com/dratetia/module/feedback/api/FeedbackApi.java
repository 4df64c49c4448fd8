package com.dratetia.module.feedback.api;

import b.b.c;
import b.b.e;
import b.b.f;
import b.b.o;
import b.b.t;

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

    @f(a = "feedBack/getCategories")
    @CacheConfig(strategy = 2, duration = 1L, unit = TimeUnit.DAYS)
    b.b_2<DataResponse<CategoryItem>> getCategories();

    @f(a = "feedBack/getList")
    b.b_2<FeedListResponse> getList(@t(a = "currentPage") String page, @t(a = "pageSize") String size);

    @e
    @o(a = "feedBack/submit")
    b.b_2<SubmitResponse> submit(@c(a = "carNumber") String carNumber,
                                          @c(a = "category") String category,
                                          @c(a = "subCategory") String subCategory,
                                          @c(a = "subCategory3") String subCategory3,
                                          @c(a = "content") String content,
                                          @c(a = "contactInfo") String contactInfo,
                                          @c(a = "imageUrl") String imageUrl,
                                          @c(a = "extraInfo") String extraInfo);

    @f(a = "feedBack/isReadCheck")
    b.b_2<UnreadResponse> checkUnread();

}
