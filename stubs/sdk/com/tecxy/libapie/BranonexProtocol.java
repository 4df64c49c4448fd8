/*
 * Stand-in for the request-signing library com.tecxy.libapie (a closed SDK no registry serves; the real one holds
 * secret salts, one per sister app). This one signs with an MD5 of the app's package, the sign kind and the input.
 */
package com.tecxy.libapie;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class BranonexProtocol {

    private static volatile String packageName;

    private BranonexProtocol() {
    }

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static String generateDratetiaSign(Context context, String input) {
        return sign("dratetia", input);
    }

    public static String generateQueryViolationsSign(Context context, String input) {
        return sign("queryViolations", input);
    }

    public static String generateCommonSign(Context context, String input) {
        return sign("common", input);
    }

    public static String generateTokenSign(Context context, String input) {
        return sign("token", input);
    }

    public static String generateDrivingTestSign(Context context, String input) {
        return sign("drivingTest", input);
    }

    /** Empty (the request goes unsigned) until init has run. */
    private static String sign(String kind, String input) {
        if (packageName == null || input == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((packageName + ":" + kind + ":" + input).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
