/*
 * Builds Retrofit service proxies for the app's HTTP APIs, and init must run before create. init
 * keeps the application context and environment and builds one Retrofit.Builder whose OkHttp
 * client carries the cache, caller, signing, host rewrite, cookie and timeout interceptors. It
 * also starts the host sync task on the dispatcher's thread pool. create picks a base URL from the
 * interface's @Host annotation and registers a HostConfig in HostRegistry for the interceptors to
 * read. It then builds the proxy from the shared builder.
 */
package com.dratetia.support.api;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.cache.CacheCallAdapterFactory;
import com.dratetia.support.cache.CacheInterceptor;
import com.dratetia.support.cache.MainThreadExecutor;
import com.dratetia.support.cookie.CookieInterceptor;
import com.dratetia.support.cookie.CookieManager2;
import com.dratetia.support.common.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tecxy.libapie.BranonexProtocol;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.CacheDelegate;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求类, 基于retrofit封装
 * 必须先调用 {@link #init(Context, int, List, List, GsonBuilder)}进行初始化操作才能进行网络请求
 */
public final class ApiClient {

    /**
     * 当前环境, 调用{@link #init(Context, int, List, List, GsonBuilder)}时注入
     */
    private static int environment;
    /**
     * 应用上下文
     */
    protected static Context appContext;
    /**
     * okHttp缓存工具
     */
    private static CacheDelegate httpCache;

    /**
     * Every create call shares this builder; create sets the base URL and builds in one
     * synchronized step, so two services cannot pick up each other's URL.
     */
    private static Retrofit.Builder retrofitBuilder;

    /**
     * 同步域名任务
     */
    static HostsLoader syncTask;

    /**
     * The interceptors take this lock in read mode around host data in HostRegistry.
     */
    static final ReentrantReadWriteLock hostLock = new ReentrantReadWriteLock();

    private static boolean initialized = false;

    /**
     * 初始化
     *
     * @param context          上下文
     * @param environment      当前处于的环境
     * @param netInterceptors  拦截器集{@link okhttp3.Interceptor}
     * @param networkInterceptors 网络拦截器集{@link okhttp3.Interceptor}
     * @param gsonBuilder      Gson构建生成器{@link GsonBuilder#create()}<p/>如果为空，则使用日期格式为"yyyy-MM-dd"的默认Gson
     */
    public static void init(Context context, int environment, List<Interceptor> netInterceptors, List<Interceptor> networkInterceptors,
                            GsonBuilder gsonBuilder) {
        BranonexProtocol.init(context);
        ApiClient.appContext = context.getApplicationContext();
        ApiClient.environment = environment;

        // Later init calls reuse the cookie manager, builder and sync task from the first call, so
        // only the first call's interceptors and Gson settings take effect; context and
        // environment are overwritten every time.
        if (cookieManager == null)
            cookieManager = new CookieManager2(appContext);
        okhttp3.Dispatcher dispatcher = new okhttp3.Dispatcher();
        if (retrofitBuilder == null) {
            // Must come after the appContext assignment: buildRetrofit reads the cache directory
            // through it, and SignInterceptor's constructor reads device data through it.
            retrofitBuilder = buildRetrofit(dispatcher, netInterceptors, networkInterceptors, gsonBuilder, cookieManager);
        }
        if (syncTask == null) {
            syncTask = new HostsLoader(ApiClient.environment, cookieManager, netInterceptors);
        }
        if (!initialized) {
            // The flag flips before the task is queued, so a later init call does not start the
            // sync task again.
            initialized = true;
            // 异步执行同步域名任务
            dispatcher.executorService().execute(syncTask);
        }
    }

    private static Gson gson = new Gson();

    private static CookieManager2 cookieManager;

    private static Retrofit.Builder buildRetrofit(okhttp3.Dispatcher dispatcher, List<Interceptor> netInterceptors, List<Interceptor> networkInterceptors, GsonBuilder gsonBuilder, CookieManager2 cookieManager) {

        // A 50 MiB HTTP cache under the app cache directory, created once and also handed to the
        // cache call adapter.
        File cacheDirectory = new File(appContext.getCacheDir(), "retrofitcache");

        if (httpCache == null) {
            httpCache = new CacheDelegate(cacheDirectory, 50 * 1024 * 1024);
        }

        // Application interceptors run in the order added: cache, the caller's, signing, host
        // rewrite, cookies, timeout. So SignInterceptor sees the suffixed host that create
        // registered, before HostRewriteInterceptor replaces it.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);

        // cache
        okHttpClientBuilder.addInterceptor(new CacheInterceptor(httpCache));

        // custom interceptor
        if (netInterceptors != null) {
            for (int i = 0; i < netInterceptors.size(); i++) {
                okHttpClientBuilder.addInterceptor(netInterceptors.get(i));
            }
        }

        // additional parameters signature; host; CookieManager
        okHttpClientBuilder
                .addInterceptor(new SignInterceptor(cookieManager))
                .addInterceptor(new HostRewriteInterceptor())
                .addInterceptor(new CookieInterceptor(cookieManager))
                .addInterceptor(new TimeoutInterceptor());

        // network interceptor
        if (networkInterceptors != null && networkInterceptors.size() > 0) {
            // Network interceptors run after every application interceptor, so they see the signed
            // request with its final host.
            for (int i = 0; i < networkInterceptors.size(); i++) {
                okHttpClientBuilder.addNetworkInterceptor(networkInterceptors.get(i));
            }
        }

        MainThreadExecutor executor = new MainThreadExecutor();
        ExecutorService executorDispatch = dispatcher.executorService();
        String[] noCacheParams = {"pos"};
        CacheCallAdapterFactory cacheCallAdapterFactory = new CacheCallAdapterFactory(httpCache, executor, executorDispatch, noCacheParams);

        Retrofit.Builder builder = new Retrofit.Builder()
                .callbackExecutor(executor)
                .addCallAdapterFactory(cacheCallAdapterFactory);

        // Without a builder, GsonHolder's default Gson with yyyy-MM-dd dates is used.
        if (gsonBuilder != null) GsonHolder.initGson(gsonBuilder);

        // Retrofit tries converter factories in order, so the String and Json converters get the
        // first chance at a type before Gson, which accepts any type.
        builder.addConverterFactory(new StringConverterFactory())
                .addConverterFactory(new JsonConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))  // gson
                .client(okHttpClientBuilder.build()); // okhttp

        return builder;
    }


    /**
     * 创建api接口代理
     *
     * @param serviceClass 接口类
     * @param <T>          任意接口类型
     * @return 可用于调用的接口
     */
    public static synchronized <T> T create(Class<T> serviceClass) {

        // init sets appContext, so a null here means init never ran.
        if (appContext == null) {
            throw new IllegalStateException("没有调用init初始化");
        }

        Host host = serviceClass.getAnnotation(Host.class);
        if (host == null) {
            // 所有类必须定义
            throw new IllegalStateException(serviceClass.getName() + "需要定义@HOST");
        }

        String serviceHost;
        // Environment 1 selects testHost, 2 selects devHost and any other value productionHost. An
        // empty choice falls back to productionHost; for example, environment 1 with no testHost
        // uses the production host.
        if (environment == 1) {
            serviceHost = host.testHost();
        } else if (environment == 2) {
            serviceHost = host.devHost();
        } else {
            serviceHost = host.productionHost();
        }
        // HttpUrl.parse returns null for a string that is not an http or https URL, an empty
        // productionHost included.
        HttpUrl baseUrl = HttpUrl.parse(TextUtils.isEmpty(serviceHost) ? host.productionHost() : serviceHost);
        if (baseUrl == null) {
            throw new IllegalStateException(serviceClass.getName() + "没有找到对应环境Host baseUrl");
        }

        // 加入Host映射, 用于 HostRewriteInterceptor
        HostConfig hostConfig = new HostConfig();
        hostConfig.hostSuffix = host.hostSuffix();
        hostConfig.needSystemParam = host.needSystemParam();
        hostConfig.signMethod = host.signMethod();
        hostConfig.host = baseUrl.host();
        // With a suffix, the host gets it appended: api.example.com with suffix v2 becomes
        // api.example.com.v2, while hostConfig.host keeps the plain host for
        // HostRewriteInterceptor to fall back to.
        if (StringUtils.isNotEmpty(hostConfig.hostSuffix)) {
            String realHost = baseUrl.host() + "." + hostConfig.hostSuffix;
            baseUrl = baseUrl.newBuilder().host(realHost).build();
        }
        // Keyed by the final host, so two services on the same host share one entry, and the later
        // create call wins.
        HostRegistry.hostConfigs.put(baseUrl.host(), hostConfig);

        retrofitBuilder.baseUrl(baseUrl);
        return retrofitBuilder.build().create(serviceClass);
    }

}
