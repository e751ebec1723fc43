/*
 * Checks that the main screen's mini player follows the music service under Robolectric. A queue
 * is opened directly through MusicPlayer, and the mini player's title, play state and visibility
 * must track it. One test rotates the activity and checks that the old screen's progress bar stops
 * updating. The other breaks and then restores every bound service connection, and checks that the
 * mini player hides and then comes back working.
 */
package com.obralix.music.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    // The service's broadcasts reach the main screen's listeners: the mini player follows the song and the state.
    @Test
    public void miniPlayerFollowsPlayback() throws Exception {
        AppRun.addSongs();
        ActivityController<MainActivity> main = AppRun.start();
        List<Song> songs = DataManager.getInstance().getGreenDAOHelper().getSongList();
        // The queue is opened straight through MusicPlayer, not through a tap, so the mini player
        // can only learn of it from the service.
        MusicPlayer.openQueue(songs, 0, true);
        AppRun.settle();
        TextView title = main.get().findViewById(R.id.tv_playing_song_title);
        assertEquals(songs.get(0).title, title.getText().toString());

        main.get().findViewById(R.id.iv_playing_play).performClick();
        AppRun.settle();
        // The play button pauses playback; next then moves to the second song and playback
        // resumes, as the assertions below require.
        assertFalse(MusicPlayer.isPlaying());
        main.get().findViewById(R.id.iv_playing_next).performClick();
        AppRun.settle();
        assertEquals(songs.get(1).title, title.getText().toString());
        assertTrue(MusicPlayer.isPlaying());

        // The phone turns: the screen is built anew and the old mini player's progress stops with it.
        ProgressBar old = main.get().findViewById(R.id.pb_playing_song);
        Configuration turned = new Configuration(main.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, and old still holds the progress bar of
        // the destroyed screen.
        main.configurationChange(turned);
        AppRun.settle();
        assertTrue(MusicPlayer.isPlaying());
        int shown = old.getProgress();
        // Four samples 250 ms apart cover one second, the test song's length, and the old bar must
        // not change during it.
        for (int step = 0; step < 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(shown, old.getProgress());
        }
        main.destroy();
    }

    // The music service restarts under the main screen: the mini player shows again and follows it.
    @Test
    public void miniPlayerComesBackWhenTheServiceReconnects() throws Exception {
        AppRun.addSongs();
        ActivityController<MainActivity> main = AppRun.start();
        List<Song> songs = DataManager.getInstance().getGreenDAOHelper().getSongList();
        MusicPlayer.openQueue(songs, 0, false);
        AppRun.settle();
        MusicService service = MusicPlayer.instance;
        ComponentName name = new ComponentName(service, MusicService.class);
        List<ServiceConnection> connections = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        // Every bound connection is told that the service went away, as the system does when a
        // service is lost.
        connections.forEach(connection -> connection.onServiceDisconnected(name));
        AppRun.settle();
        View mini = ((ViewGroup) main.get().findViewById(R.id.fr_player_controls)).getChildAt(0);
        assertEquals(View.GONE, mini.getVisibility());

        // Reconnects with the binder that the same service returns from onBind, so the playback
        // state from before is still there.
        connections.forEach(connection -> connection.onServiceConnected(name, service.onBind(null)));
        AppRun.settle();
        assertEquals(View.VISIBLE, mini.getVisibility());
        main.get().findViewById(R.id.iv_playing_next).performClick();
        AppRun.settle();
        TextView title = main.get().findViewById(R.id.tv_playing_song_title);
        assertEquals(songs.get(1).title, title.getText().toString());
        main.destroy();
    }
}
