/*
 * Static helpers that write, read and remove typed values in the one private shared preferences
 * file named by the inherited PREFS constant. Each call opens that file afresh from the given
 * Context, so callers keep no preferences object of their own. Every write ends with apply(),
 * which updates the in-memory copy at once and saves to disk in the background, so a get made
 * right after a put already sees the new value.
 */
package com.alvivio.coach.android.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager extends PreferenceBase {
    /**
     * The overload is picked by the Java type of value. Reading a key back with a getter of
     * another type makes SharedPreferences throw ClassCastException.
     */
    public static void put(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * default_value is returned only when the key is absent. A value stored under another type
     * throws instead of falling back.
     */
    public static String get(Context context, String key, String default_value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, default_value);
    }

    public static int get(Context context, String key, int default_value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(key, default_value);
    }

    public static long get(Context context, String key, long default_value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(key, default_value);
    }

    public static boolean get(Context context, String key, boolean default_value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, default_value);
    }

    /**
     * Removing a key that is not present changes nothing, and later get calls then return their
     * default.
     */
    public static void removeData(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }


}
