package com.obralix.music.utils.sendanywheresdk;

import java.io.File;

/**
 * A file handed to a send.
 */
public class FileItem {

    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
