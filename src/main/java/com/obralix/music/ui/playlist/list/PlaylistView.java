package com.obralix.music.ui.playlist.list;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The playlist tab: shows the loaded (or filtered) playlists and takes the row taps.
 */
public interface PlaylistView extends BaseView, PlaylistActionListener {
    void showPlaylists(List<Playlist> playlists);
}
