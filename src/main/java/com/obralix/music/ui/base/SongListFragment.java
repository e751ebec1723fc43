/*
 * Base for song-list fragments that refreshes its SongAdapter when the host MusicServiceActivity
 * reports a service connect or disconnect, or a queue, track, play-state or media-store change;
 * repeat and shuffle changes cause no refresh. Registration follows resume and pause, so a paused
 * list gets no callbacks.
 */
package com.obralix.music.ui.base;

import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.songs.SongAdapter;

public class SongListFragment extends BaseFragment implements PlaybackListener {

    /**
     * Set by subclasses; while it is null, refreshAdapter does nothing.
     */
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
    public void onServiceConnected() {
        refreshAdapter();
    }

    @Override
    public void onServiceDisconnected() {
        refreshAdapter();
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayingMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    @Override
    public void onRepeatModeChanged() {

    }

    @Override
    public void onShuffleModeChanged() {

    }

    /**
     * Calls notifyDataSetChanged on the adapter at once.
     */
    private void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
