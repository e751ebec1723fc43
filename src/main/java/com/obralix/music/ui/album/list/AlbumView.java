package com.obralix.music.ui.album.list;

import com.obralix.music.data.models.Album;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The albums tab: shows the loaded (or searched) albums in a grid or a list.
 */
public interface AlbumView extends BaseView, AlbumListener {
    void showAlbums(List<Album> albums);

    void updateLayoutMode(boolean isGridMode);
}
