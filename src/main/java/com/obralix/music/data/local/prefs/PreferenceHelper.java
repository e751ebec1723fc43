/*
 * Reads and writes user settings in the app's default SharedPreferences through small typed
 * helpers that add one shared prefix to every name. Enums are stored by constant name, the tab
 * order as a comma-separated string, the excluded folder paths as a string set and the current
 * song as a JSON object. Every setter writes with apply(), and getters return fixed defaults when
 * a key is absent.
 */
package com.obralix.music.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Every user setting, stored in the app's default preferences under "com.obralix.music.mp3.mp3player" + NAME.
 */
public class PreferenceHelper {
    /**
     * Changing this prefix leaves every stored value under the old keys, so all settings would
     * fall back to their defaults.
     */
    private static final String PREFIX = "com.obralix.music.mp3.mp3player";

    // Tab ids index R.array.pager_tabs / R.array.dialog_tab: songs, albums, artists, playlists, folders, settings
    private static final String DEFAULT_TABS = "0,1,2,3,4,5";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean getBoolean(Context context, String name, boolean defValue) {
        return prefs(context).getBoolean(PREFIX + name, defValue);
    }

    private static void setBoolean(Context context, String name, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        prefs(context).edit().putBoolean(PREFIX + name, value).apply();
    }

    private static long getLong(Context context, String name, long defValue) {
        return prefs(context).getLong(PREFIX + name, defValue);
    }

    private static void setLong(Context context, String name, long value) {
        prefs(context).edit().putLong(PREFIX + name, value).apply();
    }

    private static String getString(Context context, String name, String defValue) {
        return prefs(context).getString(PREFIX + name, defValue);
    }

    private static void setString(Context context, String name, String value) {
        prefs(context).edit().putString(PREFIX + name, value).apply();
    }

    /** Paths of the folders the user excluded from the library (kept across scans). */
    public static Set<String> getExcludedFolderPaths(Context context) {
        // Copied because the set returned by getStringSet must not be modified; hideFolder and
        // showFolder in MediaScanHelper change the returned set before storing it.
        return new HashSet<>(prefs(context).getStringSet(PREFIX + "EXCLUDED_FOLDER_PATHS", new HashSet<>()));
    }

    public static void setExcludedFolderPaths(Context context, Set<String> paths) {
        // Replaces the whole stored set with the one passed.
        prefs(context).edit().putStringSet(PREFIX + "EXCLUDED_FOLDER_PATHS", paths).apply();
    }

    public static boolean isFirstLaunch(Context context) {
        return getBoolean(context, "FIRST_LAUNCH", true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        setBoolean(context, "FIRST_LAUNCH", firstLaunch);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return getBoolean(context, "LOCK_SCREEN", false);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        setBoolean(context, "LOCK_SCREEN", enabled);
    }

    /** The shown main tabs, in order. */
    public static Integer[] getMainTabs(Context context) {
        // Each comma-separated part must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. Example: "0,2,5" gives [0, 2, 5].
        String[] ids = getString(context, "MAIN_TABS", DEFAULT_TABS).split(",");
        Integer[] tabs = new Integer[ids.length];
        for (int i = 0; i < ids.length; i++) {
            tabs[i] = Integer.valueOf(ids[i]);
        }
        return tabs;
    }

    public static void setMainTabs(Context context, Integer[] tabs) {
        StringBuilder value = new StringBuilder();
        for (Integer tab : tabs) {
            // Commas go only between entries, so [3, 0, 1] is stored as "3,0,1", the form
            // getMainTabs splits.
            if (value.length() > 0) value.append(',');
            value.append(tab);
        }
        setString(context, "MAIN_TABS", value.toString());
    }

    /** Sleep timer end in elapsedRealtime ms; 0 = no timer. */
    public static long getSleepTimerEndTime(Context context) {
        return getLong(context, "SLEEP_TIMER_END_TIME", 0);
    }

    public static void setSleepTimerEndTime(Context context, long endTime) {
        setLong(context, "SLEEP_TIMER_END_TIME", endTime);
    }

    /** Hide songs shorter than getHideSongDuration. */
    public static boolean isHideSongEnabled(Context context) {
        return getBoolean(context, "HIDE_SONG_ENABLED", false);
    }

    public static void setHideSongEnabled(Context context, boolean enabled) {
        setBoolean(context, "HIDE_SONG_ENABLED", enabled);
    }

    /** Minimum song length in ms; 0 = not chosen yet. */
    public static long getHideSongDuration(Context context) {
        // Read together with isHideSongEnabled; turning on the flag alone does not set a length.
        return getLong(context, "HIDE_SONG_DURATION", 0);
    }

    public static void setHideSongDuration(Context context, long durationMillis) {
        setLong(context, "HIDE_SONG_DURATION", durationMillis);
    }

    public static boolean isAlbumGridMode(Context context) {
        return getBoolean(context, "ALBUM_GRID_MODE", false);
    }

    public static void setAlbumGridMode(Context context, boolean gridMode) {
        setBoolean(context, "ALBUM_GRID_MODE", gridMode);
    }

    public static boolean isPlaylistGridMode(Context context) {
        return getBoolean(context, "PLAYLIST_GRID_MODE", false);
    }

    public static void setPlaylistGridMode(Context context) {
        // Grid and list mode share one key: this stores true and setPlaylistListMode stores false.
        setBoolean(context, "PLAYLIST_GRID_MODE", true);
    }

    public static void setPlaylistListMode(Context context) {
        setBoolean(context, "PLAYLIST_GRID_MODE", false);
    }

    public static boolean isFadeVolume(Context context) {
        return getBoolean(context, "FADE_VOLUME", false);
    }

    public static void setFadeVolume(Context context, boolean fade) {
        setBoolean(context, "FADE_VOLUME", fade);
    }

    public static boolean isShakeToChange(Context context) {
        return getBoolean(context, "SHAKE_TO_CHANGE", false);
    }

    public static void setShakeToChange(Context context, boolean shake) {
        setBoolean(context, "SHAKE_TO_CHANGE", shake);
    }

    public static boolean isRememberPosition(Context context) {
        return getBoolean(context, "REMEMBER_POSITION", false);
    }

    public static void setRememberPosition(Context context, boolean remember) {
        setBoolean(context, "REMEMBER_POSITION", remember);
    }

    /** Player background: a drawable id, or 0 for the default one. */
    public static int getBackgroundColor(Context context) {
        return prefs(context).getInt(PREFIX + "BACKGROUND_COLOR", 0);
    }

    public static void setBackgroundColor(Context context, int resId) {
        prefs(context).edit().putInt(PREFIX + "BACKGROUND_COLOR", resId).apply();
    }

    /** Index of the current theme in ThemeManager's list. */
    public static int getThemeIndex(Context context) {
        return prefs(context).getInt(PREFIX + "THEME", 0);
    }

    public static void setThemeIndex(Context context, int index) {
        prefs(context).edit().putInt(PREFIX + "THEME", index).apply();
    }

    /** Playlist sort field, default "name". */
    public static String getPlaylistSortType(Context context) {
        // SortMenu always stores "name" here.
        return getString(context, "PLAYLIST_SORT_TYPE", "name");
    }

    public static void setPlaylistSortType(Context context, String sortType) {
        setString(context, "PLAYLIST_SORT_TYPE", sortType);
    }

    /** true = ascending. */
    public static boolean getPlaylistSortOrder(Context context) {
        return getBoolean(context, "PLAYLIST_SORT_ORDER", true);
    }

    public static void setPlaylistSortOrder(Context context, boolean ascending) {
        setBoolean(context, "PLAYLIST_SORT_ORDER", ascending);
    }

    public static SongSort getSongSortType(Context context) {
        // Stored by constant name, so reordering SongSort does no harm, but renaming a stored
        // constant makes valueOf throw IllegalArgumentException.
        return SongSort.valueOf(getString(context, "SONG_SORT_TYPE", SongSort.NAME.name()));
    }

    public static void setSongSortType(Context context, SongSort sort) {
        setString(context, "SONG_SORT_TYPE", sort.name());
    }

    /** true = ascending. */
    public static boolean getSongSortOrder(Context context) {
        return getBoolean(context, "SONG_SORT_ORDER", true);
    }

    public static void setSongSortOrder(Context context, boolean ascending) {
        setBoolean(context, "SONG_SORT_ORDER", ascending);
    }

    /** Album list sort field (NAME or ARTIST), chosen in SortMenu. */
    public static SongSort getAlbumSortType(Context context) {
        // Same by-name storage and valueOf rule as the song sort; NAME when nothing is stored.
        return SongSort.valueOf(getString(context, "ALBUM_SORT_TYPE", SongSort.NAME.name()));
    }

    public static void setAlbumSortType(Context context, SongSort sort) {
        setString(context, "ALBUM_SORT_TYPE", sort.name());
    }

    /** true = ascending. */
    public static boolean getAlbumSortOrder(Context context) {
        return getBoolean(context, "ALBUM_SORT_ORDER", true);
    }

    public static void setAlbumSortOrder(Context context, boolean ascending) {
        setBoolean(context, "ALBUM_SORT_ORDER", ascending);
    }

    /** The last song the player had (for the widgets); cursorId -1 when there is none. */
    public static Song getCurrentSong(Context context) {
        try {
            // An absent key parses "{}", so every opt call takes its default: cursorId -1, empty
            // strings and 0. Track number, year and artist id are not stored and always come back
            // as 0.
            JSONObject o = new JSONObject(getString(context, "CURRENT_SONG", "{}"));
            return new Song(o.optInt("cursorId", -1), o.optString("title"), 0, 0, o.optLong("duration"),
                    o.optString("data"), o.optLong("dateModified"), o.optInt("albumId"), o.optString("albumName"),
                    0, o.optString("artistName"));
        } catch (JSONException e) {
            // Stored text that cannot be parsed gives the same empty song as an absent key.
            return new Song(-1, "", 0, 0, 0, "", 0, 0, "", 0, "");
        }
    }

    public static void setCurrentSong(Context context, Song song) {
        JSONObject o = new JSONObject();
        try {
            // Only the fields getCurrentSong reads are written. If put throws, the method returns
            // before storing, so the previous current song stays.
            o.put("cursorId", song.cursorId).put("title", song.title).put("duration", song.duration)
                    .put("data", song.data).put("dateModified", song.dateModified).put("albumId", song.albumId)
                    .put("albumName", song.albumName).put("artistName", song.artistName);
        } catch (JSONException e) {
            return;
        }
        setString(context, "CURRENT_SONG", o.toString());
    }
}
