package com.obralix.music.ui.custom;

import android.support.v7.widget.RecyclerView;

/**
 * Tells when a list scrolls far enough down (hide what floats over it) or back up (show it again).
 */
public abstract class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 20;
    private int scrolledDistance;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (visible && scrolledDistance > THRESHOLD) {
            onHide();
            visible = false;
            scrolledDistance = 0;
        } else if (!visible && scrolledDistance < -THRESHOLD) {
            onShow();
            visible = true;
            scrolledDistance = 0;
        }
        // Only movement towards the pending change counts.
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
