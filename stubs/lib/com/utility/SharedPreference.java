// Stand-in for com.utility.SharedPreference (the maker's utility library, not served by any registry):
// static get/set of boolean, int and string values over the app's SharedPreferences.
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {

    public enum PreferenceMode {
        // the app's default preferences file
        MODE_DEFAULT
    }

    // MODE_DEFAULT, the only mode, is also the starting one: nothing to switch.
    public static void setPreferenceMode(Context context, PreferenceMode preferenceMode) {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
