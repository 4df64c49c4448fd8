/*
 * Adds device and app parameters to requests and signs them through BranonexProtocol. For each
 * request, the HostConfig that ApiClient.create registered for the host decides whether system
 * parameters go in and which sign method applies; hosts without one use the needSystemParam and
 * signMethod headers. System parameters go into the query and, for POST form bodies, into a
 * rebuilt form body. The signature covers the final query, plus the body for POST, and is appended
 * as the sign parameter. Without a valid cookie, the host sync task runs first.
 */
package com.dratetia.support.api;

import android.os.Build;
import android.provider.Settings;

import com.dratetia.support.cookie.CookieManager2;
import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.common.util.Logger;
import com.dratetia.support.common.utils.OpenUdidManager;
import com.dratetia.support.common.utils.StringUtils;
import com.dratetia.support.common.utils.codec.Encoder;
import com.tecxy.libapie.BranonexProtocol;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 接口签名拦截器
 */
class SignInterceptor implements Interceptor {
    /**
     * Device and app values are read once, when the interceptor is built, through
     * ApiClient.appContext, which must already be set.
     */
    private final String udid;
    private final String appVersion;
    private final String openUdid;
    private final String appChannel;
    private final String appName;
    private final String systemVersion;
    private final String deviceModel;
    private final String deviceBrand;
    private final String androidId;

    private CookieManager2 cookieManager;

    /**
     * @param cookieManager 用于判断是否需要先执行同步域名任务
     */
    protected SignInterceptor(CookieManager2 cookieManager) {
        this.udid = DeviceInfo.getUdid(ApiClient.appContext);
        this.appVersion = DeviceInfo.getVersionName(ApiClient.appContext);
        this.openUdid = OpenUdidManager.getInstance(ApiClient.appContext).getOpenUdid();
        this.appChannel = DeviceInfo.getChannel(ApiClient.appContext);
        this.appName = ApiUtils.getAppName(ApiClient.appContext);
        this.systemVersion = Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
        this.deviceBrand = Build.BRAND;
        this.androidId = Settings.Secure.getString(ApiClient.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        this.cookieManager = cookieManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();

        // wait for host sync
        if (!cookieManager.hasValidCookie()) {
            // Runs the sync task on this request's thread, so the request waits until it finishes.
            if (ApiClient.syncTask != null) {
                ApiClient.syncTask.run();
            }

            // Taking and at once releasing the read lock blocks until no thread holds hostLock's
            // write lock.
            ApiClient.hostLock.readLock().lock();
            try {
            } finally {
                ApiClient.hostLock.readLock().unlock();
            }
        }

        boolean needSystemParam;
        int signMethod;

        String host = original.url().host();
        // Looked up by the host as it is before HostRewriteInterceptor runs, which is the suffixed
        // host that ApiClient.create registered.
        HostConfig hostConfig = HostRegistry.hostConfigs.get(host);
        // 从注解中获取
        if (hostConfig != null) {
            needSystemParam = hostConfig.needSystemParam;
            signMethod = hostConfig.signMethod;
            // 从header中获取
        } else {
            needSystemParam = "1".equals(original.header("needSystemParam"));
            try {
                String value = original.header("signMethod");
                // A missing header means -1; a value that is not a number, such as abc, throws, is
                // logged and also becomes -1.
                signMethod = Integer.valueOf(value == null ? "-1" : value);
            } catch (Exception e) {
                signMethod = -1;
                Logger.logException(e);
            }
        }

        // With no system parameters and no signing, the request passes on untouched.
        if (!needSystemParam && signMethod == -1) return chain.proceed(original);

        HttpUrl.Builder urlBuilder = original.url().newBuilder();

        // appid=1 goes into the URL before anything is signed, so it is part of the signed query.
        boolean needAppid = signMethod == 2;
        if (needAppid) {
            urlBuilder.addQueryParameter("appid", "1");
        }
        RequestBody body = null;
        HttpUrl httpUrl;

        if (needSystemParam) {

            if (StringUtils.isNotEmpty(udid)) {
                urlBuilder.addQueryParameter("cUDID", udid);
            }
            // These query parameters are added for every HTTP method, and apart from cUDID they
            // are added whether or not their values are empty.
            httpUrl = urlBuilder.addQueryParameter("appVersion", appVersion)
                    .addQueryParameter("openUDID", openUdid)
                    .addQueryParameter("appChannel", appChannel)
                    .addQueryParameter("os", "Android")
                    .addQueryParameter("app", appName)
                    .addQueryParameter("systemVersion", systemVersion)
                    .addQueryParameter("deviceBrand", deviceBrand)
                    .addQueryParameter("model", deviceModel)
                    .addQueryParameter("androidId", androidId)
                    .build();
            // POST请求，进行新的params重新编码
            String method = original.method();
            // Only form-encoded POST bodies are rebuilt: the original fields are copied and the
            // non-empty system values appended; any other body is left as it is, and body stays
            // null.
            if ("POST".equals(method)) {
                RequestBody oldBody = original.body();
                //post 方式提交的数据
                if (oldBody instanceof FormBody) {
                    FormBody formBody = (FormBody) oldBody;
                    FormBody.Builder newBuilder = new FormBody.Builder();
                    for (int i = 0; i < formBody.size(); i++) {
                        newBuilder.add(formBody.name(i), formBody.value(i));
                    }
                    if (StringUtils.isNotEmpty(udid)) {
                        newBuilder.add("cUDID", udid);
                    }
                    if (StringUtils.isNotEmpty(appVersion)) {
                        newBuilder.add("appVersion", appVersion);
                    }
                    if (StringUtils.isNotEmpty(openUdid)) {
                        newBuilder.add("openUDID", openUdid);
                    }
                    if (StringUtils.isNotEmpty(appChannel)) {
                        newBuilder.add("appChannel", appChannel);
                    }
                    if (StringUtils.isNotEmpty("Android")) {
                        newBuilder.add("os", "Android");
                    }
                    if (StringUtils.isNotEmpty(appName)) {
                        newBuilder.add("app", appName);
                    }
                    if (StringUtils.isNotEmpty(systemVersion)) {
                        newBuilder.add("systemVersion", systemVersion);
                    }
                    if (StringUtils.isNotEmpty(deviceBrand)) {
                        newBuilder.add("deviceBrand", deviceBrand);
                    }
                    if (StringUtils.isNotEmpty(deviceModel)) {
                        newBuilder.add("model", deviceModel);
                    }
                    if (StringUtils.isNotEmpty(androidId)) {
                        newBuilder.add("androidId", androidId);
                    }
                    body = newBuilder.build();
                }
            }
        } else {
            // Without system parameters, the URL carries at most the appid added above.
            httpUrl = urlBuilder.build();
        }

        // A sign method of 0 or below adds no signature, though system parameters may already be
        // in place.
        if (signMethod > 0) {
            String query = httpUrl.encodedQuery();
            String sign = "";
            if (needAppid) {
                // Method 2 signs the path prefixed with /violation2 plus the query; for example,
                // path /a with query appid=1 gives /violation2/a?appid=1, and no body is signed.
                String path = "/violation2" + original.url().encodedPath();
                String sourceUrl = path + "?" + query;
                sign = BranonexProtocol.generateQueryViolationsSign(ApiClient.appContext, sourceUrl);
            } else if ("POST".equals(original.method())) {
                // For POST, the rebuilt form body is signed if there is one; otherwise the
                // original body bytes are signed.
                Buffer sink = new Buffer();
                if (body != null) {
                    body.writeTo(sink);
                } else {
                    original.body().writeTo(sink);
                }
                sign = signBody(signMethod, query, sink);
            } else {
                sign = signQuery(signMethod, query);
            }
            if (StringUtils.isNotEmpty(sign)) {
                // urlBuilder still holds every parameter added so far, so sign comes last and is
                // not part of what was signed; an empty signature adds nothing.
                httpUrl = urlBuilder.addQueryParameter("sign", sign).build();
            }
        }

        Request newRequest = original.newBuilder().url(httpUrl).build();
        // The body is swapped in with post() only when a form body was rebuilt.
        if (body != null) {
            newRequest = newRequest.newBuilder().post(body).build();
        }

        return chain.proceed(newRequest);
    }

    /**
     * 对链接及body进行签名
     *
     * @param type  签名类型
     * @param query 链接参数
     * @param sink  body内容
     */
    private String signBody(int type, String query, Buffer sink) {
        // The query signature and the signature of the encoded body bytes are joined and encoded
        // again; any failure gives an empty string, and the request then goes out without a sign
        // parameter.
        String sign;
        try {
            String query_sign = signQuery(type, query);
            String body_sign = generateSign(type, Encoder.encode(sink.readByteArray()));
            sign = Encoder.encode(query_sign + body_sign);
        } catch (Exception e) {
            sign = "";
        } finally {
            sink.close();
        }
        return sign;
    }

    /**
     * 对链接进行签名
     *
     * @param type    签名类型
     * @param oldQuery 链接参数
     */
    private String signQuery(int type, String oldQuery) {
        // Builds the string to sign: a null query becomes "&", and types other than 5 add a
        // trailing "&", so a=1&b=2 becomes a=1&b=2& for type 3.
        String newQuery;
        if (oldQuery == null) {
            newQuery = "&";
        } else if (type != 5) {
            // 类型5 不追加&
            newQuery = oldQuery + "&";
        } else {
            newQuery = oldQuery;
        }
        String sign;
        try {
            sign = generateSign(type, Encoder.encode(newQuery));
        } catch (Exception e) {
            sign = "";
        }
        return sign;
    }

    /**
     * Types 3 and 5 share generateCommonSign; any type outside 1 to 6 gives an empty string, and
     * so no sign parameter.
     */
    private String generateSign(int type, String cryptUrl) {
        return type == 1 ? BranonexProtocol.generateDratetiaSign(ApiClient.appContext, cryptUrl) :
                type == 2 ? BranonexProtocol.generateQueryViolationsSign(ApiClient.appContext, cryptUrl) :
                        type == 3 ? BranonexProtocol.generateCommonSign(ApiClient.appContext, cryptUrl) :
                                type == 4 ? BranonexProtocol.generateTokenSign(ApiClient.appContext, cryptUrl) :
                                        type == 5 ? BranonexProtocol.generateCommonSign(ApiClient.appContext, cryptUrl) :
                                                type == 6 ? BranonexProtocol.generateDrivingTestSign(ApiClient.appContext, cryptUrl) :
                                                        "";
    }
}
