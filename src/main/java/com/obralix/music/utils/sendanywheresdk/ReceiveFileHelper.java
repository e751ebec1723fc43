package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;

import com.estmob.sdk.transfer.ReceiveTask;

/**
 * Receives the files sent under a key into the SDK's download folder.
 */
public class ReceiveFileHelper extends Transfer {

    public ReceiveFileHelper(Context context, String key) {
        super(new ReceiveTask(context, key));
    }
}
