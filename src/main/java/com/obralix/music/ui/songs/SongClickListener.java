package com.obralix.music.ui.songs;

import android.view.View;

import com.obralix.music.data.models.Song;

/**
 * Row callbacks of every song list: a tap on the row and a tap on its "more" button.
 */
public interface SongClickListener {
    void onSongClicked(Song song, int position);

    void showSongMenu(View view, Song song, int position);
}
