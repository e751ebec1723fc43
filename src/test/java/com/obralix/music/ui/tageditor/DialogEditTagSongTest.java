/*
 * Robolectric tests of the tag editor dialog that MainActivity opens from the first song's menu on
 * the songs tab. Each test seeds the music folder with AppRun.addSongs, starts the activity and
 * opens the editor through openEditor. It then checks the outcome in three places: the dialog, the
 * latest toast, and the file Rock/a.wav read back with jaudiotagger. The ok helper waits for a
 * toast, so the paths that close without one click OK directly and call AppRun.settle instead.
 */
package com.obralix.music.ui.tageditor;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.actions.SendAnywhereTest;
import com.obralix.music.ui.main.MainActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DialogEditTagSongTest {
    /**
     * This is the song openEditor reaches. The first test shows this: the dialog shows the title
     * Alpha, and the new title is later read back from this file.
     */
    private final File alpha = new File(AppRun.musicDir(), "Rock/a.wav");

    /** Songs tab → the first song's menu → edit tags: the editor dialog. */
    private static Dialog openEditor(MainActivity activity) {
        // The popup comes from SendAnywhereTest.openMenu, and clicking its edit-tags item opens
        // the editor. getLatestDialog picks the last dialog Robolectric saw, and the assertion
        // makes sure it is the open editor.
        SendAnywhereTest.openMenu(activity).getContentView().findViewById(R.id.content_edit_tags_info).performClick();
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.btn_ok).performClick();
        // The result of waitUntil is ignored. If no toast comes within the 5000 limit, the
        // caller's toast assertion fails instead of this helper.
        AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000);
    }

    @Test
    public void editedTagsReachTheFileAndTheSongList() throws Exception {
        AppRun.addSongs();
        MainActivity activity = AppRun.start().get();
        Dialog dialog = openEditor(activity);
        // The editor starts filled with the file's current tags, so these values come from the
        // seeded file and not from typing.
        assertEquals("Alpha", field(dialog, R.id.title).getText().toString());
        assertEquals("Blue", field(dialog, R.id.album).getText().toString());
        assertEquals("Ann", field(dialog, R.id.artist_name).getText().toString());
        assertEquals("2019", field(dialog, R.id.year).getText().toString());
        assertEquals("1", field(dialog, R.id.track_number).getText().toString());

        field(dialog, R.id.title).setText("Aardvark");
        field(dialog, R.id.album).setText("Green");
        field(dialog, R.id.artist_name).setText("Cy");
        // Genre is not checked on opening but is still written, so the tag read-back below also
        // covers a field that was empty or unchecked.
        field(dialog, R.id.genre).setText("Jazz");
        field(dialog, R.id.year).setText("2024");
        field(dialog, R.id.track_number).setText("7");
        ok(dialog);

        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Reading the file afresh shows that each field reached its key: the artist_name field
        // goes to ARTIST and track_number goes to TRACK.
        Tag tag = AudioFileIO.read(alpha).getTag();
        assertEquals("Aardvark", tag.getFirst(FieldKey.TITLE));
        assertEquals("Green", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Cy", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
        assertEquals("2024", tag.getFirst(FieldKey.YEAR));
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        RecyclerView songs = activity.findViewById(R.id.rvSongs);
        // The song list may refresh after the toast, so this polls row 0 until it shows the new
        // title. findViewHolderForAdapterPosition gives null while no holder is bound for that
        // position, hence the null check.
        assertTrue(AppRun.waitUntil(() -> {
            RecyclerView.ViewHolder row = songs.findViewHolderForAdapterPosition(0);
            return row != null && "Aardvark".equals(((TextView) row.itemView.findViewById(R.id.tvItemSongTitle)).getText().toString());
        }, 5000));
    }

    @Test
    public void emptyTitleIsRefusedAndNoChangeJustCloses() throws Exception {
        AppRun.addSongs();
        MainActivity activity = AppRun.start().get();
        // The time is taken before the editor opens, so an unchanged value at the end shows the
        // file was not rewritten.
        long modified = alpha.lastModified();
        Dialog dialog = openEditor(activity);
        // Two spaces count as an empty title, so the trimmed value is what is checked.
        field(dialog, R.id.title).setText("  ");
        ok(dialog);
        assertEquals("The title cannot be empty.", ShadowToast.getTextOfLatestToast());
        // A refused title keeps the dialog open so the user can correct it.
        assertTrue(dialog.isShowing());

        field(dialog, R.id.title).setText("Alpha");
        // The toast is cleared so the null check below proves that the no-change save shows no
        // toast at all. This is also why ok, which waits for a toast, is not used here.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_ok).performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(modified, alpha.lastModified());
    }

    @Test
    public void unreadableTagsAndNoChangeJustClose() throws Exception {
        AppRun.addSongs();
        MainActivity activity = AppRun.start().get();
        // The file is overwritten before the editor opens, so it has no readable tags. The genre
        // field then stays empty.
        Files.write(alpha.toPath(), new byte[] {1, 2, 3});
        Dialog dialog = openEditor(activity);
        assertEquals("", field(dialog, R.id.genre).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
        // OK with no edits closes the dialog and leaves the three bytes untouched.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(alpha.toPath()));
    }

    // The phone is turned while the editor is open: the screen is built anew and the editor comes back on its song.
    @Test
    public void theEditorKeepsItsSongWhenThePhoneTurns() throws Exception {
        AppRun.addSongs();
        // The controller is kept, not just the activity, because configurationChange needs it to
        // rebuild the screen.
        ActivityController<MainActivity> main = AppRun.start();
        openEditor(main.get());
        // A copy of the current configuration changed only to landscape, so the rebuild is driven
        // by the orientation alone.
        Configuration turned = new Configuration(main.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.configurationChange(turned);
        AppRun.settle();
        // After the rebuild the latest dialog is the restored editor. It must still show Alpha,
        // and saving must still write to Rock/a.wav.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", field(dialog, R.id.title).getText().toString());
        field(dialog, R.id.title).setText("Aleph");
        ok(dialog);
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Aleph", AudioFileIO.read(alpha).getTag().getFirst(FieldKey.TITLE));
    }

    @Test
    public void aFileThatCannotBeWrittenShowsTheFailure() throws Exception {
        AppRun.addSongs();
        MainActivity activity = AppRun.start().get();
        Dialog dialog = openEditor(activity);
        // The file is broken only after the editor has read its tags, so the fields are filled but
        // the write fails. The dialog still closes, with the failure toast.
        Files.write(alpha.toPath(), new byte[] {1, 2, 3});
        field(dialog, R.id.title).setText("New");
        ok(dialog);
        assertEquals("Could not save the tags", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
