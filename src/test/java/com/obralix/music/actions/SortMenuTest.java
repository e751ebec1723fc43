/*
 * Tests SortMenu, the popup where a list kind ("SONG", "ALBUM" or "PLAYLIST") gets its sort field
 * and direction. open shows a new popup anchored to a detached view and fetches it from
 * ShadowPopupMenu, and click calls the popup's item listener directly with the item, as a tap
 * would. The choices are read back from PreferenceHelper, and song choices also through the
 * MessageEvents that the Events subscriber collects from the default EventBus.
 */
package com.obralix.music.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortMenuTest {
    public static class Events {
        final List<EventType> types = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            types.add(event.getType());
        }
    }

    private PopupMenu open(Activity activity, String kind) {
        new SortMenu(activity).show(new View(activity), kind);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void click(PopupMenu popup, int itemId) {
        // This goes straight to the registered listener, so the item's visibility plays no part in
        // the click.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void songSortIsStoredAndPosted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The try/finally always unregisters, so a failed assertion cannot leave this subscriber
        // on the shared default bus.
        try {
            PopupMenu popup = open(activity, "SONG");
            Menu menu = popup.getMenu();
            // With nothing stored yet, the menu starts at name, ascending.
            assertTrue(menu.findItem(R.id.sort_by_name).isChecked());
            assertTrue(menu.findItem(R.id.sort_ascending).isChecked());
            click(popup, R.id.sort_by_artist);
            // The second choice goes through a newly opened popup, the way a user would reopen the
            // menu.
            click(open(activity, "SONG"), R.id.sort_descending);

            assertEquals(SongSort.ARTIST, PreferenceHelper.getSongSortType(activity));
            // false is the stored value after sort_descending was chosen.
            assertFalse(PreferenceHelper.getSongSortOrder(activity));
            assertTrue(open(activity, "SONG").getMenu().findItem(R.id.sort_by_artist).isChecked());
            // One event is posted per click, so there are two, and the one for the direction
            // change is SONG_SORT.
            assertEquals(2, events.types.size());
            assertEquals(EventType.SONG_SORT, events.types.get(1));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void albumAndPlaylistOfferTheirFieldsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Menu album = open(activity, "ALBUM").getMenu();
        assertTrue(album.findItem(R.id.sort_by_artist).isVisible());
        // Duration is hidden for albums, while artist is offered.
        assertFalse(album.findItem(R.id.sort_by_duration).isVisible());
        PopupMenu playlist = open(activity, "PLAYLIST");
        assertFalse(playlist.getMenu().findItem(R.id.sort_by_album).isVisible());
        click(playlist, R.id.sort_descending);
        // The playlist direction has its own preference, and the song sort field keeps its default
        // of NAME.
        assertFalse(PreferenceHelper.getPlaylistSortOrder(activity));
        assertEquals(SongSort.NAME, PreferenceHelper.getSongSortType(activity));
    }
}
