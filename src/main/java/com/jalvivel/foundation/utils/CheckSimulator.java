/*
 * Decides whether the app runs on an emulator by matching fixed prefixes and substrings in
 * android.os.Build fields; one match is enough.
 */
package com.jalvivel.foundation.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the signs emulators leave in the build properties.
 */
public class CheckSimulator {

    public static boolean isSimulator(Context context) {
        // The tests are joined by short-circuit OR, so the first match returns true and false
        // needs every test to fail; brand and device must both start with "generic" to count.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.startsWith("sdk_gphone")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
