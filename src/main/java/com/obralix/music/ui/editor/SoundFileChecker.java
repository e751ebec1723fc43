package com.obralix.music.ui.editor;

import java.io.File;
import java.util.Locale;

/**
 * Tells whether the ringtone editor can open a file: an existing file of a kind it decodes.
 */
public class SoundFileChecker {

    private static final String[] EXTENSIONS = {"mp3", "wav", "m4a", "aac", "mp4", "3gp", "amr", "ogg", "flac"};

    public static boolean isSupported(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        String name = path.toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
