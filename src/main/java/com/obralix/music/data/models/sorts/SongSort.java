package com.obralix.music.data.models.sorts;

/**
 * Sort keys of song lists: title, album, artist, duration, file date.
 */
public enum SongSort {
    NAME, ALBUM, ARTIST, DURATION, DATE_MODIFIED
}
