package com.dratetia.module.feedback;

import android.content.Context;
import android.net.Uri;

/**
 * Opens the feedback screen a uri's last path segment names: "feedback" the home, "fillFeedback"
 * the form (query categoryId and title). Other uris are not the feedback module's.
 */
public final class FeedbackSchemeHandler {

    public static boolean handle(Context context, Uri uri) {
        // Only the last segment counts, so any scheme or host with it matches. A null uri is
        // refused.
        String page = uri == null ? null : uri.getLastPathSegment();
        if ("feedback".equals(page)) {
            FeedbackActivity.start(context);
            return true;
        } else if ("fillFeedback".equals(page)) {
            // Absent query parameters are null, giving no category and the default title.
            FillFeedbackActivity.start(context, uri.getQueryParameter("categoryId"), uri.getQueryParameter("title"), null);
            return true;
        }
        return false;
    }
}
