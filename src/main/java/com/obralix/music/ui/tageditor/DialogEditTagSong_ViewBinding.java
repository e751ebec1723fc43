/*
 * Connects the seven EditText fields of DialogEditTagSong to the inflated layout and wires the
 * cancel and OK buttons to onClickCancel and onClickOk; unbind undoes all of it.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class DialogEditTagSong_ViewBinding implements Unbinder {
  private DialogEditTagSong target;

  /**
   * The button views are kept so unbind can remove their listeners.
   */
  private View cancelView;
  private View okView;

  public DialogEditTagSong_ViewBinding(DialogEditTagSong target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is missing or has the wrong type, so the layout must hold
    // every one of these views.
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'songTitle'", EditText.class);
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.album, "field 'albumTitle'", EditText.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.artist_name, "field 'artist'", EditText.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", EditText.class);
    target.year = Utils.findRequiredViewAsType(source, R.id.year, "field 'year'", EditText.class);
    target.trackNumber = Utils.findRequiredViewAsType(source, R.id.track_number, "field 'trackNumber'", EditText.class);
    target.lyrics = Utils.findRequiredViewAsType(source, R.id.lyrics, "field 'lyrics'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
    cancelView = view;
    // The debouncing listener ignores clicks that arrive in immediate succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOk();
      }
    });
  }

  @Override
  public void unbind() {
    DialogEditTagSong target = this.target;
    // Calling unbind twice throws, and the base dialog drops its unbinder after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songTitle = null;
    target.albumTitle = null;
    target.artist = null;
    target.genre = null;
    target.year = null;
    target.trackNumber = null;
    target.lyrics = null;

    // Removing the listeners stops clicks from reaching the dialog once its fields are cleared.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
