package com.dratetia.support.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Description: OpenUDID，首次使用时生成并保存，之后不变
 */
public class OpenUdidManager {

    /**
     * volatile makes the double-checked locking below publish a fully built instance.
     */
    private static volatile OpenUdidManager instance;

    private final String openUdid;

    private OpenUdidManager(Context context) {
        // Clearing the app's data removes the saved id, and a new one is generated.
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String saved = prefs.getString("openudid", null);
        if (saved == null) {
            // A random UUID without its four dashes is 32 hex characters.
            saved = UUID.randomUUID().toString().replace("-", "");
            // apply writes asynchronously, but this process reads the value held in openUdid.
            prefs.edit().putString("openudid", saved).apply();
        }
        openUdid = saved;
    }

    public static OpenUdidManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OpenUdidManager.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity alive.
                    instance = new OpenUdidManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getOpenUdid() {
        return openUdid;
    }
}
