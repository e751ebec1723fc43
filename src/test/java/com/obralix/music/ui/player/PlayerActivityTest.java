package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.TestAudio;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.device.MediaStoreProvider;
import com.obralix.music.device.PlaybackDevice;
import com.obralix.music.pservices.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playerShowsTheSongAndQueueAndChangesBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        PlaybackDevice.install(app);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        List<Song> songs = new ArrayList<>();
        for (String title : new String[]{"First", "Second"}) {
            File f = TestAudio.wav(new File(dir, title + ".wav"), title, "Album", "Artist", 1, 2020);
            songs.add(new Song(0, title, 1, 2020, 1000, f.getAbsolutePath(), f.lastModified(), 0, "Album", 0, "Artist"));
        }
        DataManager.getInstance().getGreenDAOHelper().saveSongs(songs);
        MusicPlayer.ServiceToken token = MusicPlayer.bind(app, null);
        idle(0);
        MusicPlayer.openQueue(songs, 1, true);
        idle(0);

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = controller.get();
        idle(600);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_player)).getCurrentItem());
        assertEquals("Second", ((TextView) activity.findViewById(R.id.tv_song_title)).getText().toString());

        // the queue page lists both songs; tapping the first plays it
        RecyclerView queue = activity.findViewById(R.id.rvPlayingSongs);
        assertEquals(2, queue.getAdapter().getItemCount());
        queue.getLayoutManager().findViewByPosition(0).performClick();
        idle(100);
        assertEquals("First", ((TextView) activity.findViewById(R.id.tv_song_title)).getText().toString());

        // a background chosen in the chooser is kept and the chooser closes
        activity.findViewById(R.id.ib_player_background).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView chooser = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("CHOOSE_WALLPAPER").getView();
        chooser.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        chooser.layout(0, 0, 720, 1280);
        chooser.getChildAt(1).performClick();
        idle(100);
        assertEquals(R.drawable.bg_wallpaper_1, PreferenceHelper.getBackgroundColor(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CHOOSE_WALLPAPER"));
        android.graphics.drawable.Drawable background = ((android.widget.ImageView) activity.findViewById(R.id.iv_player_background)).getDrawable();
        assertEquals(R.drawable.bg_wallpaper_1, shadowOf(background).getCreatedFromResId());

        controller.pause().stop().destroy();
        MusicPlayer.unbind(token);
    }
}
