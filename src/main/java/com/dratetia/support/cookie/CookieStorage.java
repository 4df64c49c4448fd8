/*
 * Persists the auth cookie's value and expiry under two keys in a private SharedPreferences file.
 * On load, it rebuilds a Cookie with a fixed name, domain, path, and secure and httpOnly flags, so
 * only the value and expiry round-trip. Writes use commit, which blocks until stored.
 */
package com.dratetia.support.cookie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Cookie;

/**
 * Description: 操作SharedPreference保存Cookie
 */

@SuppressLint("ApplySharedPref")
public class CookieStorage {
    private final SharedPreferences prefs;

    public CookieStorage(Context ctx) {
        this(ctx.getSharedPreferences("dratetia_auth_cookie_pref", Context.MODE_PRIVATE));
    }

    private CookieStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * 从 SharedPreference 中读取 数据转为 Cookie
     */
    Cookie loadCookie() {
        String value = prefs.getString("dratetia_auth_value", null);
        // A missing expiry defaults to 0, which CookieManager2 treats as already expired.
        long expired = prefs.getLong("dratetia_auth_expired", 0);

        // No stored value means no cookie.
        if (value == null) {
            return null;
        }
        return new Cookie.Builder()
                .name("dratetia_auth")
                .domain("service.example")
                .path("/")
                .secure()
                .httpOnly()
                .value(value)
                .expiresAt(expired)
                .build();
    }

    /**
     * 保存cookie 到 SharedPreference中
     */
    void saveCookie(Cookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dratetia_auth_value", cookie.value());
        editor.putLong("dratetia_auth_expired", cookie.expiresAt());
        // commit writes synchronously; the lint suppression on the class covers the warning that
        // suggests apply.
        editor.commit();
    }
    /**
     * 清理cookie
     */
    public void clearCookie(){
        // Clears every key in this preference file, removing both the value and the expiry.
        prefs.edit().clear().commit();
    }
}
