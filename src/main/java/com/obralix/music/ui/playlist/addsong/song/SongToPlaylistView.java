package com.obralix.music.ui.playlist.addsong.song;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * <p>
 * An interface for manage add song to playlist screen.
 */

public interface SongToPlaylistView extends BaseView {

    /**
     * Null is allowed and is shown as an empty list.
     */
    void showPlaylists(List<Playlist> addedPlaylists);

    void setTitle(String title);

    void onSongsAdded();

}
