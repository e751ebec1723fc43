/*
 * Robolectric tests that run TagWriterTask directly, without the dialog. Each test builds
 * TagWriterParams from a song, a single path and a map of field keys to new values. It then runs
 * the task to completion and checks which callback fired, the file's tags and the stored song.
 */
package com.obralix.music.ui.tageditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.TestAudio;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TagWriterTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both callbacks append to this builder. If both fired, or neither did, the exact match the
     * tests expect would fail.
     */
    private final StringBuilder result = new StringBuilder();

    private final BaseTagEditorDialog.TagSaveCallback callback = new BaseTagEditorDialog.TagSaveCallback() {
        @Override
        public void onSuccess() {
            result.append("saved");
        }

        @Override
        public void onFailure() {
            result.append("failed");
        }
    };

    private void write(Song song, String path, Map<FieldKey, String> tags) throws Exception {
        new TagWriterTask(context, callback)
                .execute(new TagWriterTask.TagWriterParams(song, Collections.singletonList(path), tags, null)).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedTagsGoIntoTheFileAndTheLibrary() throws Exception {
        // The library is set up and the song saved first, so getSongByPath can find the row that
        // the task is expected to update.
        DataManager.getInstance().init(context);
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        File file = TestAudio.wav(new File(Environment.getExternalStorageDirectory(), "Music/t.wav"), "Old", "Album", "Artist", 1, 2001);
        Song song = new Song(1, "Old", 1, 2001, 1000, file.getPath(), 0, 0, "Album", 0, "Artist");
        db.saveSongs(Collections.singletonList(song));

        Map<FieldKey, String> tags = new EnumMap<>(FieldKey.class);
        tags.put(FieldKey.TITLE, "New");
        tags.put(FieldKey.GENRE, "Jazz");
        tags.put(FieldKey.YEAR, "2020");
        tags.put(FieldKey.MEDIA, file.getPath());
        write(song, file.getPath(), tags);

        assertEquals("saved", result.toString());
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("New", tag.getFirst(FieldKey.TITLE));
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
        // The stored row picks up the edit as well: the title is replaced and the year string
        // "2020" becomes the number 2020.
        Song stored = db.getSongByPath(file.getPath());
        assertEquals("New", stored.getTitle());
        assertEquals(2020, stored.getYear());
    }

    @Test
    public void aFileThatCannotBeReadReportsAFailure() throws Exception {
        Map<FieldKey, String> tags = new EnumMap<>(FieldKey.class);
        tags.put(FieldKey.TITLE, "New");
        // With no song and a path that does not exist, the task reports through onFailure instead
        // of throwing.
        write(null, "/nowhere/x.mp3", tags);

        assertEquals("failed", result.toString());
    }
}
