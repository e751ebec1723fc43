package com.obralix.music.ui.main;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    // The service's broadcasts reach the main screen's listeners: the mini player follows the song and the state.
    @Test
    public void miniPlayerFollowsPlayback() throws Exception {
        AppRun.addSongs();
        ActivityController<MainActivity> main = AppRun.start();
        List<Song> songs = DataManager.getInstance().getGreenDAOHelper().getSongList();
        MusicPlayer.openQueue(songs, 0, true);
        AppRun.settle();
        TextView title = main.get().findViewById(R.id.tv_playing_song_title);
        assertEquals(songs.get(0).title, title.getText().toString());

        main.get().findViewById(R.id.iv_playing_play).performClick();
        AppRun.settle();
        assertFalse(MusicPlayer.isPlaying());
        main.get().findViewById(R.id.iv_playing_next).performClick();
        AppRun.settle();
        assertEquals(songs.get(1).title, title.getText().toString());
        assertTrue(MusicPlayer.isPlaying());
        main.destroy();
    }
}
