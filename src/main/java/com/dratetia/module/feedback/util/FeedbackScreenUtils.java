package com.dratetia.module.feedback.util;

import android.content.Context;

public class FeedbackScreenUtils {

    /**
     * @return the text size given in pixels, in sp
     */
    public static int convertTextSize(Context context, float px) {
        // Rounds half up: 42 px at scaledDensity 3.0 gives 14 sp, and 44 px gives 14.67 + 0.5,
        // which truncates to 15.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
