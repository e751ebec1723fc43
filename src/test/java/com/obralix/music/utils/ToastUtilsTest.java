/*
 * Checks that containsFolder looks for a path in a folder list and, on a match, copies that
 * folder's id onto the song.
 */
package com.obralix.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void containsFolderGivesTheFoundFolderIdToTheSong() {
        Folder rock = new Folder("Rock", "/sdcard/Music/Rock", 0);
        // Only the Rock folder gets an id, so finding 7 on the song shows which folder was
        // matched. The Jazz folder comes first in the list but does not match.
        rock.setId(7L);
        List<Folder> folders = Arrays.asList(new Folder("Jazz", "/sdcard/Music/Jazz", 0), rock);
        Song song = new Song(1, "a", 0, 0, 0, "/sdcard/Music/Rock/a.mp3", 0, 0, "", 0, "");

        assertTrue(ToastUtils.containsFolder("/sdcard/Music/Rock", folders, song));
        assertEquals(Long.valueOf(7), song.getFolderId());

        Song other = new Song(2, "b", 0, 0, 0, "/sdcard/Pop/b.mp3", 0, 0, "", 0, "");
        // If no folder has the path, the result is false and the song's folder id stays null, so a
        // miss does not write to the song.
        assertFalse(ToastUtils.containsFolder("/sdcard/Pop", folders, other));
        assertNull(other.getFolderId());
    }
}
