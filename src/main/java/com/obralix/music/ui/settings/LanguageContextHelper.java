package com.obralix.music.ui.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app language chosen in the settings: "auto" (the system's) or a code such as "vi" or "pt-BR".
 */
public class LanguageContextHelper {
    private static final String KEY_LANGUAGE = "com.obralix.music.mp3.mp3playerLANGUAGE";

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        String language = getLanguage(context);
        if ("auto".equals(language)) {
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] parts = language.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }

    /** A context whose resources use the chosen language. */
    public static Context getLocalizedContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getLocale(context));
        return context.createConfigurationContext(config);
    }

    /** Puts the chosen language into the app's own resources and the default locale. */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context) {
        Locale locale = getLocale(context);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
