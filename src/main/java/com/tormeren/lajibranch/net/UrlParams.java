package com.tormeren.lajibranch.net;

import android.net.Uri;

/**
 * Query parameters of a url.
 */
public class UrlParams {

    /**
     * Collects key/value pairs in the order given and joins them into a url-encoded query,
     * e.g. "a=1&b=x%20y".
     */
    public static class ParamBuilder {
        private final StringBuilder query = new StringBuilder();

        public ParamBuilder put(String key, String value) {
            // The separator goes only between pairs, so the query never starts or ends with '&'.
            if (query.length() > 0) {
                query.append('&');
            }
            // Key and value are both encoded, so an '&' or '=' inside them cannot split a pair.
            query.append(Uri.encode(key)).append('=').append(Uri.encode(value));
            return this;
        }

        public String build() {
            return query.toString();
        }
    }
}
