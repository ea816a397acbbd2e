/*
 * Reads and writes string values in one private preferences file. Each call looks the file up
 * again from the given context, so any context of the app reaches the same values.
 */
package com.mivetec.blog.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences of the app, such as the session cookie "spcookie", in one preferences file.
 */
public class SharedPrefsUtil {
    private static final String PREFS_NAME = "blog_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasPreference(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static String getStringPreference(Context context, String key) {
        // Returns null for a key that was never set or was deleted.
        return prefs(context).getString(key, null);
    }

    public static void setStringPreference(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void deletePreference(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
