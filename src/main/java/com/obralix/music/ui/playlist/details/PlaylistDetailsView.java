/*
 * Callbacks for showing a loaded playlist and reporting its deletion, plus song clicks.
 */
package com.obralix.music.ui.playlist.details;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;
import com.obralix.music.ui.songs.SongClickListener;

public interface PlaylistDetailsView extends BaseView, SongClickListener {
  void showPlaylist(Playlist playlist);

  void onPlaylistDeleted();
}
