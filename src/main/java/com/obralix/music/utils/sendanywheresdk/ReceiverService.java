package com.obralix.music.utils.sendanywheresdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obralix.music.actions.SendAnywhereManager;

/**
 * Receives the files of the key in "key_extra" through SendAnywhereManager, which reports in the status bar.
 */
public class ReceiverService extends Service {

    public static void enqueueWork(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new SendAnywhereManager(this).receiveFiles(intent.getStringExtra("key_extra"));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
