/*
 * Wraps the push library's setup behind a process-wide singleton. init stores the PushCallback,
 * turns on the other push channels, injects the Mz app id and key read from manifest meta-data,
 * and then registers with the push service. The registration token and all later events arrive in
 * XinGeMessageReceiver, which reads the stored callback through getCallback. init must therefore
 * run before any callback can fire.
 */
package com.dratetia.support.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送 app 初始化类
 */
public class PushManager {

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialisation ensures that creation happens once.
     */
    private static class InstanceHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    /**
     * Set by init and read by XinGeMessageReceiver; it stays null until init runs, and until then
     * the receiver drops events.
     */
    private PushCallback callback;

    public static PushManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PushManager() {
    }

    /**
     * 注册推送，注册成功后 token 通过 {@link PushCallback#onRegistered(int, String)} 回调
     */
    public void init(Context context, PushCallback callback) {
        // 设置回调
        this.callback = callback;

        // 强制打开信鸽之外的推送选项
        XGPushConfig.enableOtherPush(context, true);
        // 读取魅族配置
        Pair<String, String> mzConfig = readMzCredentials(context);
        // 注入魅族参数
        if (mzConfig != null) {
            // The id and the key are set only together, since readMzCredentials returns null
            // unless both keys are present.
            XGPushConfig.setMzPushAppId(context, mzConfig.first);
            XGPushConfig.setMzPushAppKey(context, mzConfig.second);
        }
        // 注册信鸽
        XGPushManager.registerPush(context);
    }

    /**
     * 获取推送 token
     *
     * @param appContext 应用上下文
     * @return 推送 token 码
     */
    public String getToken(Context appContext) {
        return XGPushConfig.getToken(appContext);
    }

    public void release(Context appContext) {
    }

    /**
     * Matches the push type that the receiver passes to onRegistered.
     */
    public int getPushType() {
        return 4;
    }

    PushCallback getCallback() {
        return callback;
    }

    /**
     * 从 manifest 的 meta-data 中读取魅族推送的 AppId 和 AppKey
     */
    private Pair<String, String> readMzCredentials(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // String.valueOf turns numeric meta-data into text, so an id declared as a number is
            // still read.
            String appId = bundle != null && bundle.containsKey("MZ_ACCESS_ID")
                    ? String.valueOf(bundle.get("MZ_ACCESS_ID")) : null;
            String appKey = bundle != null && bundle.containsKey("MZ_ACCESS_KEY")
                    ? String.valueOf(bundle.get("MZ_ACCESS_KEY")) : null;
            if (appId != null && appKey != null) {
                // Surrounding whitespace is trimmed from both values.
                return new Pair<>(appId.trim(), appKey.trim());
            }
        } catch (Exception ignore) {

        }
        // Null covers a missing key, a missing meta-data bundle and any failure while looking up
        // the package.
        return null;
    }
}
