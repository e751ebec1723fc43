/*
 * Checks the play-on-screen-lock setting end to end under Robolectric. A song is started from the
 * main screen, the setting is turned on through the Settings tab, and a screen-off broadcast must
 * then add one LockScreenView window whose controls drive MusicPlayer. The private helpers share
 * the app and activity fields, so each test assigns them before calling overlays, screenOff or
 * openSettingsTab. Every click and broadcast is followed by running the main looper, so posted
 * work lands before the assertions read state.
 */
package com.obralix.music.ui.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private MainActivity activity;

    /** The lock-screen windows among the app's windows. */
    private List<View> overlays() {
        // Reads every view the shadow window manager holds and keeps only the lock-screen ones; an
        // empty list means no lock window is shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()
                .stream().filter(v -> v instanceof LockScreenView).collect(Collectors.toList());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // Clicks post work to the main looper, and idling it makes the click's effects visible to
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void screenOff() {
        // Sent as an ordinary app broadcast and delivered once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSettingsTab() {
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // The Settings tab is the last pager page, so count minus one selects it whatever the
        // number of tabs.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppRun.settle();
    }

    @Test
    public void settingOnShowsThePlayingSongOnScreenOffWithWorkingControls() throws Exception {
        AppRun.addSongs();
        activity = AppRun.start().get();
        app = activity.getApplication();
        RecyclerView songs = activity.findViewById(R.id.rvSongs);
        // Tapping the first row starts playback, so the lock screen has a song to show.
        songs.getChildAt(0).performClick();
        AppRun.settle();
        assertTrue(MusicPlayer.isPlaying());

        // Turning the setting on without the overlay permission opens the system screen for it (code 1002).
        openSettingsTab();
        click(activity.getWindow().getDecorView(), R.id.ll_setting_play_on_screen_lock);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // Coming back without it leaves the setting off; screen-off shows nothing.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        AppRun.settle();
        SwitchCompat lockSwitch = activity.findViewById(R.id.sw_lock_screen);
        assertFalse(lockSwitch.isChecked());
        screenOff();
        assertTrue(overlays().isEmpty());

        // Granted on the system screen: the setting is on and the next screen-off shows the player.
        click(activity.getWindow().getDecorView(), R.id.ll_setting_play_on_screen_lock);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is the same cancelled one as before and only the overlay permission has
        // changed, so the setting follows the permission check on return, not the result code.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        AppRun.settle();
        assertTrue(lockSwitch.isChecked());
        assertTrue(PreferenceHelper.isLockScreenEnabled(app));
        screenOff();
        assertEquals(1, overlays().size());
        View lock = overlays().get(0);
        assertEquals(MusicPlayer.getCurrentSong().title, text(lock, R.id.tvSongTitle));
        assertEquals(View.GONE, lock.findViewById(R.id.msgNoSong).getVisibility());
        // Three rows, one for each of the three songs that AppRun.addSongs put in the library.
        assertEquals(3, ((RecyclerView) lock.findViewById(R.id.rvListSong)).getAdapter().getItemCount());
        // Another screen-off keeps the one window.
        screenOff();
        assertEquals(1, overlays().size());

        // The controls drive playback and the texts follow the song. Repeat goes all, then this song
        // (the test songs last a second: from here on they don't move on by themselves).
        click(lock, R.id.ivRepeat);
        // Repeat mode starts at 0, so one tap gives 1 and a second tap gives 2.
        assertEquals(1, MusicPlayer.getRepeatMode());
        click(lock, R.id.ivRepeat);
        assertEquals(2, MusicPlayer.getRepeatMode());
        String playing = MusicPlayer.getCurrentSong().title;
        click(lock, R.id.ivNext);
        assertNotEquals(playing, MusicPlayer.getCurrentSong().title);
        assertEquals(MusicPlayer.getCurrentSong().title, text(lock, R.id.tvSongTitle));
        assertEquals(MusicPlayer.getCurrentSong().getArtistName(), text(lock, R.id.tvSongArtist));
        // Each test song is one second long, which shows as 00:01.
        assertEquals("00:01", text(lock, R.id.tvDuration));
        click(lock, R.id.ivPrev);
        assertEquals(playing, text(lock, R.id.tvSongTitle));
        click(lock, R.id.ivPlay);
        assertFalse(MusicPlayer.isPlaying());
        click(lock, R.id.ivPlay);
        assertTrue(MusicPlayer.isPlaying());
        click(lock, R.id.ivShuffle);
        assertEquals(1, MusicPlayer.getShuffleMode());

        // The volume bar sets the music volume.
        ((SeekBar) lock.findViewById(R.id.sbVolume)).setProgress(3);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // Unlock: the window goes and the app opens.
        click(lock, R.id.frLockScreen);
        assertTrue(overlays().isEmpty());
        // The unlock starts MainActivity through the application, so it is read from the
        // application's shadow rather than the activity's.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Turning the setting off stops it: screen-off shows nothing any more.
        click(activity.getWindow().getDecorView(), R.id.ll_setting_play_on_screen_lock);
        assertFalse(lockSwitch.isChecked());
        assertFalse(PreferenceHelper.isLockScreenEnabled(app));
        screenOff();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void showsTheNoSongMessageWhenNothingIsLoaded() {
        // No songs are added here, so nothing is playing when the screen goes off.
        activity = AppRun.start().get();
        app = activity.getApplication();
        // The permission is granted before the tap, so the tap turns the setting on without the
        // system screen.
        ShadowSettings.setCanDrawOverlays(true);
        openSettingsTab();
        click(activity.getWindow().getDecorView(), R.id.ll_setting_play_on_screen_lock);
        screenOff();
        View lock = overlays().get(0);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.msgNoSong).getVisibility());
        assertEquals("", text(lock, R.id.tvSongTitle));
        LockScreenLauncher.stop(app);
    }
}
