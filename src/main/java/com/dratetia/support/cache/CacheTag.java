/*
 * Marker type whose class serves as the request-tag key that flags a request for caching, with a
 * readable label when printed.
 */
package com.dratetia.support.cache;

final class CacheTag {
    @Override
    public String toString() {
        return "_need_cache_";
    }
}
