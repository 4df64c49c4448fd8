package com.dratetia.support.common.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Unlike hasText, a string of only spaces counts as not empty here.
     */
    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * @return true when the value holds a character other than white space
     */
    public static boolean hasText(String value) {
        return value != null && value.trim().length() > 0;
    }
}
