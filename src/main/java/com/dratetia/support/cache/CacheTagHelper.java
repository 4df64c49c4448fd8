/*
 * Adds and detects the cache marker on OkHttp requests. attachCacheTag uses reflection to replace
 * the request's private tags map with a new map holding the marker plus any existing tags.
 * hasCacheTag looks the marker up through the public tag API. Errors in either method are
 * swallowed, so an untagged request simply is not cached.
 */
package com.dratetia.support.cache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

final class CacheTagHelper {
    /**
     * One shared instance; hasCacheTag only checks that some value is present under the marker
     * class.
     */
    private final static CacheTag cacheTag = new CacheTag();

    static void attachCacheTag(Request request) {
        Map<Class<?>, Object> tagsMap = new HashMap<>();
        tagsMap.put(CacheTag.class, cacheTag);
        try {
            // If the field cannot be found or set, the stack trace is printed and the request
            // stays untagged.
            Field tagsField = request.getClass().getDeclaredField("tags");
            tagsField.setAccessible(true);
            Object tagsFieldValue = tagsField.get(request);
            if (tagsFieldValue instanceof Map) {
                Map<Class<?>, Object> originTagsMap = (Map<Class<?>, Object>) tagsFieldValue;
                if (!originTagsMap.isEmpty()) {
                    // Existing tags are copied over after the marker, so an existing entry under
                    // the same key replaces it.
                    mergeTags(tagsMap, originTagsMap);
                }
            }
            // The request's field is swapped for the fresh map rather than modified in place.
            tagsField.set(request, tagsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void mergeTags(Map<Class<?>, Object> tagsMap, Map<Class<?>, Object> originTagsMap) {
        try {
            tagsMap.putAll(originTagsMap);
        } catch (Exception ignored) {
        }
    }

    static boolean hasCacheTag(Request request) {
        try {
            // Returns false on any exception, so a failure counts as "not tagged".
            return request.tag(CacheTag.class) != null;
        } catch (Exception ignored) {
        }
        return false;
    }
}
