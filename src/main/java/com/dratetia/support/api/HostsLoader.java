/*
 * Background job that prepares the passport service for API calls. It makes sure an auth cookie
 * exists and, in the production environment, fills HostRegistry.resolvedUrls with named base URLs.
 * The work runs under the write lock of ApiClient.hostLock, so only one loader runs at a time and
 * readers of that lock wait until hosts are known. Cached hosts from a file in app storage are
 * applied first, and the lock is released early when any were found. The fresh list is then
 * fetched, decrypted with ApiUtils.createCipher and written back to the cache for the next run.
 */
package com.dratetia.support.api;

import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import com.dratetia.support.cookie.CookieInterceptor;
import com.dratetia.support.cookie.CookieManager2;
import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.common.utils.IoUtils;
import com.dratetia.support.common.utils.OpenUdidManager;

class HostsLoader implements Runnable {

    /**
     * Passport host chosen from env in the constructor; both the cookie request and the hosts
     * request go to it.
     */
    private String host;
    /**
     * 0 selects production and turns on the hosts step; 1 and 2 select other hosts and only fetch
     * the cookie.
     */
    private int env;

    private CookieManager2 cookieManager;
    private List<Interceptor> interceptors;

    /**
     * Any env other than 1 or 2, including negative values, falls back to the production host.
     */
    HostsLoader(int env, CookieManager2 cookieManager, List<Interceptor> interceptors) {
        this.env = env;

        if (env == 1) {
            host = "passportpre.service.example";
        } else if (env == 2) {
            host = "passport-test.service.example";
        } else {
            host = "passport.service.example";
        }

        this.cookieManager = cookieManager;
        this.interceptors = interceptors;
    }

    /**
     * Parses the cache file as a JSON object of name-to-URL strings and puts each value that
     * HttpUrl accepts into the registry. Returns true only if at least one URL was stored. A
     * missing file, unreadable JSON or any other exception gives false, but entries stored before
     * an exception stay in the registry.
     */
    private boolean loadCache(File cacheFile) {
        if (!cacheFile.exists()) {
            return false;
        }
        boolean hasCache = false;
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(cacheFile));
            String cache = source.readUtf8();

            JSONObject hosts = new JSONObject(cache);
            Iterator<String> iterator = hosts.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = hosts.optString(key);
                HttpUrl httpUrl = HttpUrl.parse(value);
                if (httpUrl != null) {
                    hasCache = true;
                    HostRegistry.resolvedUrls.put(key, httpUrl);
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(source);
        }
        return hasCache;
    }

    @Override
    public void run() {
        // Quick early exit when another thread already holds the write lock; the tryLock below
        // still settles the race without blocking.
        if (ApiClient.hostLock.isWriteLocked()) {
            return;
        }
        if (!ApiClient.hostLock.writeLock().tryLock()) {
            return;
        }
        try {
            // The cookie interceptor is added before any caller-supplied interceptors, so it runs
            // first on every request.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new CookieInterceptor(cookieManager));
            if (interceptors != null) {
                for (int i = 0; i < interceptors.size(); i++) {
                    builder.addInterceptor(interceptors.get(i));
                }
            }
            OkHttpClient client = builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();

            // The cookie call is synchronous, and its response is closed without being read. It is
            // only made when the cookie manager reports no valid cookie.
            if (!cookieManager.hasValidCookie()) {
                // 请求Cookie
                HttpUrl httpUrl = new HttpUrl.Builder()
                        .scheme("https")
                        .host(host)
                        .addPathSegment("api_v2")
                        .addPathSegment("get_auth_cookie")
                        .addQueryParameter("cUDID", DeviceInfo.getUdid(ApiClient.appContext))
                        .addQueryParameter("appVersion", DeviceInfo.getVersionName(ApiClient.appContext))
                        .addQueryParameter("openUDID", OpenUdidManager.getInstance(ApiClient.appContext).getOpenUdid())
                        .addQueryParameter("appChannel", DeviceInfo.getChannel(ApiClient.appContext))
                        .addQueryParameter("os", "Android")
                        .addQueryParameter("app", ApiUtils.getAppName(ApiClient.appContext))
                        .addQueryParameter("systemVersion", Build.VERSION.RELEASE)
                        .addQueryParameter("model", Build.MODEL)
                        .build();

                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();
                client.newCall(request).execute().close();
            }

            // Only production loads hosts; other environments finish after the cookie step.
            if (env == 0) {
                // 从缓存中读取
                File cacheFile = new File(ApiClient.appContext.getFilesDir(), "hosts" + File.separator + "cache");
                // mkdir creates only the hosts directory, which is enough because its parent is
                // the app's files directory.
                if (!cacheFile.getParentFile().exists())
                    cacheFile.getParentFile().mkdir();
                boolean hasCache = loadCache(cacheFile);

                // When cached hosts are usable, the lock is released before the network call so
                // waiting callers can go ahead with the cached URLs. The finally block checks
                // ownership again, so the lock is not unlocked twice.
                if (hasCache && ApiClient.hostLock.isWriteLocked() && ApiClient.hostLock.writeLock().isHeldByCurrentThread()) {
                    ApiClient.hostLock.writeLock().unlock();
                }

                // 请求Hosts
                HttpUrl httpUrl = new HttpUrl.Builder()
                        .scheme("https")
                        .host(host)
                        .addPathSegment("app")
                        .addPathSegment("host")
                        .addQueryParameter("cUDID", DeviceInfo.getUdid(ApiClient.appContext))
                        .addQueryParameter("appVersion", DeviceInfo.getVersionName(ApiClient.appContext))
                        .addQueryParameter("openUDID", OpenUdidManager.getInstance(ApiClient.appContext).getOpenUdid())
                        .addQueryParameter("appChannel", DeviceInfo.getChannel(ApiClient.appContext))
                        .addQueryParameter("os", "Android")
                        .addQueryParameter("app", ApiUtils.getAppName(ApiClient.appContext))
                        .addQueryParameter("systemVersion", Build.VERSION.RELEASE)
                        .addQueryParameter("model", Build.MODEL)
                        .build();
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();
                Response response = client.newCall(request).execute();

                // A non-2xx response is just closed, leaving the registry and the cache file as
                // they were.
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    response.body().close();
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    String hosts = null;
                    // hosts is read only when the envelope has code 1 and a data object; otherwise
                    // it stays null and the decrypt step is skipped.
                    if (code == 1 && data != null) {
                        hosts = data.optString("hosts");
                    }

                    Cipher cipher = ApiUtils.createCipher();
                    if (cipher != null && hosts != null) {
                        // The hosts value is Base64 text without line breaks. Its decoded bytes
                        // are AES ciphertext, and the plaintext is the name-to-URL JSON.
                        byte[] result = cipher.doFinal(Base64.decode(hosts.getBytes(), Base64.NO_WRAP));
                        String hostsJson = new String(result);
                        // When cached URLs were already applied, they are kept for this run. The
                        // fresh list only replaces the cache file and takes effect on the next
                        // load.
                        if (!hasCache) {
                            JSONObject resolvedHosts = new JSONObject(hostsJson);
                            Iterator<String> iterator = resolvedHosts.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = resolvedHosts.optString(key);
                                HttpUrl url = HttpUrl.parse(value);
                                if (url != null) {
                                    HostRegistry.resolvedUrls.put(key, url);
                                }
                            }
                        }
                        // The decrypted JSON overwrites the whole cache file, in the same format
                        // that loadCache reads.
                        BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
                        sink.writeUtf8(hostsJson);
                        sink.flush();
                        sink.close();
                    }
                } else {
                    response.close();
                }
            }
        } catch (Throwable e) {
            // Every error, including network and JSON failures, is printed and swallowed, so the
            // runnable never throws; the lock is still released below.
            e.printStackTrace();
        } finally {
            if (ApiClient.hostLock.isWriteLocked() && ApiClient.hostLock.writeLock().isHeldByCurrentThread()) {
                ApiClient.hostLock.writeLock().unlock();
            }
        }
    }
}
