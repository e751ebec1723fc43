package com.obralix.music.actions;

/**
 * Menu entries of the album, artist, playlist and folder popup, handled by MediaItemActions.
 */
public enum MenuAction {
    PLAY,
    SHUFFLE_ALL,
    PLAY_NEXT,
    ADD_TO_QUEUE,
    SHARE,
    ADD_TO_PLAY_LIST,
    ADD_TO_FAVORITES,
    EXCLUDE,
    RENAME,
    DELETE,
    SMARTSHARE
}
