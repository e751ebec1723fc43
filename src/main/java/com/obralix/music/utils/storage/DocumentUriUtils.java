package com.obralix.music.utils.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;

import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Storage paths, the SD-card tree grant (request 1006, the tree URI kept in the preferences),
 * rename and delete (through the tree for SD-card files), and file facts as text.
 */
public class DocumentUriUtils {
    public static final int REQUEST_CODE_TREE = 1006;
    private static final String PREF_TREE_URI = "com.obralix.music.mp3.mp3playerTREE_URI";
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "wma", "amr", "opus", "mid", "midi"};

    public static boolean isAudioFile(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // Root of a removable card (".../Android/data/<pkg>/files" of a secondary volume), or null.
    public static String getSdCardPath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data");
                if (end > 0) {
                    return path.substring(0, end);
                }
            }
        }
        return null;
    }

    public static boolean isOnSdCard(Context context, String path) {
        String sdCard = getSdCardPath(context);
        return sdCard != null && path != null && path.startsWith(sdCard);
    }

    // content://<authority>/tree/<document id>, as ACTION_OPEN_DOCUMENT_TREE returns.
    public static boolean isTreeUri(String uriString) {
        Uri uri = Uri.parse(uriString);
        List<String> segments = uri.getPathSegments();
        return "content".equals(uri.getScheme()) && segments.size() >= 2 && "tree".equals(segments.get(0));
    }

    // The picker's answer comes to BaseActivity.onActivityResult with request 1006.
    public static void requestDocumentAccess(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_TREE);
        }
    }

    // A song or folder on the SD card can be changed only through a granted tree.
    public static boolean needsDocumentAccess(Context context, Object item) {
        String path = null;
        if (item instanceof Song) {
            path = ((Song) item).data;
        } else if (item instanceof Folder) {
            path = ((Folder) item).getPath();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOnSdCard(context, path) && getTreeUri(context) == null;
    }

    private static String getTreeUri(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TREE_URI, null);
    }

    // Path below the SD card walked down from the granted tree; null when there is none.
    private static DocumentFile getDocumentFile(Context context, String path) {
        String treeUri = getTreeUri(context);
        if (treeUri == null || !isOnSdCard(context, path)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        for (String name : path.substring(getSdCardPath(context).length()).split("/")) {
            if (document != null && !name.isEmpty()) {
                document = document.findFile(name);
            }
        }
        return document;
    }

    // Renames the file or folder at path to newName in the same folder.
    public static FileOpResult renameFile(Context context, String newName, String path) {
        File file = new File(path);
        File target = new File(file.getParent(), newName);
        if (!file.exists() || target.exists()) {
            return new FileOpResult(false);
        }
        if (file.renameTo(target)) {
            return new FileOpResult(true);
        }
        DocumentFile document = getDocumentFile(context, path);
        return new FileOpResult(document != null && document.renameTo(newName));
    }

    // Deletes the file, or the folder with everything in it.
    public FileOpResult deleteFile(Context context, File file) {
        return new FileOpResult(delete(context, file));
    }

    private boolean delete(Context context, File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(context, child);
            }
        }
        if (file.delete()) {
            return true;
        }
        DocumentFile document = getDocumentFile(context, file.getPath());
        return document != null && document.delete();
    }

    // The file name stands in for the title when the file's tag has none.
    public static boolean isTitleFromFileName(Context context, String path) {
        AudioFile audioFile = readAudioFile(path);
        if (audioFile == null) {
            return false;
        }
        Tag tag = audioFile.getTag();
        return tag == null || tag.getFirst(FieldKey.TITLE).trim().isEmpty();
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        do {
            size /= 1024;
            unit++;
        } while (size >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f %s", size, units[unit]);
    }

    public static DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    // For lengths, not clock times: 3 min 25 s is "00:03:25".
    public static DateFormat getTimeFormat(Context context) {
        DateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getLastModifiedDate(String path, DateFormat format) {
        return format.format(new Date(new File(path).lastModified()));
    }

    // The length read from the file's audio header; empty when the file can't be read.
    public static String getDuration(String path, DateFormat format) {
        AudioFile audioFile = readAudioFile(path);
        return audioFile == null ? "" : format.format(new Date(audioFile.getAudioHeader().getTrackLength() * 1000L));
    }

    private static AudioFile readAudioFile(String path) {
        try {
            return AudioFileIO.read(new File(path));
        } catch (Exception e) {
            return null;
        }
    }
}
