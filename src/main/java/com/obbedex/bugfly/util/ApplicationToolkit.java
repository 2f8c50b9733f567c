package com.obbedex.bugfly.util;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.obbedex.bugfly.entity.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ApplicationToolkit {

    /** The process name: /proc/self/cmdline up to its first NUL; "" when it cannot be read. */
    public static String getCmdline() {
        try {
            String cmdline = Toolkit.readAll(new FileInputStream("/proc/self/cmdline"));
            int end = cmdline.indexOf('\0');
            return end >= 0 ? cmdline.substring(0, end) : cmdline;
        } catch (IOException e) {
            return "";
        }
    }

    /** Whether this process is the foreground one; false before the reporter has a context. */
    public static boolean isForeground() {
        android.content.Context context = Context.global().getApplicationContext();
        if (context == null) return false;
        ActivityManager manager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** The app's own package info, or null when there is no context yet or it cannot be read. */
    public static PackageInfo getPackageInfo() {
        android.content.Context context = Context.global().getApplicationContext();
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
