/*
 * Reads feedback screen settings from the app's XML resource named clfeedback_config and caches
 * the result for the whole process. getConfig loads once: after the first attempt, whether it
 * succeeds or fails, later calls return the cached value without touching resources again.
 * loadConfig walks the XML pull events. It fills a FillFeedbackConfig from the enable attributes
 * of the show-* tags and a HomeConfig from the url attribute of the qa tag, then joins both into
 * one FeedbackConfig. A missing resource or any parse error yields null, and that null is cached
 * too.
 */
package com.dratetia.module.feedback.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dratetia.module.feedback.model.FeedbackConfig;

import org.xmlpull.v1.XmlPullParser;

public final class FeedbackConfigLoader {

    private static volatile FeedbackConfig cachedConfig;
    /**
     * Set after the first load attempt, so a failed load, which leaves cachedConfig null, is not
     * retried on every call.
     */
    private static volatile boolean loadAttempted;

    public static FeedbackConfig getConfig(Context context) {
        // Double-checked locking on volatile fields. Both are set inside the lock, and cachedConfig
        // is written before loadAttempted.
        if (cachedConfig == null && !loadAttempted) {
            synchronized (FeedbackConfig.class) {
                if (cachedConfig == null && !loadAttempted) {
                    cachedConfig = loadConfig(context);
                    loadAttempted = true;
                }
            }
        }
        return cachedConfig;
    }

    private static FeedbackConfig loadConfig(Context context) {
        // getIdentifier returns 0 when the app package has no such resource, which ends the load
        // with null.
        int resId = context.getResources().getIdentifier(
                "clfeedback_config", "xml", context.getPackageName());
        if (resId <= 0) {
            return null;
        }
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            FeedbackConfig.FillFeedbackConfig fillFeedbackConfig = new FeedbackConfig.FillFeedbackConfig();
            FeedbackConfig.HomeConfig homeConfig = new FeedbackConfig.HomeConfig();

            int eventType = parser.getEventType();
            // Tags the switch does not list are ignored, and a repeated tag overwrites the earlier
            // value, so the last one wins. A show-* tag without an enable attribute counts as
            // false.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    switch (tagName) {
                        case "show-contact":
                            fillFeedbackConfig.showContact = parser.getAttributeBooleanValue(null, "enable", false);
                            break;
                        case "show-carNumber":
                            fillFeedbackConfig.showCarNumber = parser.getAttributeBooleanValue(null, "enable", false);
                            break;
                        case "show-issueCategory":
                            fillFeedbackConfig.showIssueCategory = parser.getAttributeBooleanValue(null, "enable", false);
                            break;
                        case "qa":
                            homeConfig.qaUrl = parser.getAttributeValue(null, "url");
                            break;
                    }
                }
                eventType = parser.next();
            }
            FeedbackConfig result = new FeedbackConfig();
            result.fillFeedbackConfig = fillFeedbackConfig;
            result.homeConfig = homeConfig;
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
