package com.dratetia.support.common.utils;

import android.os.Build;

public class RomUtils {

    /**
     * @return true when the device maker (whose ROM runs on it) is the given one, e.g. "OPPO"
     */
    public static boolean isRom(String maker) {
        // maker must not be null. Case is ignored, so "oppo" matches "OPPO".
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The brand can differ from the manufacturer, so isRom and isBrand may disagree on one device.
     */
    public static boolean isBrand(String brand) {
        return brand.equalsIgnoreCase(Build.BRAND);
    }
}
