package com.dratetia.support.util.display;

import android.content.res.Resources;

/**
 * Description: dp 转 px，按系统屏幕密度
 */
public class DensityUtil {

    /**
     * Rounds the float result, e.g. 10dp at density 2.75 gives 27.5, which rounds to 28.
     */
    public static int dp2px(float dp) {
        return Math.round(dp2pxFloat(dp));
    }

    public static float dp2pxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
