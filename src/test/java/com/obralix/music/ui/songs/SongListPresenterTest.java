/*
 * Checks SongListPresenter without any UI. Songs are written straight into the DAO, the
 * hide-short-songs preference is set, and a dynamic proxy implements SongsView to record the
 * titles of each showSongs call. The first reload runs with hiding on. The preference is then
 * turned off, and onComplete, the end of a scan, must trigger a second load that shows both songs.
 */
package com.obralix.music.ui.songs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongListPresenterTest {

    @Test
    public void shortSongsStayHiddenAndAScanReloadsTheList() {
        Context context = RuntimeEnvironment.getApplication();
        // DataManager is a singleton and must be initialised with a context before its DAO is
        // used.
        DataManager.getInstance().init(context);
        DataManager.getInstance().getGreenDAOHelper().saveSongs(Arrays.asList(
                new Song(1, "Jingle", 1, 2000, 20000, "/music/jingle.mp3", 1, 7, "Album", 8, "Artist"),
                new Song(2, "Song", 1, 2000, 200000, "/music/song.mp3", 1, 7, "Album", 8, "Artist")));
        PreferenceHelper.setHideSongEnabled(context, true);
        // With hiding on at 30000 ms, the expected list shows that only Jingle is filtered out of
        // the first load.
        PreferenceHelper.setHideSongDuration(context, 30000);

        List<String> shown = new ArrayList<>();
        // The proxy answers every SongsView call with null and records only showSongs, joining
        // titles with single spaces, for example "Jingle Song".
        SongsView view = (SongsView) Proxy.newProxyInstance(SongsView.class.getClassLoader(), new Class[]{SongsView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showSongs")) {
                        StringBuilder titles = new StringBuilder();
                        for (Song song : (List<Song>) args[0]) titles.append(song.title).append(' ');
                        shown.add(titles.toString().trim());
                    }
                    return null;
                });
        SongListPresenter presenter = new SongListPresenter(context);
        presenter.attachView(view);
        try {
            presenter.reloadSongs();
            // Turning hiding off before onComplete makes the second load differ from the first,
            // which proves the load reread the preference.
            PreferenceHelper.setHideSongEnabled(context, false);
            // the end of a pull-to-refresh scan reloads the list through SONG_LIST_CHANGED
            presenter.onComplete(new ArrayList<>());
            // The reload after onComplete is posted, so the main looper is idled before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("Song", "Jingle Song"), shown);
        } finally {
            // Detaching in finally unbinds the presenter even when an assertion fails.
            presenter.detachView();
        }
    }
}
