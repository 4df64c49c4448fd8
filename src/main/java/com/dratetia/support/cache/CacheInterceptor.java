/*
 * Stores network responses for requests carrying the cache tag while the caller reads them. After
 * the chain returns, a tagged response with a body is copied without Vary headers and put into the
 * cache delegate. Its body is then replaced by a tee that writes each chunk the caller reads into
 * the cache entry. The entry is committed only when the caller reads to the end and aborted on a
 * read error. Untagged requests and responses without a body pass through unchanged.
 */
package com.dratetia.support.cache;

import com.dratetia.support.common.util.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheDelegate;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.CacheStrategy;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.Timeout;

/**
 * Description: 缓存拦截器，带有缓存标记的请求返回后会自动添加至缓存中
 * CacheCall#loadFromCache() 会取出缓存 取出后增加了缓存时效这一操作
 */

public class CacheInterceptor implements Interceptor {

    private CacheDelegate cache;

    public CacheInterceptor(CacheDelegate cache) {
        this.cache = cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        // A separate copy of the URL, attached to the request stored with the cached response.
        HttpUrl url = req.url().newBuilder().build();
        Response networkResponse = chain.proceed(req);
        // Only tagged requests are stored, and only when the response has a body to tee.
        if (CacheTagHelper.hasCacheTag(req) && HttpHeaders.hasBody(networkResponse)) {
            try {
                Headers.Builder headersBuilder = networkResponse.headers().newBuilder();
                headersBuilder.removeAll("Vary");
                // The copy keeps the status and body but drops every Vary header and carries the
                // rebuilt request.
                Response cloneResp = networkResponse.newBuilder().headers(headersBuilder.build()).request
                        (req.newBuilder().url(url).build()).build();
                CacheRequest cacheRequest = putToCache(cloneResp, req, cache);
                if (cacheRequest != null) {
                    Logger.log("写入缓存成功");
                }
                networkResponse = teeResponse(cacheRequest, cloneResp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return networkResponse;
    }

    private CacheRequest putToCache(Response response, Request request, CacheDelegate cache) throws
            IOException {
        if (cache == null) {
            return null;
        }
        // Responses the cache strategy deems uncacheable are not stored; if the method is one that
        // invalidates cached entries, the existing entry is removed instead.
        if (!CacheStrategy.isCacheable(response, request)) {
            if (HttpMethod.invalidatesCache(request.method())) {
                try {
                    cache.remove(request);
                } catch (IOException ignored) {
                    // The cache cannot be written.
                }
            }
            return null;
        }
        return cache.put(response);
    }

    private Response teeResponse(final CacheRequest cacheRequest, Response response) throws IOException {
        if (cacheRequest == null) {
            return response;
        }
        // No sink to write to means nothing to tee, so the response is returned as is.
        Sink cacheBodyUnbuffered = cacheRequest.body();
        if (cacheBodyUnbuffered == null) {
            return response;
        }
        final BufferedSource source = response.body().source();
        final BufferedSink cacheBody = Okio.buffer(cacheBodyUnbuffered);

        Source teeSource = new Source() {
            boolean closed;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead;
                try {
                    bytesRead = source.read(sink, byteCount);
                } catch (IOException e) {
                    // The closed flag makes abort or commit happen at most once, whichever of
                    // error, end of stream or close comes first.
                    if (!closed) {
                        closed = true;
                        cacheRequest.abort(); // Failed to write a complete cache response.
                    }
                    throw e;
                }

                if (bytesRead == -1) {
                    if (!closed) {
                        closed = true;
                        // Reaching end of stream is the only place the entry is committed.
                        cacheBody.close(); // The cache response is complete!
                    }
                    return -1;
                }

                // Copies just the newly read bytes from the tail of sink, e.g. a sink holding 150
                // bytes after a 50-byte read copies from offset 100 for 50 bytes.
                sink.copyTo(cacheBody.buffer(), sink.size() - bytesRead, bytesRead);
                cacheBody.emitCompleteSegments();
                return bytesRead;
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() throws IOException {
                // Closing early first tries to read the rest within 100 ms; draining runs through
                // read above, which commits the entry at end of stream, otherwise the partial
                // entry is aborted.
                if (!closed && !Util.discard(this, 100, TimeUnit
                        .MILLISECONDS)) {
                    closed = true;
                    cacheRequest.abort();
                }
                source.close();
            }
        };

        // The new body keeps the original content type and length but streams through the tee.
        return response.newBuilder()
                .body(new RealResponseBody(response.headers().get("Content-Type"),
                        HttpHeaders.contentLength(response.headers()), Okio.buffer(teeSource)))
                .build();
    }
}
