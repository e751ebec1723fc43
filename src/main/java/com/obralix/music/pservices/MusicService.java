/*
 * Runs an Android service that plays a song queue through one MediaPlayer and keeps two lists: the
 * order songs play in and the order they were added, swapping between them when shuffle is
 * toggled. Control arrives from bound callers, from start intents carrying the ACTION_* strings
 * (the notification buttons send these), from the shake sensor and from MediaPlayer completion,
 * and most paths end in openAt, which saves the departing song's played position, prepares the
 * next one synchronously and can start it. State changes are sent through notifyChange, which
 * broadcasts to the app's own package, refreshes the notification for meta and play-state changes
 * and redraws widgets, while postState reports player lifecycle steps on EventBus. The position
 * field indexes playingQueue and is -1 while nothing is open, and queue edits adjust it so the
 * same song stays current. Volume fades run as delayed steps on the main-looper handler and are
 * cancelled before any new open, play or pause.
 */
package com.obralix.music.pservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.PlaybackStateEvent;
import com.obralix.music.pservices.appwidgets.AppWidgetManager2;
import com.obralix.music.playback.state.PlaybackState;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plays a queue of songs with one MediaPlayer. Started and bound through MusicPlayer; every call
 * runs on the main thread. Each change is broadcast as "com.obralix.music.mp3.mp3player.<name>"
 * for MusicServiceActivity and posted as a PlaybackStateEvent.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Prefix for every action and broadcast name below, so they live in this app's own namespace.
     */
    public static final String PACKAGE = "com.obralix.music.mp3.mp3player";
    public static final String ACTION_QUIT = PACKAGE + ".quitservice";
    public static final String ACTION_TOGGLE_PAUSE = PACKAGE + ".togglepause";
    public static final String ACTION_SKIP = PACKAGE + ".skip";
    public static final String ACTION_REWIND = PACKAGE + ".rewind";
    public static final String ACTION_TOGGLE_SHUFFLE = PACKAGE + ".toggleshuffle";
    public static final String ACTION_CYCLE_REPEAT = PACKAGE + ".cyclerepeat";
    public static final String APP_WIDGET_UPDATE = PACKAGE + ".appwidgetupdate";
    public static final String EXTRA_APP_WIDGET_NAME = PACKAGE + "app_widget_name";

    /**
     * Sent by notifyChange with setPackage, so only components of this app receive them.
     */
    public static final String META_CHANGED = PACKAGE + ".metachanged";
    public static final String QUEUE_CHANGED = PACKAGE + ".queuechanged";
    public static final String PLAY_STATE_CHANGED = PACKAGE + ".playstatechanged";
    public static final String REPEAT_MODE_CHANGED = PACKAGE + ".repeatmodechanged";
    public static final String SHUFFLE_MODE_CHANGED = PACKAGE + ".shufflemodechanged";
    public static final String MEDIA_STORE_CHANGED = PACKAGE + ".mediastorechanged";

    /**
     * Kept as 0, 1, 2 because cycleRepeatMode steps with (mode + 1) % 3: NONE to ALL to THIS and
     * back to NONE.
     */
    public static final int REPEAT_MODE_NONE = 0;
    public static final int REPEAT_MODE_ALL = 1;
    public static final int REPEAT_MODE_THIS = 2;
    public static final int SHUFFLE_MODE_NONE = 0;
    public static final int SHUFFLE_MODE_SHUFFLE = 1;

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * A fade takes FADE_STEPS steps of FADE_STEP_MS each, so 10 × 50 = 500 ms from silence to full
     * volume or back.
     */
    private static final int FADE_STEPS = 10;
    private static final int FADE_STEP_MS = 50;
    // Acceleration, in units of gravity, that counts as a shake; one change per second at most.
    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_GAP_MS = 1000;

    private final IBinder binder = new MusicBinder();
    /**
     * Fade steps, media-store observer callbacks and runTask posts all run on this main-thread
     * handler, alongside the service's other calls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The order songs play in; originalQueue keeps the order they came in, for shuffle off.
    private final ArrayList<Song> playingQueue = new ArrayList<>();
    private final ArrayList<Song> originalQueue = new ArrayList<>();
    /**
     * Index into playingQueue; -1 means nothing is open, and getCurrentSong then returns the empty
     * song.
     */
    private int position = -1;
    private int repeatMode = REPEAT_MODE_NONE;
    private int shuffleMode = SHUFFLE_MODE_NONE;
    private MediaPlayer player;
    /**
     * True only after openCurrent's prepare succeeds; seek, progress, duration and isPlaying check
     * it because a reset player has no source.
     */
    private boolean prepared;
    // Whether the open song was put in the history since it was opened.
    private boolean inHistory;
    /**
     * Holds the latest fade only, so cancelFade removes that fade's pending step.
     */
    private Runnable fadeRunnable;
    /**
     * Starts one gap in the past so the first shake passes the gap test: now - (-1000) exceeds
     * 1000 for any now above zero.
     */
    private long lastShake = -SHAKE_GAP_MS;

    /**
     * Answers APP_WIDGET_UPDATE broadcasts; a missing name or id array arrives as null, which
     * means every widget type or every placed id.
     */
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWidget(intent.getStringExtra(EXTRA_APP_WIDGET_NAME),
                    intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        }
    };

    /**
     * Any change under the external audio URI, descendants included, is rebroadcast as
     * MEDIA_STORE_CHANGED; callbacks arrive on the handler.
     */
    private final ContentObserver mediaStoreObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyChange(MEDIA_STORE_CHANGED);
        }
    };

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each axis is divided by standard gravity so the magnitude is in g; a phone at rest
            // reads about 1. Readings (25, 0, 9.81) give about 2.55, 0 and 1.0, a magnitude near
            // 2.74, which is above 2.5 and skips a song.
            float x = event.values[0] / SensorManager.GRAVITY_EARTH;
            float y = event.values[1] / SensorManager.GRAVITY_EARTH;
            float z = event.values[2] / SensorManager.GRAVITY_EARTH;
            long now = SystemClock.elapsedRealtime();
            // The gap test stops the many samples of one shake from skipping several songs; the
            // skip is forced so repeat-this also moves on.
            if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShake > SHAKE_GAP_MS) {
                lastShake = now;
                playNextSong(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Binding callers get the service object itself and call its public methods directly.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One player serves the whole lifetime: openCurrent resets it for each song and only
        // onDestroy releases it.
        player = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnCompletionListener(this);
        IntentFilter filter = new IntentFilter(APP_WIDGET_UPDATE);
        // From Android 13 a runtime receiver states its export flag; not exported, it takes
        // broadcasts only from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(widgetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(widgetReceiver, filter);
        }
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
        // Shake starts as the stored preference says; setShakeEnabled switches it later.
        setShakeEnabled(PreferenceHelper.isShakeToChange(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing and falls through to START_NOT_STICKY,
        // so the system does not recreate the service after killing it.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_QUIT.equals(action)) {
            quit();
            return START_NOT_STICKY;
        } else if (ACTION_TOGGLE_PAUSE.equals(action)) {
            // isPlaying is false while unprepared, so a toggle on a song that failed to open calls
            // play, which tries to open it again.
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (ACTION_SKIP.equals(action)) {
            playNextSong(true);
        } else if (ACTION_REWIND.equals(action)) {
            back();
        } else if (ACTION_TOGGLE_SHUFFLE.equals(action)) {
            toggleShuffle();
        } else if (ACTION_CYCLE_REPEAT.equals(action)) {
            cycleRepeatMode();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Saves the place while the player is still prepared, before anything is torn down.
        savePlayedPosition();
        // Drops every pending fade step and runTask post so none runs against the released player.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(widgetReceiver);
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        setShakeEnabled(false);
        player.release();
        super.onDestroy();
    }

    // ---- queue ----

    public void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        // Bad input is ignored without notice; an empty queue fails here because 0 >= 0.
        if (queue == null || startPosition < 0 || startPosition >= queue.size()) {
            return;
        }
        // Runs while position still points into the old queue and prepared is still true, so the
        // departing song keeps its place.
        savePlayedPosition();
        // The loaded song leaves with the old queue.
        prepared = false;
        // Both lists are filled from the caller's list, so later changes to that list do not reach
        // the queue.
        originalQueue.clear();
        originalQueue.addAll(queue);
        playingQueue.clear();
        playingQueue.addAll(queue);
        position = startPosition;
        // With shuffle on, the chosen start song moves to index 0 and the rest are shuffled, so
        // playback opens at 0.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            shuffleKeepingCurrent();
        }
        notifyChange(QUEUE_CHANGED);
        openAt(position, startPlaying);
    }

    public void openAndShuffleQueue(List<Song> queue, boolean startPlaying) {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        setShuffleMode(SHUFFLE_MODE_SHUFFLE);
        // Picks a start index in [0, size): with 5 songs and a random 0.73, 0.73 × 5 = 3.65
        // becomes 3. Shuffle is set first so openQueue shuffles around that song; if shuffle was
        // already on, setShuffleMode returns early and openQueue still shuffles.
        openQueue(queue, (int) (Math.random() * queue.size()), startPlaying);
    }

    /** Jumps to a song of the queue, or plays it next when it is not in the queue. */
    public void playSong(Song song) {
        // Matching is by object or file path, not by id.
        int index = indexOf(playingQueue, song);
        if (index < 0 && playingQueue.isEmpty()) {
            openQueue(Collections.singletonList(song), 0, true);
            return;
        } else if (index < 0) {
            // The song goes in right after the current one, which is why its index is position +
            // 1.
            playNext(Collections.singletonList(song));
            index = position + 1;
        }
        openAt(index, true);
    }

    /** Inserts the songs after the current one. */
    public void playNext(List<Song> songs) {
        // With nothing queued the songs become the whole queue and start playing; an empty list is
        // then refused by openQueue.
        if (playingQueue.isEmpty()) {
            openQueue(songs, 0, true);
            return;
        }
        // Inserting after position leaves position on the same song. In originalQueue the songs
        // follow the current song's place; if it is not found there, indexOf gives -1 and they go
        // to the front.
        playingQueue.addAll(position + 1, songs);
        originalQueue.addAll(indexOf(originalQueue, getCurrentSong()) + 1, songs);
        notifyChange(QUEUE_CHANGED);
    }

    public void addToQueue(List<Song> songs) {
        if (playingQueue.isEmpty()) {
            openQueue(songs, 0, true);
            return;
        }
        // While shuffled, added songs sit unshuffled at the end of the playing order.
        playingQueue.addAll(songs);
        originalQueue.addAll(songs);
        notifyChange(QUEUE_CHANGED);
    }

    /** Drops every copy of the song; when it was the current one the song now at that place plays. */
    public void removeSong(Song song) {
        // Decided before any removal, since removals change what getCurrentSong returns.
        boolean current = sameSong(getCurrentSong(), song);
        // Walks backwards so removals do not shift indexes still to visit. Removals before
        // position pull it back by one; removing the current song leaves position on the song that
        // followed. Queue A, B, C, B at position 2 (C), removing B: index 3 goes, index 1 goes and
        // position drops to 1, still C.
        for (int i = playingQueue.size() - 1; i >= 0; i--) {
            if (sameSong(playingQueue.get(i), song)) {
                playingQueue.remove(i);
                if (i < position) {
                    position--;
                }
            }
        }
        for (int i = originalQueue.size() - 1; i >= 0; i--) {
            if (sameSong(originalQueue.get(i), song)) {
                originalQueue.remove(i);
            }
        }
        notifyChange(QUEUE_CHANGED);
        if (current) {
            // Read before reset, which stops playback.
            boolean wasPlaying = isPlaying();
            prepared = false;
            player.reset();
            // With nothing left, the stored current song is cleared and the notification is
            // removed; updateNotification returns early at position -1, so it is not redrawn.
            if (playingQueue.isEmpty()) {
                position = -1;
                PreferenceHelper.setCurrentSong(this, noSong());
                notifyChange(PLAY_STATE_CHANGED);
                notifyChange(META_CHANGED);
                stopForeground(true);
            } else {
                // position equal to size means the removed song was last, so it wraps: 3 songs,
                // the last removed at 2, size becomes 2, song 0 opens.
                openAt(position < playingQueue.size() ? position : 0, wasPlaying);
            }
        }
    }

    /** Puts changed copies (same id, e.g. a new path after a rename) in place of the queued ones. */
    public void refreshSongs(List<Song> songs) {
        // Matches by id, unlike sameSong; songs with a null id replace nothing. The player is not
        // reopened, so loaded audio keeps playing from the old source.
        for (Song song : songs) {
            for (List<Song> queue : Arrays.asList(playingQueue, originalQueue)) {
                for (int i = 0; i < queue.size(); i++) {
                    if (song.getId() != null && song.getId().equals(queue.get(i).getId())) {
                        queue.set(i, song);
                    }
                }
            }
        }
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    // ---- transport ----

    public void play() {
        // Nothing happens without an open song; an unprepared song is opened first, and if that
        // fails play stays silent.
        if (position < 0 || (!prepared && !openCurrent())) {
            return;
        }
        // Cancels a running fade-out so its pauseNow cannot fire after this play.
        cancelFade();
        boolean fade = PreferenceHelper.isFadeVolume(this);
        // When already playing, as during a fade-out, start is skipped and only the volume is
        // raised.
        if (!player.isPlaying()) {
            // History gets one entry per opened song: openCurrent clears inHistory, so pause and
            // resume do not add it again.
            if (!inHistory && getCurrentSong().getId() != null) {
                DataManager.getInstance().getGreenDAOHelper().addSongToHistory(getCurrentSong().getId());
                // The history is playlist -1 in the playlist lists
                MusicPlayer.postPlaylistChanged(-1L);
            }
            inHistory = true;
            player.setVolume(fade ? 0f : 1f, fade ? 0f : 1f);
            player.start();
            notifyChange(PLAY_STATE_CHANGED);
            postState(PlaybackState.STARTED);
        }
        // Fade-in goes 0.1, 0.2 … 1.0 at 50 ms steps.
        if (fade) {
            fade(true, null);
        } else {
            player.setVolume(1f, 1f);
        }
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        cancelFade();
        if (PreferenceHelper.isFadeVolume(this)) {
            // Fade-out goes 0.9 … 0.0 and then pauses; the volume is left at zero, and play sets
            // it again before resuming.
            fade(false, this::pauseNow);
        } else {
            pauseNow();
        }
    }

    private void pauseNow() {
        if (player.isPlaying()) {
            player.pause();
        }
        // Every pause stores the played position.
        savePlayedPosition();
        notifyChange(PLAY_STATE_CHANGED);
    }

    /** Next song; force is a user's skip, which leaves a repeated song. */
    public void playNextSong(boolean force) {
        // Below zero only at the end of the queue with repeat off.
        int next = getNextPosition(force);
        if (next < 0) {
            // End of the queue without repeat: stop at the start of the last song.
            cancelFade();
            seek(0);
            pauseNow();
        } else {
            openAt(next, true);
        }
    }

    public void back() {
        int previous = position - 1;
        if (previous < 0) {
            previous = repeatMode == REPEAT_MODE_NONE ? 0 : playingQueue.size() - 1;
        }
        openAt(previous, true);
    }

    private int getNextPosition(boolean force) {
        // Automatic advance under repeat-this replays the same index. A forced skip ignores it and
        // moves on, wrapping at the end as ALL does: 3 songs, position 2, repeat THIS, forced
        // gives 3, not below 3, so 0.
        if (!force && repeatMode == REPEAT_MODE_THIS) {
            return position;
        }
        if (position + 1 < playingQueue.size()) {
            return position + 1;
        }
        return repeatMode == REPEAT_MODE_NONE ? -1 : 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // COMPLETED is posted before the next song's PREPARING.
        postState(PlaybackState.COMPLETED);
        // Not forced, so repeat-this replays the finished song.
        playNextSong(false);
    }

    public void seek(int millis) {
        // Seeks are ignored while no song is prepared.
        if (prepared) {
            player.seekTo(millis);
        }
    }

    public void quit() {
        // Cancels a pending fade-out first so it cannot call pauseNow later; stopSelf then leads
        // to onDestroy, which saves the place again and releases the player.
        cancelFade();
        pauseNow();
        stopForeground(true);
        stopSelf();
    }

    // ---- modes ----

    public void cycleRepeatMode() {
        repeatMode = (repeatMode + 1) % 3;
        notifyChange(REPEAT_MODE_CHANGED);
    }

    public void toggleShuffle() {
        setShuffleMode(shuffleMode == SHUFFLE_MODE_NONE ? SHUFFLE_MODE_SHUFFLE : SHUFFLE_MODE_NONE);
    }

    private void setShuffleMode(int mode) {
        // Same mode is a no-op, so nothing is broadcast.
        if (mode == shuffleMode) {
            return;
        }
        shuffleMode = mode;
        if (!playingQueue.isEmpty()) {
            if (mode == SHUFFLE_MODE_SHUFFLE) {
                shuffleKeepingCurrent();
            } else {
                // Restores the added order and finds the current song in it by path, taking the
                // first match when it is queued twice.
                Song current = getCurrentSong();
                playingQueue.clear();
                playingQueue.addAll(originalQueue);
                position = indexOf(playingQueue, current);
            }
            notifyChange(QUEUE_CHANGED);
        }
        // SHUFFLE_MODE_CHANGED is always sent; QUEUE_CHANGED only when a queue exists.
        notifyChange(SHUFFLE_MODE_CHANGED);
    }

    // The current song moves to the front and the others follow in random order.
    private void shuffleKeepingCurrent() {
        // Needs position to point into the queue; both callers have at least one song there.
        Song current = playingQueue.remove(position);
        Collections.shuffle(playingQueue);
        playingQueue.add(0, current);
        position = 0;
    }

    public void setShakeEnabled(boolean enabled) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Unregistering first means repeated calls never register twice; without an accelerometer
        // no listener is added.
        sensorManager.unregisterListener(shakeListener);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (enabled && sensor != null) {
            sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // ---- state ----

    public boolean isPlaying() {
        // The prepared check keeps a reset player from counting as playing.
        return prepared && player.isPlaying();
    }

    /** The current song, or an empty one (cursorId -1, data "") when the queue is empty. */
    public Song getCurrentSong() {
        if (position >= 0 && position < playingQueue.size()) {
            return playingQueue.get(position);
        }
        return noSong();
    }

    static Song noSong() {
        return new Song(-1, "", -1, -1, 0, "", 0, -1, "", -1, "");
    }

    /**
     * Returns the live list, not a copy: callers see later edits, and their changes alter the
     * queue.
     */
    public List<Song> getPlayingQueue() {
        return playingQueue;
    }

    public int getCurrentIndex() {
        return position;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Progress and duration read 0 while unprepared.
     */
    public int getSongProgressMillis() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getSongDurationMillis() {
        return prepared ? player.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /** Runs the task on the main thread, where the widgets draw. */
    public void runTask(Runnable task) {
        handler.post(task);
    }

    // ---- internals ----

    private void openAt(int index, boolean startPlaying) {
        // Saves before position moves, so the departing song keeps its place.
        savePlayedPosition();
        position = index;
        // Meta is broadcast and stored even when opening fails, so the chosen song still shows;
        // PLAY_STATE_CHANGED covers the failed or not-started case, while play sends its own.
        boolean opened = openCurrent();
        PreferenceHelper.setCurrentSong(this, getCurrentSong());
        notifyChange(META_CHANGED);
        if (opened && startPlaying) {
            play();
        } else {
            notifyChange(PLAY_STATE_CHANGED);
        }
    }

    private boolean openCurrent() {
        Song song = getCurrentSong();
        cancelFade();
        // Cleared before trying, so a failure leaves the song unprepared and out of the history.
        prepared = false;
        inHistory = false;
        postState(PlaybackState.PREPARING);
        try {
            // reset returns the player to idle so a new source can be set; prepare is synchronous
            // and holds the main thread until the file is ready.
            player.reset();
            player.setDataSource(song.data);
            player.prepare();
        } catch (Exception e) {
            // Any exception from reset, source or prepare gives false, and no state follows
            // PREPARING.
            return false;
        }
        prepared = true;
        postState(PlaybackState.PREPARED);
        // A position stored at the very end (a song heard out) starts the song from the beginning.
        long at = song.getPlayedPosition();
        // With a 200000 ms song, a stored 45000 seeks to 45 s, while a stored 200000 is not below
        // the duration and plays from 0.
        if (PreferenceHelper.isRememberPosition(this) && at > 0 && at < player.getDuration()) {
            player.seekTo((int) at);
        }
        return true;
    }

    private void savePlayedPosition() {
        Song song = getCurrentSong();
        // Nothing is saved for an unprepared player or a song without id; the value goes on the
        // song object and into the database.
        if (prepared && PreferenceHelper.isRememberPosition(this) && song.getId() != null) {
            song.setPlayedPosition(player.getCurrentPosition());
            DataManager.getInstance().getGreenDAOHelper().savePlayedPosition(song.getId(), song.getPlayedPosition());
        }
    }

    /**
     * The first step runs after 50 ms, so a full fade lasts 10 × 50 = 500 ms; then runs once after
     * the last step. Only the newest runnable is tracked, which is why callers cancel before
     * starting another.
     */
    private void fade(final boolean in, final Runnable then) {
        fadeRunnable = new Runnable() {
            int step;

            @Override
            public void run() {
                step++;
                // Float division gives 0.1 steps; integer division would stay 0 until the tenth
                // step.
                float volume = in ? step / (float) FADE_STEPS : 1f - step / (float) FADE_STEPS;
                player.setVolume(volume, volume);
                if (step < FADE_STEPS) {
                    handler.postDelayed(this, FADE_STEP_MS);
                } else if (then != null) {
                    then.run();
                }
            }
        };
        handler.postDelayed(fadeRunnable, FADE_STEP_MS);
    }

    private void cancelFade() {
        handler.removeCallbacks(fadeRunnable);
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
        // Only meta and play-state changes touch the notification, but every change redraws the
        // widgets.
        if (META_CHANGED.equals(what) || PLAY_STATE_CHANGED.equals(what)) {
            updateNotification();
        }
        updateWidget(null, null);
    }

    private void postState(PlaybackState state) {
        EventBus.getDefault().post(new PlaybackStateEvent(state));
    }

    // Redraws the named widgets (all when null) on the ids given (else on every placed one).
    private void updateWidget(String name, int[] appWidgetIds) {
        AppWidgetManager2.getInstance().updateWidgets(this, name, appWidgetIds);
    }

    private void updateNotification() {
        // No notification while nothing is open.
        if (position < 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O; creating one again with the same id does not add a
            // second.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        Song song = getCurrentSong();
        boolean playing = isPlaying();
        // May be null, and then the notification has no tap action.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(song.title)
                .setContentText(song.artistName)
                .setContentIntent(open == null ? null : PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.playback_previous), serviceIntent(ACTION_REWIND))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.playback_pause : R.string.playback_play), serviceIntent(ACTION_TOGGLE_PAUSE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.playback_next), serviceIntent(ACTION_SKIP))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .build();
        // While playing the service runs in the foreground with this notification; paused, it
        // leaves the foreground but keeps the notification, which is no longer ongoing and can be
        // swiped away.
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent serviceIntent(String action) {
        Intent intent = new Intent(this, MusicService.class).setAction(action);
        // Each action gets its own request code from its hash; the immutable flag is required from
        // Android 12.
        return PendingIntent.getService(this, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the first match or -1.
     */
    private static int indexOf(List<Song> queue, Song song) {
        for (int i = 0; i < queue.size(); i++) {
            if (sameSong(queue.get(i), song)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean sameSong(Song a, Song b) {
        // Equal when the same object or the same non-null path; two songs with null paths match
        // only if identical.
        return a == b || (a.data != null && a.data.equals(b.data));
    }
}
