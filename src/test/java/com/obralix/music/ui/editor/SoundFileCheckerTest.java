/*
 * Checks that SoundFileChecker.isSupported accepts a path only when the file exists and its
 * extension is an accepted audio kind, with an upper-case extension accepted too.
 */
package com.obralix.music.ui.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundFileCheckerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyAnExistingFileOfADecodableKindOpensInTheEditor() throws Exception {
        assertTrue(SoundFileChecker.isSupported(folder.newFile("song.MP3").getPath()));
        assertFalse(SoundFileChecker.isSupported(folder.newFile("notes.txt").getPath()));
        // The extension here is accepted, but no file is created, so the check also needs the file
        // to exist.
        assertFalse(SoundFileChecker.isSupported(folder.getRoot() + "/missing.ogg"));
    }
}
