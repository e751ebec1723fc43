/*
 * Robolectric tests of the main screen's Folders tab, run against the songs and folders that
 * AppRun sets up (Rock with Alpha and Beta, Jazz with Gamma). Each test starts the app through
 * openFoldersTab, keeps its controller in the shared app field so that tearDown can destroy it,
 * and then drives the UI by clicking rows, popup menus and dialogs, calling AppRun.settle after
 * each step. They cover the folder list and its detail view, the folder menu, renaming and
 * deleting on disk and in the database, excluding, and the file tree behind the switch with its
 * back navigation. The private helpers read the visible rows' texts, the avatar resources and the
 * playing queue.
 */
package com.obralix.music.ui.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.TestAudio;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.song.SongToPlaylistActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FoldersTabTest {
    /**
     * Set by openFoldersTab and used by tearDown, so each test must call openFoldersTab before it
     * ends.
     */
    private ActivityController<MainActivity> app;

    // A screen left open would still hear the next test's folder events.
    @After
    public void tearDown() {
        app.pause().stop().destroy();
    }

    @Test
    public void foldersTabListsTheFoldersAndATappedFolderShowsItsSortedSongsThatPlay() throws Exception {
        MainActivity main = openFoldersTab();
        RecyclerView folders = main.findViewById(R.id.rv_folders);
        String music = AppRun.musicDir().getAbsolutePath();
        // Each row gives three strings: name, path and date. The date is the last-modified time
        // openFoldersTab sets on both folders.
        assertEquals(Arrays.asList("Jazz", music + "/Jazz", "04/03/2020", "Rock", music + "/Rock", "04/03/2020"),
                rows(folders));
        assertEquals(R.drawable.ic_folder, avatar(folders, 0));

        // Rows are in name order, Jazz then Rock, so row 1 opens Rock.
        folders.getChildAt(1).findViewById(R.id.rl_folder).performClick();
        AppRun.settle();
        RecyclerView songs = main.findViewById(R.id.rvFolderDetail);
        assertEquals(music + "/Rock", ((TextView) main.findViewById(R.id.tvFolderDetailTitle)).getText().toString());
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(songs));
        main.findViewById(R.id.sort).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called directly with the descending
        // item.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.sort_descending));
        AppRun.settle();
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(songs));

        // After the descending sort, row 1 is Alpha, so Alpha must be the song that plays.
        songs.getChildAt(1).performClick();
        AppRun.settle();
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Alpha", MusicPlayer.getCurrentSong().getTitle());
    }

    @Test
    public void rebuiltFolderListAndOpenFolderStillFollowChanges() throws Exception {
        MainActivity main = openFoldersTab();
        ((RecyclerView) main.findViewById(R.id.rv_folders)).getChildAt(1).findViewById(R.id.rl_folder).performClick();
        AppRun.settle();
        // a change of the tabs in the settings builds the pages' views again
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        AppRun.settle();
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(4, false);
        AppRun.settle();

        main.findViewById(R.id.sort).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.sort_descending));
        AppRun.settle();
        // The sort must still act on the Rock detail view that was open before the pages were
        // rebuilt.
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(main.findViewById(R.id.rvFolderDetail)));

        main.onBackPressed();
        AppRun.settle();
        // Excluding row 1 must also update the avatar in the rebuilt list, which shows the list
        // still gets folder events.
        menu(main, 1, R.id.exclude_folder);
        assertEquals(R.drawable.ic_exclude, avatar(main.findViewById(R.id.rv_folders), 1));
    }

    @Test
    public void aFolderLeftEmptyAndLeftByTheUserClosesNothingMore() throws Exception {
        MainActivity main = openFoldersTab();
        ((RecyclerView) main.findViewById(R.id.rv_folders)).getChildAt(0).findViewById(R.id.rl_folder).performClick();
        AppRun.settle();
        RecyclerView songs = main.findViewById(R.id.rvFolderDetail);
        assertEquals(Arrays.asList("Gamma"), titles(songs));
        songs.getChildAt(0).findViewById(R.id.ibItemSongMore).performClick();
        // The song's more button opens a popup window, not a menu, so the delete entry is found in
        // its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.content_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        assertEquals(0, songs.getChildCount());

        // the user goes back before the emptied screen closes itself
        main.onBackPressed();
        AppRun.settle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Moves the looper on by 300 ms so that any delayed close of the emptied screen would have
        // run; no new dialog and no finishing activity may follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void folderMenuPlaysQueuesSharesAndAddsTheFoldersSongs() throws Exception {
        MainActivity main = openFoldersTab();
        // play_container queues Rock's songs in their listed order and starts playing.
        menu(main, 1, R.id.play_container);
        assertEquals(Arrays.asList("Alpha", "Beta"), queue());
        assertTrue(MusicPlayer.isPlaying());
        menu(main, 0, R.id.play_next);
        menu(main, 0, R.id.add_to_queue);
        // play_next puts Gamma right after the playing Alpha, and add_to_queue adds Gamma again at
        // the end: Alpha, Gamma, Beta, Gamma.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Gamma"), queue());
        menu(main, 1, R.id.shuffle_container);
        // Shuffle order is random, so only the set of titles is compared.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(queue()));

        menu(main, 1, R.id.share);
        // Sharing starts a chooser; the send intent itself is carried in its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One stream is expected for each of Rock's two songs.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(main, 1, R.id.add_to_playlist);
        assertEquals(SongToPlaylistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        menu(main, 1, R.id.add_to_favorites);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        assertEquals(2, db.getSongListOfPlaylist(db.getFavoritesPlaylist().getId(), null, true).size());
    }

    @Test
    public void folderMenuExcludesShowsRenamesAndDeletesTheFolder() throws Exception {
        MainActivity main = openFoldersTab();
        RecyclerView folders = main.findViewById(R.id.rv_folders);
        ViewGroup songs = main.findViewById(R.id.rvSongs);
        menu(main, 1, R.id.exclude_folder);
        assertEquals(R.drawable.ic_exclude, avatar(folders, 1));
        // Excluding Rock takes its two songs off the songs tab, leaving 1 row; the tab updates
        // later, so this polls for up to 5000 ms.
        assertTrue(AppRun.waitUntil(() -> songs.getChildCount() == 1, 5000));
        // The same menu item again shows the folder again: the avatar goes back to the folder icon
        // and all 3 songs return.
        menu(main, 1, R.id.exclude_folder);
        assertEquals(R.drawable.ic_folder, avatar(folders, 1));
        assertTrue(AppRun.waitUntil(() -> songs.getChildCount() == 3, 5000));

        File music = AppRun.musicDir();
        menu(main, 1, R.id.rename);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Stone");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        // Renaming moves the folder on disk: the files are under Stone and Rock no longer exists.
        assertTrue(new File(music, "Stone/a.wav").isFile() && !new File(music, "Rock").exists());
        // Index 3 is the second row's name (three strings per row), so Stone still sorts after
        // Jazz.
        assertEquals("Stone", rows(folders).get(3));
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        // The stored song path has to follow the rename for the lookup by the new path to find the
        // row.
        assertEquals(music + "/Stone/b.wav", db.getSongByPath(music + "/Stone/b.wav").getData());

        menu(main, 0, R.id.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        assertTrue(!new File(music, "Jazz").exists() && db.getSongByPath(music + "/Jazz/c.wav") == null);
        // With Jazz deleted, Stone is the only row, so its name and path come first.
        assertEquals(Arrays.asList("Stone", music + "/Stone"), rows(folders).subList(0, 2));
        assertEquals(1, folders.getChildCount());
        assertTrue(AppRun.waitUntil(() -> songs.getChildCount() == 2, 5000));
    }

    @Test
    public void renameMovesAFolderLeftWithoutSongsAndReportsARenameTheDatabaseRefuses() throws Exception {
        File music = AppRun.musicDir();
        // Pop is written before the app starts, so its song is in the library and it is listed as
        // a third folder.
        TestAudio.wav(new File(music, "Pop/a.wav"), "Pop", "Hits", "Cy", 1, 2020);
        MainActivity main = openFoldersTab();
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        // Gamma, the Jazz folder's one song, is deleted on the songs tab; the folder stays listed
        RecyclerView songs = main.findViewById(R.id.rvSongs);
        // The songs tab's rows are in an order not fixed here, so Gamma's row is found by its
        // title.
        songs.getChildAt(titles(songs).indexOf("Gamma")).findViewById(R.id.ibItemSongMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.content_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        // Row 0 is Jazz, which now has no songs; it must still be renamed on disk and in the
        // folder table.
        menu(main, 0, R.id.rename);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Cool");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        assertTrue(new File(music, "Cool").isDirectory());
        assertEquals(music + "/Cool", db.getFoldersList().get(0).getPath());

        // Pop went outside the app, its song row stays until a full scan: Rock's a.wav can't take its path
        assertTrue(new File(music, "Pop/a.wav").delete() && new File(music, "Pop").delete());
        // Row 2 is Rock, sorted after Cool and Pop; renaming it to Pop collides with the song row
        // Pop still has.
        menu(main, 2, R.id.rename);
        rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Pop");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // The refusal is reported with a toast, polled for up to 5000 ms, and the rename dialog
        // must be closed.
        assertTrue(AppRun.waitUntil(() -> main.getString(R.string.rename_pl_folder_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchOpensTheTreeWhoseFoldersOpenSongsPlayAndBackClimbsToTheList() throws Exception {
        MainActivity main = openFoldersTab();
        // a file that came after the scan is no song of the library
        TestAudio.wav(new File(AppRun.musicDir(), "Rock/new.wav"), "New", "Blue", "Ann", 3, 2019);
        SwitchCompat toTree = main.findViewById(R.id.sw_show_root);
        // A down and an up event toggle the switch the way a tap would, so its listeners run as
        // they would for a user.
        toTree.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toTree.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fr_tree_folder).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fr_folder_detail).getVisibility());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The tree opens at the external storage root, shown with a trailing slash.
        assertEquals(root + "/", ((TextView) main.findViewById(R.id.tv_current_path)).getText().toString());

        RecyclerView tree = main.findViewById(R.id.rv_folder);
        tap(tree, "Music");
        assertEquals(Arrays.asList("Jazz", "Rock"), names(tree));
        tap(tree, "Rock");
        // Files that are library songs show their titles; new.wav, added after the scan, shows its
        // file name.
        assertEquals(Arrays.asList("Alpha", "Beta", "new.wav"), names(tree));
        tap(tree, "new.wav");
        // Tapping a file that is not a library song starts no playback.
        assertFalse(MusicPlayer.isPlaying());
        tap(tree, "Beta");
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Beta", MusicPlayer.getCurrentSong().getTitle());
        // The queue holds only the folder's library songs, so new.wav is left out.
        assertEquals(Arrays.asList("Alpha", "Beta"), queue());

        // Each back press climbs one level, from Rock to Music to the root, and the last one
        // leaves the tree for the folder detail view.
        main.onBackPressed();
        AppRun.settle();
        assertEquals(Arrays.asList("Jazz", "Rock"), names(tree));
        main.onBackPressed();
        AppRun.settle();
        assertTrue(names(tree).contains("Music"));
        main.onBackPressed();
        AppRun.settle();
        assertEquals(View.GONE, main.findViewById(R.id.fr_tree_folder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fr_folder_detail).getVisibility());
    }

    /** The app started on songs in the folders Rock and Jazz (dated 4 March 2020), on its Folders tab. */
    private MainActivity openFoldersTab() throws Exception {
        AppRun.addSongs();
        // GregorianCalendar months start at 0, so month 2 is March, shown on the rows as
        // 04/03/2020.
        long date = new GregorianCalendar(2020, 2, 4, 12, 0).getTimeInMillis();
        for (String folder : new String[]{"Rock", "Jazz"}) {
            new File(AppRun.musicDir(), folder).setLastModified(date);
        }
        app = AppRun.start();
        MainActivity main = app.get();
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(4, false);
        // Waits up to 10000 ms for both folder rows; its result is not checked, so a timeout shows
        // up in the first assertion that reads the list.
        AppRun.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.rv_folders)).getChildCount() >= 2, 10000);
        return main;
    }

    /** Opens the folder row's menu and taps the item. */
    private static void menu(MainActivity main, int row, int item) {
        RecyclerView folders = main.findViewById(R.id.rv_folders);
        folders.getChildAt(row).findViewById(R.id.ib_item_folder_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        AppRun.settle();
    }

    private static List<String> queue() {
        List<String> out = new ArrayList<>();
        for (Song song : MusicPlayer.getPlayingQueue()) out.add(song.getTitle());
        return out;
    }

    /** The names on the tree's rows: folder and file names, song titles. */
    private static List<String> names(RecyclerView tree) {
        // A measure spec of 0 is unspecified with size 0; the layout that follows gives the list
        // 1000 by 2000 px, so its rows are created.
        tree.measure(0, 0);
        tree.layout(0, 0, 1000, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView name = tree.getChildAt(i).findViewById(R.id.tv_title);
            // Song rows use a different title view from folder and file rows, so a row without
            // tv_title is read as a song row.
            if (name == null) name = tree.getChildAt(i).findViewById(R.id.tv_item_song_title);
            out.add(name.getText().toString());
        }
        return out;
    }

    private static void tap(RecyclerView tree, String name) {
        // A name that is not shown gives index -1 and no child, so the tap fails at once.
        tree.getChildAt(names(tree).indexOf(name)).performClick();
        AppRun.settle();
    }

    private static int avatar(RecyclerView folders, int row) {
        ImageView avatar = folders.getChildAt(row).findViewById(R.id.iv_item_folder_avatar);
        // The shadow reports the resource the drawable was loaded from, so tests compare it with
        // ids such as R.drawable.ic_folder.
        return shadowOf(avatar.getDrawable()).getCreatedFromResId();
    }

    private static List<String> titles(RecyclerView songs) {
        songs.measure(0, 0);
        songs.layout(0, 0, 1000, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < songs.getChildCount(); i++) {
            out.add(((TextView) songs.getChildAt(i).findViewById(R.id.tvItemSongTitle)).getText().toString());
        }
        return out;
    }

    /** Each folder row's name, path and date. */
    private static List<String> rows(RecyclerView folders) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            // Three strings per row, in this order: name, path and date.
            for (int id : new int[]{R.id.tv_item_folder_title, R.id.tv_item_folder_path, R.id.tv_item_folder_created}) {
                out.add(((TextView) folders.getChildAt(i).findViewById(id)).getText().toString());
            }
        }
        return out;
    }
}
