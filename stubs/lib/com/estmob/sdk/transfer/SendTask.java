// Stands for the Send Anywhere SDK's send task (see SendAnywhere.java): stores the files with the service under a new
// key, then reports the key (TYPE_KEY / KEY_CREATED, param the key). A file that can't be read is a transfer error.
package com.estmob.sdk.transfer;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SendTask extends TransferTask {

    private final List<File> files;

    public SendTask(Context context, List<File> files) {
        super(context);
        this.files = files;
    }

    @Override
    protected void run() throws IOException {
        String key = service.newKey();
        for (File file : files) {
            copy(file, new File(service.keyDir(key), file.getName()), false);
        }
        post(TYPE_KEY, KEY_CREATED, key);
    }
}
