/*
 * The four player states carried by PlaybackStateEvent.
 */
package com.obralix.music.playback.state;

public enum PlaybackState {
    PREPARING,
    PREPARED,
    STARTED,
    COMPLETED
}
