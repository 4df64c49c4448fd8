package com.tormeren.lajibranch.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void commonParamsGoOnlyToTrustedHostsBeforeTheAnchor() {
        Application app = RuntimeEnvironment.getApplication();
        // apply is enough here, because the in-memory preferences see the values at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pre_location_city_code", "021").putString("pre_location_lat", "31.23").apply();

        String url = UrlUtils.appendCommonParams(app, "https://m.dratetia.com/guide?tab=2#top");
        // The common params follow the existing query and go before the fragment.
        assertTrue(url, url.startsWith("https://m.dratetia.com/guide?tab=2&appVersion="));
        assertTrue(url, url.endsWith("#top"));
        Uri uri = Uri.parse(url);
        assertEquals("2", uri.getQueryParameter("tab"));
        assertEquals("GarbageClassification", uri.getQueryParameter("app"));
        assertEquals("021", uri.getQueryParameter("gd_citycode"));
        assertEquals("021", uri.getQueryParameter("_cityCode"));
        assertEquals("31.23", uri.getQueryParameter("gd_lat"));
        // No longitude is stored, so its param is left out rather than sent empty.
        assertEquals(null, uri.getQueryParameter("gd_lng"));

        // not a host that only ends in the same letters
        assertEquals("https://evildratetia.com/a", UrlUtils.appendCommonParams(app, "https://evildratetia.com/a"));
        // With no query yet, the params start with "?".
        assertTrue(UrlUtils.appendCommonParams(app, "http://branonex.cn/p").startsWith("http://branonex.cn/p?appVersion="));
    }
}
