/*
 * Connects PlayingPlayerView's annotated fields and click methods to the views in its inflated
 * layout. ButterKnife.bind in initView creates this class with the view as the target and the
 * inflated root as the source. The constructor finds each view by id and, for clickable ones,
 * stores it and attaches a listener that forwards to the target's method. unbind reverses this
 * work: it clears every field on the target, removes every listener and drops the stored views,
 * and it can run only once.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class PlayingPlayerView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind call sees the null and throws.
     */
    private PlayingPlayerView target;

    /**
     * Kept only so that unbind can remove the click listeners. The previous and next buttons have
     * no field on the target, so these references are the only handles to them.
     */
    private View viewPlay;
    private View viewFavorite;
    private View viewShuffle;
    private View viewRepeat;
    private View viewAddSongToPlaylist;
    private View viewPrevious;
    private View viewNext;

    public PlayingPlayerView_ViewBinding(final PlayingPlayerView target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has a different type.
        // The quoted description names the field in that error.
        target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
        target.llSongTitle = Utils.findRequiredViewAsType(source, R.id.ll_song_title, "field 'llSongTitle'", LinearLayout.class);
        target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_song_artist, "field 'tvSongArtist'", TextView.class);
        target.llSongArtist = Utils.findRequiredViewAsType(source, R.id.ll_song_artist, "field 'llSongArtist'", LinearLayout.class);
        target.rlSongInfo = Utils.findRequiredViewAsType(source, R.id.rl_song_info, "field 'rlSongInfo'", LinearLayout.class);
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
        target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'sbProgress'", SeekBar.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        // Clickable views are found in two steps, a lookup and then a cast, so that the same view
        // object can also get a listener.
        view = Utils.findRequiredView(source, R.id.ib_play, "field 'ibPlay' and method 'onPlayCurrentSong'");
        target.ibPlay = Utils.castView(view, R.id.ib_play, "field 'ibPlay'", ImageButton.class);
        viewPlay = view;
        // DebouncingOnClickListener ignores a click that comes right after another one. A double
        // tap therefore pauses or resumes only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayCurrentSong();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        // The favorite icon is bound as an ImageView; a layout that declares a different type for
        // this id fails the cast.
        view = Utils.findRequiredView(source, R.id.ib_favorite, "field 'ibFavorite' and method 'onFavoriteCurrentSong'");
        target.ibFavorite = Utils.castView(view, R.id.ib_favorite, "field 'ibFavorite'", ImageView.class);
        viewFavorite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFavoriteCurrentSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_shuffle, "field 'ibShuffle' and method 'onSetShuffleMode'");
        target.ibShuffle = Utils.castView(view, R.id.ib_shuffle, "field 'ibShuffle'", ImageView.class);
        viewShuffle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetShuffleMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_repeat, "field 'ibRepeat' and method 'onSetRepeatMode'");
        target.ibRepeat = Utils.castView(view, R.id.ib_repeat, "field 'ibRepeat'", ImageView.class);
        viewRepeat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetRepeatMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_add_song_to_playlist, "field 'ivAddSongToPlaylist' and method 'onAddSongToPlaylist'");
        target.ivAddSongToPlaylist = Utils.castView(view, R.id.iv_add_song_to_playlist, "field 'ivAddSongToPlaylist'", ImageView.class);
        viewAddSongToPlaylist = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddSongToPlaylist();
            }
        });
        target.rlControlMusic = Utils.findRequiredViewAsType(source, R.id.rl_control_music, "field 'rlControlMusic'", RelativeLayout.class);
        // Only the method is bound here, so the description in an error names just the method.
        view = Utils.findRequiredView(source, R.id.ib_previous, "method 'onPlayPrevSong'");
        viewPrevious = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPrevSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_next, "method 'onPlayNextSong'");
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayNextSong();
            }
        });
    }

    @Override
    public void unbind() {
        PlayingPlayerView target = this.target;
        // Guards against a second unbind after the fields have already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that a later call reaches the guard above.
        this.target = null;

        // Nulling each field stops the target from holding on to the view tree after unbinding.
        // Any use of these fields after this point sees null.
        target.tvSongTitle = null;
        target.llSongTitle = null;
        target.tvSongArtist = null;
        target.llSongArtist = null;
        target.rlSongInfo = null;
        target.tvPosition = null;
        target.sbProgress = null;
        target.tvDuration = null;
        target.rlProgress = null;
        target.ibPlay = null;
        target.progressBar = null;
        target.ibFavorite = null;
        target.ibShuffle = null;
        target.ibRepeat = null;
        target.ivAddSongToPlaylist = null;
        target.rlControlMusic = null;

        // Removing each listener keeps the views from calling back into a target that has been
        // unbound.
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewFavorite.setOnClickListener(null);
        viewFavorite = null;
        viewShuffle.setOnClickListener(null);
        viewShuffle = null;
        viewRepeat.setOnClickListener(null);
        viewRepeat = null;
        viewAddSongToPlaylist.setOnClickListener(null);
        viewAddSongToPlaylist = null;
        viewPrevious.setOnClickListener(null);
        viewPrevious = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
    }
}
