package com.obralix.music.utils.storage;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * A song file's tags, and telling the media store about a file.
 */
public class SongFileUtils {

    // Writes the song's title, album, artist, year and track into its file; false when the file
    // can't be read or written.
    public static boolean writeTags(Context context, Song song) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(song.data));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            setField(tag, FieldKey.TITLE, song.title);
            setField(tag, FieldKey.ALBUM, song.albumName);
            setField(tag, FieldKey.ARTIST, song.artistName);
            if (song.year > 0) {
                tag.setField(FieldKey.YEAR, String.valueOf(song.year));
            }
            if (song.trackNumber > 0) {
                tag.setField(FieldKey.TRACK, String.valueOf(song.trackNumber));
            }
            audioFile.commit();
            notifyMediaScanner(context, song.data);
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    private static void setField(Tag tag, FieldKey key, String value) throws Exception {
        if (value != null) {
            tag.setField(key, value);
        }
    }

    // The system scanner (re)reads the file into the media store.
    public static void notifyMediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    // Adds a row for the audio file to the media store at once, before any scan.
    public static void addToLibrary(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
    }
}
