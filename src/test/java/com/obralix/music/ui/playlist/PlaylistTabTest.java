/*
 * Drives the app under Robolectric on a fixed 360x640dp xhdpi screen, using real clicks from a
 * fresh start, to check the Playlists tab, a playlist's detail list, the picker that adds songs or
 * playlists to playlists, and the add-songs screen. Each test starts the main activity, moves the
 * pager with tab(), and finds rows by their shown text through row(), texts() and titles().
 * Dialogs, popups and toasts are read through Robolectric shadows, always the latest one, so each
 * step opens its dialog or popup just before reading it. After each action, run() advances the
 * main looper and calls AppRun.settle(), so assertions see updated lists. Activities the app asks
 * for are built by startedBy() from the next started intent.
 */
package com.obralix.music.ui.playlist;

import static com.obralix.music.ui.main.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.actions.SongMenuPopup;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.main.MainPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Playlists tab, a playlist's screen and the two add-songs screens, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaylistTabTest {

    @Test
    public void tabListsBuiltInsFirstCreatesSearchesSortsAndSwitchesToGrid() throws Exception {
        MainActivity main = start();
        View tab = tab(main, 3);
        RecyclerView list = tab.findViewById(R.id.rv_playlist);
        // Seven texts come before the user section: the Quick lists header plus a name and a count
        // for each of the three built-ins. A count of zero is shown as "0 song".
        assertEquals(Arrays.asList("Quick lists (3)", "Favorites", "0 song", "Recently added", "3 songs", "History",
                "0 song", "My playlists (0)"), texts(list));

        // an empty name and a taken one are refused with their messages, the dialog stays
        create(main, " ");
        assertEquals(main.getString(R.string.enter_valid_playlist_name), ShadowToast.getTextOfLatestToast());
        // The refused dialog is dismissed by hand so that the next create() opens a fresh dialog,
        // which getLatestDialog() then returns.
        ShadowDialog.getLatestDialog().dismiss();
        create(main, "Road");
        create(main, "Jazz mix");
        create(main, "Road");
        assertEquals(main.getString(R.string.playlist_exists), ShadowToast.getTextOfLatestToast());
        // A duplicate name keeps the dialog open, unlike a successful create, which closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // subList(7, 12) skips the seven Quick lists texts. Index 7 is the user header and 8 to 11
        // are two name/count pairs, with "Jazz mix" ahead of "Road" in ascending order.
        assertEquals(Arrays.asList("My playlists (2)", "Jazz mix", "0 song", "Road", "0 song"), texts(list).subList(7, 12));
        // The title counts built-ins and user playlists together: 3 + 2 = 5.
        assertEquals("Playlist (5)", ((TextView) tab.findViewById(R.id.tv_PlayListSearch_Title)).getText().toString());
        // An empty playlist still gets a drawable for its art.
        assertNotNull(((ImageView) row(list, "Road").findViewById(R.id.iv_playlist_art)).getDrawable());

        tab.findViewById(R.id.ib_PlayList_Search).performClick();
        ((TextView) tab.findViewById(R.id.actv_searchQuery)).setText("jaz");
        // The filter is checked only after the looper has been idled, so the wait comes before
        // reading the list.
        run(400);
        assertEquals(Arrays.asList("Jazz mix", "0 song"), texts(list).subList(2, 4));
        // Only four texts remain, with the match's name and count at positions 2 and 3.
        assertEquals(4, texts(list).size());
        tab.findViewById(R.id.btnClearSearch).performClick();
        run(400);
        // Clearing the query restores all twelve texts, the same as before the search.
        assertEquals(12, texts(list).size());

        tab.findViewById(R.id.btnSortList).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.sort_descending));
        run(400);
        // Descending order swaps only the user playlists at indexes 8 to 11. The Quick lists
        // section keeps its place.
        assertEquals(Arrays.asList("Road", "0 song", "Jazz mix", "0 song"), texts(list).subList(8, 12));

        main.findViewById(R.id.fabMenuItemSwitchToGrid).performClick();
        run(400);
        // The grid uses two spans at this screen width. The unchanged text count shows that no row
        // is lost in the switch.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(12, texts(list).size());
    }

    @Test
    public void aPlaylistShowsItsSongsPlaysThemTakesAndLosesSongsAndSavesACopy() throws Exception {
        MainActivity main = start();
        tab(main, 3);
        create(main, "Road");
        // the song menu of the songs tab adds Beta to Road
        row(tab(main, 0).findViewById(R.id.rvSongs), "Beta").findViewById(R.id.ibItemSongMore).performClick();
        // From the songs tab, this menu entry starts the playlist picker, which startedBy() then
        // builds.
        popup().findViewById(R.id.content_add_to_playlist).performClick();
        Activity picker = startedBy(main);
        row(picker.findViewById(R.id.rv_song_to_pl_data), "Road").performClick();
        shadowOf(picker).clickMenuItem(R.id.action_add_done);
        run(300);
        assertEquals(main.getString(R.string.add_song_to_playlist_successfully), ShadowToast.getTextOfLatestToast());
        // A successful add finishes the picker and shows a success toast.
        assertTrue(picker.isFinishing());

        RecyclerView list = tab(main, 3).findViewById(R.id.rv_playlist);
        assertEquals(Arrays.asList("Road", "1 song"), texts(row(list, "Road")));
        row(list, "Road").performClick();
        run(300);
        // Opening a playlist replaces the list with its detail view and hides the create button.
        assertEquals(View.GONE, main.findViewById(R.id.fabCreatePlaylist).getVisibility());
        RecyclerView details = main.findViewById(R.id.rv_pl_detail);
        assertEquals(Arrays.asList("Road", "Beta"), Arrays.asList(text(main, R.id.tv_pl_detail_title), titles(details).get(0)));

        // the add screen offers only the songs not in Road; several are added at once
        main.findViewById(R.id.iv_pl_detail_add).performClick();
        Activity adder = startedBy(main);
        assertEquals("Add songs to \"Road\"", ((Toolbar) adder.findViewById(R.id.toolbar_song_to_pl)).getTitle());
        RecyclerView offered = adder.findViewById(R.id.rv_song_to_pl_data);
        // Beta is already in Road, so only Alpha and Gamma are offered.
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(offered));
        shadowOf(adder).clickMenuItem(R.id.action_add_done);
        // Done with nothing selected only shows a toast. The screen stays open, which lets the
        // next lines keep using it.
        assertEquals(main.getString(R.string.select_songs), ShadowToast.getTextOfLatestToast());
        row(offered, "Alpha").performClick();
        // A song can be selected by tapping its row or its checkbox. Both are used here so that
        // each path is covered.
        row(offered, "Gamma").findViewById(R.id.cbItemSongSelected).performClick();
        shadowOf(adder).clickMenuItem(R.id.action_add_done);
        run(300);
        assertTrue(adder.isFinishing());
        // The detail list shows all three songs in ascending order, with the new ones placed
        // around Beta.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(details));

        // the chosen sort orders the songs; a tap plays them from the tapped one
        main.findViewById(R.id.iv_pl_detail_sort).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.sort_descending));
        run(300);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(details));
        row(details, "Beta").performClick();
        run(300);
        // The tapped song plays, and the whole shown list of three becomes the queue.
        assertEquals("Beta", MusicPlayer.getCurrentSong().getTitle());
        assertEquals(3, MusicPlayer.getPlayingQueue().size());

        // the song menu of a playlist removes the song from it
        row(details, "Beta").findViewById(R.id.ibItemSongMore).performClick();
        // The same view id that adds from the songs tab removes the song when the menu comes from
        // a playlist.
        popup().findViewById(R.id.content_add_to_playlist).performClick();
        run(300);
        assertEquals(Arrays.asList("Gamma", "Alpha"), titles(details));

        main.findViewById(R.id.iv_pl_more).performClick();
        popup().findViewById(R.id.ll_pl_pu_play_next).performClick();
        run(300);
        // Play next leaves the queue holding exactly the playlist's remaining songs, in their
        // shown order.
        assertEquals(Arrays.asList("Gamma", "Alpha"), queued(MusicPlayer.getPlayingQueue()));
        main.findViewById(R.id.iv_pl_more).performClick();
        // This entry opens a save-copy dialog whose name is filled in from the playlist's name.
        popup().findViewById(R.id.ll_pl_pu_queue).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Copy of Road", dialog.getInputEditText().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        run(300);
        assertEquals(main.getString(R.string.playlist_saved), ShadowToast.getTextOfLatestToast());
        // Saving the copy closes the detail view and shows the tab's list again with its create
        // button.
        assertNull(main.findViewById(R.id.rv_pl_detail));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabCreatePlaylist).getVisibility());
        // The copy holds the same two songs and sorts ahead of "Road".
        assertEquals(Arrays.asList("Copy of Road", "2 songs", "Road", "2 songs"), texts(list).subList(8, 12));
    }

    @Test
    public void menusAddTheirSongsToPickedPlaylistsAndRenameAndDeleteAPlaylist() throws Exception {
        MainActivity main = start();
        RecyclerView list = tab(main, 3).findViewById(R.id.rv_playlist);
        create(main, "Road");
        create(main, "Mix");
        // the menus of an album (2 songs, to both), an artist (1 more) and a folder (already in) add to the picked ones
        Object[] items = {new Album(1, "Blue", "Ann", 2, null), new Artist("Bob", 1, 1, null),
                DataManager.getInstance().getGreenDAOHelper().getFoldersList().get(0)};
        for (Object item : items) {
            new SongMenuPopup(main).show(list, item);
            popup().findViewById(R.id.add_to_playlist).performClick();
            Activity picker = startedBy(main);
            shadowOf(picker).clickMenuItem(R.id.action_add_done);
            // Done with no playlist picked gives the select_playlist toast and leaves the picker
            // open.
            assertEquals(main.getString(R.string.select_playlist), ShadowToast.getTextOfLatestToast());
            row(picker.findViewById(R.id.rv_song_to_pl_data), "Road").performClick();
            // Only the album's songs also go to Mix. The artist and folder go to Road alone.
            if (item == items[0]) row(picker.findViewById(R.id.rv_song_to_pl_data), "Mix").performClick();
            shadowOf(picker).clickMenuItem(R.id.action_add_done);
            run(300);
        }
        // Road has 2 songs from the album, plus 1 from the artist, plus 0 new from the folder, for
        // 3. Mix has only the album's 2.
        assertEquals(Arrays.asList("Mix", "2 songs", "Road", "3 songs"), texts(list).subList(8, 12));

        // a playlist's menu: its own row cannot be picked
        row(list, "Road").findViewById(R.id.ib_item_playlist_more).performClick();
        popup().findViewById(R.id.add_to_playlist).performClick();
        Activity picker = startedBy(main);
        assertEquals("Add \"Road\" to playlist", ((Toolbar) picker.findViewById(R.id.toolbar_song_to_pl)).getTitle());
        RecyclerView targets = picker.findViewById(R.id.rv_song_to_pl_data);
        row(targets, "Road").performClick();
        // Picking the source playlist as its own target is refused with a toast.
        assertEquals(main.getString(R.string.same_playlist_not_allowed), ShadowToast.getTextOfLatestToast());
        // the picker's own create button: the new playlist is listed at once
        picker.findViewById(R.id.fab_create_playlist).performClick();
        MaterialDialog created = (MaterialDialog) ShadowDialog.getLatestDialog();
        created.getInputEditText().setText("Late");
        created.getActionButton(DialogAction.POSITIVE).performClick();
        // The picker's create button adds "Late" to the picker list at once, so it can be tapped
        // on the next line.
        run(300);
        row(targets, "Late").performClick();
        row(targets, "Mix").performClick();
        shadowOf(picker).clickMenuItem(R.id.action_add_done);
        run(300);
        // Mix goes from 2 to 3 songs after receiving Road's 3, so only the song it lacked is
        // added. Late, which started empty, gets all 3.
        assertEquals(Arrays.asList("Late", "3 songs", "Mix", "3 songs", "Road", "3 songs"), texts(list).subList(8, 14));

        row(list, "Road").findViewById(R.id.ib_item_playlist_more).performClick();
        popup().findViewById(R.id.rename).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Trip");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        run(300);
        row(list, "Mix").findViewById(R.id.ib_item_playlist_more).performClick();
        popup().findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        run(300);
        // After renaming Road to Trip and deleting Mix, the header counts 2 and Trip sorts after
        // Late.
        assertEquals(Arrays.asList("My playlists (2)", "Late", "3 songs", "Trip", "3 songs"), texts(list).subList(7, 12));
    }

    @Test
    public void rebuiltPlaylistPagesFollowChangesAndAPageLeftWithoutViewSavesItsState() throws Exception {
        AppRun.addSongs();
        // The controller is kept so that the lifecycle can be driven to pause, save and stop at
        // the end.
        ActivityController<MainActivity> app = AppRun.start();
        MainActivity main = app.get();
        tab(main, 3);
        create(main, "Road");
        row(main.findViewById(R.id.rv_playlist), "Road").performClick();
        run(300);
        // a change of the tabs in the settings builds the pages' views again
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        run(300);

        main.findViewById(R.id.iv_pl_detail_add).performClick();
        Activity adder = startedBy(main);
        row(adder.findViewById(R.id.rv_song_to_pl_data), "Alpha").performClick();
        shadowOf(adder).clickMenuItem(R.id.action_add_done);
        run(300);
        // The add reaches the detail list rebuilt after the tab-change event.
        assertEquals(Collections.singletonList("Alpha"), titles(main.findViewById(R.id.rv_pl_detail)));
        main.onBackPressed();
        run(300);
        // Back returns to the playlist list, which already shows the new count.
        assertEquals(Arrays.asList("Road", "1 song"), texts(row(main.findViewById(R.id.rv_playlist), "Road")));

        // with Playlists hidden its page keeps no view, and the app still saves its state
        PreferenceHelper.setMainTabs(main, new Integer[]{0, 1, 5});
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        run(300);
        // With the tab hidden, no playlist list can be found in the activity.
        assertNull(main.findViewById(R.id.rv_playlist));
        // The state is saved into a fresh Bundle. The check is that pausing, saving and stopping
        // finish without an exception.
        app.pause().saveInstanceState(new Bundle()).stop();
    }

    @Test
    public void playedAndFavouriteSongsAndPlaylistsStayAfterARestart() throws Exception {
        MainActivity main = start();
        tab(main, 3);
        create(main, "Road");
        RecyclerView songs = tab(main, 0).findViewById(R.id.rvSongs);
        row(songs, "Gamma").performClick();
        // Tapping Gamma plays it, which makes it the first History entry.
        run(500);
        // The album menu adds both of the album's songs to Favorites.
        new SongMenuPopup(main).show(songs, new Album(1, "Blue", "Ann", 2, null));
        popup().findViewById(R.id.add_to_favorites).performClick();
        run(300);
        // the shown History row follows what the mini player plays
        RecyclerView shown = tab(main, 3).findViewById(R.id.rv_playlist);
        assertEquals(Arrays.asList("History", "1 song"), texts(row(shown, "History")));
        main.findViewById(R.id.iv_playing_prev).performClick();
        run(500);
        // Going to the previous song adds a second History entry, and the row already on screen
        // updates without being rebuilt.
        assertEquals(Arrays.asList("History", "2 songs"), texts(row(shown, "History")));
        MusicPlayer.pause();
        main.finish();

        // a new process: the application opens the stored library again
        DataManager.getInstance().init(main.getApplicationContext());
        MainActivity again = AppRun.start().get();
        RecyclerView list = tab(again, 3).findViewById(R.id.rv_playlist);
        // Favorites and History keep their two songs each, and Road is still there with no songs.
        assertEquals(Arrays.asList("Quick lists (3)", "Favorites", "2 songs", "Recently added", "3 songs", "History",
                "2 songs", "My playlists (1)", "Road", "0 song"), texts(list));
        row(list, "History").performClick();
        run(300);
        // History lists Beta before Gamma, the reverse of the order they were played.
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(again.findViewById(R.id.rv_pl_detail)));
        again.onBackPressed();
        run(300);
        row(list, "Favorites").performClick();
        run(300);
        // Favorites holds the album's two songs.
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(again.findViewById(R.id.rv_pl_detail)));
    }

    /**
     * Each test starts from AppRun.addSongs() and a newly started main activity. The tests expect
     * songs titled Alpha, Beta and Gamma.
     */
    private static MainActivity start() throws Exception {
        AppRun.addSongs();
        return AppRun.start().get();
    }

    /** Shows the tab at the position and returns its view. */
    private static View tab(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.pager_main);
        pager.setCurrentItem(position);
        // The wait lets the page change and the fragment's view settle before the view is read.
        run(400);
        // The adapter's fragment at the same position supplies the returned view.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Creates a playlist from the tab's FAB menu, as a user types the name. */
    private static void create(MainActivity main, String name) {
        // The dialog is read right after the click so that the latest dialog is the one this click
        // opened.
        main.findViewById(R.id.fabMenuItemCreatePlaylist).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        run(300);
    }

    private static void run(long ms) {
        // The main looper's clock is advanced by ms so that delayed work posted to it runs, and
        // then AppRun.settle() is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppRun.settle();
    }

    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is an exact text of the row, not a substring. The first matching row wins.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The error lists every shown text, to show what the list held instead.
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static View popup() {
        // The latest popup window in the application is the one opened by the click just before.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Starts the activity the app asked for, as the system does. */
    private static Activity startedBy(Activity from) throws Exception {
        // The intent is taken from the activity's queue of started intents, so each call uses the
        // next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component name and cast to an Activity type.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume with the same intent, so it
        // reads its extras as it would on a device.
        Activity started = Robolectric.buildActivity(type, intent).setup().get();
        run(300);
        return started;
    }

    /**
     * The view with this id is read as a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The song titles a song list shows. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each attached row must have a song title view, or this call fails.
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvItemSongTitle)).getText().toString());
        }
        return out;
    }

    private static List<String> queued(List<Song> songs) {
        List<String> out = new ArrayList<>();
        // Titles keep the queue's order, so the comparison also checks the order.
        songs.forEach(song -> out.add(song.getTitle()));
        return out;
    }
}
