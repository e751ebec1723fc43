/*
 * Tests the two folder presenters directly, without a screen. The io scheduler is replaced with
 * trampoline, so the background work runs on the calling thread; idling the main looper then
 * delivers the result to the view. The tree test builds a real directory, stores one file as a
 * library song, and checks the order of the listed entries, the filtering of non-audio files and
 * the song matched to each file. The list test gives the short-song filter a list that makes it
 * throw, and expects the view to get the unchanged input.
 */
package com.obralix.music.ui.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.folder.list.FolderListPresenter;
import com.obralix.music.ui.folder.list.FolderView;
import com.obralix.music.ui.folder.tree.FileTreePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class FolderPresentersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Trampoline runs each io task at once on the current thread, so loadFiles and
        // filterFolders finish their background part before they return.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The presenters read the database through DataManager, so it must be set up before each
        // test.
        DataManager.getInstance().init(context);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void treeListsFoldersFirstThenAudioFilesWithTheKnownSongsMarked() throws Exception {
        File dir = new File(context.getCacheDir(), "tree");
        // The lower-case b is made before the upper-case A; the expected "A/ b/" shows that the
        // folder order ignores case.
        assertTrue(new File(dir, "b").mkdirs() && new File(dir, "A").mkdirs());
        // notes.txt is created but never listed, so only audio files pass the tree's filter.
        for (String name : new String[]{"z.mp3", "a.MP3", "notes.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        String known = new File(dir, "z.mp3").getAbsolutePath();
        // Only z.mp3 is saved as a song, so the tree can attach a song to that file and to no
        // other.
        DataManager.getInstance().getGreenDAOHelper().saveSongs(Arrays.asList(
                new Song(1, "Zed", 1, 2000, 1000, known, 1, 1, "X", 1, "Y")));

        FileTreePresenter presenter = new FileTreePresenter(context);
        String[] loaded = new String[1];
        // The view only records the path it was told about, which shows that the load reached it.
        presenter.attachView((path, files) -> loaded[0] = path);
        presenter.loadFiles(dir.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(dir.getAbsolutePath(), loaded[0]);
        List<FileInfo> files = presenter.getFiles();
        StringBuilder names = new StringBuilder();
        for (FileInfo file : files) names.append(file.getName()).append(file.isDirectory ? "/ " : " ");
        // Folders come first, then files by name regardless of case: A, b, a.MP3, z.mp3.
        assertEquals("A/ b/ a.MP3 z.mp3", names.toString().trim());
        assertNull(files.get(2).song);
        assertEquals("Zed", files.get(3).song.getTitle());
        assertFalse(files.get(3).isDirectory);
    }

    @Test
    public void aFailedShortSongFilterShowsTheFoldersUnfiltered() {
        // A one-element array lets the anonymous view hand the list back to the test.
        List<Folder>[] shown = new List[1];
        FolderListPresenter presenter = new FolderListPresenter(context);
        presenter.attachView(new FolderView() {
            public void onFoldersLoaded(List<Folder> folders) {
                shown[0] = folders;
            }

            public void onFolderClicked(Folder folder) {
            }

            public void onFolderMoreClicked(View view, Folder folder, int position) {
            }
        });
        // a broken entry makes the filter throw
        List<Folder> folders = Arrays.asList(null, new Folder("Music", "/music", 0));
        presenter.filterFolders(folders);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame requires the very list that was passed in, not a copy or a partly filtered
        // list.
        assertSame(folders, shown[0]);
        presenter.detachView();
    }
}
