/*
 * Tests AlbumPresenter against a hand-made AlbumView that records the albums it is given and the
 * grid flag it receives. The IO scheduler is swapped for trampoline, so the loading work runs on
 * the calling thread, and idling the main looper delivers the results to the view. The single test
 * saves three songs, loads albums, then changes the sort preferences and posts the sort event, and
 * finally switches to grid mode and posts the grid event.
 */
package com.obralix.music.ui.album.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AlbumPresenterTest {
    /**
     * The application context, shared by DataManager, the presenter and the preference writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Album> shown = new ArrayList<>();
    private Boolean gridMode;

    /**
     * Only showAlbums and updateLayoutMode record anything; the other callbacks are not used here.
     */
    private final AlbumView view = new AlbumView() {
        public void showAlbums(List<Album> albums) {
            shown.clear();
            shown.addAll(albums);
        }

        public void updateLayoutMode(boolean isGridMode) {
            gridMode = isGridMode;
        }

        public void openAlbumDetails(Album album) {
        }

        public void showAlbumMenu(View anchorView, Album album, int position) {
        }
    };

    @After
    public void tearDown() {
        // The Rx hooks are global, so the trampoline handler is reset so it cannot leak into other
        // tests.
        RxJavaPlugins.reset();
    }

    private static Song song(int id, String album, String artist) {
        return new Song(id, "t" + id, 1, 2000, 1000, "/music/" + id + ".mp3", id, id, album, id, artist);
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        // Produces "name:count" pairs joined by spaces, for example "Alpha:2 beta:1"; trim drops
        // the trailing space.
        for (Album album : shown) sb.append(album.getAlbumName()).append(':').append(album.getNoOfTracks()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void groupsSongsIntoSortedAlbumsAndFollowsSortAndGridSettings() {
        // The handler has to be set before loading so the presenter's IO work runs at once.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        DataManager.getInstance().init(context);
        DataManager.getInstance().getGreenDAOHelper().saveSongs(Arrays.asList(
                song(1, "beta", "Zed"), song(2, "Alpha", "Amy"), song(3, "Alpha", "Amy")));
        AlbumPresenter presenter = new AlbumPresenter(context);
        presenter.attachView(view);

        presenter.loadAlbums();
        shadowOf(Looper.getMainLooper()).idle();
        // The two Alpha songs form one album of two tracks, and the albums come in name order.
        assertEquals("Alpha:2 beta:1", names());

        // the sort menu's choice: by artist, descending
        PreferenceHelper.setAlbumSortType(context, SongSort.ARTIST);
        PreferenceHelper.setAlbumSortOrder(context, false);
        EventBus.getDefault().post(new MessageEvent(EventType.ALBUM_SORT));
        shadowOf(Looper.getMainLooper()).idle();
        // The artists sort descending, Zed before Amy, so beta now comes first.
        assertEquals("beta:1 Alpha:2", names());

        // the settings' grid/list switch
        PreferenceHelper.setAlbumGridMode(context, true);
        EventBus.getDefault().post(new MessageEvent(EventType.GRID_VIEWS));
        // There is no looper idle before this check, so the flag has to reach the view while the
        // event is posted.
        assertTrue(gridMode);
        presenter.detachView();
    }
}
