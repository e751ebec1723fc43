/*
 * Checks that writeTags copies a Song's title, album, artist, year and track into the audio file
 * at the song's path. It returns false when that file does not exist.
 */
package com.obralix.music.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.obralix.music.data.TestAudio;
import com.obralix.music.data.models.Song;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SongFileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writeTagsPutsTheSongIntoItsFile() throws Exception {
        File file = TestAudio.wav(new File(Environment.getExternalStorageDirectory(), "Music/a.wav"), "Old", "Old album", "Old artist", 1, 2001);
        // The song's values differ from those the file was created with, so each value read back
        // proves a write. Numbers are stored as text: year 2020 as "2020" and track 3 as "3".
        Song song = new Song(1, "New title", 3, 2020, 1000, file.getPath(), 0, 0, "New album", 0, "New artist");

        assertTrue(SongFileUtils.writeTags(context, song));

        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("New title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("New artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("2020", tag.getFirst(FieldKey.YEAR));
        assertEquals("3", tag.getFirst(FieldKey.TRACK));
    }

    @Test
    public void writeTagsFailsForAMissingFile() {
        Song song = new Song(1, "t", 0, 0, 0, "/nowhere/x.mp3", 0, 0, "a", 0, "b");
        // A path that does not exist gives false instead of an exception.
        assertFalse(SongFileUtils.writeTags(context, song));
    }
}
