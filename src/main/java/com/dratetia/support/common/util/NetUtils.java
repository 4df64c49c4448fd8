package com.dratetia.support.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Description: 网络状态
 */
public class NetUtils {

    /**
     * Nothing to set up: every query is handed its context.
     */
    public static void init(Context context) {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // There is no active network, for example, in airplane mode, and a network that is still
        // connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * @return "WIFI", "MOBILE" and the like, or "NONE" without a connection
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getTypeName gives values such as "WIFI" or "MOBILE"; a network that is only connecting
        // still reports "NONE".
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    /**
     * @return the name of the mobile network operator, empty when there is none
     */
    public static String getNetSystem(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name may be empty, for example with no SIM inserted.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
