package com.dratetia.support.cookie;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CookieManager2Test {
    @Test
    public void deletedAuthCookieIsClearedFromStorage() {
        Context app = RuntimeEnvironment.getApplication();
        CookieManager2 cookies = new CookieManager2(app);
        // The cookie is good for 3600 s. A second, fresh manager sees it too, so it was stored,
        // not only held in memory.
        cookies.saveCookies(reply("dratetia_auth=abc; Max-Age=3600"));
        assertTrue(new CookieManager2(app).hasValidCookie());

        // The value "deleted" counts as no cookie even with a future Max-Age. It is cleared for
        // this instance and in storage.
        cookies.saveCookies(reply("dratetia_auth=deleted; Max-Age=3600"));
        assertFalse(cookies.hasValidCookie());
        assertFalse(new CookieManager2(app).hasValidCookie());
    }

    private static Response reply(String setCookie) {
        // Only the Set-Cookie header changes between replies; the request URL and the 200 status
        // stay the same.
        return new Response.Builder()
                .request(new Request.Builder().url("https://passport.service.example/api_v2/get_auth_cookie").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Set-Cookie", setCookie)
                .build();
    }
}
