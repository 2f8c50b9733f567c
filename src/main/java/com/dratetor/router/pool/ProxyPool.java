package com.dratetor.router.pool;

import android.content.Context;

/**
 * Holds the game's Activity, which the SDK uses as its context.
 */
public class ProxyPool {
    private static final ProxyPool INSTANCE = new ProxyPool();

    private Context context;

    public static ProxyPool getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The app's string resource of that name, null when there is none. */
    public String getString(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
