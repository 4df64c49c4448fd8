/*
 * Helpers for the API layer. One helper turns the running package name into a short app label that
 * goes into the requests' "app" parameter. The other builds an AES cipher that HostsLoader uses to
 * decrypt the hosts payload.
 */
package com.dratetia.support.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.dratetia.support.common.utils.DeviceInfo;

public class ApiUtils {

    /**
     * Returns a fixed label for each recognised package name. Any other package gets the label
     * from DeviceInfo, or "Other" when that label is empty or null.
     */
    public static String getAppName(Context context) {
        String packageName = context.getPackageName();
        if (TextUtils.equals("cn.branonex.wzsearch", packageName)) {
            return "QueryViolations";
        } else if (TextUtils.equals("cn.branonex.dratetia", packageName)) {
            return "DrateTia";
        } else if (TextUtils.equals("cn.branonex.chelunwelfare", packageName)) {
            return "DratetiaWelfare";
        } else if (TextUtils.equals("cn.branonex.drivingtest", packageName)) {
            return "DrivingTest";
        } else if (TextUtils.equals("cn.branonex.coach", packageName)) {
            return "Coach";
        } else if (TextUtils.equals("com.fzcx.supercoach.assistant", packageName)) {
            return "SuperCoach";
        } else {
            String label = DeviceInfo.getAppName(context);
            return TextUtils.isEmpty(label) ? "Other" : label;
        }
    }

    public static Cipher createCipher() {
        try {
            // The key is always 32 bytes, which is AES-256. The key string's bytes are copied in
            // order: a shorter string is padded with zeros and a longer one is cut off, so a
            // 20-byte string fills slots 0–19 and leaves slots 20–31 as zero.
            byte[] key = new byte[32];
            byte[] keyV = "YOUR_AES_KEY".getBytes("UTF-8");
            for (int i = 0; i < key.length; i++) {
                if (i < keyV.length) {
                    key[i] = keyV[i];
                } else {
                    key[i] = 0;
                }
            }

            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            // A fixed 16-byte IV of zeros, one AES block long, as CBC requires.
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // The cipher is set up for decryption only. Any failure, such as a missing algorithm
            // or provider, returns null, so callers must check the result.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher;
        } catch (Exception e) {
            return null;
        }
    }
}
