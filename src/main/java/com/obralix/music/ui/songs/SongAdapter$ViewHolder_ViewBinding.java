/*
 * Butter Knife binder for one song row: the constructor finds each of the row's eight child views
 * by id in the inflated source view and assigns it to the matching package-private field of the
 * holder. unbind() sets those same fields back to null.
 */
package com.obralix.music.ui.songs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class SongAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binder fills; unbind() sets it to null so that a second unbind can be
   * detected.
   */
  private SongAdapter.ViewHolder target;

  public SongAdapter$ViewHolder_ViewBinding(SongAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type, so both row layouts the adapter inflates must contain all eight ids.
    target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.ivItemSongVisualization, "field 'ivItemSongVisualization'", ImageView.class);
    target.ivItemNormal = Utils.findRequiredViewAsType(source, R.id.ivItemNormal, "field 'ivItemNormal'", ImageView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.ivItemSongAvatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tvItemSongTitle, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tvItemSongArtist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ibItemSongMore, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tvItemSongDuration, "field 'tvItemSongDuration'", TextView.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.rlSong, "field 'rlSong'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SongAdapter.ViewHolder target = this.target;
    // Makes unbind usable once only; a repeat call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongVisualization = null;
    target.ivItemNormal = null;
    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.rlSong = null;
  }
}
