package com.obralix.music.ui.playlist.addsong.playlist;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The add-songs-to-a-playlist screen.
 */
public interface AddSongView extends BaseView {
    void showSongs(List<Song> songs);

    void setTitle(String title);

    /** The chosen songs are stored in the playlist. */
    void onSongsAdded();
}
