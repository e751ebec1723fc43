/*
 * Drives MainActivity under Robolectric on a 360x640 dp screen. The tests cover launching, the
 * songs list and the mini player, swiping through the six tabs, the back-press exit flow, the
 * launch count of the pro dialog and the storage permission retry. Most tests start from
 * launchWithSongs, which waits for the songs tab to list the three scanned songs. Time moves only
 * when a test runs the main looper: run idles it for a given span and then settles the app, and
 * swipeLeft feeds touch events and scroll frames by hand. texts flattens a view tree into its
 * visible strings, so whole lists can be compared at once.
 */
package com.obralix.music.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppConfig;
import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Test
    public void launchShowsTheTabsAndTheScannedSongsWithTheAdSlotEmpty() throws Exception {
        MainActivity main = launchWithSongs();

        // Tab titles are read from the tab strip in layout order, so this assertion also checks
        // the order of the tabs.
        assertEquals(Arrays.asList("Songs", "Albums", "Artists", "Playlists", "Folders", "Settings"),
                texts(main.findViewById(R.id.pager_tab)));
        assertEquals(View.GONE, main.findViewById(R.id.rl_splash).getVisibility());
        // containsAll is used rather than equals because the rows hold both song titles and artist
        // names, and other visible texts in the rows may sit among them.
        assertTrue(texts(main.findViewById(R.id.rvSongs)).containsAll(Arrays.asList("Alpha", "Beta", "Gamma", "Ann", "Bob")));
        // The bottom ad banner stays hidden in this setup.
        assertEquals(View.GONE, main.findViewById(R.id.ll_banner_bottom).getVisibility());
        // Nothing plays yet: the mini player is there but hidden.
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.fr_player_controls)).getChildAt(0).getVisibility());
    }

    @Test
    public void tappedSongPlaysAndTheMiniPlayerShowsAndControlsIt() throws Exception {
        MainActivity main = launchWithSongs();
        ((ViewGroup) main.findViewById(R.id.rvSongs)).getChildAt(1).performClick();
        // 400 ms of looper time lets playback start and lets the progress bar move above zero.
        run(400);

        assertTrue(MusicPlayer.isPlaying());
        View mini = ((ViewGroup) main.findViewById(R.id.fr_player_controls)).getChildAt(0);
        int[] at = new int[2];
        mini.getLocationInWindow(at);
        // The mini player must be shown and lie fully inside the window: its top in window
        // coordinates plus its height may not pass the bottom of the decor view.
        assertTrue(mini.isShown() && at[1] + mini.getHeight() <= main.getWindow().getDecorView().getHeight());
        // The second row is Beta by Ann; next moves to Gamma by Bob, and previous moves back.
        assertEquals(Arrays.asList("Beta", "Ann"), miniPlayer(main));
        assertTrue(((ProgressBar) main.findViewById(R.id.pb_playing_song)).getProgress() > 0);

        main.findViewById(R.id.iv_playing_next).performClick();
        AppRun.settle();
        assertEquals(Arrays.asList("Gamma", "Bob"), miniPlayer(main));
        main.findViewById(R.id.iv_playing_prev).performClick();
        AppRun.settle();
        assertEquals(Arrays.asList("Beta", "Ann"), miniPlayer(main));

        main.findViewById(R.id.iv_playing_play).performClick();
        AppRun.settle();
        assertFalse(MusicPlayer.isPlaying());
        main.findViewById(R.id.iv_playing_play).performClick();
        AppRun.settle();
        assertTrue(MusicPlayer.isPlaying());

        main.findViewById(R.id.layout_playing_song).performClick();
        ShadowActivity.IntentForResult player = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        // The mini player opens the player screen for a result, with request code 12.
        assertEquals(12, player.requestCode);
    }

    @Test
    public void swipingOpensEveryTabAndTheArtistsTabListsTheArtists() throws Exception {
        MainActivity main = launchWithSongs();
        ViewPager pager = main.findViewById(R.id.pager_main);
        // Pages 1 to 5 are reached by five left swipes from the Songs tab at page 0, and each
        // swipe must move exactly one page.
        for (int page = 1; page < 6; page++) {
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            Fragment shown = ((MainPagerAdapter) pager.getAdapter()).getItem(page);
            // The page now shown must be resumed and marked visible to the user, not just laid
            // out.
            assertTrue(shown.isResumed() && shown.getUserVisibleHint());
            // The pager's scroll offset equals the page's left edge only when the pager has
            // settled exactly on that page.
            assertEquals(pager.getScrollX(), shown.getView().getLeft());
            if (page == 2) {
                ViewGroup artists = main.findViewById(R.id.rv_artists);
                // The artists list fills in after a load, so the test waits up to 10 s for its two
                // rows.
                AppRun.waitUntil(() -> artists.getChildCount() == 2, 10000);
                // Ann has two songs and Bob one, which matches the titles and artists listed on
                // the songs tab.
                assertEquals(Arrays.asList("Ann", "1 albums · 2 songs", "Bob", "1 albums · 1 songs"), texts(artists));
                artists.getChildAt(0).performClick();
                // Tapping an artist row opens a popup window; the test dismisses it so it does not
                // cover the next swipe.
                assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            }
        }
    }

    @Test
    public void backPassesTheHelperPromptThenTheExitDialogsExitFinishes() throws Exception {
        ActivityController<MainActivity> app = AppRun.start();
        MainActivity main = app.get();
        // The first back press: the exit helper's own prompt; the user stays.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(300);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        AppRun.settle();
        DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        // The ad container of the exit dialog stays hidden.
        assertEquals(View.GONE, exit.getDialog().findViewById(R.id.llAdsContainerExit).getVisibility());
        exit.getDialog().findViewById(R.id.tvExit).performClick();
        run(300);
        assertTrue(main.isFinishing());
        // Once the screen is gone, nothing it started (the cancelled prompt's watch among them) runs on.
        app.pause().stop().destroy();
        run(1000);
        // The shadow looper reports Duration.ZERO when nothing is scheduled, so this shows the
        // destroyed activity left no task pending on the main thread.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void proDialogShowsOnTheThirdLaunchAndNotAfterDontShowAgain() {
        List<Integer> shownOn = new ArrayList<>();
        // Each pass starts and then destroys a fresh activity, which counts as one launch.
        // Comparing the dialog count before and after the start shows whether the pro dialog
        // appeared on that launch.
        for (int launch = 1; launch <= 5; launch++) {
            int dialogs = ShadowDialog.getShownDialogs().size();
            ActivityController<MainActivity> app = AppRun.start();
            if (ShadowDialog.getShownDialogs().size() > dialogs) {
                shownOn.add(launch);
                MaterialDialog pro = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertEquals("Pro version", pro.getTitleView().getText().toString());
                // The test treats the neutral button as don't-show-again, so no later launch may
                // show the dialog.
                pro.getActionButton(DialogAction.NEUTRAL).performClick();
            }
            app.pause().stop().destroy();
        }
        // Of the five launches, only launch 3 shows the dialog: it is not shown before, and not
        // after the neutral button was pressed.
        assertEquals(Arrays.asList(3), shownOn);
        assertFalse(AppConfig.isProVersion);
    }

    @Test
    public void deniedStorageShowsRetryAndAGrantedRetryScans() throws Exception {
        AppRun.addSongs();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions start denied, so the launch must ask for them.
        shadowOf(AppRun.device()).denyPermissions(storage);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
        ShadowActivity shadow = shadowOf(main);
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        // The test answers the permission request itself, passing back its own request code with
        // both permissions denied.
        main.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppRun.settle();
        // With storage denied, no songs are listed.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.rvSongs)).getChildCount());

        // Storage is granted before Retry is tapped, so the retry can read storage and list the
        // three songs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The Retry action is the design library's snackbar action, found by its id from the decor
        // view.
        TextView retry = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Retry", retry.getText().toString());
        retry.performClick();
        run(500);
        assertTrue(AppRun.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.rvSongs)).getChildCount() == 3, 10000));
    }

    /** The app started on the three songs, listed once the scan's reload reached the songs tab. */
    private static MainActivity launchWithSongs() throws Exception {
        AppRun.addSongs();
        MainActivity main = AppRun.start().get();
        AppRun.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.rvSongs)).getChildCount() == 3, 10000);
        return main;
    }

    private static void run(long ms) {
        // Runs the main looper for ms of virtual time, then lets AppRun settle what that released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppRun.settle();
    }

    private static List<String> miniPlayer(MainActivity main) {
        return Arrays.asList(((TextView) main.findViewById(R.id.tv_playing_song_title)).getText().toString(),
                ((TextView) main.findViewById(R.id.tv_playing_song_author)).getText().toString());
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is tested on each text view itself, so a hidden parent group is still walked
        // into.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, so the strings come out in the group's child
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A finger dragged from the right edge to the left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // For a pager 720 px wide, the finger goes down at 648 px, moves 57.6 px on each of ten
        // steps to 72 px, and lifts at 72 px. That is a drag of 80% of the width.
        float from = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // 10 ms between moves gives each event a later time, so the drag has a speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from - step * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                from - pager.getWidth() * 0.8f, y, 0));
        // The frames that draw the pager settling on the page.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        AppRun.settle();
    }
}
