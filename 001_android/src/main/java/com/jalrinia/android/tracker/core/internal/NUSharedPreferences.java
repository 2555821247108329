/*
 * Wraps one private SharedPreferences file for reading, writing and removing strings. The instance
 * is created from the first Context passed in and cached in a static field, so later contexts are
 * ignored. Every method is synchronized on the class, so the lazy creation and each edit run one
 * at a time.
 */
package com.jalrinia.android.tracker.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class NUSharedPreferences {

    private static SharedPreferences prefs;

    private static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // MODE_PRIVATE keeps the file readable only by this app.
            prefs = context.getSharedPreferences("nu.android", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static synchronized String readString(Context context, String key, String defaultValue) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(key, defaultValue);
    }

    public static synchronized void writeString(Context context, String key, String value) {
        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.putString(key, value);
        // apply() writes to disk asynchronously, but readString sees the new value at once.
        prefsEditor.apply();
    }

    public static synchronized void remove(Context context, String key) {
        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
    }
}
