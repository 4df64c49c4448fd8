/*
 * Adds app, device and location query parameters to URLs whose host is in one of three fixed
 * domains, and removes query parameters. appendCommonParams first rejects empty input, hosts it
 * cannot read and listed hosts, and then checks the domain with isTrustedHost. It appends the
 * output of buildCommonParams while keeping any fragment at the very end. removeSpecialChars
 * strips query-breaking characters from device strings before they become values.
 */
package com.tormeren.lajibranch.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormeren.lajibranch.app.CustomApplication;
import com.tormeren.lajibranch.net.UrlParams;
import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.common.utils.OpenUdidManager;
import com.dratetia.support.prefs.PrefsUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public abstract class UrlUtils {

    private static final String[] whitelistHosts = new String[]{
            ""
    };

    /**
     * Returns url unchanged for an empty url, a null context, a URL with no host such as "/a/b", a
     * listed host, or an untrusted host.
     */
    public static String appendCommonParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (context == null) {
            return url;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }

        for (String h : whitelistHosts) {
            // Only the host is lowercased, so a list entry matches only if it is written in
            // lowercase.
            if (h.equals(host.toLowerCase())) {
                return url;
            }
        }

        if (isTrustedHost(uri)) {
            // The fragment is taken out and put back after the query, so new params never end up
            // after '#'. For example, a.branonex.cn/p?x=1#top becomes a.branonex.cn/p?x=1&...#top.
            String anchor = uri.getEncodedFragment();
            if (!TextUtils.isEmpty(anchor)) {
                url = url.replace("#" + anchor, "");
            }

            StringBuilder sb = new StringBuilder();
            sb.append(url);
            // The fragment has already been removed, so a '?' inside the fragment cannot make this
            // choose '&'.
            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append(buildCommonParams(context));

            if (!TextUtils.isEmpty(anchor)) {
                sb.append("#").append(anchor);
            }
            return sb.toString();
        }

        return url;
    }

    public static boolean isTrustedHost(Uri uri) {
        String host = uri.getHost();
        // The host is lowercased before matching, so mixed-case hosts match the same domains.
        return !TextUtils.isEmpty(host)
                && (isHostInDomain(host.toLowerCase(), "branonex.cn")
                || isHostInDomain(host.toLowerCase(), "dratetia.com") || isHostInDomain(host.toLowerCase(), "tormeren.com"));
    }

    private static boolean isHostInDomain(String host, String domain) {
        // Matches the domain itself or any subdomain. For example, m.dratetia.com matches
        // dratetia.com, but evilchelun.com does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private static String buildCommonParams(Context context) {
        UrlParams.ParamBuilder params = new UrlParams.ParamBuilder();
        params.put("appVersion", DeviceInfo.getVersionName(context));
        OpenUdidManager deviceManager = OpenUdidManager.getInstance(context);
        params.put("openUDID", deviceManager.getOpenUdid());
        // This value is read through the application context from CustomApplication, not the
        // passed context, and is left out when it is empty.
        String cUdid = DeviceInfo.getUdid(CustomApplication.Companion.getAppContext());
        if (!TextUtils.isEmpty(cUdid)) {
            params.put("cUDID", cUdid);
        }
        params.put("appChannel", DeviceInfo.getChannel(context));
        params.put("os", "Android");
        params.put("app", "GarbageClassification");

        // Build strings may contain spaces or query characters; for example, a model "Pixel 4 XL"
        // becomes "Pixel4XL" and then "pixel4xl" after lowercasing.
        String systemVersion = removeSpecialChars(Build.VERSION.RELEASE);
        params.put("systemVersion", systemVersion);

        String model = removeSpecialChars(Build.MODEL).toLowerCase(Locale.getDefault());
        params.put("model", model);

        // Each location value is added only when it is non-empty; the city code is sent under two
        // keys, gd_citycode and _cityCode.
        String cityCode = PrefsUtils.getString(context, "pre_location_city_code", null);
        String gdLat = PrefsUtils.getString(context, "pre_location_lat", null);
        String gdLng = PrefsUtils.getString(context, "pre_location_lng", null);

        if (!TextUtils.isEmpty(cityCode)) {
            params.put("gd_citycode", cityCode);
            params.put("_cityCode", cityCode);
        }
        if (!TextUtils.isEmpty(gdLat)) {
            params.put("gd_lat", gdLat);
        }
        if (!TextUtils.isEmpty(gdLng)) {
            params.put("gd_lng", gdLng);
        }

        return params.build();
    }

    public static String removeSpecialChars(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        Matcher matcher = INVALID_CHARS_PATTERN.matcher(src);
        // Every match of the pattern is removed, for example "9 & 1" becomes "91"; null or empty
        // input is returned as is.
        return matcher.replaceAll("").trim();
    }

    /**
     * This static field is set when the class loads, before any call can reach removeSpecialChars,
     * so its position below the method is harmless.
     */
    private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[#%&+=?\\s]");

    /**
     * @param url  URL
     * @param name query key
     * @return 结果可能为空，此时表示url格式错误
     */
    @Nullable
    public static String removeQueryParam(@NonNull String url, @NonNull String name) {
        // HttpUrl.parse returns null for URLs that are not http or https or are malformed, which
        // leads to the null result.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            try {
                // Every occurrence of the key is removed in both decoded and encoded form; for
                // example, name "a" turns "p?a=1&b=2&a=3" into "p?b=2".
                return httpUrl.newBuilder()
                        .removeAllQueryParameters(name)
                        .removeAllEncodedQueryParameters(name)
                        .build()
                        .toString();
            } catch (IllegalStateException ignore) {
                return null;
            }
        }
        return null;
    }

}
