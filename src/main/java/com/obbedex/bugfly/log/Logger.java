package com.obbedex.bugfly.log;

import android.util.Log;

import com.dratetor.router.internal.Debugger;

import java.util.Locale;

/**
 * The reporter's own log lines, to Android's log under one tag.
 */
public class Logger {
    private static final String TAG = "Bugfly";

    public static void inner(String format, Object... args) {
        // Without args the text is logged as it is, so a '%' in it cannot break formatting.
        Debugger.info(args.length == 0 ? format : String.format(Locale.US, format, args), TAG);
    }

    public static void inner(Throwable e) {
        Debugger.info(Log.getStackTraceString(e), TAG);
    }
}
