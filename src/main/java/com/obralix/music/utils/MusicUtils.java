package com.obralix.music.utils;

import java.util.Locale;

/**
 * Time and progress text for songs: one place for the player, the lists and the widgets.
 */
public class MusicUtils {

    // "mm:ss" from milliseconds; minutes keep counting past 59 (75 min -> "75:00").
    public static String formatDuration(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // Position as a percentage 0-100 of the duration; 0 while the duration is unknown.
    public static int getProgressPercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, position * 100 / duration));
    }
}
