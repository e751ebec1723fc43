package com.obralix.music.events;

import com.obralix.music.playback.state.PlaybackState;

/**
 * EventBus message sent by the player when its state changes.
 */
public class PlaybackStateEvent {
    private final PlaybackState state;

    public PlaybackStateEvent(PlaybackState state) {
        this.state = state;
    }

    public PlaybackState getState() {
        return state;
    }
}
