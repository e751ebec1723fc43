/*
 * Wires the five views of one playing-queue row into a PlayingAdapter.ViewHolder and later
 * releases them. The constructor looks each view up by id under the given row view and stores it
 * in the holder's field. unbind nulls those fields and empties this binding, so it must follow the
 * constructor and can run only once.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class PlayingAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlayingAdapter.ViewHolder target;

    public PlayingAdapter$ViewHolder_ViewBinding(PlayingAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is absent or the view has another type,
        // so a row layout missing any of these five ids cannot be bound.
        target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.ivItemSongAvatar, "field 'ivItemSongAvatar'", ImageView.class);
        target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tvItemSongTitle, "field 'tvItemSongTitle'", TextView.class);
        target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tvItemSongArtist, "field 'tvItemSongArtist'", TextView.class);
        target.ivItemSongPlaying = Utils.findRequiredViewAsType(source, R.id.ivItemSongPlaying, "field 'ivItemSongPlaying'", ImageView.class);
        target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tvItemSongDuration, "field 'tvItemSongDuration'", TextView.class);
    }

    @Override
    public void unbind() {
        PlayingAdapter.ViewHolder target = this.target;
        // A second unbind fails here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemSongAvatar = null;
        target.tvItemSongTitle = null;
        target.tvItemSongArtist = null;
        target.ivItemSongPlaying = null;
        target.tvItemSongDuration = null;
    }
}
