/*
 * An OkHttp interceptor that lets the request run first and then writes the request line and
 * headers, the response line and headers, and the full response body to the debug log. Hosts that
 * contain an entry of skipHosts are not logged. Text is built in one of ten StringBuilders, picked
 * in turn by an atomic counter, so buffers are reused rather than allocated per call. Any
 * exception during logging is swallowed, and the response from proceed is handed back either way.
 */
package com.tormeren.lajibranch.api.logging

import com.dratetia.support.common.util.Logger
import okhttp3.Interceptor
import okhttp3.Response

import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class LoggingInterceptor : Interceptor {

    companion object {

        /**
         * poolSize must not exceed the 10 slots of builderPool, or the modulo below would give an
         * index past the end.
         */
        @Volatile
        private var poolSize = 10

        private val index: AtomicInteger by lazy { AtomicInteger(0) }

        private val builderPool: Array<StringBuilder> = Array(10) { StringBuilder() }

        private val skipHosts: List<String> = CopyOnWriteArrayList<String>()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val skip = originalRequest.url().host().let { host -> skipHosts.any { host.contains(it) } }
        val response = chain.proceed(originalRequest)

        try {
            val request = response.request()
            // The skip check comes after proceed, so requests to skipped hosts still go to the
            // network; only their logging is dropped.
            if (skip) return response
            // 请求和响应记录在循环复用的缓冲区中
            val builder = builderPool[index.getAndIncrement() % poolSize]
            builder.setLength(0)
            val requestBody = request.body()
            // The request part is logged only when the request has a body under 200 KB, so a
            // body-less GET shows only its response. A contentLength() of -1, meaning unknown,
            // also passes this check.
            if (requestBody != null && requestBody.contentLength() < 200 * 1024) {
                builder.append(request.toString()).append("\nHeaders:\n").append(request.headers().toString()).append("\n")
            }
            val responseBody = response.body()
            if (responseBody != null) {
                val source = responseBody.source()
                // request(Long.MAX_VALUE) loads the whole body into the source's buffer. Reading a
                // clone leaves the original bytes in place for whoever consumes the response
                // later.
                source.request(Long.MAX_VALUE)
                // The body is always decoded as UTF-8, whatever charset the response declares.
                builder.append(response.toString()).append("\nHeaders:\n").append(response.headers().toString())
                        .append("\nContent:\n").append(source.buffer().clone().readString(Charset.forName("UTF-8"))).append("\n")
                        .append("---------------------------------------------\n\n")
            }
            Logger.debug(builder.toString())
        } catch (e: Exception) {

        }
        return response
    }


}
