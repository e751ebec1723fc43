/*
 * Robolectric UI tests that start MainActivity over songs written to disk by AppRun and drive the
 * albums page (pager item 1) and the artists page (pager item 2) through taps, popup menus and
 * dialogs, then check the lists, the player queue, the database and the files' tags. Each test
 * starts the activity through AppRun.start and keeps its controller in app, which tearDown winds
 * down. The lists fill asynchronously, so checks poll with AppRun.waitUntil, and taps are followed
 * by AppRun.settle. The helpers build on each other: list shows a page and waits for rows, click
 * opens a row's popup and taps an entry, and dialog returns the dialog that entry opened; texts,
 * row and names turn views and songs into string lists for equality checks.
 */
package com.obralix.music.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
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
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The albums and artists tabs from the app's start on AppRun's songs: Blue (Alpha, Beta by Ann), Late (Gamma by Bob). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumsAndArtistsTest {
    /**
     * Lifecycle controller of the activity started by the current test; tearDown reads it, so
     * every test assigns it, either directly or through launch.
     */
    private ActivityController<MainActivity> app;

    // A screen left open would still hear the next test's album events.
    @After
    public void tearDown() {
        // Pause, stop and destroy is the lifecycle order the controller has to be driven in.
        app.pause().stop().destroy();
    }

    @Test
    public void albumsTabShowsEachAlbumWithCoverArtistAndCount() throws Exception {
        AppRun.addSongs();
        // Blue's first file carries a cover; Late's file has none.
        AudioFile audio = AudioFileIO.read(new File(AppRun.musicDir(), "Rock/a.wav"));
        // An 8x8 black PNG is built in memory to serve as embedded artwork.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        // Setting the artwork on the tag and committing it writes the cover into the file itself,
        // before the app is started and scans it.
        audio.getTag().setField(artwork);
        audio.commit();
        app = AppRun.start();
        MainActivity main = app.get();

        // Asking for more than one row waits until both albums are bound.
        ViewGroup albums = list(main, 1, R.id.rv_albums, 1);
        assertEquals(2, albums.getChildCount());
        // Each row reads name, artist and song count; the count is "2" because the album holds two
        // songs.
        assertEquals(Arrays.asList("Blue", "Ann", "2"), row(albums.getChildAt(0)));
        assertEquals(Arrays.asList("Late", "Bob", "1"), row(albums.getChildAt(1)));
        // Glide loads the embedded cover asynchronously, so the check polls for up to 10 s until
        // the first row's image is a Glide drawable.
        assertTrue(AppRun.waitUntil(() -> cover(albums, 0) instanceof GlideDrawable, 10000));
        // With no embedded art, the second row keeps the gray placeholder, identified by the
        // resource id the drawable was created from.
        assertEquals(R.drawable.default_artwork_gray, shadowOf(cover(albums, 1)).getCreatedFromResId());
    }

    @Test
    public void tappedAlbumShowsItsSongsInTheChosenSortAndATappedSongPlays() throws Exception {
        MainActivity main = launch();
        // Tapping the first album row (Blue) opens its detail screen.
        list(main, 1, R.id.rv_albums, 1).getChildAt(0).performClick();
        // The detail list only exists once the detail screen has been added, so the lookup is
        // polled.
        assertTrue(AppRun.waitUntil(() -> main.findViewById(R.id.rv_album_detail) != null, 5000));
        ViewGroup songs = main.findViewById(R.id.rv_album_detail);
        assertTrue(AppRun.waitUntil(() -> songs.getChildCount() == 2, 10000));
        assertEquals("Blue", ((TextView) main.findViewById(R.id.tv_album_detail_title)).getText().toString());
        // Without a sort choice, the songs come in ascending title order.
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(songs, R.id.tvItemSongTitle));

        // The detail screen's sort button sits next to the list's parent, so it is found from the
        // list's grandparent.
        sortDescending(((View) songs.getParent().getParent()).findViewById(R.id.btn_sort_list));
        assertTrue(AppRun.waitUntil(() -> texts(songs, R.id.tvItemSongTitle).equals(Arrays.asList("Beta", "Alpha")), 10000));

        // After the descending sort the second row is Alpha, so tapping it plays Alpha.
        songs.getChildAt(1).performClick();
        AppRun.settle();
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Alpha", MusicPlayer.getCurrentSong().getTitle());
        // The queue is the album's songs in the order shown, not in title order.
        assertEquals(Arrays.asList("Beta", "Alpha"), names(MusicPlayer.getPlayingQueue()));
    }

    @Test
    public void rebuiltAlbumListAndOpenAlbumStillFollowTheirSort() throws Exception {
        MainActivity main = launch();
        list(main, 1, R.id.rv_albums, 1).getChildAt(0).performClick();
        assertTrue(AppRun.waitUntil(() -> main.findViewById(R.id.rv_album_detail) != null, 5000));
        // a change of the tabs in the settings builds the pages' views again
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        // Settling lets the rebuilt views exist before they are looked up below.
        AppRun.settle();

        // The list is looked up only after the rebuild, because references taken earlier would
        // point at the replaced views.
        ViewGroup songs = main.findViewById(R.id.rv_album_detail);
        sortDescending(((View) songs.getParent().getParent()).findViewById(R.id.btn_sort_list));
        assertTrue(AppRun.waitUntil(() -> texts(songs, R.id.tvItemSongTitle).equals(Arrays.asList("Beta", "Alpha")), 10000));

        // Back leaves the album detail and returns to the album list.
        main.onBackPressed();
        ViewGroup albums = list(main, 1, R.id.rv_albums, 1);
        // On the album list the sort button is three parents above the list.
        sortDescending(((View) albums.getParent().getParent().getParent()).findViewById(R.id.btn_sort_list));
        // Descending by name puts Late before Blue.
        assertTrue(AppRun.waitUntil(() -> texts(albums, R.id.tv_item_album_name).equals(Arrays.asList("Late", "Blue")), 10000));
    }

    @Test
    public void albumAndArtistMenusPlayQueueShareAndCollectTheirSongs() throws Exception {
        MainActivity main = launch();
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        // the album menu acts on the album's songs, the artist menu on the artist's
        for (int tab = 1; tab <= 2; tab++) {
            // Page 1 acts on the first album (Blue, two songs) and page 2 on the second artist
            // (Bob, one song), as chosen by the three-argument click.
            List<String> expected = tab == 1 ? Arrays.asList("Alpha", "Beta") : Collections.singletonList("Gamma");
            int n = expected.size();
            // Play replaces the queue with just these songs and starts playing.
            click(main, tab, R.id.play_container);
            assertTrue(MusicPlayer.isPlaying());
            assertEquals(expected, names(MusicPlayer.getPlayingQueue()));
            // Play next inserts the songs right after the current one: with n = 2 the queue
            // becomes Alpha, Alpha, Beta, Beta, so positions 1 to 2 hold them.
            click(main, tab, R.id.play_next);
            assertEquals(expected, names(MusicPlayer.getPlayingQueue()).subList(1, 1 + n));
            // Add to queue appends at the end: with n = 2 the queue grows from 4 to 6 and
            // positions 4 to 5 hold the album's songs.
            click(main, tab, R.id.add_to_queue);
            List<String> queue = names(MusicPlayer.getPlayingQueue());
            assertEquals(3 * n, queue.size());
            assertEquals(expected, queue.subList(2 * n, 3 * n));
            // Shuffle replaces the queue with the n songs in some order; sorting the titles makes
            // the check independent of that order, since expected is already alphabetical.
            click(main, tab, R.id.shuffle_container);
            queue = names(MusicPlayer.getPlayingQueue());
            Collections.sort(queue);
            assertEquals(expected, queue);
            assertTrue(MusicPlayer.isPlaying());

            // Clearing earlier starts makes the next started activity the share chooser.
            shadowOf(main).clearNextStartedActivities();
            click(main, tab, R.id.share);
            // The started activity is a chooser whose EXTRA_INTENT carries the actual send intent.
            Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // One song is shared as ACTION_SEND with a single stream, several as
            // ACTION_SEND_MULTIPLE with one stream per song.
            if (n == 1) {
                assertEquals(Intent.ACTION_SEND, shared.getAction());
                assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
            } else {
                assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
                assertEquals(n, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
            }

            click(main, tab, R.id.add_to_favorites);
            List<String> favorites = names(db.getSongListOfPlaylist(db.getFavoritesPlaylist().getId(), null, true));
            // The favorites list may already hold songs from the previous pass, so only its last n
            // entries are compared.
            assertEquals(expected, favorites.subList(favorites.size() - n, favorites.size()));

            // the playlist picker opens for these songs (PlaylistTabTest picks and adds)
            click(main, tab, R.id.add_to_playlist);
            // The share start was already taken by getNextStartedActivity, so the next one is the
            // playlist picker.
            Intent pick = shadowOf(main).getNextStartedActivity();
            assertEquals(SongToPlaylistActivity.class.getName(), pick.getComponent().getClassName());
            // The picker gets the album name under ALBUM_NAME from the album menu and the artist
            // name under ARTIST_NAME from the artist menu.
            assertEquals(tab == 1 ? "Blue" : "Bob", pick.getStringExtra(tab == 1 ? "ALBUM_NAME" : "ARTIST_NAME"));
        }
    }

    @Test
    public void renameWritesTagsAndDeleteRemovesFilesAndRows() throws Exception {
        AppRun.addSongs();
        File c = new File(AppRun.musicDir(), "Jazz/c.wav");
        // A second file on album Late by Bob makes the rename and delete act on two files (c and
        // d).
        File d = TestAudio.wav(new File(AppRun.musicDir(), "Jazz/d.wav"), "Delta", "Late", "Bob", 2, 2021);
        app = AppRun.start();
        MainActivity main = app.get();

        // an empty album name is refused and the dialog stays; a new one reaches every song's tags and the list
        MaterialDialog rename = dialog(main, 1, 1, R.id.rename);
        // A name of only a space counts as empty.
        rename.getInputEditText().setText(" ");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(main.getString(R.string.item_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        rename.getInputEditText().setText("Navy");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(rename.isShowing());
        ViewGroup albums = main.findViewById(R.id.rv_albums);
        // The renamed album appears as Navy, still after Blue in name order.
        assertTrue(AppRun.waitUntil(() -> texts(albums, R.id.tv_item_album_name).equals(Arrays.asList("Blue", "Navy")), 10000));
        // Both of Late's files get the new album tag, not only the first.
        assertEquals("Navy", AudioFileIO.read(c).getTag().getFirst(FieldKey.ALBUM));
        assertEquals("Navy", AudioFileIO.read(d).getTag().getFirst(FieldKey.ALBUM));

        // Artist row 1 is Bob, and both of his files get the new artist tag.
        rename = dialog(main, 2, 1, R.id.rename);
        rename.getInputEditText().setText("Rob");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        ViewGroup artists = main.findViewById(R.id.rv_artists);
        assertTrue(AppRun.waitUntil(() -> texts(artists, R.id.tv_artist_name).equals(Arrays.asList("Ann", "Rob")), 10000));
        assertEquals("Rob", AudioFileIO.read(c).getTag().getFirst(FieldKey.ARTIST));
        assertEquals("Rob", AudioFileIO.read(d).getTag().getFirst(FieldKey.ARTIST));

        // delete asks first, then the songs' files and rows go
        File a = new File(AppRun.musicDir(), "Rock/a.wav");
        // Album row 0 is Blue; the positive button confirms the question the delete shows first.
        dialog(main, 1, 0, R.id.delete).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> albums.getChildCount() == 1, 10000));
        // Both of Blue's files are removed from disk, while Late's file c is untouched.
        assertFalse(a.exists() || new File(AppRun.musicDir(), "Rock/b.wav").exists());
        assertTrue(c.exists());
        // With Blue gone, Ann has no songs left, so artist row 0 is now Rob.
        dialog(main, 2, 0, R.id.delete).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> artists.getChildCount() == 0, 10000));
        assertFalse(c.exists() || d.exists());
        // Deleting through both menus leaves no song rows in the database.
        assertTrue(DataManager.getInstance().getGreenDAOHelper().getSongList().isEmpty());
    }

    @Test
    public void renameOfAnAlbumWhoseFileIsGoneReportsTheError() throws Exception {
        MainActivity main = launch();
        // Late's one file went after the scan, so no tag takes the new name
        assertTrue(new File(AppRun.musicDir(), "Jazz/c.wav").delete());
        // Album row 1 is Late, whose only file is now missing.
        MaterialDialog rename = dialog(main, 1, 1, R.id.rename);
        rename.getInputEditText().setText("Navy");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> main.getString(R.string.rename_album_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The failed rename leaves both album names unchanged.
        assertEquals(Arrays.asList("Blue", "Late"), texts(main.findViewById(R.id.rv_albums), R.id.tv_item_album_name));
    }

    private MainActivity launch() throws Exception {
        AppRun.addSongs();
        // The controller is stored in app so tearDown can wind it down.
        app = AppRun.start();
        return app.get();
    }

    /** Shows the tab and its list once it has more rows than given. */
    private static ViewGroup list(MainActivity main, int page, int listId, int moreThan) {
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(page);
        // The view is looked up after switching pages; callers that pass a row index as moreThan
        // wait until getChildAt(row) exists (count greater than row).
        ViewGroup list = main.findViewById(listId);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > moreThan, 10000));
        return list;
    }

    /** Opens the sort menu of this button and picks descending. */
    private static void sortDescending(View button) {
        button.performClick();
        // The latest popup menu is the one the button's click just opened.
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with the descending item instead of tapping a
        // menu view.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.sort_descending));
    }

    /** Opens the menu of the row (an album's more button, an artist row) and taps the entry. */
    private static void click(MainActivity main, int page, int row, int entry) {
        // Waiting for more than row children makes getChildAt(row) below safe to use.
        ViewGroup list = list(main, page, page == 1 ? R.id.rv_albums : R.id.rv_artists, row);
        // Album rows open their menu from the more button, while an artist row opens it from the
        // row itself.
        View anchor = page == 1 ? list.getChildAt(row).findViewById(R.id.ib_item_album_more) : list.getChildAt(row);
        anchor.performClick();
        // These menus are popup windows, not popup menus, so the entry is found by id in the
        // latest window's content view.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(entry).performClick();
        AppRun.settle();
    }

    /** The first album's or the second artist's menu entry. */
    private static void click(MainActivity main, int page, int entry) {
        click(main, page, page == 1 ? 0 : 1, entry);
    }

    private static MaterialDialog dialog(MainActivity main, int page, int row, int entry) {
        click(main, page, row, entry);
        // Only entries that open a dialog, such as rename and delete, are used here; the latest
        // dialog is the one just opened.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The row's cover, once a cross-fade from the placeholder ends. */
    private static Drawable cover(ViewGroup albums, int row) {
        Drawable drawable = ((ImageView) albums.getChildAt(row).findViewById(R.id.iv_item_album_art)).getDrawable();
        // While Glide cross-fades from the placeholder, the image is a TransitionDrawable whose
        // layer 1 is the loaded cover and layer 0 the placeholder.
        return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
    }

    private static List<String> row(View item) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.tv_item_album_name, R.id.tv_item_album_info, R.id.tv_song_count}) {
            // Ids missing from the row's layout are skipped, so the list holds only the texts that
            // are shown.
            if (item.findViewById(id) != null) out.add(((TextView) item.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The text of this view in each row of the list. */
    private static List<String> texts(ViewGroup list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row in the list must contain a TextView with this id.
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static List<String> names(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song song : songs) out.add(song.getTitle());
        return out;
    }
}
