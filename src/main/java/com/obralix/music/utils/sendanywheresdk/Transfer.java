/*
 * Wraps one Send Anywhere TransferTask that a subclass builds, either a send or a receive, and
 * exposes only a listener hook and start. setOnEventListener adapts the SDK callback so each
 * FileProgress payload reaches the app's listener as a FileState, while every other payload passes
 * through unchanged.
 */
package com.obralix.music.utils.sendanywheresdk;

import android.net.Uri;

import com.estmob.sdk.transfer.TransferTask;

/**
 * A send or receive of the Send Anywhere SDK. The listener hears the SDK's events on the main thread, a progress
 * event (type 100) carrying a FileState.
 */
public class Transfer {

    public interface OnEventListener {
        void onEvent(int type, int code, Object data);
    }

    private final TransferTask task;

    protected Transfer(TransferTask task) {
        this.task = task;
    }

    public void setOnEventListener(OnEventListener listener) {
        // Any param that is not a FileProgress, null included, reaches the listener exactly as the
        // SDK gave it.
        task.setOnTaskListener((type, code, param) -> listener.onEvent(type, code,
                param instanceof TransferTask.FileProgress ? new FileState((TransferTask.FileProgress) param) : param));
    }

    public void start() {
        task.start();
    }

    /**
     * Read-only view over one FileProgress; each getter reads the wrapped progress at call time
     * rather than a copy taken at construction.
     */
    public static class FileState {
        private final TransferTask.FileProgress progress;

        FileState(TransferTask.FileProgress progress) {
            this.progress = progress;
        }

        public Uri getUri() {
            return Uri.fromFile(progress.getFile());
        }

        public String getFileName() {
            return progress.getFile().getName();
        }

        public long getTotalSize() {
            return progress.getTotalSize();
        }

        public long getTransferredSize() {
            return progress.getTransferredSize();
        }
    }
}
