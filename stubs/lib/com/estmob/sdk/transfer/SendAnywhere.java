// Skeleton: filled by the issue "Send Anywhere sharing".
// Stands for the Send Anywhere SDK (com.estmob.sdk.transfer), which no registry serves: only what BaseApplication calls.
package com.estmob.sdk.transfer;

import android.content.Context;

import java.io.File;

public class SendAnywhere {

    public static void init(Context context, String apiKey) {
    }

    public static SendAnywhere getInstance(Context context) {
        return new SendAnywhere();
    }

    public void setDownloadDir(File dir) {
    }

    public static void cleanup() {
    }
}
