/*
 * Sends Courier's messages to Android's log under the tag "Courier" as errors or warnings.
 */
package com.dratetia.support.courier;

import android.util.Log;

final class Logger {

    public static void error(String message) {
        Log.e("Courier", message);
    }

    public static void warn(String message) {
        Log.w("Courier", message);
    }
}
