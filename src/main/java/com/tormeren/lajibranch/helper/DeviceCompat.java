/*
 * Holds two brand- and API-level-specific device checks built on RomUtils.isBrand and
 * Build.VERSION.SDK_INT; neither method keeps any state.
 */
package com.tormeren.lajibranch.helper;

import android.content.Context;
import android.os.Build;

import com.dratetia.support.common.utils.RomUtils;

import java.lang.reflect.Method;

public final class DeviceCompat {

    public static boolean isOppoLowApi() {
        // True only when both hold: the brand is OPPO and the API level is 22 or lower.
        return RomUtils.isBrand("OPPO") && Build.VERSION.SDK_INT <= 22;
    }

    public static void fixSamsungClipboard(Context context) {
        // Runs only on Samsung devices at API 19 through 21 inclusive; on every other device this
        // method does nothing.
        if (RomUtils.isBrand("SAMSUNG") && Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 21) {
            try {
                // The class is looked up by name and getInstance is called through reflection, so
                // there is no compile-time dependency on it; any failure, such as the class being
                // absent, is swallowed.
                Class<?> c = Class.forName("android.sec.clipboard.ClipboardUIManager");
                Method method = c.getDeclaredMethod("getInstance", Context.class);
                method.invoke(null, context);
            } catch (Exception ignore) {
            }
        }
    }

}
