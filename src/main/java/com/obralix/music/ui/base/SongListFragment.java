package com.obralix.music.ui.base;

import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.songs.SongAdapter;

/**
 * Redraws the song list on every playback event except repeat and shuffle changes.
 */
public class SongListFragment extends BaseFragment implements PlaybackListener {

    protected SongAdapter adapter;

    @Override
    public void onResume() {
        // Registers only when the host is a MusicServiceActivity and refreshes at once so changes
        // made while away show; onPause() removes the listener again.
        if (getActivity() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) getActivity()).addPlaybackListener( this );
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) getActivity()).removeListener( this );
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
            adapter.notifyDataSetChanged();
    }
}
