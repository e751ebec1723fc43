package com.obralix.music.ui.album.details;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseView;
import com.obralix.music.ui.songs.SongClickListener;

import java.util.List;

/**
 * The songs of one album; it also receives the song rows' taps.
 */
public interface AlbumDetailsView extends BaseView, SongClickListener {
    void showSongs(List<Song> songs);
}
