package com.dratetia.support.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Description: 页面销毁时释放 InputMethodManager 仍持有的该页面的 View，避免页面泄漏
 */
public class ResourceCleaner {

    /**
     * These are hidden InputMethodManager fields. A field that does not exist on a given Android
     * version is just logged and skipped.
     */
    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void release(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only views of this activity are cleared, so a view served for another window
                // stays put.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Exception e) {
                Logger.debug("ResourceCleaner: " + name + " " + e);
            }
        }
    }
}
