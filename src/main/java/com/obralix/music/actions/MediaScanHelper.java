package com.obralix.music.actions;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The folders the user excluded (stored paths the scanner keeps excluded) and the per-folder scan jobs.
 */
public class MediaScanHelper {

    public static List<String> getExcludedPaths(Context context) {
        return new ArrayList<>(PreferenceHelper.getExcludedFolderPaths(context));
    }

    public static void hideFolder(Context context, String path) {
        Set<String> paths = PreferenceHelper.getExcludedFolderPaths(context);
        paths.add(path);
        PreferenceHelper.setExcludedFolderPaths(context, paths);
    }

    public static void showFolder(Context context, String path) {
        Set<String> paths = PreferenceHelper.getExcludedFolderPaths(context);
        paths.remove(path);
        PreferenceHelper.setExcludedFolderPaths(context, paths);
    }

    /**
     * Asks the system media scanner to index the files of the folder.
     */
    public static void scanFolder(Context context, String path) {
        File[] files = new File(path).listFiles(File::isFile);
        if (files != null && files.length > 0) {
            String[] paths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                paths[i] = files[i].getPath();
            }
            MediaScannerConnection.scanFile(context, paths, null, null);
        }
    }

    /**
     * Takes the songs of the folder (not its subfolders) out of the library lists. They stay stored, flagged, so
     * the exclude screens still list them and showing the folder again brings them back.
     */
    public static void removeFolderSongs(Context context, String path) {
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        List<Song> songs = new ArrayList<>();
        for (Song song : db.getSongList()) {
            if (path.equals(new File(song.data).getParent())) {
                songs.add(song);
            }
        }
        db.excludeSongs(songs, true);
    }
}
