// Skeleton: filled by the issue "Send Anywhere sharing".
package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;

public class ReceiveFileHelper extends Transfer {

    public ReceiveFileHelper(Context context, String key) {
    }
}
