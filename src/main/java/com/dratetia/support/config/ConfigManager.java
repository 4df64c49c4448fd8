/*
 * Fetches a group of remote configs on a worker thread, caches them in the local SQLite store and
 * hands the group's map to a callback on the main thread. refresh first drops any call for a group
 * fetched within the last 20 seconds of uptime. Otherwise it starts fetchRemote, which builds the
 * request, decrypts the returned config, replaces the group in ConfigStore and posts message 1 to
 * the main-looper handler. The handler looks up the group's entry in callbacks, calls it and
 * removes it. getValue returns null until refresh has created the store.
 */
package com.dratetia.support.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.dratetia.support.api.ApiUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.common.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * 远程配置管理
 */

public class ConfigManager {

    /**
     * Uptime in milliseconds at which the last fetch was started, per group; only refresh reads
     * and writes it.
     */
    private final Map<String, Long> lastFetchTimes = new HashMap<>();
    /**
     * Each entry is used at most once: the handler removes a group's entry after every message for
     * that group, whether or not a callback was found.
     */
    private final Map<String, ConfigCallback> callbacks = new HashMap<>();
    private static volatile ConfigManager instance = null;
    private ConfigStore store;
    /**
     * Bound to the main looper, so onConfigLoaded always runs on the main thread even though
     * fetchRemote runs on a worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Object[] params = (Object[]) msg.obj;
                    // Message 1 carries {group, map}; the map is null when fetchRemote threw.
                    if (params == null || params.length < 2) {
                        return;
                    }
                    String group = (String) params[0];
                    ConfigCallback callback = callbacks.get(group);
                    if (callback != null) {
                        callback.onConfigLoaded((Map<String, String>) params[1]);
                    }
                    callbacks.remove(group);
                    break;
            }
        }
    };

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void refresh(Context context, final String group) {

        if (context == null || TextUtils.isEmpty(group)) {
            return;
        }

        // A new ConfigStore is made on each refresh, but each store wraps the same ConfigDbHelper
        // singleton and therefore the same database.
        this.store = new ConfigStore(context);
        final String project = resolveProject(context);

        Long lastFetch = lastFetchTimes.get(group);
        // Throttle window in seconds. Example: last fetch at 5000 ms, now 24000 ms; 19000 <=
        // 20000, so the call returns without fetching.
        long duration = 20;

        if (lastFetch != null) {
            if (SystemClock.uptimeMillis() - lastFetch <= TimeUnit.SECONDS.toMillis(duration)) {
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchRemote(project, group);
            }
        }).start();

        // Stamped when the thread starts, not when it ends, so a failed fetch still blocks the
        // next 20 seconds.
        lastFetchTimes.put(group, SystemClock.uptimeMillis());

    }

    public String getCommonValue(String key) {
        return getValue("common", key);
    }

    public String getValue(String group, String key) {
        return store == null ? null : store.getValue(group, key);
    }

    /**
     * Maps a few known package names to fixed project names; otherwise uses the app name, rewrites
     * DrivingTest to kaojiazhao, and falls back to chaweizhang when the result is empty.
     */
    private String resolveProject(Context context) {

        String packageName = context.getPackageName();

        String project;

        if (TextUtils.equals("cn.branonex.dratetia", packageName)) {
            project = "dratetia";
        } else if (TextUtils.equals("cn.branonex.wzsearch", packageName)) {
            project = "chaweizhang";
        } else if (TextUtils.equals("cn.branonex.drivingtest", packageName)) {
            project = "kaojiazhao";
        } else if (TextUtils.equals("com.fzcx.supercoach.assistant", packageName)) {
            project = "supercoach";
        } else if (TextUtils.equals("cn.branonex.chelunheadline", packageName)) {
            project = "headline";
        } else {
            project = DeviceInfo.getAppName(context);
            if (TextUtils.equals("DrivingTest", project)) {
                project = "kaojiazhao";
            }
        }

        return TextUtils.isEmpty(project) ? "chaweizhang" : project;
    }

    /**
     * Posts exactly one message per call: the fresh map on success; the stored map when the
     * response is not ok, is empty or lacks config; an empty map after a non-1 code deletes the
     * group; null when anything throws.
     */
    private void fetchRemote(String project, String group) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("https://passport.example");
            builder.append("/app/config");
            builder.append("?").append("project=").append(project);
            builder.append("&").append("key=").append(group);

            // Each group's update_time is kept under the __local__ group. It is only sent when
            // non-empty.
            String localUpdateTime = getValue("__local__", "update_time_" + group);

            if (localUpdateTime != null && localUpdateTime.length() > 0) {
                builder.append("&").append("update_time=").append(localUpdateTime);
            }

            // Both timeouts are 10 s; ok() performs the request and is true only for HTTP 200.
            HttpRequest request = HttpRequest.get(builder.toString());
            request.readTimeout(10000);
            request.connectTimeout(10000);

            if (request.ok()) {
                String responseText = request.body();

                if (!TextUtils.isEmpty(responseText)) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    int code = jsonObject.getInt("code");

                    if (code == 1) {
                        JSONObject resultWrap = jsonObject.getJSONObject("data");
                        if (resultWrap != null && resultWrap.has("config")) {
                            String result = resultWrap.getString("config");
                            String json = decrypt(result);
                            JSONObject data = new JSONObject(json);

                            // saveGroup replaces the whole group in one transaction, and the map
                            // posted next is read back from the store, not from data.
                            store.saveGroup(data, group);

                            Object[] msgObject = new Object[]{group, store.getGroupConfigs(group)};
                            this.handler.obtainMessage(1, msgObject).sendToTarget();

                            // Saved after the configs, under __local__, so the next fetch of this
                            // group sends it back as update_time.
                            String updateTime = resultWrap.optString("update_time", null);

                            if (updateTime != null) {
                                this.store.saveValue("__local__", "update_time_" + group, updateTime);
                            }
                            // Returning here skips the fallback post below.
                            return;
                        }
                    } else {
                        store.deleteGroup(group);
                    }
                }
            }

            Object[] msgObject = new Object[]{group, store.getGroupConfigs(group)};
            this.handler.obtainMessage(1, msgObject).sendToTarget();
        } catch (Throwable tr) {
            Object[] msgObject = new Object[]{group, null};
            this.handler.obtainMessage(1, msgObject).sendToTarget();
        }
    }

    /**
     * Base64-decodes with NO_WRAP and decrypts with the cipher from ApiUtils.createCipher; returns
     * null when no cipher is available.
     */
    private String decrypt(String encrypted) throws Throwable {
        Cipher cipher = ApiUtils.createCipher();
        if (cipher != null) {
            byte[] original = cipher.doFinal(Base64.decode(encrypted.getBytes(), Base64.NO_WRAP));
            // Decodes the plaintext bytes with the platform default charset.
            String decrypted = new String(original);
            if (Logger.isDebugEnabled()) {
                Logger.log(decrypted);
            }
            return decrypted;
        }
        return null;
    }

}
