/*
 * Tests GreenDAOHelper, obtained through the DataManager singleton on the Robolectric application
 * context. The first test saves songs, a user playlist with its joins, a history entry and a
 * favourite, closes the helper and calls init again, then reads everything back and removes the
 * favourite and the playlist. The second test checks album, artist and full song lists sorted each
 * way. song fixes every field except id, title, album and duration, and titles and names flatten
 * lists into space-separated strings, so a single assertEquals checks both content and order.
 */
package com.obralix.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.loader.FavoriteSongsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Song song(int id, String title, String album, long duration) {
        // For example, song(1, "a", "X", 3000) has the path "/music/a.mp3", and every song has the
        // artist "Artist", which the artist query below depends on.
        return new Song(id, title, 1, 2000, duration, "/music/" + title + ".mp3", id, 7, album, 8, "Artist");
    }

    private static JoinSongWithPlayList join(Song song, Playlist playlist) {
        // The ids are read from the objects, so a playlist is joined only after savePlayList has
        // stored it.
        JoinSongWithPlayList join = new JoinSongWithPlayList();
        join.setSongId(song.getId());
        join.setPlaylistId(playlist.getId());
        return join;
    }

    private static String titles(List<Song> songs) {
        StringBuilder sb = new StringBuilder();
        for (Song song : songs) {
            sb.append(song.title).append(' ');
        }
        return sb.toString().trim();
    }

    private static String names(List<Playlist> playlists) {
        StringBuilder sb = new StringBuilder();
        for (Playlist playlist : playlists) {
            // Entries with negative ids are printed as their id, all others by their shown name.
            sb.append(playlist.getId() < 0 ? String.valueOf(playlist.getId()) : playlist.getShowedPlaylistName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void playlistFavouritesAndHistoryKeepTheirSongsAcrossARestart() {
        DataManager.getInstance().init(context);
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        Song a = song(1, "a", "X", 3000), b = song(2, "b", "X", 1000), c = song(3, "c", "Y", 2000);
        db.saveSongs(Arrays.asList(a, b, c));

        Playlist road = new Playlist();
        road.setPlaylistName("Road");
        db.savePlayList(road);
        // the same song twice is stored once
        db.saveJoins(Arrays.asList(join(c, road), join(a, road), join(c, road)));
        db.addSongToHistory(b.getId());
        db.saveFavoritesPlaylist();
        db.saveJoin(join(b, db.getFavoritesPlaylist()));
        // Closing and then calling init again stands in for a restart, so the assertions below can
        // see only what was persisted.
        db.close();

        DataManager.getInstance().init(context);
        db = DataManager.getInstance().getGreenDAOHelper();
        Playlist stored = db.getPlaylistByName("Road");
        // The songs come back in insertion order, and the second join of c was not stored.
        assertEquals("c a", titles(stored.getSongList()));
        assertTrue(db.isExistSongInPlayList(a.getId(), stored.getId()));
        assertEquals("b", titles(db.getSongListInHistory(SongSort.NAME, true)));
        assertEquals(1, db.getSongCountInHistory());
        // The join saved into the favourites playlist is what FavoriteSongsLoader returns.
        assertEquals("b", titles(FavoriteSongsLoader.getSongs(context)));
        assertTrue(db.isExistSongInFavorites(b.getId()));
        // the favourites list is a built-in row of the playlist tab, not a user playlist
        assertEquals("-3 -2 -1 Road", names(db.getPlaylistList("name", true, true)));
        db.removeSongOutFavorite(b.getId());
        assertFalse(db.isExistSongInFavorites(b.getId()));

        // deleting the playlist takes its entries along
        assertTrue(db.deletePlayList(stored));
        assertFalse(db.isExistSongInPlayList(a.getId(), stored.getId()));
        assertNull(db.getPlaylistByName("Road"));
    }

    @Test
    public void songListsAreSortedEitherWay() {
        DataManager.getInstance().init(context);
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        db.saveSongs(Arrays.asList(song(1, "a", "X", 3000), song(2, "b", "X", 1000), song(3, "c", "Y", 2000)));

        // Album X holds a (3000 ms) and b (1000 ms), so duration ascending gives "b a" and false
        // reverses it to "a b".
        assertEquals("b a", titles(db.getSongListInAlbum("X", SongSort.DURATION, true)));
        assertEquals("a b", titles(db.getSongListInAlbum("X", SongSort.DURATION, false)));
        // All three songs share the artist, so name with false gives c, b, a.
        assertEquals("c b a", titles(db.getSongListOfArtist("Artist", SongSort.NAME, false)));
        // Album descending puts Y before X, so c, the only song in Y, comes first.
        assertEquals("c", db.getSongList(SongSort.ALBUM, false).get(0).title);
    }
}
