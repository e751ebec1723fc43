package com.obralix.music.events;

/**
 * What changed, carried by a MessageEvent (or posted alone, e.g. MAIN_TAB_CHANGE).
 */
public enum EventType {
    SONG_LIST_CHANGED,
    SONG_DELETED,
    SONG_SORT,
    ALBUM_CHANGED,
    ALBUM_DELETED,
    ALBUM_SORT,
    FOLDER_LIST_CHANGED,
    FOLDER_CHANGED,
    FOLDER_SORT,
    PLAYLIST_LIST_CHANGED,
    PLAYLIST_CHANGED,
    PLAYLIST_SORT,
    GRID_VIEWS,
    MAIN_TAB_CHANGE,
    REQUEST_PERMISSION,
    CHANGE_THEME
}
