/*
 * Activity lifecycle stages passed to listeners; BasePlayerView tears itself down on ON_DESTROY.
 */
package com.obralix.music.ui.base.lifecycle;

public enum LifecycleEvent {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
