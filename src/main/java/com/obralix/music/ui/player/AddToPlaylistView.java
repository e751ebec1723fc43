package com.obralix.music.ui.player;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The player screen as AddToPlaylistPresenter sees it: the playlists to add the current song to,
 * and the chosen background.
 */
public interface AddToPlaylistView extends BaseView {
    void setPlaylists(List<Playlist> playlists);

    /** resId: the background drawable. */
    void setBackground(int resId);
}
