package okhttp3;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.internal.cache.CacheRequest;

/**
 * Opens {@link Cache}'s package-private get/put/remove to the app's cache code (CacheInterceptor,
 * CacheCallAdapterFactory). Cache is final, so this wraps one.
 */
public final class CacheDelegate {

    private final Cache cache;

    /**
     * One Cache in directory, holding at most maxSize bytes.
     */
    public CacheDelegate(File directory, long maxSize) {
        cache = new Cache(directory, maxSize);
    }

    /**
     * Null when nothing is stored for the request.
     */
    public @Nullable Response get(Request request) {
        return cache.get(request);
    }

    public @Nullable CacheRequest put(Response response) {
        return cache.put(response);
    }

    /**
     * Failures of the cache's storage surface as IOException.
     */
    public void remove(Request request) throws IOException {
        cache.remove(request);
    }
}
