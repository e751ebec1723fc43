// Skeleton: filled by the issue "Send Anywhere sharing".
package com.obralix.music.utils.sendanywheresdk;

import android.net.Uri;

public class Transfer {

    public interface OnEventListener {
        void onEvent(int type, int code, Object data);
    }

    public void setOnEventListener(OnEventListener listener) {
    }

    public void start() {
    }

    public static class FileState {
        public Uri getUri() {
            return null;
        }

        public String getFileName() {
            return null;
        }

        public long getTotalSize() {
            return 0;
        }

        public long getTransferredSize() {
            return 0;
        }
    }
}
