/*
 * Connects the five views of one song-selection row to a SongSelectAdapter.ViewHolder by id and
 * clears them on unbind. Construction fills all five fields or throws at the first missing or
 * mistyped view. unbind nulls them and then refuses to run again.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class SongSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SongSelectAdapter.ViewHolder target;

    public SongSelectAdapter$ViewHolder_ViewBinding(SongSelectAdapter.ViewHolder target,
            View source) {
        this.target = target;

        target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.ivItemSongAvatar, "field 'ivItemSongAvatar'", ImageView.class);
        target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tvItemSongTitle, "field 'tvItemSongTitle'", TextView.class);
        target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tvItemSongArtist, "field 'tvItemSongArtist'", TextView.class);
        // The checkbox and the tick image are separate views, and the row layout must contain
        // both.
        target.cbItemSongSelected = Utils.findRequiredViewAsType(source, R.id.cbItemSongSelected, "field 'cbItemSongSelected'", CheckBox.class);
        target.ivSongSelected = Utils.findRequiredViewAsType(source, R.id.ivSongSelected, "field 'ivSongSelected'", ImageView.class);
    }

    @Override
    public void unbind() {
        SongSelectAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target before clearing makes any second call fail at the check above.
        this.target = null;

        target.ivItemSongAvatar = null;
        target.tvItemSongTitle = null;
        target.tvItemSongArtist = null;
        target.cbItemSongSelected = null;
        target.ivSongSelected = null;
    }
}
