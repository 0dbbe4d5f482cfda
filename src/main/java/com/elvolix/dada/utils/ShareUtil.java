/*
 * Typed save and get pairs for strings, ints and booleans, all kept in one private preferences
 * file. Each call opens the file again by name. Saves use apply(), so the new value can be read at
 * once and is written to disk in the background.
 */
package com.elvolix.dada.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All of the app's settings live in one SharedPreferences file, opened through the application
 * context so any context may be passed.
 */
public class ShareUtil {

    /**
     * Changing this name points every setting at a new, empty file, and values stored under the
     * old name are no longer read.
     */
    private static final String FILE_NAME = "dada_share";

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * A key saved with a different type makes the getter throw ClassCastException, so each key
     * must keep one type.
     */
    public static int getIntData(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}
