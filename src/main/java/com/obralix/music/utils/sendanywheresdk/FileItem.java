// Skeleton: filled by the issue "Send Anywhere sharing".
package com.obralix.music.utils.sendanywheresdk;

import java.io.File;

public class FileItem {

    public FileItem(File file) {
    }
}
