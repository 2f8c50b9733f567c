package com.obbedex.bugfly.core.listen;

/**
 * The native crash handler's side in Java.
 */
public class BugflySignalListener {
    /** Version of the native crash handler, sent with each native report. */
    private static final String VERSION = "1.0.0";

    public static String version() {
        return VERSION;
    }
}
