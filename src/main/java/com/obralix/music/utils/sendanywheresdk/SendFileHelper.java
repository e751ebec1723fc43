// Skeleton: filled by the issue "Send Anywhere sharing".
package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;

import java.util.List;

public class SendFileHelper extends Transfer {

    public SendFileHelper(Context context, List<FileItem> files, boolean flag) {
    }
}
