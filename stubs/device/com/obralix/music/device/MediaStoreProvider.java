// Stands for the device's media store (authority "media") in the host run: its audio query answers with the audio
// files under external storage and on a removable card, read from their tags with jaudiotagger; an insert keeps the
// row's values and notifies observers; an album's art (audio/albumart/<album id>) is the first picture in the tags
// of one of its files. Replaces Robolectric's fake media provider.
package com.obralix.music.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] AUDIO_TYPES = {".mp3", ".wav", ".m4a", ".flac", ".ogg", ".aac", ".wma", ".amr", ".mid"};
    private static final String[] ALL_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC};
    // Rows added by insert, by id: their values answer the columns the file itself does not give
    private final Map<String, ContentValues> inserted = new HashMap<>();

    /** Installs this media store for the running test or start command. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This query ignores selection, selectionArgs and sortOrder and returns every audio file
        // found, in listing order. The platform media store filters and sorts by them.
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any uri other than audio media gets an empty cursor here, while the platform store also
        // answers albums, artists and its other tables.
        if (!uri.getPath().contains("/audio/media")) {
            return cursor;
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        // a removable card's volume (".../Android/data/<pkg>/files" of a secondary volume) is indexed too
        File[] volumes = getContext().getExternalFilesDirs(null);
        for (int i = 1; i < volumes.length; i++) {
            String path = volumes[i] == null ? "" : volumes[i].getPath();
            if (path.contains("/Android/data")) {
                collect(new File(path.substring(0, path.indexOf("/Android/data"))), files);
            }
        }
        for (File file : files) {
            Object[] row = new Object[columns.length];
            Tag tag = null;
            long duration = 0;
            try {
                AudioFile audioFile = AudioFileIO.read(file);
                tag = audioFile.getTag();
                duration = audioFile.getAudioHeader().getTrackLength() * 1000L;
            } catch (Exception e) {
                // an unreadable file is listed with its name only, as the real media store does
            }
            String name = file.getName();
            String title = field(tag, FieldKey.TITLE, name.substring(0, name.lastIndexOf('.')));
            String album = field(tag, FieldKey.ALBUM, null);
            String artist = field(tag, FieldKey.ARTIST, null);
            if (album != null && tag != null && tag.getFirstArtwork() != null) {
                // the album's art is read as a stream: the host JVM cannot close a provider's file descriptor
                byte[] art = tag.getFirstArtwork().getBinaryData();
                shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(
                        Uri.parse("content://media/external/audio/albumart/" + id(album)), () -> new ByteArrayInputStream(art));
            }
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], file, title, tag, duration, album, artist);
                ContentValues added = inserted.get(String.valueOf(id(file.getAbsolutePath())));
                if (row[i] == null && added != null) row[i] = added.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File file, String title, Tag tag, long duration, String album, String artist) {
        switch (column) {
            case MediaStore.Audio.Media._ID:
                return id(file.getAbsolutePath());
            case MediaStore.Audio.Media.TITLE:
                return title;
            case MediaStore.Audio.Media.TRACK:
                return number(field(tag, FieldKey.TRACK, null));
            case MediaStore.Audio.Media.YEAR:
                return number(field(tag, FieldKey.YEAR, null));
            case MediaStore.Audio.Media.DURATION:
                return duration;
            case MediaStore.Audio.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Audio.Media.DATE_MODIFIED:
                return file.lastModified() / 1000;
            case MediaStore.Audio.Media.ALBUM_ID:
                return album == null ? 0 : id(album);
            case MediaStore.Audio.Media.ALBUM:
                return album;
            case MediaStore.Audio.Media.ARTIST_ID:
                return artist == null ? 0 : id(artist);
            case MediaStore.Audio.Media.ARTIST:
                return artist;
            case MediaStore.Audio.Media.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Audio.Media.SIZE:
                return file.length();
            case MediaStore.Audio.Media.IS_MUSIC:
                // Every file is marked as music here, where the platform store sets this flag for
                // each file.
                return 1;
            default:
                return null;
        }
    }

    // Stable ids: the same path (album, artist) gets the same id in every query
    private static int id(String key) {
        return (key.hashCode() & 0x7fffffff) % 1000000000 + 1;
    }

    private static String field(Tag tag, FieldKey key, String fallback) {
        try {
            String value = tag == null ? null : tag.getFirst(key);
            return value == null || value.isEmpty() ? fallback : value;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // like the device: hidden folders and folders marked .nomedia are not indexed
                if (!child.getName().startsWith(".") && !new File(child, ".nomedia").exists()) {
                    collect(child, files);
                }
            } else if (isAudio(child.getName())) {
                files.add(child);
            }
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : AUDIO_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues added = inserted.get(uri.getLastPathSegment());
        // Only rows added by insert have a type here, and only if that row's values gave a MIME
        // type. Others give null, unlike the platform store.
        return added == null ? null : added.getAsString(MediaStore.Audio.Media.MIME_TYPE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString(MediaStore.Audio.Media.DATA);
        if (path == null) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, id(new File(path).getAbsolutePath()));
        inserted.put(row.getLastPathSegment(), new ContentValues(values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This delete removes nothing and returns 0, where the platform store deletes the matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This update changes nothing and returns 0, unlike the platform store.
        return 0;
    }
}
