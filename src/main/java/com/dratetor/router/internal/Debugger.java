package com.dratetor.router.internal;

import android.util.Log;

/**
 * The SDK's one way to log, to Android's log under a fixed tag unless a caller names its own.
 */
public class Debugger {
    private static final String TAG = "DratetorSdk";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(msg, TAG);
    }

    public static void info(String msg, String tag) {
        Log.i(tag, String.valueOf(msg));
    }
}
