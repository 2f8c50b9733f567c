/*
 * Reads and writes string values in one private SharedPreferences file that every caller shares;
 * the context only locates that file.
 */
package com.jalvivel.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the game keeps across runs, in the SDK's own shared preferences.
 */
public class SpUtil {
    private static final String FILE = "dratetor_sdk_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk later, so an immediate
        // getStringValue already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
