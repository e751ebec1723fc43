/*
 * Runs on a background thread, writing the same tag values and optional cover into each given
 * audio file, asking the media scanner to rescan it, copying title, album, artist, year and track
 * onto the matching library song, and saving those songs in one database update. The result
 * returns to the main thread, which posts SONG_LIST_CHANGED and then calls onSuccess, or calls
 * only onFailure when any step threw. A failure stops the batch: files committed before it stay
 * changed, but no song is saved to the database.
 */
package com.obralix.music.ui.tageditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.ArtworkInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.utils.storage.SongFileUtils;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes edited tags (and, for an album, its cover) into the audio files off the main thread,
 * puts the new values into the library's songs and tells the callback on the main thread.
 */
public class TagWriterTask extends AsyncTask<TagWriterTask.TagWriterParams, Void, Boolean> {

    private final Context context;
    private final BaseTagEditorDialog.TagSaveCallback callback;

    public TagWriterTask(Context context, BaseTagEditorDialog.TagSaveCallback callback) {
        // Keeps the application context, so the running task holds no reference to a calling
        // activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(TagWriterParams... params) {
        // Only the first params object is read.
        TagWriterParams p = params[0];
        try {
            // The cover is built once and shared by every file.
            Artwork artwork = p.artworkInfo != null && p.artworkInfo.artwork != null ? toArtwork(p.artworkInfo.artwork) : null;
            GreenDAOHelper database = DataManager.getInstance().getGreenDAOHelper();
            List<Song> songs = new ArrayList<>();
            for (String path : p.filePaths) {
                AudioFile audioFile = AudioFileIO.read(new File(path));
                // A file without a tag gets a default one, so setField has something to write
                // into.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                for (Map.Entry<FieldKey, String> entry : p.tags.entrySet()) {
                    // MEDIA carries the file path, not a value to write
                    if (entry.getKey() == FieldKey.MEDIA) {
                        continue;
                    }
                    // An empty or null value removes the field from the file rather than writing a
                    // blank.
                    if (entry.getValue() == null || entry.getValue().isEmpty()) {
                        tag.deleteField(entry.getKey());
                    } else {
                        tag.setField(entry.getKey(), entry.getValue());
                    }
                }
                // An ArtworkInfo replaces the cover; one without a bitmap removes it
                if (p.artworkInfo != null) {
                    tag.deleteArtworkField();
                    if (artwork != null) {
                        tag.setField(artwork);
                    }
                }
                // Writes the changed tag to disk; a failure here throws and ends the whole batch.
                audioFile.commit();
                SongFileUtils.notifyMediaScanner(context, path);

                // A given song stands for every path; otherwise the song is looked up by path, and
                // a file with no library entry is written but left out of the update.
                Song song = p.song != null ? p.song : database.getSongByPath(path);
                if (song != null) {
                    applyTags(song, p.tags);
                    songs.add(song);
                }
            }
            // One update after the loop; the list may be empty.
            database.updateSongs(songs);
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The event is posted before onSuccess, so subscribers hear SONG_LIST_CHANGED before the
        // callback runs.
        if (success) {
            EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    private static Artwork toArtwork(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(bytes.toByteArray());
        artwork.setMimeType("image/png");
        // 3 = front cover
        artwork.setPictureType(3);
        return artwork;
    }

    private static void applyTags(Song song, Map<FieldKey, String> tags) {
        // Title, album and artist change only for keys in the map; an empty value is copied as an
        // empty string, matching the field deleted from the file.
        if (tags.containsKey(FieldKey.TITLE)) {
            song.title = tags.get(FieldKey.TITLE);
        }
        if (tags.containsKey(FieldKey.ALBUM)) {
            song.albumName = tags.get(FieldKey.ALBUM);
        }
        if (tags.containsKey(FieldKey.ARTIST)) {
            song.artistName = tags.get(FieldKey.ARTIST);
        }
        // Year and track go through toNumber: a track value of " 7 " becomes 7, while "7/12" or a
        // missing key keeps the song's current number.
        song.year = toNumber(tags.get(FieldKey.YEAR), song.year);
        song.trackNumber = toNumber(tags.get(FieldKey.TRACK), song.trackNumber);
    }

    // A value that is not a number keeps the old one
    private static int toNumber(String value, int oldValue) {
        try {
            return value == null ? oldValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return oldValue;
        }
    }

    /**
     * What to write: the files, the tags by key and the artwork (null leaves the cover alone).
     * The song, when given, is the library entry of a single edited file.
     */
    public static class TagWriterParams {
        public final Song song;
        public final List<String> filePaths;
        public final Map<FieldKey, String> tags;
        public final ArtworkInfo artworkInfo;

        public TagWriterParams(Song song, List<String> filePaths, Map<FieldKey, String> tags, ArtworkInfo artworkInfo) {
            this.song = song;
            this.filePaths = filePaths;
            this.tags = tags;
            this.artworkInfo = artworkInfo;
        }

        public TagWriterParams(List<String> filePaths, Map<FieldKey, String> tags, ArtworkInfo artworkInfo) {
            this(null, filePaths, tags, artworkInfo);
        }
    }
}
