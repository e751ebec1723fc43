package com.obralix.music.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * onClick is final so subclasses cannot bypass the debounce.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime; // uptime of the previous click

    public abstract void onSafeClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // This is updated even for ignored clicks, so taps under a second apart keep being
        // dropped.
        lastClickTime = currentClickTime;
        // ignore clicks that come within 1000 ms of the previous one
        if (elapsedTime <= 1000) return;
        onSafeClick(v);
    }
}
