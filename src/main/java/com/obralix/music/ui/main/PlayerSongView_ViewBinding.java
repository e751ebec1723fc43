/*
 * Binds PlayerSongView's fields to views found under the inflated content view and routes clicks
 * on play, next, previous and the whole bar to onPlay, onPlayNext, onPlayPrev and
 * onOpenPlayerScreen. ButterKnife.bind in initView creates it, and each lookup fails at once if an
 * id is missing or the view has the wrong type. Each clickable view is also stored here so that
 * unbind can detach its listener after the view fields are cleared.
 */
package com.obralix.music.ui.main;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.custom.CircleImageView;

public class PlayerSongView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind throws IllegalStateException.
     */
    private PlayerSongView playerSongView;
    private View playButtonView;
    private View nextButtonView;
    private View prevButtonView;
    /**
     * The bar's root is bound only for its click, so this is the sole handle to it; PlayerSongView
     * has no field for it.
     */
    private View openPlayerView;

    public PlayerSongView_ViewBinding(PlayerSongView playerSongView, View source) {
        this.playerSongView = playerSongView;

        playerSongView.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
        playerSongView.ivCoverPlayingSong = Utils.findRequiredViewAsType(source, R.id.iv_cover_playing_song, "field 'ivCoverPlayingSong'", CircleImageView.class);
        playerSongView.tvPlayingSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'", TextView.class);
        playerSongView.tvPlayingSongAuthor = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayingSongAuthor'", TextView.class);
        playerSongView.pbProgressbar = Utils.findRequiredViewAsType(source, R.id.pb_progressbar, "field 'pbProgressbar'", ProgressBar.class);

        // Play, next and previous each fill a field and a click method from one id, so each view
        // is found once, cast separately, and the local variable is reused for the next id.
        View view = Utils.findRequiredView(source, R.id.iv_playing_play, "field 'ivPlayingPlay' and method 'onPlay'");
        playerSongView.ivPlayingPlay = Utils.castView(view, R.id.iv_playing_play, "field 'ivPlayingPlay'", AppCompatImageView.class);
        playButtonView = view;
        // DebouncingOnClickListener drops any further click, on this or another bound view, until
        // the main thread runs the re-enable task it posts, so a double tap within that window
        // does not toggle play twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                playerSongView.onPlay();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_playing_next, "field 'ivPlayingNext' and method 'onPlayNext'");
        playerSongView.ivPlayingNext = Utils.castView(view, R.id.iv_playing_next, "field 'ivPlayingNext'", AppCompatImageView.class);
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                playerSongView.onPlayNext();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_playing_prev, "field 'ivPlayingPrev' and method 'onPlayPrev'");
        playerSongView.ivPlayingPrev = Utils.castView(view, R.id.iv_playing_prev, "field 'ivPlayingPrev'", AppCompatImageView.class);
        prevButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                playerSongView.onPlayPrev();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_playing_song, "method 'onOpenPlayerScreen'");
        openPlayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                playerSongView.onOpenPlayerScreen();
            }
        });
    }

    @Override
    public void unbind() {
        PlayerSongView target = playerSongView;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else so that a repeat call fails at the check above.
        playerSongView = null;

        target.pbPlayingSong = null;
        target.ivCoverPlayingSong = null;
        target.tvPlayingSongTitle = null;
        target.tvPlayingSongAuthor = null;
        target.pbProgressbar = null;
        target.ivPlayingPlay = null;
        target.ivPlayingNext = null;
        target.ivPlayingPrev = null;

        // Listeners are removed through the stored views because the matching fields on the target
        // were just nulled.
        playButtonView.setOnClickListener(null);
        playButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
        openPlayerView.setOnClickListener(null);
        openPlayerView = null;
    }
}
