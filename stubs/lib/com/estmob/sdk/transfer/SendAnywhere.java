// Stands for the Send Anywhere SDK (com.estmob.sdk.transfer): a file transfer service that no registry serves and
// that can't be reached here. This small local replacement, written from the app's callers, keeps the "server" in a
// folder of the app: a send (SendTask) stores the files under a new six-digit key and reports the key; a receive
// (ReceiveTask) with a known key copies the files into the download folder, reporting progress and completion; an
// unknown key reports its error. Events carry the types and codes of TransferTask.
package com.estmob.sdk.transfer;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Random;

public class SendAnywhere {

    private static SendAnywhere instance;

    private final File storeDir;
    private File downloadDir;

    private SendAnywhere(Context context) {
        storeDir = new File(context.getApplicationContext().getFilesDir(), "sendanywhere");
        downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    // The API key identifies the app to the service; the local service takes any.
    public static synchronized void init(Context context, String apiKey) {
        instance = new SendAnywhere(context);
    }

    public static synchronized SendAnywhere getInstance(Context context) {
        if (instance == null) {
            instance = new SendAnywhere(context);
        }
        return instance;
    }

    public void setDownloadDir(File dir) {
        downloadDir = dir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public static synchronized void cleanup() {
        instance = null;
    }

    // The service's folder of the files sent under this key.
    File keyDir(String key) {
        return new File(storeDir, key);
    }

    // A six-digit key that no stored send uses yet.
    synchronized String newKey() {
        Random random = new Random();
        String key;
        do {
            key = String.valueOf(100000 + random.nextInt(900000));
        } while (keyDir(key).exists());
        keyDir(key).mkdirs();
        return key;
    }
}
