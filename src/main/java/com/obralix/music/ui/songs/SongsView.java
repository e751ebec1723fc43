/*
 * Callbacks a song list screen receives: a new list to show, the end of a refresh, and row taps.
 */
package com.obralix.music.ui.songs;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface SongsView extends BaseView, SongClickListener {
    void showSongs(List<Song> songs);
    void hideRefreshing();
}
