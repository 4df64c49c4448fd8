/*
 * Carries two extras, a source id and a URL, from one activity launch to the next. openStartPage
 * writes them into a StartPageActivity launch. forwardToActivity copies them into a launch of
 * another activity. handleFromIntent reads them to open CommonBrowserActivity. When the context is
 * an Application and not an Activity, the launch adds FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when starting an activity from a non-activity context.
 */
package com.tormeren.lajibranch.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tormeren.lajibranch.ui.CommonBrowserActivity;
import com.tormeren.lajibranch.ui.StartPageActivity;

public final class IntentHelper {

    public static final String EXTRA_FROM = "_from_";
    public static final String EXTRA_FROM_URL = "_from_url_";

    public static void openStartPage(Context context, int from, String startUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, StartPageActivity.class);
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_FROM_URL, startUrl);
        context.startActivity(intent);
    }

    /**
     * Copies only these two extras and drops all others; a missing source id becomes 0 and a
     * missing URL becomes null.
     */
    public static void forwardToActivity(Context context, Intent intent, Class<? extends Activity> clazz) {
        if (context == null || intent == null) {
            return;
        }
        int from = intent.getIntExtra(EXTRA_FROM, 0);
        String url = intent.getStringExtra(EXTRA_FROM_URL);
        Intent launch = new Intent(context, clazz);
        if (context instanceof Application) {
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        launch.putExtra(EXTRA_FROM, from);
        launch.putExtra(EXTRA_FROM_URL, url);
        context.startActivity(launch);
    }

    public static void handleFromIntent(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        int from = intent.getIntExtra(EXTRA_FROM, 0);
        String fromUrl = intent.getStringExtra(EXTRA_FROM_URL);
        // The browser opens only when the id is positive and the URL is non-empty; the default id
        // of 0 never opens it.
        if (from > 0 && !TextUtils.isEmpty(fromUrl)) {
            CommonBrowserActivity.Companion.start(context, fromUrl, null, null);
        }
    }

    public static boolean isFromSource(@Nullable Intent intent, int fromId) {
        // A missing extra reads as 0, so a fromId of 0 also matches an intent that carries no
        // source id.
        return intent != null && intent.getIntExtra(EXTRA_FROM, 0) == fromId;
    }

    /**
     * Both extras must be present; their values are not inspected.
     */
    public static boolean isNotificationIntent(@Nullable Intent intent) {
        return intent != null
                && intent.hasExtra("msgId")
                && intent.hasExtra("notificationActionType");
    }
}
