/*
 * Exercises PlayerActivity under Robolectric. Most tests reach it the way a user does, through the
 * songs tab and the mini player. They then drive playback, the queue page, the sleep timer, the
 * background chooser and the more-options menu, and check both MusicPlayer's state and the views.
 * start builds an activity and records its controller, so tearDown can destroy every player and
 * then the main screen. Time only moves when idle runs the main looper, and laidOut measures lists
 * by hand so their rows exist without drawn frames.
 */
package com.obralix.music.ui.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.TestAudio;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.player.fragments.playing.PlayingListFragment;
import com.obralix.music.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Set only by openPlayer; the outside-file test leaves it null, hence the null check in
     * tearDown.
     */
    private ActivityController<MainActivity> main;
    /**
     * Holds every player built by start, so tearDown can destroy each one.
     */
    private final List<ActivityController<PlayerActivity>> players = new ArrayList<>();

    @After
    public void tearDown() {
        // The player's views and presenter leave EventBus only when their activity is destroyed.
        for (ActivityController<PlayerActivity> player : players) {
            player.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private PlayerActivity start(Intent intent) {
        // setup runs the activity through create, start and resume, so the returned activity is
        // already showing.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        players.add(player);
        AppRun.settle();
        return player.get();
    }

    // Songs tab → first song → mini player: the player screen, as the app opens it.
    private PlayerActivity openPlayer() throws Exception {
        AppRun.addSongs();
        main = AppRun.start();
        ViewGroup songs = main.get().findViewById(R.id.rvSongs);
        AppRun.waitUntil(() -> songs.getChildCount() == 3, 10000);
        songs.getChildAt(0).performClick();
        AppRun.settle();
        main.get().findViewById(R.id.layout_playing_song).performClick();
        // The intent that the mini player started for a result is reused to build the player, so
        // it carries the same extras the app sends.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        PlayerActivity player = start(intent);
        // Past the page's fade-in. The host's clock may jump here to the end of the 1 s song, so the
        // tests read the playing song from the service.
        idle(60);
        return player;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppRun.settle();
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int icon(PlayerActivity player, int id) {
        // Reads the resource id the image's drawable was created from, so each icon check is a
        // resource-id equality.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // Lays the list out at once: the host draws frames only as its clock runs.
    private static RecyclerView laidOut(RecyclerView list) {
        // 720 by 1280 px, both exact, gives the list room to create all three rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static void click(PlayerActivity player, int id) {
        player.findViewById(id).performClick();
        AppRun.settle();
    }

    @Test
    public void playerShowsTheSongAndItsControlsAndQueueDriveTheService() throws Exception {
        PlayerActivity player = openPlayer();
        // Page 1 is the player page; page 0, used below, is the queue.
        assertEquals(1, ((ViewPager) player.findViewById(R.id.pager_player)).getCurrentItem());
        List<Song> queue = MusicPlayer.getPlayingQueue();
        int at = MusicPlayer.getCurrentPosition();
        Song song = queue.get(at);
        assertEquals(song.title, text(player, R.id.tv_song_title));
        assertEquals("Ann", text(player, R.id.tv_song_artist));
        assertEquals("00:01", text(player, R.id.tv_duration));
        assertTrue(MusicPlayer.isPlaying());
        // While the song plays, the play button shows the pause icon.
        assertEquals(R.drawable.ic_pause_circle_outline, icon(player, R.id.ib_play));

        click(player, R.id.ib_play);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline, icon(player, R.id.ib_play));
        SeekBar bar = player.findViewById(R.id.sb_progress);
        ((ShadowSeekBar) shadowOf(bar)).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
        AppRun.settle();
        // Progress 25 maps to 250 ms on the 1000 ms test song, a quarter of its length.
        assertEquals(250, MusicPlayer.getPosition());
        // The progress loop shows the position (the host's clock is only run while paused).
        bar.setProgress(0);
        idle(300);
        // After 300 ms paused, the loop has written the position back to the bar: 250 ms shows as
        // 25 again.
        assertEquals(25, bar.getProgress());
        click(player, R.id.ib_play);
        assertTrue(MusicPlayer.isPlaying());

        // Steps in a direction that exists: from index 0 it goes next to 1, otherwise previous to
        // at - 1. The opposite button then returns to the first song.
        click(player, at == 0 ? R.id.ib_next : R.id.ib_previous);
        assertEquals(queue.get(at == 0 ? 1 : at - 1).title, text(player, R.id.tv_song_title));
        click(player, at == 0 ? R.id.ib_previous : R.id.ib_next);
        assertEquals(song.title, text(player, R.id.tv_song_title));

        click(player, R.id.ib_shuffle);
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(R.drawable.ic_shuffle_active, icon(player, R.id.ib_shuffle));
        click(player, R.id.ib_shuffle);
        assertEquals(0, MusicPlayer.getShuffleMode());
        assertEquals(R.drawable.ic_shuffle_inactive, icon(player, R.id.ib_shuffle));
        int[] repeatIcons = {R.drawable.ic_repeat_active, R.drawable.ic_repeat_current_song_active, R.drawable.ic_repeat};
        // Three taps cycle the repeat mode through 1, 2 and 0 (mode % 3), each with its icon from
        // repeatIcons at mode - 1.
        for (int mode = 1; mode <= 3; mode++) {
            click(player, R.id.ib_repeat);
            assertEquals(mode % 3, MusicPlayer.getRepeatMode());
            assertEquals(repeatIcons[mode - 1], icon(player, R.id.ib_repeat));
        }
        // From here the 1 s song repeats: a song ending on a busy machine does not move the queue on.
        click(player, R.id.ib_repeat);
        click(player, R.id.ib_repeat);

        GreenDAOHelper dao = DataManager.getInstance().getGreenDAOHelper();
        // Read once, so both favourite taps are checked against the same song.
        Long id = MusicPlayer.getCurrentSong().getId();
        click(player, R.id.ib_favorite);
        assertTrue(dao.isExistSongInFavorites(id));
        assertEquals(R.drawable.ic_favorite_active, icon(player, R.id.ib_favorite));
        click(player, R.id.ib_favorite);
        assertFalse(dao.isExistSongInFavorites(id));
        assertEquals(R.drawable.ic_favorite, icon(player, R.id.ib_favorite));

        // The queue page: every queued song, the playing one marked; a tap plays that song.
        ((ViewPager) player.findViewById(R.id.pager_player)).setCurrentItem(0, false);
        AppRun.settle();
        RecyclerView rows = laidOut(player.findViewById(R.id.rvPlayingSongs));
        assertEquals(3, rows.getAdapter().getItemCount());
        // The 1 s song may have ended meanwhile: the marker is on the song playing now.
        at = MusicPlayer.getCurrentPosition();
        for (int row = 0; row < 3; row++) {
            // Only the row of the song playing now shows the marker.
            assertEquals(row == at ? View.VISIBLE : View.GONE, rows.getChildAt(row).findViewById(R.id.ivItemSongPlaying).getVisibility());
        }
        // The row after the playing one, wrapping around: at 2 gives 0.
        int other = (at + 1) % 3;
        assertEquals(queue.get(other).title, ((TextView) rows.getChildAt(other).findViewById(R.id.tvItemSongTitle)).getText().toString());
        rows.getChildAt(other).performClick();
        AppRun.settle();
        // Laid out again so the rows show the new playing song before their markers are read.
        laidOut(rows);
        assertEquals(queue.get(other).title, text(player, R.id.tv_song_title));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(View.VISIBLE, rows.getChildAt(other).findViewById(R.id.ivItemSongPlaying).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(at).findViewById(R.id.ivItemSongPlaying).getVisibility());

        // The queue page's view is taken down and built again, as a pager does with a page it keeps: it lists the queue.
        FragmentManager pages = player.getSupportFragmentManager();
        Fragment queuePage = pages.getFragments().stream().filter(page -> page instanceof PlayingListFragment).findFirst().get();
        // commitNow runs each transaction at once, so the detach destroys the view and the attach
        // builds it again before the next line.
        pages.beginTransaction().detach(queuePage).commitNow();
        pages.beginTransaction().attach(queuePage).commitNow();
        // The list is looked up in the new view, because the old rows went with the detached view.
        rows = laidOut(queuePage.getView().findViewById(R.id.rvPlayingSongs));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(queue.get(other).title, ((TextView) rows.getChildAt(other).findViewById(R.id.tvItemSongTitle)).getText().toString());
    }

    @Test
    public void sleepTimerStopsPlaybackAndTheChosenBackgroundIsKept() throws Exception {
        PlayerActivity player = openPlayer();
        click(player, R.id.ib_player_timer);
        SleepTimerDialog timer = (SleepTimerDialog) player.getSupportFragmentManager().findFragmentByTag("Timer Dialog");
        SwitchCompat onOff = timer.getDialog().findViewById(R.id.btnSwitchStopTimmer);
        SeekBar minutes = timer.getDialog().findViewById(R.id.timerSeekBar);
        SeekBar.OnSeekBarChangeListener drag = ((ShadowSeekBar) shadowOf(minutes)).getOnSeekBarChangeListener();
        onOff.setChecked(true);
        drag.onStartTrackingTouch(minutes);
        minutes.setProgress(15);
        drag.onStopTrackingTouch(minutes);
        // 15 minutes is 900000 ms from now on the elapsed-realtime clock, checked within 1 s.
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60000, PreferenceHelper.getSleepTimerEndTime(player), 1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm uses elapsed realtime and wakes the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());

        onOff.setChecked(false);
        assertEquals(0, PreferenceHelper.getSleepTimerEndTime(player));
        // Switching the timer off clears both the stored end time, to 0, and the alarm.
        assertNull(alarms.getNextScheduledAlarm());

        onOff.setChecked(true);
        drag.onStartTrackingTouch(minutes);
        minutes.setProgress(1);
        drag.onStopTrackingTouch(minutes);
        // The quit intent is read back out of the alarm's pending intent.
        Intent quit = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertTrue(MusicPlayer.isPlaying());
        // The alarm fires: the system starts the service with the quit intent.
        MusicPlayer.instance.onStartCommand(quit, 0, 2);
        AppRun.settle();
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline, icon(player, R.id.ib_play));
        // The dialog counts down each second.
        idle(2000);
        TextView status = timer.getDialog().findViewById(R.id.timerText);
        // One minute less about 2 s shows as 00:58, which contains 00:5; on failure the assertion
        // message shows the actual text.
        assertTrue(status.getText().toString(), status.getText().toString().contains("00:5"));
        timer.dismiss();

        // The background chooser lists AppConstants' backgrounds; the choice shows and is kept.
        click(player, R.id.ib_player_background);
        RecyclerView chooser = laidOut((RecyclerView) player.getSupportFragmentManager().findFragmentByTag("CHOOSE_WALLPAPER").getView());
        // The test expects 13 backgrounds, and index 1 is chosen.
        assertEquals(13, chooser.getAdapter().getItemCount());
        chooser.getChildAt(1).performClick();
        idle(100);
        int chosen = AppConstants.backgroundResIds[1];
        assertEquals(chosen, PreferenceHelper.getBackgroundColor(player));
        // Choosing a background closes the chooser fragment.
        assertNull(player.getSupportFragmentManager().findFragmentByTag("CHOOSE_WALLPAPER"));
        assertEquals(chosen, icon(player, R.id.iv_player_background));
        // A fresh player started with no intent must read the saved background back.
        PlayerActivity again = start(null);
        assertEquals(chosen, icon(again, R.id.iv_player_background));
    }

    private static View moreOption(PlayerActivity player, int id) {
        click(player, R.id.ib_player_more);
        // Each call opens the more-options popup anew and looks the row up in its content view.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static MaterialDialog newPlaylist(PlayerActivity player, String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The name goes into the dialog's input field, then the positive button submits it.
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        return dialog;
    }

    private static void addToPlaylist(PlayerActivity player, String title) {
        moreOption(player, R.id.iv_popup_add_playlist).performClick();
        AppRun.settle();
        // The playlist menu is a list in a popup window.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are trimmed before comparing, and every row whose title matches is clicked.
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().trim().equals(title)) {
                list.performItemClick(null, i, 0);
            }
        }
        AppRun.settle();
    }

    @Test
    public void moreOptionsActOnThePlayingSong() throws Exception {
        PlayerActivity player = openPlayer();
        MusicPlayer.pause();
        GreenDAOHelper dao = DataManager.getInstance().getGreenDAOHelper();
        String add = player.getString(R.string.add);

        // Add to a new playlist by name: an empty or taken name is refused and the dialog stays.
        addToPlaylist(player, add);
        MaterialDialog dialog = newPlaylist(player, "  ");
        // A blank name is refused with a toast.
        assertEquals(player.getString(R.string.enter_valid_playlist_name), ShadowToast.getTextOfLatestToast());
        newPlaylist(player, "Road");
        // The dialog from the first attempt closes once a valid name is accepted.
        assertFalse(dialog.isShowing());
        Playlist road = dao.getPlaylistByName("Road");
        Song first = MusicPlayer.getCurrentSong();
        assertTrue(dao.isExistSongInPlayList(first.getId(), road.getId()));
        addToPlaylist(player, add);
        dialog = newPlaylist(player, "Road");
        assertEquals(player.getString(R.string.playlist_exists), ShadowToast.getTextOfLatestToast());
        // A taken name keeps the dialog open, so the test cancels it with the negative button.
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // ... or to an existing one
        click(player, R.id.ib_next);
        MusicPlayer.pause();
        Song second = MusicPlayer.getCurrentSong();
        addToPlaylist(player, "Road");
        assertTrue(dao.isExistSongInPlayList(second.getId(), road.getId()));

        // Play next puts the song after the current one.
        View playNext = moreOption(player, R.id.iv_popup_play_next);
        assertEquals(View.VISIBLE, playNext.getVisibility());
        playNext.performClick();
        AppRun.settle();
        // Play next adds an entry: the queue grows from 3 to 4, and the entry after the current
        // one holds the same file.
        assertEquals(4, MusicPlayer.getPlayingQueue().size());
        assertEquals(second.getData(), MusicPlayer.getPlayingQueue().get(MusicPlayer.getCurrentPosition() + 1).getData());

        // The favourite row adds the song to Favorites with the menus' message.
        moreOption(player, R.id.iv_popup_favorite).performClick();
        AppRun.settle();
        assertTrue(dao.isExistSongInFavorites(second.getId()));
        assertEquals(player.getString(R.string.txt_favorite_song_added), ShadowToast.getTextOfLatestToast());

        // Equalizer: a message without an effects panel, else the panel for the player's session.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        moreOption(player, R.id.iv_popup_equalizer).performClick();
        assertEquals(player.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        moreOption(player, R.id.iv_popup_equalizer).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult effects = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, effects.intent.getAction());
        assertEquals(MusicPlayer.getAudioSessionId(), effects.intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        // The panel gets the player's audio session and request code 11.
        assertEquals(11, effects.requestCode);

        moreOption(player, R.id.iv_popup_share).performClick();
        // Sharing starts a chooser, and the send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a URI whose last segment is the song's media store id.
        assertEquals(String.valueOf(second.cursorId), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        moreOption(player, R.id.iv_popup_song_info).performClick();
        AppRun.settle();
        assertEquals(second.title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_song_name)).getText().toString());

        // The ringtone row makes the song's media store entry the default ringtone.
        moreOption(player, R.id.iv_popup_set_ringtone).performClick();
        // The default ringtone must be the external audio content URI with the song's media store
        // id appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, second.cursorId),
                RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void anAudioFileOpenedFromOutsidePlays() throws Exception {
        // The file is written to a Download folder beside the music folder.
        File file = TestAudio.wav(new File(AppRun.musicDir().getParentFile(), "Download/Delta.wav"), "Delta", "D", "Dee", 1, 2020);
        AppRun.device();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/*");
        // The app must route a VIEW intent for an audio file to PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        PlayerActivity player = start(view);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(file.getAbsolutePath(), MusicPlayer.getCurrentSong().getData());
        // The title view shows the file name.
        assertEquals("Delta.wav", text(player, R.id.tv_song_title));
    }
}
