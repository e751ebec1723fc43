/*
 * Player views register through addListener, and dispatch hands each event to all of them;
 * ON_DESTROY also forgets them, so none is held after the activity ends.
 */
package com.obralix.music.ui.base.lifecycle;

import com.obralix.music.ui.base.views.BasePlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands an activity's lifecycle events to the player views it holds.
 */
public class LifecycleDispatcher {

    private final List<BasePlayerView> listeners = new ArrayList<>();

    public void addListener(BasePlayerView listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatch(LifecycleEvent event) {
        // Loops over a copy, so a listener that registers during dispatch does not disturb the
        // loop.
        for (BasePlayerView listener : new ArrayList<>(listeners)) {
            listener.onLifecycleEvent(event);
        }
        if (event == LifecycleEvent.ON_DESTROY) {
            listeners.clear();
        }
    }
}
