/*
 * Redirects requests for hosts registered with a suffix to the address resolved for that suffix,
 * or else to the host without the suffix; requests for other hosts pass through unchanged.
 */
package com.dratetia.support.api;

import android.text.TextUtils;

import com.dratetia.support.common.utils.StringUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * host 替换，根据hostSuffix将请求映射到同步得到的host
 * <p/>
 */
class HostRewriteInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        String scheme = original.url().scheme();
        String host = original.url().host();

        HostConfig hostConfig = HostRegistry.hostConfigs.get(host);
        if (hostConfig != null && StringUtils.isNotEmpty(hostConfig.hostSuffix)) {
            HttpUrl newUrl = null;
            // The read lock covers only the map lookup, so the network call below never runs while
            // the lock is held.
            ApiClient.hostLock.readLock().lock();
            try {
                newUrl = HostRegistry.resolvedUrls.get(hostConfig.hostSuffix);
            } finally {
                ApiClient.hostLock.readLock().unlock();
            }
            if (newUrl != null) {
                // A different host or scheme takes the resolved scheme, host and port and keeps
                // the path and query. When the resolved URL has the same host and scheme, control
                // falls through to the plain host below, just as when nothing was resolved.
                boolean keepOriginalHost = newUrl.host().equals(host) && newUrl.scheme().equals(scheme);
                if (!keepOriginalHost) { // 替换为解析得到的scheme、host和port
                    newUrl = original.url().newBuilder()
                            .scheme(newUrl.scheme())
                            .host(newUrl.host())
                            .port(newUrl.port()).build();
                    Request newRequest = original.newBuilder().url(newUrl).build();
                    return chain.proceed(newRequest);
                }
            }
            if (!TextUtils.isEmpty(hostConfig.host)) {
                // 否则使用未加后缀的host
                newUrl = original.url().newBuilder()
                        .host(hostConfig.host)
                        .build();
                Request newRequest = original.newBuilder().url(newUrl).build();
                return chain.proceed(newRequest);
            }
        }
        return chain.proceed(original);
    }

}
