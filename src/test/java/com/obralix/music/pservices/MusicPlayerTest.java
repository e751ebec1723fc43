/*
 * Tests the static MusicPlayer facade together with MusicService. setUp installs
 * MediaStoreProvider and PlaybackDevice, which returns the service instance, writes three silent
 * WAV files lasting 3, 4 and 5 seconds, registers a receiver for the service's broadcast actions,
 * subscribes to EventBus and binds. Each test then calls MusicPlayer and advances the main looper
 * with idle so that playback progresses on the fake clock, then checks the queue position, the
 * recorded PlaybackStates and broadcast actions, and the database rows. tearDown unsubscribes and
 * unbinds, pairing with setUp.
 */
package com.obralix.music.pservices;

import static com.obralix.music.pservices.MusicService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.device.MediaStoreProvider;
import com.obralix.music.device.PlaybackDevice;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.events.PlaybackStateEvent;
import com.obralix.music.playback.state.PlaybackState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private Application app;
    private MusicService service;
    private MusicPlayer.ServiceToken token;
    /**
     * Index i holds song i, which lasts 3 + i seconds.
     */
    private final List<Song> songs = new ArrayList<>();
    /**
     * Actions in the order they were received, duplicates kept, so tests can count them.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final List<PlaybackState> states = new ArrayList<>();
    /**
     * Set by onMessage from the path in a SONG_DELETED event.
     */
    private String deleted;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        service = PlaybackDevice.install(app);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            songs.add(song(new File(dir, "song" + i + ".wav"), 3 + i));
        }
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{META_CHANGED, QUEUE_CHANGED, PLAY_STATE_CHANGED, REPEAT_MODE_CHANGED,
                SHUFFLE_MODE_CHANGED, MEDIA_STORE_CHANGED}) {
            filter.addAction(action);
        }
        // Only the six service actions added to the filter reach the receiver.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        EventBus.getDefault().register(this);
        token = MusicPlayer.bind(app, null);
        // Runs the main-thread work that the bind queued before any test starts.
        idle(0);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MusicPlayer.unbind(token);
    }

    @Subscribe
    public void onPlaybackState(PlaybackStateEvent event) {
        states.add(event.getState());
    }

    @Test
    public void opensAQueueAndPlaysPausesResumesAndSeeks() {
        // The bind connected to the same service object that PlaybackDevice.install returned.
        assertSame(service, MusicPlayer.instance);
        MusicPlayer.openQueue(songs, 1, true);
        idle(0);
        assertTrue(MusicPlayer.isPlaying());
        assertSame(songs.get(1), MusicPlayer.getCurrentSong());
        assertEquals(1, MusicPlayer.getCurrentPosition());
        // The length comes from the file's header.
        assertEquals(4000, MusicPlayer.getDuration());
        // A single start passes through exactly these three states in this order.
        assertEquals(Arrays.asList(PlaybackState.PREPARING, PlaybackState.PREPARED, PlaybackState.STARTED), states);
        assertEquals(Arrays.asList(QUEUE_CHANGED, META_CHANGED, PLAY_STATE_CHANGED), broadcasts);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The 2500 ms seek lies inside the 4-second song at index 1.
        MusicPlayer.seekTo(2500);
        idle(0);
        assertEquals(2500, MusicPlayer.getPosition());
        MusicPlayer.pause();
        assertFalse(MusicPlayer.isPlaying());
        MusicPlayer.resume();
        assertTrue(MusicPlayer.isPlaying());

        // A change on the external audio URI makes the service broadcast MEDIA_STORE_CHANGED once
        // the looper runs.
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        idle(0);
        assertTrue(broadcasts.contains(MEDIA_STORE_CHANGED));
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        // Repeat off: the last song ends and playback stops there.
        MusicPlayer.openQueue(songs, 2, true);
        // The song at index 2 lasts 5 s, so 5000 ms of looper time brings it to its end.
        idle(5000);
        assertEquals(2, MusicPlayer.getCurrentPosition());
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(states.contains(PlaybackState.COMPLETED));
        // Moving back still works after playback has stopped at the end.
        MusicPlayer.playPrevious();
        assertEquals(1, MusicPlayer.getCurrentPosition());

        // Repeat all: both ends wrap around, by hand and when a song ends.
        MusicPlayer.toggleRepeat();
        assertEquals(REPEAT_MODE_ALL, MusicPlayer.getRepeatMode());
        MusicPlayer.playNext();
        MusicPlayer.playNext();
        // Starting from 1, the first next goes to 2 and the second wraps to 0.
        assertEquals(0, MusicPlayer.getCurrentPosition());
        MusicPlayer.playPrevious();
        assertEquals(2, MusicPlayer.getCurrentPosition());
        // Index 2 plays to its end and repeat all wraps to index 0, which keeps playing.
        idle(5000);
        assertEquals(0, MusicPlayer.getCurrentPosition());
        assertTrue(MusicPlayer.isPlaying());

        // Repeat one: the song that ends starts again; a skip still moves on.
        MusicPlayer.toggleRepeat();
        assertEquals(REPEAT_MODE_THIS, MusicPlayer.getRepeatMode());
        // Song 0 lasts 3 s, so after 3000 ms it ends and starts again at the same position.
        idle(3000);
        assertEquals(0, MusicPlayer.getCurrentPosition());
        assertTrue(MusicPlayer.isPlaying());
        MusicPlayer.playNext();
        assertEquals(1, MusicPlayer.getCurrentPosition());
        MusicPlayer.toggleRepeat();
        assertEquals(REPEAT_MODE_NONE, MusicPlayer.getRepeatMode());
        idle(0);
        // Three toggles cycle none → all → this → none, each sending one broadcast.
        assertEquals(3, broadcasts.stream().filter(REPEAT_MODE_CHANGED::equals).count());
    }

    @Test
    public void shuffleKeepsTheSongsAndOffRestoresTheOrder() {
        MusicPlayer.openAndShuffleQueue(songs, true);
        idle(0);
        assertEquals(SHUFFLE_MODE_SHUFFLE, MusicPlayer.getShuffleMode());
        assertTrue(MusicPlayer.getPlayingQueue().containsAll(songs));
        // The shuffled queue is played from its own position 0.
        assertEquals(0, MusicPlayer.getCurrentPosition());
        Song current = MusicPlayer.getCurrentSong();
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.toggleShuffle();
        idle(0);
        assertEquals(songs, MusicPlayer.getPlayingQueue());
        assertSame(current, MusicPlayer.getCurrentSong());
        // Turning shuffle off keeps the current song, and the position becomes its index in the
        // original list.
        assertEquals(songs.indexOf(current), MusicPlayer.getCurrentPosition());
        // One broadcast for turning shuffle on and one for turning it off.
        assertEquals(2, broadcasts.stream().filter(SHUFFLE_MODE_CHANGED::equals).count());
    }

    @Test
    public void playedSongsGoToTheHistoryAndTheirPositionIsRemembered() {
        GreenDAOHelper dao = DataManager.getInstance().getGreenDAOHelper();
        // The rows have to be in the database, because the history and the stored position are
        // read back through dao.
        dao.saveSongs(songs);
        // With this setting on, moving away from a song stores where it was.
        PreferenceHelper.setRememberPosition(app, true);
        MusicPlayer.openQueue(songs, 0, true);
        MusicPlayer.seekTo(2000);
        idle(0);
        MusicPlayer.playNext();
        // Song 0 and then song 1 were started, so the history holds two entries.
        assertEquals(2, dao.getSongListInHistory(null, false).size());
        Song first = dao.getSong(songs.get(0).getId());
        assertEquals(2000, first.getPlayedPosition());

        // Opened again, the song starts where it was left.
        MusicPlayer.openQueue(Collections.singletonList(first), 0, true);
        idle(0);
        // The position stored for song 0 (2000 ms) is where the song starts when opened again.
        assertEquals(2000, MusicPlayer.getPosition());
    }

    @Test
    public void deleteSongRemovesTheFileTheRowAndTheQueueEntry() {
        GreenDAOHelper dao = DataManager.getInstance().getGreenDAOHelper();
        dao.saveSongs(songs);
        MusicPlayer.openQueue(songs, 0, true);
        Song gone = songs.get(0);
        // Deleting the song that is playing removes its file, its row and its queue entry, and
        // playback moves on to the next song.
        MusicPlayer.deleteSong(app, gone);
        assertFalse(new File(gone.data).exists());
        assertEquals(2, dao.getSongList().size());
        assertEquals(songs.subList(1, 3), MusicPlayer.getPlayingQueue());
        assertSame(songs.get(1), MusicPlayer.getCurrentSong());
        assertTrue(MusicPlayer.isPlaying());
        // The path came back through the SONG_DELETED event that onMessage caught.
        assertEquals(gone.data, deleted);
    }

    @Subscribe
    public void onMessage(MessageEvent event) {
        if (event.getType() == EventType.SONG_DELETED) {
            deleted = event.getPath();
        }
    }

    @Test
    public void quitActionStopsPlaybackAndTheService() {
        MusicPlayer.openQueue(songs, 0, true);
        // onStartCommand is called directly with the quit action, as the system would do with a
        // started intent.
        service.onStartCommand(new Intent(app, MusicService.class).setAction("com.obralix.music.mp3.mp3player.quitservice"), 0, 1);
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fadeAndShakeSettings() {
        // Fade: pausing lowers the volume first and pauses after it.
        PreferenceHelper.setFadeVolume(app, true);
        MusicPlayer.openQueue(songs, 0, true);
        MusicPlayer.pause();
        // With fade on, pause returns while the volume is still going down, so the song counts as
        // playing until the fade ends within 1000 ms.
        assertTrue(MusicPlayer.isPlaying());
        idle(1000);
        assertFalse(MusicPlayer.isPlaying());

        // Shake: a strong jolt of the accelerometer changes the song.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before shake is turned on, so a sensor exists to listen to
        // when it is enabled.
        shadowOf(sensors).addSensor(accelerometer);
        MusicPlayer.setShakeEnabled(true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 30f}).build());
        // The jolt moved playback from song 0 to song 1.
        assertEquals(1, MusicPlayer.getCurrentPosition());
        assertTrue(MusicPlayer.isPlaying());
    }

    private static void idle(long millis) {
        // Advances the fake clock by the given time and runs every main-looper task due by then;
        // idle(0) runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // A silent 8 kHz 8-bit mono WAV file of the given length.
    private static Song song(File file, int seconds) throws IOException {
        // One byte per sample at 8000 Hz, so 4 s gives 32000 bytes of data.
        int size = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // Same header layout as TestAudio, with "WAVE" and "fmt " written as one 8-byte string;
        // unlike TestAudio, no tag is written.
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        String name = file.getName();
        // The Song is built directly rather than scanned, with the file's path and a length of
        // seconds × 1000 ms.
        return new Song(0, name, 0, 0, seconds * 1000L, file.getAbsolutePath(), file.lastModified(), 0, "Album", 0, "Artist");
    }
}
