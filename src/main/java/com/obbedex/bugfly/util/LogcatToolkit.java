package com.obbedex.bugfly.util;

import android.os.Process;

import java.io.IOException;

public class LogcatToolkit {

    /** This process's lines of the log buffer, or null when logcat cannot be run. */
    public static String readLogcat() {
        try {
            java.lang.Process logcat = new ProcessBuilder("logcat", "-d", "-v", "threadtime",
                    "--pid=" + Process.myPid()).redirectErrorStream(true).start();
            String text = Toolkit.readAll(logcat.getInputStream());
            return logcat.waitFor() == 0 ? text : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
