// Skeleton: filled by the issue "Send Anywhere sharing".
package com.obralix.music.utils.sendanywheresdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class ReceiverService extends Service {

    public static void enqueueWork(Context context, Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
