/*
 * Drives the Songs tab of MainActivity under Robolectric. It covers playing and marking rows,
 * shuffle, search, every sort key and order, the per-song menu, deletion on internal storage and
 * on an SD card, and pull-to-refresh scans. column, titles, marked and row read rows straight from
 * the RecyclerView's current children. tapMenu presses a row's more button and then an entry in
 * the popup it shows. Player state is checked through MusicPlayer's static queue and current song,
 * and waits use AppRun.waitUntil because list updates arrive asynchronously.
 */
package com.obralix.music.ui.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.TestAudio;
import com.obralix.music.data.models.Song;
import com.obralix.music.device.SdCard;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.ui.playlist.addsong.song.SongToPlaylistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tall screen lets every test row be laid out at once, which the child-based row readers rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class SongsFragmentTest {

    @Test
    public void listPlaysMarksShufflesSearchesSortsKeepsTheSortAndRefreshes() throws Exception {
        AppRun.addSongs();
        // Delta: album "Aqua", artist "Zoe", 3 s, the oldest file
        File delta = TestAudio.wav(new File(AppRun.musicDir(), "Pop/d.wav"), "Delta", "Aqua", "Zoe", 1, 2000, 3);
        delta.setLastModified(946684800000L);
        ActivityController<MainActivity> app = AppRun.start();
        MainActivity main = app.get();
        waitRows(main, 4);
        assertEquals("Songs (4)", ((TextView) main.findViewById(R.id.txtSearchTitle)).getText().toString());
        // The default order is by title; the artist and duration columns follow that order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), titles(main));
        assertEquals(Arrays.asList("Ann", "Ann", "Zoe", "Bob"), column(main, R.id.tvItemSongArtist));
        assertEquals(Arrays.asList("00:01", "00:01", "00:03", "00:01"), column(main, R.id.tvItemSongDuration));

        // tap plays the list from the row, and the row is marked; a tap on the playing row opens the player
        row(main, "Beta").performClick();
        AppRun.settle();
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Beta", MusicPlayer.getCurrentSong().getTitle());
        // Only Beta's row, the second one, shows the playing marker.
        assertEquals(Arrays.asList(false, true, false, false), marked(main));
        Thread.sleep(400); // the row's own tap debounce
        row(main, "Beta").performClick();
        // A second tap on the playing row launches the player for a result instead of restarting
        // playback.
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        main.findViewById(R.id.btnShuffleList).performClick();
        AppRun.settle();
        // Shuffle queues all four songs and keeps playback going.
        assertEquals(4, MusicPlayer.getPlayingQueue().size());
        assertTrue(MusicPlayer.isPlaying());

        // the toolbar search filters by title; clearing it brings every song back
        main.findViewById(R.id.ibSongSearch).performClick();
        TextView search = main.findViewById(R.id.actvSongSearchTrack);
        assertTrue(search.isShown());
        // "TA" matches Beta and Delta regardless of case; Alpha and Gamma contain no "ta".
        search.setText("TA");
        assertTrue(AppRun.waitUntil(() -> titles(main).equals(Arrays.asList("Beta", "Delta")), 5000));
        main.findViewById(R.id.clearSearch).performClick();
        assertTrue(AppRun.waitUntil(() -> titles(main).size() == 4, 5000));

        // each sort key and order: Delta's place
        int[] keys = {R.id.sort_by_name, R.id.sort_by_artist, R.id.sort_by_duration, R.id.sort_by_date, R.id.sort_by_album};
        List<Integer> places = new ArrayList<>();
        // Alpha, Beta and Gamma are one second long, by Ann, Ann and Bob. Delta is third by name
        // ascending (index 2) and second descending (1). It is last then first by artist (Zoe) and
        // by duration (3 s). It is first then last by date as the oldest file, and first then last
        // by album (Aqua).
        for (int key : keys) {
            for (int order : new int[]{R.id.sort_ascending, R.id.sort_descending}) {
                // Key and order are picked with two menu clicks, and the order applies to the key
                // just chosen.
                sortBy(main, key);
                sortBy(main, order);
                places.add(titles(main).indexOf("Delta"));
            }
        }
        assertEquals(Arrays.asList(2, 1, 3, 0, 3, 0, 0, 3, 0, 3), places);

        // album, descending, is kept over a restart
        app.pause().stop().destroy();
        MainActivity again = AppRun.start().get();
        waitRows(again, 4);
        // Album descending puts Gamma first and Delta, whose album is Aqua, last.
        assertEquals("Gamma", titles(again).get(0));
        assertEquals("Delta", titles(again).get(3));

        // pull to refresh scans: a file added to the music folder shows
        TestAudio.wav(new File(AppRun.musicDir(), "Pop/e.wav"), "Epsilon", "Zinc", "Ann", 2, 2000);
        SwipeRefreshLayout swipe = again.findViewById(R.id.swipeRefreshSongs);
        // The refresh listener is read by reflection from the layout's mListener field and called
        // directly, as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(AppRun.waitUntil(() -> titles(again).size() == 5, 10000));
        // Epsilon's album Zinc sorts first under the kept album-descending order.
        assertEquals("Epsilon", titles(again).get(0));
        // The spinner must be off once the scan finishes.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void songMenuPlaysQueuesSharesTellsSetsTheRingtoneAndOpensThePlaylistPicker() throws Exception {
        AppRun.addSongs();
        MainActivity main = AppRun.start().get();
        waitRows(main, 3);
        // Alpha's DAO record supplies its id, path and media cursor id for the share, ringtone and
        // picker checks.
        Song alpha = DataManager.getInstance().getGreenDAOHelper().getSongByPath(new File(AppRun.musicDir(), "Rock/a.wav").getPath());

        tapMenu(main, "Gamma", R.id.content_play);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Gamma", MusicPlayer.getCurrentSong().getTitle());
        // the playing song is neither queued nor played next again
        tapMenu(main, "Gamma", R.id.content_add_to_queue);
        assertEquals("This song is playing now.", ShadowToast.getTextOfLatestToast());
        tapMenu(main, "Gamma", R.id.content_play_next);
        // Neither refused request changed the queue, which still holds the three songs in order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), queue());
        tapMenu(main, "Alpha", R.id.content_add_to_queue);
        tapMenu(main, "Beta", R.id.content_play_next);
        // Queueing appends Alpha at the end, and play next inserts Beta right after the playing
        // Gamma, giving Alpha, Beta, Gamma, Beta, Alpha.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Beta", "Alpha"), queue());

        tapMenu(main, "Alpha", R.id.content_share);
        // Share goes through a chooser, and its wrapped send intent carries Alpha's media-store
        // content URI, built from the cursor id.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri alphaUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alpha.cursorId);
        assertEquals(alphaUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        tapMenu(main, "Alpha", R.id.content_song_info);
        Dialog info = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tv_song_name, R.id.tv_album_name, R.id.tv_artist_name, R.id.tv_file_path,
                R.id.tv_file_size, R.id.tv_date_modified, R.id.tv_duration}) {
            shown.add(((TextView) info.findViewById(id)).getText().toString());
        }
        String date = android.text.format.DateFormat.getDateFormat(main).format(new File(alpha.data).lastModified());
        // The size is bytes divided by 1024 to two decimals, so 2048 bytes gives "2.00 KB"; the
        // date uses the device's date format.
        String size = String.format(Locale.US, "%.2f KB", new File(alpha.data).length() / 1024.0);
        assertEquals(Arrays.asList("Alpha", "Blue", "Ann", alpha.data, size, date, "00:00:01"), shown);
        ((MaterialDialog) info).getActionButton(DialogAction.POSITIVE).performClick();

        // set as ringtone asks for the settings grant first
        AppOpsManager ops = main.getSystemService(AppOpsManager.class);
        // With the write-settings op refused, the ringtone entry sends the user to the grant
        // screen, launched from the application context.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        tapMenu(main, "Alpha", R.id.content_set_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tapMenu(main, "Alpha", R.id.content_set_ringtone);
        // Once the op is allowed, the system ringtone becomes Alpha's media URI.
        assertEquals(alphaUri, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        tapMenu(main, "Alpha", R.id.content_add_to_playlist);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(SongToPlaylistActivity.class.getName(), picker.getComponent().getClassName());
        // The picker receives the song id under SONG_ID; -1 is only the default used if the extra
        // is absent.
        assertEquals(alpha.getId().longValue(), picker.getLongExtra("SONG_ID", -1));
    }

    /**
     * The SdCard shadow supplies a card root, so a file placed under it counts as card storage.
     */
    @Test
    @Config(shadows = SdCard.class)
    public void deleteTakesTheFileTheRowAndTheQueueEntryAndOnTheCardRunsOnceTheTreeIsGranted() throws Exception {
        AppRun.addSongs();
        File onCard = TestAudio.wav(new File(SdCard.root(), "Music/d.wav"), "Delta", "Aqua", "Zoe", 1, 2000);
        MainActivity main = AppRun.start().get();
        waitRows(main, 4);
        // Playing Alpha makes the full list the queue, whose entries the deletions must remove.
        row(main, "Alpha").performClick();
        AppRun.settle();

        tapMenu(main, "Beta", R.id.content_delete);
        confirm();
        assertFalse(new File(AppRun.musicDir(), "Rock/b.wav").exists());
        // Deleting Beta removes the file, the row and its queue entry.
        assertTrue(AppRun.waitUntil(() -> titles(main).equals(Arrays.asList("Alpha", "Delta", "Gamma")), 5000));
        assertEquals(Arrays.asList("Alpha", "Delta", "Gamma"), queue());

        // a file on the SD card: the tree-access request first, the delete once it is granted
        tapMenu(main, "Delta", R.id.content_delete);
        confirm();
        // For the card file, confirming leads to a tree-access request with code 1006, and the
        // file survives until the result comes back.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.intent.getAction());
        assertEquals(1006, ask.requestCode);
        assertTrue(onCard.exists());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // Granting returns a tree URI; the pending delete then runs and removes the file, the row
        // and the queue entry.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(tree));
        AppRun.settle();
        assertFalse(onCard.exists());
        assertTrue(AppRun.waitUntil(() -> titles(main).equals(Arrays.asList("Alpha", "Gamma")), 5000));
        assertEquals(Arrays.asList("Alpha", "Gamma"), queue());
    }

    @Test
    public void aSongDeletedDuringASearchLeavesTheOtherMatchesShown() throws Exception {
        AppRun.addSongs();
        TestAudio.wav(new File(AppRun.musicDir(), "Pop/d.wav"), "Delta", "Aqua", "Zoe", 1, 2000);
        MainActivity main = AppRun.start().get();
        waitRows(main, 4);
        main.findViewById(R.id.ibSongSearch).performClick();
        ((TextView) main.findViewById(R.id.actvSongSearchTrack)).setText("ta");
        assertTrue(AppRun.waitUntil(() -> titles(main).equals(Arrays.asList("Beta", "Delta")), 5000));

        tapMenu(main, "Beta", R.id.content_delete);
        confirm();
        // The search filter must survive the delete, so Delta alone remains rather than the whole
        // list.
        assertTrue(AppRun.waitUntil(() -> titles(main).equals(Collections.singletonList("Delta")), 5000));
    }

    private static void waitRows(MainActivity main, int count) {
        // Polls for up to 10 s until the list shows the given number of rows.
        assertTrue(AppRun.waitUntil(() -> titles(main).size() == count, 10000));
    }

    /** The texts of one view of every shown row. */
    private static List<String> column(MainActivity main, int id) {
        // Reads only the child views attached now, so it sees just the rows laid out on screen, in
        // display order.
        RecyclerView list = main.findViewById(R.id.rvSongs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> titles(MainActivity main) {
        return column(main, R.id.tvItemSongTitle);
    }

    /** Which rows show the playing marker. */
    private static List<Boolean> marked(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rvSongs);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as marked when its visualisation icon is visible.
            out.add(list.getChildAt(i).findViewById(R.id.ivItemSongVisualization).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    private static View row(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.rvSongs);
        // The title's index among the shown rows picks the child; a title that is not shown gives
        // index -1.
        return list.getChildAt(titles(main).indexOf(title));
    }

    /** The song's "more" button, then the menu entry. */
    static void tapMenu(MainActivity main, String title, int entry) {
        row(main, title).findViewById(R.id.ibItemSongMore).performClick();
        // The popup is found as the application's latest popup window, opened by the more button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        AppRun.settle();
    }

    private static void sortBy(MainActivity main, int item) {
        main.findViewById(R.id.btnSortList).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // The sort menu's click listener is called directly with the chosen item, then the looper
        // is idled so the list reorders.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
    }

    private static List<String> queue() {
        List<String> out = new ArrayList<>();
        // Lists the titles of MusicPlayer's queue in queue order.
        for (Song song : MusicPlayer.getPlayingQueue()) out.add(song.getTitle());
        return out;
    }
}
