package com.dratetia.support.common.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class ActivityUtils {

    public static boolean isDestroyed(Activity activity) {
        // A null activity counts as destroyed, so isActive(null) is false.
        return activity == null || activity.isDestroyed();
    }

    /**
     * @return true while the activity is neither finishing nor destroyed
     */
    public static boolean isActive(Activity activity) {
        return !isDestroyed(activity) && !activity.isFinishing();
    }

    /**
     * @return true while the fragment is added to an active activity
     */
    public static boolean isActive(Fragment fragment) {
        // A detached fragment returns false before getActivity is read.
        return fragment.isAdded() && isActive(fragment.getActivity());
    }
}
