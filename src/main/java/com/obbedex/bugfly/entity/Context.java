package com.obbedex.bugfly.entity;

import android.app.Application;

import com.obbedex.bugfly.core.Dockable;
import com.obbedex.bugfly.proxy.ActivityProxy;
import com.obbedex.bugfly.proxy.AnrProxy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reporter's state for this process: the application context it was started with, its parts
 * and the data the app adds to every report.
 */
public class Context {
    private static final Context sGlobal = new Context();
    private static final String sUUID = UUID.randomUUID().toString();

    private volatile android.content.Context mApplicationContext;
    /** Filled by the app and the SDK through the maps themselves; each report reads them. */
    private final Map<String, String> mUserMap = new ConcurrentHashMap<>();
    private final Map<String, String> mSystemMap = new ConcurrentHashMap<>();

    public static Context global() {
        return sGlobal;
    }

    /** Keeps the application context and starts following its activities. */
    public void start(android.content.Context context) {
        android.content.Context application = context.getApplicationContext();
        if (application == mApplicationContext) return;
        mApplicationContext = application;
        ((Application) application).registerActivityLifecycleCallbacks(getActivityProxy());
    }

    /** Null until start. */
    public android.content.Context getApplicationContext() {
        return mApplicationContext;
    }

    public StaticInfo getStaticInfo() {
        return StaticInfo.global();
    }

    public ActivityProxy getActivityProxy() {
        return Dockable.instanceOf(ActivityProxy.class);
    }

    public AnrProxy getAnrProxy() {
        return Dockable.instanceOf(AnrProxy.class);
    }

    public Map<String, String> getUserMap() {
        return mUserMap;
    }

    public Map<String, String> getSystemMap() {
        return mSystemMap;
    }

    /** One id for the whole process, the same in every report it sends. */
    public String getUUID() {
        return sUUID;
    }
}
