/*
 * Runs MediaScanner over WAV files written into the emulated Music folder with MediaStoreProvider
 * installed, then checks the GreenDAO database. Full and quick scans are driven through a helper
 * that polls the main looper until the scan listener reports. Tests cover songs keeping their ids
 * and playlist links across rescans, deleted files dropping out, folder exclusion persisting, a
 * media-store change notification causing a scan through ObserverService, and LibraryGrouper
 * building albums and artists from the scanned songs.
 */
package com.obralix.music.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.TestAudio;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.device.MediaStoreProvider;
import com.obralix.music.observer.ObserverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private GreenDAOHelper db;
    private File one;
    private File three;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        DataManager.getInstance().init(context);
        db = DataManager.getInstance().getGreenDAOHelper();
        // Fixture: "rock" holds two songs by Ann on album Stones, and "jazz" holds one by Bob on
        // album Blue.
        one = TestAudio.wav(new File(music, "rock/one.wav"), "One", "Stones", "Ann", 1, 2001);
        TestAudio.wav(new File(music, "rock/two.wav"), "Two", "Stones", "Ann", 2, 2001);
        three = TestAudio.wav(new File(music, "jazz/three.wav"), "Three", "Blue", "Bob", 1, 1999);
    }

    /**
     * Returns the first song list handed to onComplete; scanning must still be in progress right
     * after the start call, so the scan cannot finish synchronously.
     */
    private List<Song> scan(boolean quick) throws Exception {
        List<List<Song>> done = new ArrayList<>();
        MediaScanner scanner = new MediaScanner(context, new MediaScanner.ScanListener() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onPathAdded(String fileAdded) {
            }

            @Override
            public void onComplete(List<Song> songs) {
                done.add(songs);
            }
        });
        if (quick) {
            scanner.rescan();
        } else {
            scanner.startScan();
        }
        assertTrue(scanner.isScanning());
        // Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each time so
        // work posted there, including onComplete, can run; if nothing arrives, done.get(0)
        // throws.
        for (int i = 0; i < 1000 && done.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(scanner.isScanning());
        return done.get(0);
    }

    private Folder folder(String name) {
        for (Folder folder : db.getFoldersList()) {
            if (folder.getName().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void scansKeepSongIdsAndPlaylistsAndDropDeletedFiles() throws Exception {
        // The first full scan must find all three files, with title, album, artist, track and year
        // read from their tags.
        assertEquals(3, scan(false).size());
        Song song = db.getSongByPath(one.getPath());
        assertEquals("One", song.getTitle());
        assertEquals("Stones", song.getAlbumName());
        assertEquals("Ann", song.getArtistName());
        assertEquals(1, song.getTrackNumber());
        assertEquals(2001, song.getYear());
        assertEquals(1000, song.getDuration());
        // Two folders result, rock and jazz, and rock holds two songs.
        assertEquals(2, db.getFoldersList().size());
        assertEquals(2, db.getSongListInFolder(folder("rock").getId(), SongSort.NAME, true).size());

        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Mix");
        db.savePlayList(playlist);
        JoinSongWithPlayList join = new JoinSongWithPlayList();
        join.setSongId(db.getSongByPath(three.getPath()).getId());
        join.setPlaylistId(playlist.getId());
        db.saveJoin(join);
        // The same join object is saved again with another song id; the assertion of two playlist
        // songs after the rescan expects both links to exist.
        join.setSongId(song.getId());
        db.saveJoin(join);

        // Rescanning unchanged files must keep the id of "one", which is what keeps the playlist
        // links and the rock folder contents intact.
        scan(false);
        assertEquals(song.getId(), db.getSongByPath(one.getPath()).getId());
        assertEquals(2, db.getSongListOfPlaylist(playlist.getId(), null, true).size());
        assertEquals(2, db.getSongListInFolder(folder("rock").getId(), SongSort.NAME, true).size());

        // After "three" is deleted, the scan reports two songs, its row is gone, and the playlist
        // keeps only "One".
        assertTrue(three.delete());
        assertEquals(2, scan(false).size());
        assertNull(db.getSongByPath(three.getPath()));
        assertEquals("One", db.getSongListOfPlaylist(playlist.getId(), null, true).get(0).getTitle());
        assertEquals(1, db.getSongListOfPlaylist(playlist.getId(), null, true).size());
    }

    @Test
    public void excludedFolderStaysExcludedAcrossScans() throws Exception {
        scan(false);
        // Exclusion must survive a rescan: the folder and its songs stay flagged, getSongList
        // counts only jazz's one song, and jazz is the sole included folder; re-including rock
        // brings the count back to three.
        db.excludeFolder(folder("rock"), true);
        scan(false);
        assertTrue(db.isExcludeFolder(folder("rock").getId()));
        assertTrue(db.getSongByPath(one.getPath()).isExclude());
        assertEquals(1, db.getSongList().size());
        assertEquals("jazz", db.getIncludeFolder().get(0).getName());

        db.excludeFolder(folder("rock"), false);
        scan(false);
        assertEquals(3, db.getSongList().size());
    }

    @Test
    public void quickRescanFindsANewFile() throws Exception {
        scan(false);
        // The new file sits in a folder ("new") that did not exist at the first scan, and the
        // quick rescan must still pick it up, giving four songs.
        File four = TestAudio.wav(new File(music, "new/four.wav"), "Four", "Blue", "Bob", 2, 1999);
        scan(true);
        assertNotNull(db.getSongByPath(four.getPath()));
        assertEquals(4, db.getSongList().size());
    }

    @Test
    public void aMediaStoreChangePostsAScan() throws Exception {
        // No scan has run yet, so three songs can appear only through the service reacting to the
        // change notice; each pass advances looper time by 100 ms so delayed posts fire.
        Robolectric.buildService(ObserverService.class).create();
        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        for (int i = 0; i < 1000 && db.getSongList().size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(3, db.getSongList().size());
    }

    @Test
    public void albumsAndArtistsGroupTheSongs() throws Exception {
        scan(false);
        // Adds "Four" by Bob on album Green in jazz. Sorted by album this gives Blue, Green and
        // Stones, where Stones at index 2 has two tracks. Sorted by artist it gives Ann and Bob,
        // where Bob has two tracks on two albums.
        TestAudio.wav(new File(music, "jazz/four.wav"), "Four", "Green", "Bob", 2, 1999);
        scan(false);
        List<Album> albums = LibraryGrouper.getAlbums(db.getSongList(SongSort.ALBUM, true)).blockingFirst();
        assertEquals(3, albums.size());
        assertEquals("Blue", albums.get(0).getAlbumName());
        assertEquals(2, albums.get(2).getNoOfTracks());
        List<Artist> artists = LibraryGrouper.getArtists(db.getSongList(SongSort.ARTIST, true)).blockingFirst();
        assertEquals(2, artists.size());
        assertEquals("Bob", artists.get(1).getArtistName());
        assertEquals(2, artists.get(1).getNoOfTracks());
        assertEquals(2, artists.get(1).getNoOfAlbums());
    }
}
