/*
 * Holds one authentication cookie in memory, backed by CookieStorage and loaded from it at
 * construction. After each response, CookieInterceptor calls saveCookies, which keeps only the
 * auth cookie set by one of the recognised domains. An empty or "deleted" value clears it. Before
 * each request, CookieInterceptor calls getCookieFor, which returns the cookie only for those
 * domains and only while it is unexpired and non-empty.
 */
package com.dratetia.support.cookie;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.common.util.Logger;
import com.dratetia.support.common.utils.StringUtils;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Description: 处理cookie保存到SharePreference中
 */

public class CookieManager2 {
    /**
     * Volatile because it is written from whichever thread runs the interceptor and read by
     * others.
     */
    private volatile Cookie cookie = null;
    private CookieStorage storage;

    public CookieManager2(Context context) {
        storage = new CookieStorage(context);
        cookie = storage.loadCookie();
    }

    /**
     * 保存cookie数据到 SharedPreference
     */
    void saveCookies(Response response) {
        HttpUrl url = response.request().url();
        List<Cookie> cookies = Cookie.parseAll(url, response.headers());
        for (Cookie cookie : cookies) {
            if (isOwnDomain(url.host()) && "dratetia_auth".equals(cookie.name())) { // store only the auth cookie of own domains
                // An empty value or "deleted" (logout) clears the stored cookie; any other value is saved.
                if (!StringUtils.hasText(cookie.value()) || "deleted".equals(cookie.value())) {
                    this.cookie = null;
                    storage.clearCookie();
                } else {
                    this.cookie = cookie;
                    storage.saveCookie(cookie);
                }
            }
        }
        // Debug logging lists every parsed cookie, not only the one stored.
        if (Logger.isDebugEnabled()) {
            Logger.debug("存入 cookie : " + cookies.size());
            for (Cookie cookie : cookies) {
                Logger.debug(cookie.name());
            }
        }
    }

    /**
     * 获取请求url对应的cookie
     *
     * @param url 请求url
     */
    Cookie getCookieFor(HttpUrl url) {
        if (!isOwnDomain(url.host())) { // don't return cookie for 3rd domains
            return null;
        }
        if (!hasValidCookie()) {
            return null;
        }
        return cookie;
    }

    /**
     * 当前cookie是否有效
     */
    public boolean hasValidCookie() {
        // E.g. a cookie loaded with expiry 0 or an empty value counts as invalid and is not sent.
        return cookie != null && !isExpired(cookie) && StringUtils.hasText(cookie.value());
    }

    /**
     * cookie是否过期
     */
    private static boolean isExpired(Cookie cookie) {
        // expiresAt is in epoch milliseconds, compared directly against the current time.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * 用于判断保存和发送cookie的域名条件
     */
    private static boolean isOwnDomain(String host) {
        // Matches either the exact base host or any subdomain of one of three base domains,
        // case-insensitively; the leading dot in the suffix checks keeps a host that merely ends
        // with a base name, without a dot before it, from matching.
        return !TextUtils.isEmpty(host) && (
                host.toLowerCase().endsWith(".site-one.example")
                        || host.toLowerCase().endsWith(".service.example")
                        || host.toLowerCase().endsWith(".site-three.example")
                        || host.equalsIgnoreCase("site-one.example")
                        || host.equalsIgnoreCase("service.example")
                        || host.equalsIgnoreCase("site-three.example")
        );
    }

}
