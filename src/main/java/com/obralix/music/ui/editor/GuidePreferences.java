/*
 * Stores whether the editor's guide dialog is suppressed, in the app's default shared preferences.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The ringtone editor guide's "don't show again" flag.
 */
public class GuidePreferences {

    private static final String KEY = "com.obralix.music.mp3.mp3player" + "GUIDE_DONT_SHOW_AGAIN";

    public static boolean isDontShowAgain(Context context) {
        // A missing key reads as false, so the guide shows until the user opts out.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static void setDontShowAgain(Context context, boolean dontShowAgain) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, dontShowAgain).apply();
    }
}
