package com.obralix.music.pservices.listeners;

/**
 * Playback callbacks fanned out by MusicServiceActivity: the service connection and one per
 * broadcast of MusicService.
 */
public interface PlaybackListener {

    void onServiceConnected();

    void onServiceDisconnected();

    // "…queuechanged"
    void onQueueChanged();

    // "…metachanged"
    void onPlayingMetaChanged();

    // "…playstatechanged"
    void onPlayStateChanged();

    // "…repeatmodechanged"
    void onRepeatModeChanged();

    // "…shufflemodechanged"
    void onShuffleModeChanged();

    // "…mediastorechanged"
    void onMediaStoreChanged();
}
