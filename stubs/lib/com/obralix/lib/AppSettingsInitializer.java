// Stand-in for com.obralix.lib.AppSettingsInitializer (the maker's own library, not served by any
// registry): applies the app's chosen language as the default locale of the process.
package com.obralix.lib;

import java.util.Locale;

public class AppSettingsInitializer {

    // "auto" (or no choice) keeps the system language.
    public static void init(String language) {
        if (language == null || language.isEmpty() || "auto".equals(language)) {
            return;
        }
        Locale.setDefault(Locale.forLanguageTag(language.replace('_', '-')));
    }
}
