// Stands for the Send Anywhere SDK's transfer task (see SendAnywhere.java): runs a send or a receive on its own
// thread and reports each event (type, code, param) to the listener on the main thread.
package com.estmob.sdk.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TransferTask {

    // Event types and their codes.
    public static final int TYPE_STATUS = 1;
    public static final int STATUS_FINISHED = 257;
    public static final int TYPE_ERROR = 2;
    public static final int ERROR_TRANSFER = 532;
    public static final int ERROR_KEY_NOT_FOUND = 553;
    public static final int TYPE_KEY = 10;
    public static final int KEY_CREATED = 2571;
    // param: a FileProgress
    public static final int TYPE_PROGRESS = 100;

    public interface OnTaskListener {
        void onNotify(int type, int code, Object param);
    }

    protected final SendAnywhere service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTaskListener listener;

    protected TransferTask(Context context) {
        service = SendAnywhere.getInstance(context);
    }

    public void setOnTaskListener(OnTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(() -> {
            try {
                run();
            } catch (IOException e) {
                post(TYPE_ERROR, ERROR_TRANSFER, null);
            }
        }, "TransferTask").start();
    }

    protected abstract void run() throws IOException;

    protected void post(int type, int code, Object param) {
        handler.post(() -> {
            if (listener != null) {
                listener.onNotify(type, code, param);
            }
        });
    }

    // Copies in blocks; with report set, the start and each block are reported as progress.
    protected void copy(File from, File to, boolean report) throws IOException {
        long total = from.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            do {
                if (report) {
                    post(TYPE_PROGRESS, 0, new FileProgress(to, done, total));
                }
                n = in.read(buffer);
                if (n > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                }
            } while (n > 0);
        }
    }

    public static class FileProgress {
        private final File file;
        private final long transferredSize;
        private final long totalSize;

        FileProgress(File file, long transferredSize, long totalSize) {
            this.file = file;
            this.transferredSize = transferredSize;
            this.totalSize = totalSize;
        }

        public File getFile() {
            return file;
        }

        public long getTransferredSize() {
            return transferredSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
