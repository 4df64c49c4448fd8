package com.dratetia.support.cookie;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: 设置cookie给后台，直接从CookieManager2中获取cookie值，然后自动添加到请求上，没有再添加
 */

public class CookieInterceptor implements Interceptor {

    private CookieManager2 cookieManager;

    public CookieInterceptor(CookieManager2 cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request origin = chain.request();
        Request.Builder builder = origin.newBuilder();
        Cookie cookie = cookieManager.getCookieFor(origin.url());
        if (cookie != null) {
            String formatCookie = formatCookie(cookie);
            String src = origin.header("Cookie");
            // if we already have cookie, then merge them
            if (!TextUtils.isEmpty(src)) {
                // The managed cookie goes first and any cookie already on the request follows
                // after "; ", e.g. "dratetia_auth=abc; a=1".
                formatCookie += "; " + src;
            }
            builder.header("Cookie", formatCookie);
        }
        Response response = chain.proceed(builder.build());
        // Every response passes through here, so a new or deleted auth cookie is picked up before
        // the caller sees the response.
        cookieManager.saveCookies(response);
        return response;
    }

    /**
     * Only name=value is sent; attributes such as path and expiry are never part of a Cookie
     * request header.
     */
    private String formatCookie(Cookie cookie) {
        return cookie.name() + "=" + cookie.value();
    }
}
