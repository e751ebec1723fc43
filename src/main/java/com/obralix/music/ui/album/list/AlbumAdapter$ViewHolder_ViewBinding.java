/*
 * Connects AlbumAdapter.ViewHolder's view fields to views in one row layout, and clears them once
 * on unbind, throwing on a second call.
 */
package com.obralix.music.ui.album.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.ViewHolder holder;

  public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    // An optional lookup returns null when the inflated row layout lacks this id, and the
    // ViewHolder checks for null before using these fields.
    holder.tvSongCount = Utils.findOptionalViewAsType(source, R.id.tv_song_count, "field 'tvSongCount'", TextView.class);
    holder.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemAlbumName'", TextView.class);
    holder.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemAlbumInfo'", TextView.class);
    holder.ibItemAlbumMore = Utils.findOptionalViewAsType(source, R.id.ib_item_album_more, "field 'ibItemAlbumMore'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AlbumAdapter.ViewHolder holder = this.holder;
    // Clearing holder first makes a repeat unbind fail here.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivItemAlbumArt = null;
    holder.tvSongCount = null;
    holder.tvItemAlbumName = null;
    holder.tvItemAlbumInfo = null;
    holder.ibItemAlbumMore = null;
  }
}
