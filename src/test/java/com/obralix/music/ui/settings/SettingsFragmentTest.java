/*
 * Drives the settings page of the main screen under Robolectric and checks that each control
 * stores its preference and also changes the rest of the app. Every test first calls openSettings,
 * which keeps the activity in the shared main field and moves the pager to its last page. click,
 * started and chooseHideTime all read that field, so openSettings must run before them. Each tap
 * is followed by AppRun.settle so posted work finishes before the assertions. Intents that the
 * page launches are taken from the shadow activity one at a time.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.exclude.ExcludeSongActivityTest;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.theme.ChangeThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsFragmentTest {

    /**
     * Set by openSettings and read by every helper; it stays null until then.
     */
    private MainActivity main;

    // The album grid, fade, shake and remember switches store their settings and the album list and the service
    // follow; the links, the theme chooser, the sleep timer and the tab chooser do their jobs.
    @Test
    public void switchesLinksThemeSleepTimerAndTabs() throws Exception {
        // The sensor, activities and intent filters are registered before the app starts. This
        // gives the shake setting an accelerometer to bind to, and gives the share and feedback
        // choosers an app that can take each intent.
        Application app = AppRun.device();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer the shake setting would have no sensor to register, and the
        // listener count checked below would stay zero.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        // A plain-text send filter lets the share action resolve to this package; the share intent
        // is later checked to name it.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, send);
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        // A mailto send-to filter gives the feedback action a target.
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, sendTo);
        AppRun.addSongs();
        openSettings();

        // The same control turns grid mode on and then off. The album list swaps its layout
        // manager each time, so one RecyclerView reference serves both checks.
        click(R.id.fl_click_to_change_song_close);
        assertTrue(PreferenceHelper.isAlbumGridMode(app));
        RecyclerView albums = main.findViewById(R.id.rv_albums);
        assertTrue(albums.getLayoutManager() instanceof GridLayoutManager);
        click(R.id.fl_click_to_change_song_close);
        assertFalse(PreferenceHelper.isAlbumGridMode(app));
        assertFalse(albums.getLayoutManager() instanceof GridLayoutManager);

        click(R.id.ll_setting_fade_volume);
        assertTrue(PreferenceHelper.isFadeVolume(app));
        click(R.id.ll_setting_shake_change_song);
        assertTrue(PreferenceHelper.isShakeToChange(app));
        // Turning shake on registers exactly one sensor listener; turning it off must unregister
        // it and leave none.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        click(R.id.ll_setting_shake_change_song);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Remember on, a kept position; off clears it.
        click(R.id.sw_remember_location_played_view);
        assertTrue(PreferenceHelper.isRememberPosition(app));
        // The position is saved while the switch is on, so turning the switch off is what must
        // reset it from 500 to zero.
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        Song song = db.getSongList().get(0);
        db.savePlayedPosition(song.getId(), 500);
        click(R.id.sw_remember_location_played_view);
        assertFalse(PreferenceHelper.isRememberPosition(app));
        assertEquals(0, db.getSong(song.getId()).getPlayedPosition());

        // started() pops the next launched intent, so each link is checked right after its own
        // click. The two store links differ only in the package id they carry.
        click(R.id.ll_get_pro_version);
        assertEquals("market://details?id=com.av.music.player.new.avee.music.pro", started().getDataString());
        click(R.id.ll_setting_rate_us);
        assertEquals("market://details?id=com.av.music.player.new.avee.music", started().getDataString());
        // Feedback and share are wrapped in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        click(R.id.ll_setting_feedback);
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        click(R.id.ll_setting_share_app);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.av.music.player.new.avee.music.pro"));

        // The second theme: kept, and the main screen takes its colours.
        click(R.id.ll_setting_change_themes);
        // The theme screen is built from the intent that settings launched, so it sees the same
        // extras. Tapping child 1 of the theme list picks the second theme, which is stored as
        // index 1.
        ChangeThemeActivity themes = Robolectric.buildActivity(ChangeThemeActivity.class, started()).setup().get();
        ((ViewGroup) themes.findViewById(R.id.ll_themes)).getChildAt(1).performClick();
        AppRun.settle();
        assertEquals(1, PreferenceHelper.getThemeIndex(app));
        // The main content background is a gradient, and its first colour must be the second
        // theme's start colour.
        GradientDrawable background = (GradientDrawable) main.findViewById(R.id.main_content).getBackground();
        assertEquals(ContextCompat.getColor(app, R.color.theme_2_start), background.getColors()[0]);

        click(R.id.ll_sleep_timer);
        // The timer dialog is a DialogFragment found by its tag; its switch enables the timer.
        Dialog timer = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((SwitchCompat) timer.findViewById(R.id.btnSwitchStopTimmer)).setChecked(true);
        SeekBar bar = timer.findViewById(R.id.timerSeekBar);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand. The stored end time is checked only after that call.
        bar.setProgress(15);
        ((ShadowSeekBar) shadowOf(bar)).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(PreferenceHelper.getSleepTimerEndTime(app) > 0);
        timer.dismiss();

        // Tabs: Settings stays; leaving it alone is refused; without Artists the pager has five pages.
        click(R.id.ll_setting_hide_tabs);
        // Unticking row 2 takes Artists out of the titles checked below. Row 5 stays disabled, so
        // Settings cannot be removed.
        MaterialDialog tabs = (MaterialDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = tabs.getRecyclerView();
        rows.getChildAt(2).performClick();
        assertFalse(rows.getChildAt(5).isEnabled());
        // Confirming rebuilds the pager: the six rows minus Artists leave five pages.
        tabs.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.settle();
        ViewPager pager = main.findViewById(R.id.pager_main);
        assertEquals(5, pager.getAdapter().getCount());
        // texts walks the tab strip depth-first, so the titles come in tab order.
        assertEquals(Arrays.asList("Songs", "Albums", "Playlists", "Folders", "Settings"),
                texts(main.findViewById(R.id.pager_tab)));
    }

    // Hide short songs: 3 s hides the one-second songs in the songs and folders lists, a custom 5 s hides the
    // four-second one too, switching off shows all; then a language chosen restarts the app in it.
    @Test
    public void hideShortSongsThenChooseALanguage() throws Exception {
        AppRun.addSongs();
        // Delta sits in a Jazz folder and is four seconds long. The songs from addSongs are one
        // second each, so Delta is the only song above a three-second limit.
        TestAudio.wav(new File(AppRun.musicDir(), "Jazz/d.wav"), "Delta", "Late", "Bob", 2, 2021, 4);
        openSettings();

        // With 3 s, only Delta remains in the song list and only its Jazz folder in the folder
        // list.
        chooseHideTime(R.id.rd_3s, null);
        assertTrue(((SwitchCompat) main.findViewById(R.id.sw_hide_short_song_view)).isChecked());
        TextView label = main.findViewById(R.id.tv_hide_short_time);
        assertEquals("Hide songs shorter than 3 s", label.getText().toString());
        assertEquals(Collections.singletonList("Delta"), rows(R.id.rvSongs, R.id.tvItemSongTitle));
        assertEquals(Collections.singletonList("Jazz"), rows(R.id.rv_folders, R.id.tv_item_folder_title));

        // Zero is refused with a toast. A value of 5 is then stored as 5000 ms, which also hides
        // the four-second Delta and empties the list.
        chooseHideTime(R.id.rd_other, "0");
        assertEquals("Enter a number of seconds above zero", ShadowToast.getTextOfLatestToast());
        chooseHideTime(R.id.rd_other, "5");
        assertEquals(5000, PreferenceHelper.getHideSongDuration(main));
        assertEquals(Collections.emptyList(), rows(R.id.rvSongs, R.id.tvItemSongTitle));

        SwitchCompat hide = main.findViewById(R.id.sw_hide_short_song_view);
        // The switch is turned off by a dispatched touch-down rather than by setChecked, so the
        // view's own touch handling runs. The label then hides and all four songs return.
        hide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.settle();
        assertFalse(hide.isChecked());
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(4, rows(R.id.rvSongs, R.id.tvItemSongTitle).size());

        // The country comes from the SIM; Deutsch is chosen and the app restarts in German.
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is set before the dialog opens, so the list is built with Deutsch third,
        // after Default and English.
        shadowOf(phone).setSimCountryIso("de");
        click(R.id.ll_setting_change_lanague);
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        for (CharSequence item : languages.getItems()) names.add(item.toString());
        assertEquals(Arrays.asList("Default", "English", "Deutsch"), names.subList(0, 3));
        // Row 2 is Deutsch; pressing OK stores its code at once, before any restart.
        languages.getRecyclerView().getChildAt(2).performClick();
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("de", LanguageContextHelper.getLanguage(main));
        // The restart is delayed, so the looper is advanced three seconds before the activity is
        // expected to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(main.isFinishing());
        // The relaunch intent builds a fresh activity, whose configuration must carry German.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        assertEquals(Locale.GERMAN.getLanguage(), restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Starts a fresh MainActivity and shows the last pager page, which is the Settings tab.
     */
    private void openSettings() {
        main = AppRun.start().get();
        ViewPager pager = main.findViewById(R.id.pager_main);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppRun.settle();
    }

    /**
     * Every click is settled so that preference writes and posted UI updates land before the next
     * assertion.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        AppRun.settle();
    }

    /**
     * Consumes the oldest unread started intent; it returns null if nothing was launched since the
     * last call.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** The short-song dialog: picks the option (typing the seconds for the custom one) and presses OK. */
    private void chooseHideTime(int option, String seconds) {
        click(R.id.ll_duration_setting);
        // The dialog is looked up by its fragment tag after the tap that shows it.
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("choose_duration")).getDialog();
        dialog.findViewById(option).performClick();
        // Idling lets the dialog react to the chosen option before the custom seconds are typed.
        shadowOf(Looper.getMainLooper()).idle();
        if (seconds != null) ((EditText) dialog.findViewById(R.id.et_other)).setText(seconds);
        dialog.findViewById(R.id.tv_OK).performClick();
        // The extra 100 ms covers work that the dialog posts with a delay after OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppRun.settle();
        // A refused value such as 0 can leave the dialog open, so it is dismissed and the next
        // call starts from a closed dialog.
        if (dialog.isShowing()) dialog.dismiss();
    }

    private List<String> rows(int list, int text) {
        // Reads the text view of each row in a list, using the helper shared with the exclude-song
        // test.
        return ExcludeSongActivityTest.texts(main.findViewById(list), text);
    }

    /**
     * Collects the text of every TextView under a view, depth-first in child order; any other leaf
     * view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
