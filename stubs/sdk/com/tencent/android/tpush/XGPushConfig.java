/*
 * Stand-in for the XG push SDK's XGPushConfig (the SDK can't be had): keeps the registered token in the app's
 * preferences. There are no other push channels here, so their settings change nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static final String KEY_TOKEN = "token";

    public static void enableOtherPush(Context context, boolean enable) {
    }

    public static void setMzPushAppId(Context context, String appId) {
    }

    public static void setMzPushAppKey(Context context, String appKey) {
    }

    /**
     * @return the token registerPush made, null before registration
     */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push_config", Context.MODE_PRIVATE);
    }
}
