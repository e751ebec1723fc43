package com.obralix.music.ui.album.list;

import android.view.View;

import com.obralix.music.data.models.Album;

/**
 * Row callbacks of the album list: a tap on the album and a tap on its "more" button.
 */
public interface AlbumListener {
    void openAlbumDetails(Album album);

    void showAlbumMenu(View anchorView, Album album, int position);
}
