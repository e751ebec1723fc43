/*
 * Looks up the four views of a playlist row by resource id and stores them in the holder's fields;
 * unbind sets those fields back to null. Each lookup is required and passes the field name for its
 * error text.
 */
package com.obralix.music.ui.playlist.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class PlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.ViewHolder target;

  public PlaylistAdapter$ViewHolder_ViewBinding(PlaylistAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivPlaylistArt = Utils.findRequiredViewAsType(source, R.id.iv_playlist_art, "field 'ivPlaylistArt'", ImageView.class);
    target.tvPlaylistName = Utils.findRequiredViewAsType(source, R.id.tv_playlist_name, "field 'tvPlaylistName'", TextView.class);
    target.tvPlaylistInfo = Utils.findRequiredViewAsType(source, R.id.tv_playlist_info, "field 'tvPlaylistInfo'", TextView.class);
    target.ibItemPlaylistMore = Utils.findRequiredViewAsType(source, R.id.ib_item_playlist_more, "field 'ibItemPlaylistMore'", ImageButton.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlaylistArt = null;
    target.tvPlaylistName = null;
    target.tvPlaylistInfo = null;
    target.ibItemPlaylistMore = null;
  }
}
