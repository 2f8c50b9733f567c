package com.obbedex.bugfly.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Memory and storage figures in bytes, and the system properties a report carries.
 */
public class DeviceToolkit {
    private static volatile String sBoardPlatform;

    /**
     * Reads the properties again; crash handlers use the copy from the last read, or read them
     * once if none was made.
     */
    public static void updateSystemProperties() {
        sBoardPlatform = systemProperty("ro.board.platform");
    }

    public static long getAvailRam() throws IOException {
        return memInfo("MemAvailable:");
    }

    public static long getTotalRam() throws IOException {
        return memInfo("MemTotal:");
    }

    public static long getAvailRom() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalRom() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /** 0 when no external storage is mounted. */
    public static long getAvailSD() {
        File sd = mountedSD();
        return sd == null ? 0 : new StatFs(sd.getPath()).getAvailableBytes();
    }

    public static long getTotalSD() {
        File sd = mountedSD();
        return sd == null ? 0 : new StatFs(sd.getPath()).getTotalBytes();
    }

    /** The ROM's build name; never null, since the report URL-encodes it. */
    public static String getDistribution() {
        return Build.DISPLAY != null ? Build.DISPLAY : "";
    }

    public static String getBoardPlatform() {
        if (sBoardPlatform == null) updateSystemProperties();
        return sBoardPlatform;
    }

    public static String getABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** Whether an su binary is present in one of the usual places. */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
                "/vendor/bin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static File mountedSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : null;
    }

    /** A "Key:  123 kB" line of /proc/meminfo, in bytes. */
    private static long memInfo(String key) throws IOException {
        for (String line : Toolkit.readAll(new FileInputStream("/proc/meminfo")).split("\n")) {
            if (line.startsWith(key)) {
                String[] parts = line.substring(key.length()).trim().split("\\s+");
                return Long.parseLong(parts[0]) * 1024L;
            }
        }
        throw new IOException(key + " not in /proc/meminfo");
    }

    /** android.os.SystemProperties is hidden from apps, so it is called by reflection; "" on failure. */
    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value != null ? value : "";
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
