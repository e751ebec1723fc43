/*
 * Robolectric tests of the ringtone editor, from the song menu entry through editing, playback and
 * saving. Each test writes a synthetic 16-bit WAV with tone, starts MainActivity and opens
 * RingtoneEditActivity from the intent the menu entry started, then reads and sets the editor's
 * fields directly. A ShadowAudioTrack listener copies every played PCM buffer into played, so
 * playback can be compared byte for byte with the source file. Saving goes through FileSaveDialog,
 * and the tests check the written file, the media store row, the default ringtone, a contact's
 * ringtone, the song list, and the message shown for files the decoder cannot read.
 */
package com.obralix.music.ui.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.device.ContactsProvider;
import com.obralix.music.observer.ObserverService;
import com.obralix.music.ui.main.MainActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private ActivityController<MainActivity> main;
    private RingtoneEditActivity editor;

    /** A WAV song titled "Tone": 16-bit at the given rate and channels, a tone swelling each second. */
    static File tone(File file, int seconds, int rate, int channels) throws Exception {
        file.getParentFile().mkdirs();
        // Frames per channel; for example, 8000 Hz for 5 s gives 40000 frames.
        int n = rate * seconds;
        // Data bytes are 2 per sample per channel, so 8000 Hz mono for 5 s gives 80000 bytes.
        int size = 2 * channels * n;
        // The buffer holds the 44-byte canonical WAV header followed by the samples, little-endian
        // as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are the RIFF size (36 + data), a 16-byte fmt chunk, PCM format 1,
        // channels, rate, byte rate, block align, 16 bits, and the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(2 * channels * rate)
                .putShort((short) (2 * channels)).putShort((short) 16).put("data".getBytes()).putInt(size);
        for (int i = 0; i < n * channels; i++) {
            // Channels of one frame share the frame index, so every channel carries the same
            // sample.
            int frame = i / channels;
            // A 440 Hz sine whose amplitude rises linearly from 0 to just under 24000 within each
            // second (frame % rate), then restarts.
            b.putShort((short) (Math.sin(frame * 2 * Math.PI * 440 / rate) * (frame % rate) * 24000 / rate));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        AudioFile audio = AudioFileIO.read(file);
        // The title is written after the raw bytes, so the list shows "Tone" rather than the file
        // name.
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "Tone");
        audio.commit();
        return file;
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs the UI work that the click posted before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Songs tab → the song's menu → "Edit ringtone". */
    private void tapEditEntry(String title) {
        RecyclerView list = main.get().findViewById(R.id.rvSongs);
        // Only rows currently laid out are searched, and the more button of each matching row is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tvItemSongTitle)).getText().toString())) {
                click(row.findViewById(R.id.ibItemSongMore));
            }
        }
        // The latest popup window is the menu the more button just opened.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.content_edit_ringtone));
    }

    private void openEditor() throws Exception {
        openEditor(8000, 1);
    }

    /** From the app's start to the loaded editor of the 5 s song "Tone", with what it plays recorded. */
    private void openEditor(int rate, int channels) throws Exception {
        tone(new File(AppRun.musicDir(), "Tones/tone #1.wav"), 5, rate, channels);
        main = AppRun.start();
        RecyclerView list = main.get().findViewById(R.id.rvSongs);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 5000));
        tapEditEntry("Tone");
        // The menu entry starts the editor for a result, so the editor is built from that same
        // intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        // The length text is filled only once the file is decoded, which marks the editor as
        // loaded.
        assertTrue(AppRun.waitUntil(() -> editor.mInfo.length() > 0, 5000));
        // The listener is added after loading, so played collects the bytes of later playback.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
    }

    private void select(String start, String end) {
        editor.mStartText.setText(start);
        editor.mEndText.setText(end);
    }

    /** Save → the file dialog's save with the given kind and name → the file written in the kind's folder. */
    private File save(int kind, String folder, String name) {
        click(editor.mSavePreview);
        FileSaveDialog dialog = (FileSaveDialog) ShadowDialog.getLatestDialog();
        // The spinner position picks the kind; the tests pair position 3 with the ringtones folder
        // and position 0 with the music folder.
        dialog.mTypeSpinner.setSelection(kind);
        dialog.mFilename.setText(name);
        click(dialog.findViewById(R.id.save));
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name + ".wav");
        // The file counts as saved once it exists and the editor's progress message has closed.
        assertTrue(AppRun.waitUntil(() -> !editor.isMessageShowing() && file.exists(), 5000));
        return file;
    }

    @Test
    public void menuEntryOpensTheEditorWithWaveformLengthZoomAndGuide() throws Exception {
        openEditor();
        assertEquals("Tone", editor.mAudioName.getText().toString());
        // The 5 s file shows as "0:05", and the selection starts out covering all of it.
        assertEquals("0:05", editor.mInfo.getText().toString());
        assertEquals("0.00", editor.mStartText.getText().toString());
        assertEquals("5.00", editor.mEndText.getText().toString());
        int width = editor.mWaveformView.getWidth();
        // At the starting zoom the waveform spans the view's width; one zoom in doubles it, and
        // zooming out restores it.
        assertEquals(width, editor.mWaveformView.maxPos());
        click(editor.mZoomInButton);
        assertEquals(2 * width, editor.mWaveformView.maxPos());
        click(editor.mZoomOutButton);
        assertEquals(width, editor.mWaveformView.maxPos());

        // The guide dialog opens on the first editor visit.
        GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Ticking "don't show again" before closing is what keeps the second editor from showing
        // the guide.
        click(guide.mCheckButton);
        click(guide.findViewById(R.id.btn_close_guide));
        // A second editor from the same intent shows no new guide, so only one GuideDialog is
        // counted.
        RingtoneEditActivity again = Robolectric.buildActivity(RingtoneEditActivity.class, editor.getIntent()).setup().get();
        assertTrue(AppRun.waitUntil(() -> again.mInfo.length() > 0, 5000));
        assertEquals("don't show again was ticked", 1,
                ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog).count());
    }

    @Test
    public void markersTimesAndNudgesMoveTheSelection() throws Exception {
        openEditor();
        editor.mStartText.setText("1.5");
        // Start 1.5 with end 5.00 makes the seekbar max the 3500 ms length of the selection.
        assertEquals("trim keeps the selection", 3500, editor.mSeekbar.getMax());
        // Each nudge moves a marker by 0.1 s: the start from 1.50 to 1.60 and the end from 5.00 to
        // 4.90.
        click(editor.findViewById(R.id.start_upper));
        click(editor.findViewById(R.id.end_lower));
        assertEquals("1.60", editor.mStartText.getText().toString());
        assertEquals("4.90", editor.mEndText.getText().toString());

        // the end marker dragged one second to the left
        int px = editor.mWaveformView.msToPixels(1000);
        // Down at x 500, moved px left and released, drags the end from 4.90 to about 3.90,
        // checked within 0.02 s.
        editor.mEndMarker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
        editor.mEndMarker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500 - px, 10, 0));
        editor.mEndMarker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500 - px, 10, 0));
        assertEquals(3.9, Double.parseDouble(editor.mEndText.getText().toString()), 0.02);
        // the start can't pass the end
        editor.mStartText.setText("4.5");
        // With the start typed at 4.5, beyond the end at about 3.9, the selection length comes out
        // at 0 within 20 ms.
        assertEquals(0, editor.mSeekbar.getMax(), 20);
    }

    @Test
    public void playPlaysTheSelectionWithACursor() throws Exception {
        // 11025 Hz stereo: a quarter second of it is no whole number of frames
        openEditor(11025, 2);
        select("1", "3");
        click(editor.mPlayButton);
        // Bytes per second: 11025 frames x 2 channels x 2 bytes = 44100.
        int second = 11025 * 4;
        // Two seconds of output are awaited for the 1 to 3 s selection.
        assertTrue(AppRun.waitUntil(() -> played.size() >= 2 * second, 3000));
        byte[] song = Files.readAllBytes(new File(AppRun.musicDir(), "Tones/tone #1.wav").toPath());
        // The output has to equal the file bytes from the 44-byte header plus one second up to
        // header plus three seconds, with nothing extra.
        assertArrayEquals("seconds 1 to 3 of the song", Arrays.copyOfRange(song, 44 + second, 44 + 3 * second), played.toByteArray());
        // Advancing 100 ms lets the end of playback reset the button to the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("stopped at the end", android.R.drawable.ic_media_play, shadowOf(editor.mPlayButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trimCutMiddleAndDuplicateGiveCutsOfTheirLengthAndPreview() throws Exception {
        openEditor(22050, 1);
        select("1", "3");
        // At 22050 Hz mono one second is 44100 bytes; the 1 to 3 s selection is 2000 ms long.
        assertEquals(2000, editor.mSeekbar.getMax());
        // Cutting out the middle keeps 5 - 2 = 3 s, hence 3000 and "0:03".
        click(editor.mMiddle);
        assertEquals(3000, editor.mSeekbar.getMax());
        assertEquals("0:03", editor.mTimerPreview.getText().toString());
        // Duplicating adds the 2 s selection to the 5 s song, 7 s in all.
        click(editor.mDuplicate);
        assertEquals(7000, editor.mSeekbar.getMax());
        assertTrue(editor.mDuplicate.isSelected());
        click(editor.mPlayPreview);
        assertTrue(AppRun.waitUntil(() -> played.size() >= 7 * 44100, 3000));
        // Exactly 7 s of bytes are played, 7 x 44100, with nothing past the end.
        assertEquals(7 * 44100, played.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After playback the preview seekbar sits at its 7000 ms maximum.
        assertEquals(7000, editor.mSeekbar.getProgress());
        assertEquals("0:07", editor.mTimerCurrentPreview.getText().toString());
    }

    @Test
    public void ringtoneIsSavedAddedAndMadeDefaultAfterAskingForSettingsAccess() throws Exception {
        openEditor();
        select("1", "3");
        // Saving the 1 to 3 s selection as a ringtone writes it to the ringtones folder.
        File file = save(3, Environment.DIRECTORY_RINGTONES, "Tone Ringtone");
        // The saved file is the 2 s selection.
        assertEquals(2.0, AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength(), 0.001);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Uri uri = null;
        // The media store row is matched by the file's path and is_ringtone = 1, and its content
        // uri is built from its _id.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "is_ringtone"}, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(1).equals(file.getPath()) && c.getInt(2) == 1) {
                    uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                }
            }
        }
        assertNotNull("in the media store as a ringtone", uri);

        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // The write-settings op is denied, so making the ringtone the default has to ask for
        // settings access first.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_make_default));
        Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // Access is granted before the result arrives, and although the result code is CANCELED
        // the default is then set, so the outcome follows the granted op rather than the code.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(editor).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void ringtoneGoesToTheChosenContact() throws Exception {
        // The contacts provider is installed before the editor opens.
        ContactsProvider contacts = ContactsProvider.install();
        openEditor();
        save(3, Environment.DIRECTORY_RINGTONES, "For Anna");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_contact));
        // Choosing a contact starts ChooseContactActivity, whose intent data is the saved
        // ringtone's uri.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
        String[] asked = shadowOf(chooser).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_CONTACTS));
        // The permissions are granted both in the shadow and through the result callback, with
        // both entries marked granted.
        shadowOf(app).grantPermissions(asked);
        chooser.onRequestPermissionsResult(9992, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ListView list = chooser.mListView;
        assertEquals(3, list.getCount());
        // The row icons follow the data: no contact has a ringtone yet, only Joanna Lind (listed first) is starred.
        for (int row = 0; row < 3; row++) {
            // Rows are built directly from the adapter so their icons can be checked without
            // laying out the list.
            View item = list.getAdapter().getView(row, null, list);
            assertEquals(View.GONE, item.findViewById(R.id.row_ringtone).getVisibility());
            assertEquals(row == 0 ? View.VISIBLE : View.GONE, item.findViewById(R.id.row_starred).getVisibility());
        }
        chooser.mEditText.setText("ann");
        // The filter text "ann" leaves two of the three contacts.
        assertEquals(2, list.getCount());
        // Position 1 is the second of the two matches.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals("Ringtone set for Anna Berg", ShadowToast.getTextOfLatestToast());
        try (Cursor c = contacts.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"custom_ringtone"},
                "display_name = ?", new String[]{"Anna Berg"}, null)) {
            c.moveToFirst();
            // The chosen contact's custom ringtone equals the uri the chooser was started with.
            assertEquals(intent.getData().toString(), c.getString(0));
        }
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void musicCutJoinsTheSongsAndAnEmptyNameIsRefused() throws Exception {
        openEditor();
        // With the observer service running, the saved cut later shows up in the song list.
        Robolectric.buildService(ObserverService.class).create();
        click(editor.mSavePreview);
        FileSaveDialog dialog = (FileSaveDialog) ShadowDialog.getLatestDialog();
        // A name made only of spaces is refused, and the dialog stays open.
        dialog.mFilename.setText("  ");
        click(dialog.findViewById(R.id.save));
        assertEquals(app.getString(R.string.file_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The refused dialog is dismissed so save opens a fresh one.
        dialog.dismiss();

        select("0", "2");
        // Position 0 saves the 0 to 2 s cut into the music folder as a song.
        save(0, Environment.DIRECTORY_MUSIC, "My Cut");
        assertTrue(editor.isFinishing());
        // The editor's result is handed back to MainActivity by hand, as the system would on
        // finish.
        shadowOf(main.get()).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView songs = main.get().findViewById(R.id.rvSongs);
        // The list now holds two songs: Tone and the new cut.
        assertTrue(AppRun.waitUntil(() -> songs.getAdapter().getItemCount() == 2, 5000));
    }

    @Test
    public void songsTheDecoderCannotReadGetTheNotSupportedMessage() throws Exception {
        new File(AppRun.musicDir(), "Odd").mkdirs();
        // A .mid file holding only a MIDI header, and a .wav holding plain text, which is not
        // audio.
        Files.write(new File(AppRun.musicDir(), "Odd/clip.mid").toPath(), "MThd".getBytes());
        Files.write(new File(AppRun.musicDir(), "Odd/broken.wav").toPath(), "not audio".getBytes());
        main = AppRun.start();
        String message = app.getString(R.string.ringtone_format_not_supported);
        // The song is listed by its file name without the extension; the menu refuses it at once
        // and starts no editor.
        tapEditEntry("clip");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());

        // The broken .wav does start the editor, which fails to load it, shows the same message
        // and finishes.
        tapEditEntry("broken");
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        RingtoneEditActivity broken = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        assertTrue(AppRun.waitUntil(broken::isFinishing, 5000));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
