package com.dratetia.support.clwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void internalHostsAndQueryParamsRemoved() {
        assertTrue(UrlUtils.isInternalUrl("https://site-one.example/a"));
        // Host matching ignores case and accepts a subdomain.
        assertTrue(UrlUtils.isInternalUrl("https://m.SITE-TWO.example/a"));
        // The domain only matches at a dot boundary and at the end of the host.
        assertFalse(UrlUtils.isInternalUrl("https://evilsite-three.example/a"));
        assertFalse(UrlUtils.isInternalUrl("https://site-three.example.other.example/a"));

        // Every "token" goes, repeats included. The other parameters keep their order and
        // encoding, and the fragment stays.
        Uri uri = Uri.parse("https://site-one.example/p?token=1&q=x%20y&token=2&page=3#top");
        assertEquals("https://site-one.example/p?q=x%20y&page=3#top",
                UrlUtils.removeQueryParams(uri, Collections.singletonList("token")).toString());
        // parameters without a value keep none
        assertEquals("https://site-one.example/p?empty=&flag=", UrlUtils.removeQueryParams(
                Uri.parse("https://site-one.example/p?token=1&empty=&flag"), Collections.singletonList("token")).toString());
    }
}
