package com.obralix.music.ui.base;

import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.songs.SongAdapter;

/**
 * Redraws the song list on every playback event except repeat and shuffle changes.
 */
public class SongListFragment extends BaseFragment implements PlaybackListener {

    protected SongAdapter adapter;

    @Override
    public void B() {
        // Registers only when the host is a MusicServiceActivity and refreshes at once so changes
        // made while away show; C() removes the listener again.
        if (o() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) o()).addPlaybackListener( this );
            refreshAdapter();
        }
        super.B();
    }

    @Override
    public void C() {
        super.C();
        if (o() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) o()).removeListener( this );
        }

    }

    @Override
    public void onSongChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlaybackStopped() {
        refreshAdapter();
    }

    @Override
    public void onPlaybackError() {
        refreshAdapter();
    }

    @Override
    public void onPlaybackStarted() {
        refreshAdapter();
    }

    @Override
    public void onProgressUpdate() {
        refreshAdapter();
    }

    @Override
    public void onPlaybackPrepared() {
        refreshAdapter();
    }

    @Override
    public void onRepeatChanged() {

    }

    @Override
    public void onShuffleChanged() {

    }

    private void refreshAdapter() {
        if (adapter != null)
            adapter.c();
    }
}
