/*
 * A lazily created singleton holding a fixed list of three themes and the current index; until
 * init runs, getCurrentTheme returns the first theme.
 */
package com.obralix.music.ui.theme;

import android.content.Context;

import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;

/**
 * The app's themes and the current one, which is kept in the settings.
 */
public class ThemeManager {
    private static final ThemeColors[] THEMES = {
            new ThemeColors(R.color.theme_1_start, R.color.theme_1_end, R.drawable.theme_1_popup_bg),
            new ThemeColors(R.color.theme_2_start, R.color.theme_2_end, R.drawable.theme_2_popup_bg),
            new ThemeColors(R.color.theme_3_start, R.color.theme_3_end, R.drawable.theme_3_popup_bg)
    };

    private static ThemeManager instance;
    private int themeIndex;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /** Reads the saved theme (at app start). */
    public void init(Context context) {
        int index = PreferenceHelper.getThemeIndex(context);
        // A saved index outside the list, such as 5 or -1, falls back to the first theme.
        themeIndex = index >= 0 && index < THEMES.length ? index : 0;
    }

    public void setTheme(Context context, int index) {
        PreferenceHelper.setThemeIndex(context, index);
        // The raw index is saved, and re-reading it applies the same range check.
        init(context);
    }

    public ThemeColors getCurrentTheme() {
        return THEMES[themeIndex];
    }

    public ThemeColors[] getThemes() {
        // A copy, so callers cannot reorder or replace entries of the shared list.
        return THEMES.clone();
    }
}
