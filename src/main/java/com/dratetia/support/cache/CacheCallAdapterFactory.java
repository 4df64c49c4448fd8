/*
 * Wraps Retrofit service methods that return Call<T> in a CacheCall, which can answer from a
 * response cache before, instead of, or as a fallback for the network, as chosen by a @CacheConfig
 * annotation on the method. get builds an adapter that turns each Call into a CacheCall sharing
 * the factory's cache, executors and no-cache parameter names. On enqueue, a CacheCall either goes
 * straight to the network or hands off to loadFromCache. loadFromCache reads and ages the cached
 * response on the I/O executor, converts it with Retrofit's body converter, and then starts the
 * network call. User callbacks are posted through the callback executor, while synchronous execute
 * never touches the cache.
 */
package com.dratetia.support.cache;

import com.dratetia.support.common.util.Logger;
import com.dratetia.support.common.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.CacheDelegate;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Description: 缓存处理类
 * 增加缓存有效时间判断，有有效缓存时先从缓存中拿取
 * 要使用缓存 直接在方法上添加缓存配置 @CacheConfig
 */

public class CacheCallAdapterFactory extends CallAdapter.Factory {

    private CacheDelegate cache;
    private final Executor callbackExecutor;
    private final Executor ioExecutor;
    /**
     * Query parameter names that force a network-only request when any of them carries a non-empty
     * value on the request URL.
     */
    private String[] noCacheParams;

    public CacheCallAdapterFactory(CacheDelegate cacheDelegate, Executor callbackExecutor, Executor ioExecutor,
                                   String[] noCacheParams) {
        this.cache = cacheDelegate;
        this.callbackExecutor = callbackExecutor;
        this.ioExecutor = ioExecutor;
        this.noCacheParams = noCacheParams;
    }

    @Override
    public CallAdapter<?, Call<?>> get(final Type returnType, final Annotation[] annotations,
                                       final Retrofit retrofit) {

        // Returning null tells Retrofit this factory does not handle the return type, so the next
        // adapter factory is tried.
        if (getRawType(returnType) != Call.class) {
            return null;
        }

        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(
                    "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }
        // For Call<? extends Foo> the upper bound Foo is taken, the body type the converter must
        // produce.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        return new CallAdapter<Object, Call<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<?> adapt(Call<Object> call) {
                return createCacheCall(call);
            }

            // Each adapted call gets its own CacheCall; the annotations passed along are the
            // service method's, which is where CacheConfig is looked up.
            public Call<?> createCacheCall(Call<Object> call) {
                return new CacheCall<>(callbackExecutor, ioExecutor, call, responseType(), annotations, retrofit,
                        cache, noCacheParams);
            }
        };
    }

    /**
     * Call decorator that decides per enqueue whether to consult the cache, and owns the ordering
     * between the cached and network callbacks.
     */
    private static class CacheCall<T> implements Call<T> {
        private final Executor callbackExecutor;
        private final Executor ioExecutor;
        private final Call<T> delegateCall;
        /**
         * The request is captured once at construction, so the cache lookup and the no-cache
         * parameter check both use this instance.
         */
        private final Request request;
        private final HttpUrl url;
        private final Type responseType;
        private final Annotation[] annotations;
        private final Retrofit retrofit;
        private final CacheDelegate cache;
        private String[] noCacheParams;
        // 缓存策略和缓存有效期 来自 @CacheConfig
        private int strategy;
        /**
         * Zero when the method has no CacheConfig, but then strategy is also 0 and enqueue never
         * reads the cache.
         */
        private long maxAgeMillis;

        public CacheCall(Executor callbackExecutor,
                         Executor ioExecutor, Call<T> delegateCall, Type responseType,
                         Annotation[] annotations,
                         Retrofit retrofit, CacheDelegate cache, String[] noCacheParams) {
            this.callbackExecutor = callbackExecutor;
            this.ioExecutor = ioExecutor;
            this.delegateCall = delegateCall;
            this.responseType = responseType;
            this.annotations = annotations;
            this.retrofit = retrofit;
            this.cache = cache;
            this.noCacheParams = noCacheParams;
            this.request = delegateCall.request();
            if (request != null) {
                this.url = request.url();
            } else {
                this.url = null;
            }
            // Only the first CacheConfig found is used; with none, strategy stays 0 and every
            // enqueue goes network-only.
            if (annotations != null) {
                for (int i = 0; i < annotations.length; i++) {
                    Annotation annotation = annotations[i];
                    if (annotation instanceof CacheConfig) {
                        CacheConfig cacheConfig = (CacheConfig) annotation;
                        strategy = cacheConfig.strategy();
                        // Converted to milliseconds once, e.g. duration 5 with unit MINUTES gives
                        // 300000; the default Integer.MAX_VALUE milliseconds is about 24.8 days.
                        maxAgeMillis = cacheConfig.unit().toMillis(cacheConfig.duration());
                        break;
                    }
                }
            }
        }

        /**
         * 检查本地是否有缓存 并且判断缓存是否有效
         */
        private void loadFromCache(final Callback<T> callback) {
            // Runs on ioExecutor so the cache read and body conversion stay off the callback
            // thread; the network call is also started from here.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    boolean valid = false;
                    Runnable cacheCallback = null;
                    Response cacheResponse = null;
                    //先读取缓存
                    try {
                        // Marks the request with the cache tag that CacheInterceptor checks before
                        // storing the network response.
                        CacheTagHelper.attachCacheTag(request);
                        cacheResponse = cache.get(request);
                        if (cacheResponse == null) {
                            valid = false;
                            Logger.log("缓存没有找到");
                        } else {
                            // Age of the entry, e.g. received 30000 ms ago against maxAgeMillis
                            // 60000 counts as fresh, while 90000 ms ago counts as expired.
                            long freshness = System.currentTimeMillis() - cacheResponse.receivedResponseAtMillis();
                            Logger.log("新鲜度: " + freshness);
                            valid = freshness <= maxAgeMillis;
                        }
                        if (valid) { //缓存合法
                            // The converter is looked up with the same body type and annotations
                            // as the network path, so a cached body parses exactly like a fresh
                            // one.
                            Converter<ResponseBody, T> converter = retrofit.responseBodyConverter
                                    (responseType, annotations);
                            T cachedBody = converter.convert(cacheResponse.body());
                            // A null converted body is treated as a miss: cacheResponse is
                            // cleared, so useCacheFlag below ends up false.
                            if (cachedBody == null) //无效缓存
                            {
                                Logger.log("无效缓存");
                                cacheResponse = null;
                            } else {
                                final retrofit2.Response<T> cachedResult = retrofit2.Response.success(cachedBody);
                                cacheCallback = new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.log("缓存callback");
                                        callback.onResponse(CacheCall.this, cachedResult);
                                    }
                                };
                                // Strategies 1 and 2 deliver the cached result at once; strategy 8
                                // keeps it only as the fallback for a failed network call.
                                if (strategy != 8) {
                                    Logger.log("命中缓存: " + cacheResponse.toString());
                                    callbackExecutor.execute(cacheCallback);
                                } else {
                                    Logger.log("缓存策略NETWORK_ELSE_CACHE 不进行缓存callback");
                                }

                                // Only strategy 1 stops here; strategy 2 carries on to the network
                                // call after delivering the cached result.
                                if (strategy == 1) {
                                    Logger.log("缓存策略CACHE_ELSE_NETWORK 有效时间内命中直接返回不再请求网络");
                                    return;
                                }
                            }
                        } else {
                            Logger.log("缓存过期");
                            // The expired entry is closed here because it will not be read.
                            if (cacheResponse != null) {
                                cacheResponse.close();
                            }
                        }
                    } catch (Exception e) {
                        // A failed read is logged and treated as a miss, and the network call
                        // still goes ahead.
                        Logger.log("去读缓存出错");
                        e.printStackTrace();
                        // 读取出错时不视为命中缓存
                        cacheResponse = null;
                    }

                    // True only when a fresh entry was found and converted to a non-null body; a
                    // read error or a null body leaves it false.
                    final boolean useCacheFlag = valid && cacheResponse != null;
                    // Copied into a final local so the anonymous network callback can capture it.
                    final Runnable cacheFallback = cacheCallback;
                    Logger.log("开始网络请求");
                    delegateCall.enqueue(new Callback<T>() {
                        @Override
                        public void onResponse(Call<T> call, final retrofit2.Response<T> response) {
                            Logger.log("请求成功");
                            // Under strategy 2, once a cached result was delivered, the caller
                            // gets no second callback for the network response.
                            if (strategy == 2 &&
                                    useCacheFlag) {
                                Logger.log("缓存策略CACHE_THEN_NETWORK 有效时间内命中缓存更新后不再callback");
                                return;
                            }
                            // A call cancelled while in flight is reported as an IOException
                            // failure instead of passing the response on.
                            if (delegateCall.isCanceled()) {
                                callbackExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(CacheCall.this, new IOException("Canceled"));
                                    }
                                });
                            } else {
                                Runnable networkRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-2xx response is reported as a failure; the cached
                                        // result is not used as a fallback here, even under
                                        // strategy 8.
                                        if (response.isSuccessful()) {
                                            Logger.log("网络callback");
                                            callback.onResponse(CacheCall.this, response);
                                        } else {
                                            callback.onFailure(CacheCall.this, new IOException("Http code not in " +
                                                    "the " +
                                                    "range [200..300) "));
                                        }
                                    }
                                };
                                callbackExecutor.execute(networkRunnable);
                            }
                        }

                        @Override
                        public void onFailure(Call<T> call, final Throwable t) {
                            Logger.log("请求失败" + t.getMessage());
                            // The cached result replaces the error only under strategy 8 and only
                            // when a fresh, non-null cached body was converted earlier.
                            if (strategy == 8 && cacheFallback != null) {
                                Logger.log("缓存策略NETWORK_ELSE_CACHE 请求失败使用缓存回调");
                                callbackExecutor.execute(cacheFallback);
                            } else {
                                Runnable failRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(CacheCall.this, t);
                                    }
                                };
                                callbackExecutor.execute(failRunnable);
                            }
                        }
                    });
                }
            };
            ioExecutor.execute(runnable);
        }

        /**
         * 发起异步请求
         */
        @Override
        public void enqueue(Callback<T> callback) {
            // Substituting a no-op callback lets both paths invoke the callback without null
            // checks.
            if (callback == null) {
                callback = new EmptyCallback<>();
            }
            // noCache参数
            boolean noCache = false;
            // Stops at the first listed parameter with a non-empty value, e.g. names {"refresh"}
            // and a URL containing refresh=1 make the request network-only.
            if (noCacheParams != null) {
                for (String noCacheParam : noCacheParams) {
                    String value = request.url().queryParameter(noCacheParam);
                    noCache = StringUtils.hasText(value);
                    if (noCache) break;
                }
            }
            // If the url carries one of the no-cache params, the request is not GET or strategy <= 0, only the
            // network is used. Otherwise the cache is checked first.
            if (noCache || !request.method().equals("GET") || strategy <= 0) {
                // Copied to a final local because the reassigned parameter cannot be captured by
                // the anonymous callback.
                final Callback<T> finalCallback = callback;
                delegateCall.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, final retrofit2.Response<T> response) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Cancellation is checked on the callback thread just before
                                // delivery, so a cancel that lands after the response arrives
                                // still yields a failure.
                                if (delegateCall.isCanceled()) {
                                    finalCallback.onFailure(CacheCall.this, new IOException("Canceled"));
                                } else {
                                    if (response.isSuccessful()) {
                                        Logger.log("网络callback");
                                        finalCallback.onResponse(CacheCall.this, response);
                                    } else {
                                        finalCallback.onFailure(CacheCall.this,
                                                new IOException("Http code not in the range [200..300) "));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<T> call, final Throwable t) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                finalCallback.onFailure(CacheCall.this, t);
                            }
                        });
                    }
                });
            } else {
                // Cached path: GET, a positive strategy and none of the no-cache parameters set.
                loadFromCache(callback);
            }
        }

        @Override
        public retrofit2.Response<T> execute() throws IOException {
            // Synchronous execution goes straight to the delegate, skipping the cache, the
            // strategy and the callback executor.
            return delegateCall.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegateCall.isExecuted();
        }

        @Override
        public void cancel() {
            delegateCall.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegateCall.isCanceled();
        }

        @SuppressWarnings("CloneDoesntCallSuperClone")
        @Override
        public Call<T> clone() {
            // The clone wraps a cloned delegate and re-reads the strategy and duration from the
            // same annotations.
            return new CacheCall<>(callbackExecutor,
                    ioExecutor, delegateCall.clone(), responseType, annotations,
                    retrofit, cache, noCacheParams);
        }

        @Override
        public Request request() {
            return delegateCall.request();
        }
    }
}
