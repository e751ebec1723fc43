/*
 * Connects the four EditText fields of DialogEditTagAlbum to their views in the inflated layout
 * and clears them again on unbind; ButterKnife.bind in the base dialog creates it and keeps it as
 * the unbinder.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class DialogEditTagAlbum_ViewBinding implements Unbinder {
  private DialogEditTagAlbum target;

  public DialogEditTagAlbum_ViewBinding(DialogEditTagAlbum target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing or not an EditText, so the layout must contain all
    // four.
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'albumTitle'", EditText.class);
    target.albumArtist = Utils.findRequiredViewAsType(source, R.id.artist_name, "field 'albumArtist'", EditText.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", EditText.class);
    target.year = Utils.findRequiredViewAsType(source, R.id.year, "field 'year'", EditText.class);
  }

  @Override
  public void unbind() {
    DialogEditTagAlbum target = this.target;
    // A second unbind is rejected, and the base onDestroy drops its reference after one call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumTitle = null;
    target.albumArtist = null;
    target.genre = null;
    target.year = null;
  }
}
