/*
 * Robolectric tests of DocumentUriUtils on plain files under external storage. They cover telling
 * audio files apart by extension, renaming a folder, and deleting a folder tree.
 */
package com.obralix.music.utils.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocumentUriUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void audioFilesAreKnownByExtension() {
        // The extension check ignores case, so .MP3 counts.
        assertTrue(DocumentUriUtils.isAudioFile("/Music/Song.MP3"));
        assertTrue(DocumentUriUtils.isAudioFile("b.flac"));
        assertFalse(DocumentUriUtils.isAudioFile("cover.jpg"));
        // A bare "mp3" with no dot or base name is not taken as an audio file.
        assertFalse(DocumentUriUtils.isAudioFile("mp3"));
    }

    @Test
    public void renameKeepsTheFolderAndRefusesATakenName() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File old = new File(dir, "Old");
        new File(old, "a.mp3").getParentFile().mkdirs();
        new File(old, "a.mp3").createNewFile();
        new File(dir, "Taken").mkdirs();

        // Renaming to the name of an existing sibling folder is refused. After that, a free name
        // moves the folder together with its file.
        assertFalse(DocumentUriUtils.renameFile(context, "Taken", old.getPath()).isSuccess());
        assertTrue(DocumentUriUtils.renameFile(context, "New", old.getPath()).isSuccess());
        assertTrue(new File(dir, "New/a.mp3").exists());
        assertFalse(old.exists());
    }

    @Test
    public void deleteRemovesAFolderWithItsContent() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music/Gone");
        new File(folder, "sub").mkdirs();
        new File(folder, "sub/b.mp3").createNewFile();

        // The nested sub folder and its file are removed along with the folder. A second delete of
        // the now missing folder reports failure.
        assertTrue(new DocumentUriUtils().deleteFile(context, folder).isSuccess());
        assertFalse(folder.exists());
        assertFalse(new DocumentUriUtils().deleteFile(context, folder).isSuccess());
    }
}
