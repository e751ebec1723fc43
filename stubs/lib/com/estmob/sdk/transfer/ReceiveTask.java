// Stands for the Send Anywhere SDK's receive task (see SendAnywhere.java): fetches the files sent under a key into
// the download folder, reporting progress (TYPE_PROGRESS) and then TYPE_STATUS / STATUS_FINISHED; an unknown key
// reports TYPE_ERROR / ERROR_KEY_NOT_FOUND.
package com.estmob.sdk.transfer;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class ReceiveTask extends TransferTask {

    private final String key;

    public ReceiveTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    protected void run() throws IOException {
        File[] files = key.matches("[0-9]+") ? service.keyDir(key).listFiles() : null;
        if (files == null) {
            post(TYPE_ERROR, ERROR_KEY_NOT_FOUND, null);
            return;
        }
        File downloadDir = service.getDownloadDir();
        downloadDir.mkdirs();
        for (File file : files) {
            copy(file, new File(downloadDir, file.getName()), true);
        }
        post(TYPE_STATUS, STATUS_FINISHED, null);
    }
}
