/*
 * OkHttp interceptor that lets a single request override the client's connect, read and write
 * timeouts through marker headers. It strips those headers before the request goes on.
 */
package com.dratetia.support.api;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();

        // Header values are in milliseconds; a missing or empty header keeps the chain's current
        // value.
        String newConnectTimeout = request.header("CONNECT-TIMEOUT");
        String newReadTimeout = request.header("READ-TIMEOUT");
        String newWriteTimeout = request.header("WRITE-TIMEOUT");

        // A non-numeric value makes parseInt throw NumberFormatException, which escapes intercept.
        // For example, READ-TIMEOUT: 5000 gives a 5-second read timeout while the other two
        // timeouts stay as configured.
        connectTimeout = !TextUtils.isEmpty(newConnectTimeout) ? Integer.parseInt(newConnectTimeout)
                : connectTimeout;
        readTimeout = !TextUtils.isEmpty(newReadTimeout) ? Integer.parseInt(newReadTimeout)
                : readTimeout;
        writeTimeout = !TextUtils.isEmpty(newWriteTimeout) ? Integer.parseInt(newWriteTimeout)
                : writeTimeout;
        // The marker headers are removed so they are not sent to the server.
        Request.Builder builder = request.newBuilder();
        builder.removeHeader("CONNECT-TIMEOUT");
        builder.removeHeader("READ-TIMEOUT");
        builder.removeHeader("WRITE-TIMEOUT");

        return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .proceed(builder.build());
    }
}
