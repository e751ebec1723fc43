/*
 * Loads the song's samples and its library entry on a worker thread, then keeps one selection,
 * startMs to endMs in milliseconds. The markers, the typed times and the nudge buttons all change
 * it through setSelection, which clamps it and updates the markers, the texts and the preview
 * length. Two SamplePlayers share the audio side: player plays the selection itself, and
 * previewPlayer plays the cut that cutRanges describes for the current mode, while one handler
 * runnable polls both every 20 ms to move the cursor and the preview bar. Starting one player
 * stops the other, and saving and onPause stop both. Saving goes through FileSaveDialog, writes
 * the cut as WAV on another thread and adds it to MediaStore; for a ringtone, it then asks whether
 * to assign the file to a contact or make it the default, which may first need the write-settings
 * grant.
 */
package com.obralix.music.ui.editor;

import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.ToastUtils;
import com.utility.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts a song (the intent's data path) into a ringtone, alarm, notification or music file: the waveform with a
 * start and an end marker, playback of the selection, the trim / cut-middle / duplicate modes with a preview,
 * and saving into the public folder of the chosen kind.
 */
public class RingtoneEditActivity extends BaseActivity implements MarkerView.MarkerListener,
        WaveformView.WaveformListener {

    /**
     * Step in ms for the start and end nudge buttons.
     */
    private static final int NUDGE_MS = 100;
    /**
     * Jump in ms for rewind and fast forward during playback.
     */
    private static final int SEEK_MS = 5000;
    /**
     * Request code for the system write-settings screen, read back in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1235;
    /**
     * Cut modes, kept in mode and read by cutRanges.
     */
    private static final int TRIM = 0;
    private static final int MIDDLE = 1;
    private static final int DUPLICATE = 2;
    // FileSaveDialog's kinds, by spinner position: music, alarm, notification, ringtone
    private static final String[] FOLDERS = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_RINGTONES};
    /**
     * Same order as FOLDERS, so one kind index picks both its folder and the MediaStore flag that
     * is set to 1.
     */
    private static final String[] KIND_COLUMNS = {MediaStore.Audio.AudioColumns.IS_MUSIC,
            MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_RINGTONE};
    /**
     * Index of the ringtone entry in FOLDERS and KIND_COLUMNS.
     */
    private static final int KIND_RINGTONE = 3;

    TextView mAudioName;
    TextView mInfo;
    TextView mTimerPreview;
    TextView mTimerCurrentPreview;
    EditText mStartText;
    EditText mEndText;
    MarkerView mStartMarker;
    MarkerView mEndMarker;
    Toolbar mToolbar;
    ImageButton mPlayButton;
    ImageButton mPlayPreview;
    ImageButton mSavePreview;
    WaveformView mWaveformView;
    ImageView mZoomInButton;
    ImageView mZoomOutButton;
    LinearLayout mTrim;
    LinearLayout mMiddle;
    LinearLayout mDuplicate;
    LinearLayout llScreenEdit;
    SeekBar mSeekbar;
    ScrollView svControl;
    RelativeLayout rlWaveArea;

    private final Handler handler = new Handler();
    /**
     * One Runnable instance, so removeCallbacks can find and drop every pending post of it.
     */
    private final Runnable tick = this::onTick;
    private String title;
    /**
     * Null until onLoaded succeeds; onClick, onPlayPreview, setMode and typedMs check it for that
     * reason.
     */
    private SoundFile soundFile;
    /**
     * Plays the original samples between the markers.
     */
    private SamplePlayer player;
    /**
     * Plays the spliced cut; a new one is made on each preview start.
     */
    private SamplePlayer previewPlayer;
    /**
     * The selection in ms, kept by setSelection within 0 ≤ startMs ≤ endMs ≤ duration.
     */
    private int startMs;
    private int endMs;
    private int mode = TRIM;
    /**
     * True while setSelection writes the texts, so the text listeners ignore those changes.
     */
    private boolean settingTexts;
    /**
     * Drag origin: the finger's x and the marker's time when the touch began.
     */
    private float touchStartX;
    private int touchStartMs;
    /**
     * The saved ringtone, held while the user is on the write-settings screen.
     */
    private Uri pendingDefaultUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_edit);
        ButterKnife.bind(this);
        applyTheme(findViewById(R.id.container));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.ringtone_editor_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mStartMarker.setListener(this);
        mEndMarker.setListener(this);
        mWaveformView.setListener(this);
        mTrim.setSelected(true);
        // The song menu passes the plain path (which may hold '#' or '%'); a file: URI gives its path
        Uri data = getIntent().getData();
        String path = data.getScheme() == null ? data.toString() : data.getPath();
        String name = new File(path).getName();
        // Drops only the last extension: "track.01.mp3" gives "track.01".
        title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        mAudioName.setText(title);
        showLoading();
        // Decoding and the database lookup run off the UI thread, and the results come back
        // through runOnUiThread.
        new Thread(() -> {
            SoundFile sound = null;
            Song song = DataManager.getInstance().getGreenDAOHelper().getSongByPath(path);
            try {
                sound = SoundFile.create(path);
            } catch (IOException e) {
                DebugLog.loge(e);
            }
            // A final copy for the lambda, since sound is assigned twice.
            SoundFile loaded = sound;
            runOnUiThread(() -> onLoaded(loaded, song));
        }).start();
    }

    private void onLoaded(SoundFile sound, Song song) {
        dismissMessage();
        // The user may have left while loading, and a finishing activity gets no views or dialog.
        if (isFinishing()) return;
        if (sound == null) {
            ToastUtils.showToast(this, R.string.ringtone_format_not_supported);
            finish();
            return;
        }
        // The library title takes the place of the file name when the song is in the database.
        if (song != null && song.getTitle() != null) title = song.getTitle();
        mAudioName.setText(title);
        soundFile = sound;
        player = new SamplePlayer(sound.getSamples(), sound.getChannels(), sound.getSampleRate());
        mWaveformView.setSoundFile(sound);
        mInfo.setText(formatTime(sound.getDurationMs()));
        // The selection starts as the whole song, and the texts show it.
        setSelection(0, sound.getDurationMs(), true);
        if (!GuidePreferences.isDontShowAgain(this)) {
            new GuideDialog(this, false).show();
        }
    }

    private void setSelection(int start, int end, boolean texts) {
        // Clamps the end first, then the start to [0, end]: for a 30000 ms song,
        // setSelection(-500, 40000) gives 0 to 30000, and setSelection(8000, 5000) gives 5000 to
        // 5000.
        endMs = Math.max(0, Math.min(end, soundFile.getDurationMs()));
        startMs = Math.max(0, Math.min(start, endMs));
        mWaveformView.setSelection(startMs, endMs);
        waveformScrolled();
        // The text listeners pass false, so the field the user is typing in is not rewritten under
        // the cursor.
        if (texts) {
            settingTexts = true;
            mStartText.setText(String.format(Locale.US, "%.2f", startMs / 1000.0));
            mEndText.setText(String.format(Locale.US, "%.2f", endMs / 1000.0));
            settingTexts = false;
        }
        // Any change of selection stops a running preview and recomputes its length.
        updatePreviewLength();
    }

    // Places the markers over their times in the waveform
    @Override
    public void waveformScrolled() {
        int offset = mWaveformView.getOffset();
        // Centers each marker on its time: its pixel in the whole waveform, minus the scroll
        // offset, minus half the marker's width.
        mStartMarker.setTranslationX(mWaveformView.msToPixels(startMs) - offset - mStartMarker.getWidth() / 2f);
        mEndMarker.setTranslationX(mWaveformView.msToPixels(endMs) - offset - mEndMarker.getWidth() / 2f);
    }

    @Override
    public void waveformTapped(int ms) {
        // Taps outside the selection do nothing; playback runs from the tap to endMs.
        if (ms >= startMs && ms < endMs) playFrom(ms);
    }

    private void moveMarker(MarkerView marker, int ms) {
        // The start marker cannot pass the end marker, nor the end the start: with 1000 to 5000,
        // dragging the start to 6000 leaves 5000 to 5000.
        if (marker == mStartMarker) {
            setSelection(Math.min(ms, endMs), endMs, true);
        } else {
            setSelection(startMs, Math.max(ms, startMs), true);
        }
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        touchStartX = x;
        touchStartMs = marker == mStartMarker ? startMs : endMs;
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        // Measured from the drag origin rather than the last move, so each move sets the time from
        // the total drag distance.
        moveMarker(marker, touchStartMs + mWaveformView.pixelsToMs(x - touchStartX));
    }

    @Override
    public void markerLeft(MarkerView marker, int velocity) {
        // velocity is in pixels and is turned into ms by the waveform's pixelsToMs.
        moveMarker(marker, (marker == mStartMarker ? startMs : endMs) - mWaveformView.pixelsToMs(velocity));
    }

    @Override
    public void markerRight(MarkerView marker, int velocity) {
        moveMarker(marker, (marker == mStartMarker ? startMs : endMs) + mWaveformView.pixelsToMs(velocity));
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
    }

    @Override
    public void markerFocus(MarkerView marker) {
    }

    @Override
    public void markerEnter(MarkerView marker) {
    }

    @Override
    public void markerDraw() {
    }

    @Override
    public void markerKeyUp() {
    }

    public void afterStartTextChanged(Editable text) {
        Integer ms = typedMs(text);
        if (ms != null) setSelection(ms, endMs, false);
    }

    public void afterEndTextChanged(Editable text) {
        Integer ms = typedMs(text);
        if (ms != null) setSelection(startMs, ms, false);
    }

    // Seconds typed by the user, in ms; null for the editor's own updates and for text that is no number
    private Integer typedMs(Editable text) {
        if (settingTexts || soundFile == null) return null;
        try {
            // Seconds become rounded ms: "2.5" gives 2500, and "0.0004" gives 0.
            return (int) Math.round(Double.parseDouble(text.toString()) * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void onClick(View view) {
        // Every button does nothing until the sound is loaded.
        if (soundFile == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            if (player.isPlaying()) stopPlaying();
            else playFrom(startMs);
        } else if (id == R.id.btn_save) {
            save();
        } else if (id == R.id.rew || id == R.id.ffwd) {
            // Seeking works only while playing: the new point is clamped to the start, and a point
            // at or past the end stops playback. With a selection of 10000 to 20000 ms, rewinding
            // from 12000 plays from 10000, and fast-forwarding from 17000 (to 22000) stops.
            if (player.isPlaying()) {
                int ms = soundFile.frameToMs(player.getCurrentFrame()) + (id == R.id.rew ? -SEEK_MS : SEEK_MS);
                if (ms < endMs) playFrom(Math.max(startMs, ms));
                else stopPlaying();
            }
        } else if (id == R.id.start_lower || id == R.id.start_upper) {
            // Nudges go through moveMarker, so they keep the same ordering and range limits as
            // drags.
            moveMarker(mStartMarker, startMs + (id == R.id.start_lower ? -NUDGE_MS : NUDGE_MS));
        } else if (id == R.id.end_lower || id == R.id.end_upper) {
            moveMarker(mEndMarker, endMs + (id == R.id.end_lower ? -NUDGE_MS : NUDGE_MS));
        }
    }

    public void startZoomIn(View view) {
        if (mWaveformView.canZoomIn()) mWaveformView.zoomIn();
    }

    public void startZoomOut(View view) {
        if (mWaveformView.canZoomOut()) mWaveformView.zoomOut();
    }

    private void playFrom(int ms) {
        // Only one sound at a time: both editor players stop, and the app's music player pauses,
        // before this one starts.
        stopPlaying();
        stopPreview();
        if (MusicPlayer.isPlaying()) MusicPlayer.pause();
        // Plays to the end marker, with ms converted to frames by the sound file.
        player.play(soundFile.msToFrame(ms), soundFile.msToFrame(endMs));
        mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
        // Starts the polling loop that moves the playback cursor.
        handler.post(tick);
    }

    private void stopPlaying() {
        // onPause can call this before onLoaded has created the player.
        if (player == null) return;
        player.stop();
        // -1 goes to the waveform in place of a position while nothing plays.
        mWaveformView.setPlayback(-1);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
    }

    // Moves the playback cursor and the preview position while either plays
    private void onTick() {
        // playFrom and onPlayPreview each post tick; removing pending posts first keeps a single
        // 20 ms chain running.
        handler.removeCallbacks(tick);
        if (player != null && player.isPlaying()) {
            // The player keeps reporting isPlaying after its range ends, so the end is found here
            // from the frame position.
            if (player.isFinished()) stopPlaying();
            else mWaveformView.setPlayback(soundFile.frameToMs(player.getCurrentFrame()));
        }
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            // The position is shown before stopping, so the bar reaches the end of the preview.
            showPreviewPosition(soundFile.frameToMs(previewPlayer.getCurrentFrame()));
            if (previewPlayer.isFinished()) stopPreview();
        }
        // The loop ends by itself once neither player is playing.
        if ((player != null && player.isPlaying()) || (previewPlayer != null && previewPlayer.isPlaying())) {
            handler.postDelayed(tick, 20);
        }
    }

    public void onTrim(View view) {
        setMode(TRIM, view);
    }

    public void onMidle(View view) {
        setMode(MIDDLE, view);
    }

    public void onDuplicate(View view) {
        setMode(DUPLICATE, view);
    }

    private void setMode(int newMode, View button) {
        // The three mode buttons act as one choice: only the tapped one stays selected.
        mode = newMode;
        mTrim.setSelected(button == mTrim);
        mMiddle.setSelected(button == mMiddle);
        mDuplicate.setSelected(button == mDuplicate);
        // Before loading there is nothing to measure.
        if (soundFile != null) updatePreviewLength();
    }

    // The cut as frame ranges: trim keeps the selection, middle cuts it out, duplicate repeats it
    private int[] cutRanges() {
        int start = soundFile.msToFrame(startMs);
        int end = soundFile.msToFrame(endMs);
        int frames = soundFile.getNumFrames();
        // Pairs of start and end frames, joined in order. With 1000 frames and a selection of 200
        // to 500, trim gives 200–500 (300 frames), middle gives 0–200 and 500–1000 (700), and
        // duplicate gives 0–500 and 200–1000 (1300), which plays 200–500 twice.
        return mode == TRIM ? new int[]{start, end} : mode == MIDDLE ? new int[]{0, start, end, frames} : new int[]{0, end, start, frames};
    }

    private void updatePreviewLength() {
        stopPreview();
        int[] ranges = cutRanges();
        int frames = 0;
        // Sums the lengths of the pairs; the example above totals 300, 700 or 1300 frames.
        for (int i = 0; i < ranges.length; i += 2) frames += ranges[i + 1] - ranges[i];
        int ms = soundFile.frameToMs(frames);
        // The bar's maximum is the cut's length in ms, so showPreviewPosition can set its progress
        // in ms.
        mSeekbar.setMax(ms);
        mTimerPreview.setText(formatTime(ms));
        // Resets the shown position, since any earlier preview was just stopped.
        showPreviewPosition(0);
    }

    public void onPlayPreview(View view) {
        if (soundFile == null) return;
        // The preview button toggles, so a second tap stops the preview.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            stopPreview();
            return;
        }
        stopPlaying();
        if (MusicPlayer.isPlaying()) MusicPlayer.pause();
        short[] cut = soundFile.splice(cutRanges());
        previewPlayer = new SamplePlayer(cut, soundFile.getChannels(), soundFile.getSampleRate());
        // The array holds the samples of all channels, so its length divided by channels is the
        // frame count.
        previewPlayer.play(0, cut.length / soundFile.getChannels());
        mPlayPreview.setImageResource(android.R.drawable.ic_media_pause);
        handler.post(tick);
    }

    private void stopPreview() {
        if (previewPlayer != null) previewPlayer.stop();
        // This also runs when no preview was started; only the icon resets then.
        mPlayPreview.setImageResource(android.R.drawable.ic_media_play);
    }

    private void showPreviewPosition(int ms) {
        mSeekbar.setProgress(ms);
        mTimerCurrentPreview.setText(formatTime(ms));
    }

    // The preview bar only shows the position: dragging it is blocked
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    private void save() {
        // Playback stops before the dialog opens, so no audio runs while saving.
        stopPlaying();
        stopPreview();
        // The dialog replies through this Message: obj holds the chosen name, and arg1 holds the
        // kind index, which indexes FOLDERS and KIND_COLUMNS.
        new FileSaveDialog(this, title, Message.obtain(new Handler(msg -> {
            saveCut((String) msg.obj, msg.arg1);
            return true;
        }))).show();
    }

    // Writes the cut as a WAV file into the public folder of its kind, on a worker thread
    private void saveCut(String name, int kind) {
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDERS[kind]);
        dir.mkdirs();
        File file = new File(dir, name + ".wav");
        // Never overwrites a file: if "Song.wav" is present, the name becomes "Song 1.wav", then
        // "Song 2.wav", and so on.
        for (int i = 1; file.exists(); i++) file = new File(dir, name + " " + i + ".wav");
        File target = file;
        // The cut is taken on the UI thread, before the worker starts, from the current selection
        // and mode.
        short[] cut = soundFile.splice(cutRanges());
        showLoading();
        new Thread(() -> {
            File written = target;
            try {
                SoundFile.writeWav(target, cut, soundFile.getChannels(), soundFile.getSampleRate());
            } catch (IOException e) {
                DebugLog.loge(e);
                // null tells onSaved that writing failed.
                written = null;
            }
            File result = written;
            // The duration comes from the cut's frame count and goes into the MediaStore row.
            runOnUiThread(() -> onSaved(result, name, kind, soundFile.frameToMs(cut.length / soundFile.getChannels())));
        }).start();
    }

    private void onSaved(File file, String name, int kind, int durationMs) {
        // Closes the loading shown by saveCut, on success and on failure.
        dismissMessage();
        if (file == null) {
            ToastUtils.showToast(this, R.string.editor_save_failed);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
        values.put(MediaStore.Audio.AudioColumns.DURATION, durationMs);
        // Sets only the chosen kind's flag: kind 1 gives IS_ALARM = 1 and the three other flags 0.
        for (int i = 0; i < KIND_COLUMNS.length; i++) values.put(KIND_COLUMNS[i], i == kind ? 1 : 0);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The result is set now, so it holds however the activity later finishes.
        setResult(RESULT_OK);
        // insert can return null; without a row URI there is nothing to assign, so a ringtone then
        // ends like any other kind.
        if (kind == KIND_RINGTONE && uri != null) {
            new AfterSaveActionDialog(this, Message.obtain(new Handler(msg -> {
                afterSave(msg.arg1, uri);
                return true;
            }))).show();
        } else {
            ToastUtils.showToast(this, getString(R.string.editor_saved, file.getName()));
            finish();
        }
    }

    private void afterSave(int clickedId, Uri uri) {
        // The contact picker gets the ringtone's URI as its data, and this editor closes.
        if (clickedId == R.id.btn_choose_contact) {
            startActivity(new Intent(this, ChooseContactActivity.class).setData(uri));
            finish();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            makeDefault(uri);
        } else {
            // Kept for onActivityResult, since the settings screen returns no URI.
            pendingDefaultUri = uri;
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())), REQUEST_WRITE_SETTINGS);
        }
    }

    private void makeDefault(Uri uri) {
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
        ToastUtils.showToast(this, R.string.editor_default_set);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is read from canWrite, not from resultCode; without the grant nothing is set
        // and the activity stays open.
        if (requestCode == REQUEST_WRITE_SETTINGS && pendingDefaultUri != null && Settings.System.canWrite(this)) {
            makeDefault(pendingDefaultUri);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen silences both players.
        stopPlaying();
        stopPreview();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending tick so that it does not run after the activity is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    private static String formatTime(int ms) {
        // Minutes and zero-padded seconds: 125000 ms gives "2:05", and hours stay in the minutes,
        // so 3725000 ms gives "62:05".
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
