package com.jalvivel.foundation.tools;

/**
 * The SDK's shared run state.
 */
public class BaseSdkTools {
    private static final BaseSdkTools INSTANCE = new BaseSdkTools();

    private volatile boolean rnSdkRunning;

    public static BaseSdkTools getInstance() {
        return INSTANCE;
    }

    /** Whether React Native runs; its screens then take permission results of their own. */
    public boolean isRNSdkRunning() {
        return rnSdkRunning;
    }

    public void setRNSdkRunning(boolean running) {
        rnSdkRunning = running;
    }
}
