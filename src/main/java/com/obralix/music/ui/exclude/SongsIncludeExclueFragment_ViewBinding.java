/*
 * Binds the five view fields of SongsIncludeExclueFragment from its inflated layout and clears
 * them on unbind. The fragment keeps this object as its Unbinder and calls unbind in
 * onDestroyView, which nulls the fields so the fragment holds no views after its view is
 * destroyed.
 */
package com.obralix.music.ui.exclude;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class SongsIncludeExclueFragment_ViewBinding implements Unbinder {
    private SongsIncludeExclueFragment target;

    public SongsIncludeExclueFragment_ViewBinding(SongsIncludeExclueFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing or the view has another type; the quoted
        // description names the field in that error.
        target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rvSongs, "field 'rvSongs'", RecyclerView.class);
        target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.ivSongNoSong, "field 'ivSongNoSong'", ImageView.class);
        target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tvSongNoSong, "field 'tvSongNoSong'", TextView.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.llAdsContainerEmptySong, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.tvTitleDialogSongInFolder = Utils.findRequiredViewAsType(source, R.id.tvTitleDialogSongInFolder, "field 'tvTitleDialogSongInFolder'", TextView.class);
    }

    @Override
    public void unbind() {
        SongsIncludeExclueFragment target = this.target;
        // target is cleared before the fields, so calling unbind a second time throws rather than
        // passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Unlike the activity binding, there is no superclass binding to release after these
        // fields.
        target.rvSongs = null;
        target.ivSongNoSong = null;
        target.tvSongNoSong = null;
        target.llAdsContainerEmptySong = null;
        target.tvTitleDialogSongInFolder = null;
    }
}
