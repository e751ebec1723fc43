/*
 * Robolectric tests of the exclude-folders screen and of its background filtering. The first test
 * opens the screen from the settings page, excludes a folder, checks that the main songs and
 * albums lists drop it, opens its songs dialog and then shows it again. The second test swaps in a
 * TestScheduler for the io scheduler and an error collector, destroys the screen before the
 * pending work runs, and expects no error to reach the global handler. The texts helper lays a
 * list out at phone size so that its rows exist before they are read.
 */
package com.obralix.music.ui.exclude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExcludeSongActivityTest {

    // Settings → exclude folders: the empty excluded list, a folder excluded from the other list leaves the songs
    // and albums tabs, its songs still show in its dialog, and showing it again brings them back.
    @Test
    public void excludedFolderLeavesTheListsAndShowingItAgainBringsItBack() throws Exception {
        AppRun.addSongs();
        MainActivity main = AppRun.start().get();
        ViewPager pager = main.findViewById(R.id.pager_main);
        // The settings page is the pager's last page, so its index is the count minus one.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppRun.settle();
        main.findViewById(R.id.ll_setting_exclude_songs).performClick();
        // The click only records the intent; the screen is built from that recorded intent so that
        // it gets the same extras.
        ExcludeSongActivity screen = Robolectric.buildActivity(ExcludeSongActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.settle();
        assertEquals("Exclude folders", screen.getSupportActionBar().getTitle());
        RecyclerView excluded = screen.findViewById(R.id.rv_exIn_songs);
        assertEquals(Collections.emptyList(), titles(excluded));
        assertEquals("No excluded folders", ((TextView) screen.findViewById(R.id.tv_song_no_song)).getText().toString());

        screen.findViewById(R.id.fab).performClick();
        AppRun.settle();
        assertEquals("Include folders", screen.getSupportActionBar().getTitle());
        RecyclerView others = screen.findViewById(R.id.rvExInSongs);
        // The other list shows the folders that are not excluded, in name order, so Rock is child
        // 1.
        assertEquals(Arrays.asList("Jazz", "Rock"), titles(others));
        // Rock checked, then done.
        others.getChildAt(1).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_done);
        AppRun.settle();
        assertEquals("'Rock' is excluded", ShadowToast.getTextOfLatestToast());
        // Once the toast confirms Rock, it leaves the include list and only Jazz remains.
        assertEquals(Collections.singletonList("Jazz"), titles(others));

        screen.onBackPressed();
        AppRun.settle();
        assertEquals("Exclude folders", screen.getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList("Rock"), titles(excluded));
        // Rock's songs are gone from the songs tab, so only the Jazz song Gamma is left, and only
        // Jazz's album Late remains on the albums tab.
        assertEquals(Collections.singletonList("Gamma"), texts(main, R.id.rvSongs, R.id.tvItemSongTitle));
        assertEquals(Collections.singletonList("Late"), texts(main, R.id.rv_albums, R.id.tv_item_album_name));

        excluded.getChildAt(0).findViewById(R.id.btn_info).performClick();
        AppRun.settle();
        // The songs dialog is looked up by the tag "dialog" in the screen's fragment manager.
        DialogFragment songs = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Songs in 'Rock'",
                ((TextView) songs.getDialog().findViewById(R.id.tvTitleDialogSongInFolder)).getText().toString());
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(songs.getDialog().findViewById(R.id.rvSongs), R.id.tvItemSongTitle));
        songs.dismiss();

        excluded.getChildAt(0).findViewById(R.id.btn_show).performClick();
        AppRun.settle();
        assertEquals("'Rock' is back in the library", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), titles(excluded));
        // The main lists reload on their own schedule, so this polls for up to 5000 ms until all
        // three songs are back.
        assertTrue(AppRun.waitUntil(() -> texts(main, R.id.rvSongs, R.id.tvItemSongTitle).size() == 3, 5000));
        assertEquals(Arrays.asList("Blue", "Late"), texts(main, R.id.rv_albums, R.id.tv_item_album_name));
    }

    // With short songs hidden the excluded folders are filtered in the background; a screen closed before that
    // ends must not take the late result (on a phone such an undelivered error ends the app).
    @Test
    public void aScreenClosedBeforeTheShortSongFilterEndsTakesNoLateResult() {
        PreferenceHelper.setHideSongEnabled(AppRun.device(), true);
        // The TestScheduler holds every io task until triggerActions runs, so the filter cannot
        // finish before the screen is destroyed.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Errors that reach RxJava's global handler are collected here instead of being rethrown,
        // so the assertion can see them.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // The screen goes through its whole lifecycle down to destroy while the filter work is
            // still waiting.
            Robolectric.buildActivity(ExcludeSongActivity.class).setup().pause().stop().destroy();
            io.triggerActions();
            // Idling the main looper delivers anything the late io work posted back to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.emptyList(), errors);
        } finally {
            // The scheduler and error hooks are global, so they are reset even when an assertion
            // fails, to keep them out of later tests.
            RxJavaPlugins.reset();
        }
    }

    private static List<String> titles(RecyclerView list) {
        return texts(list, R.id.tv_item_folder_title);
    }

    private static List<String> texts(MainActivity main, int list, int text) {
        return texts(main.findViewById(list), text);
    }

    /** The text of the given view in each row the list shows (laid out on a phone-sized screen). */
    public static List<String> texts(View list, int text) {
        // A RecyclerView creates rows only during layout. At xhdpi one dp is two px, so 720 by
        // 1280 px matches the configured 360 by 640 dp screen.
        ViewGroup rows = (ViewGroup) list;
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        List<String> out = new ArrayList<>();
        // Only the rows that fit on that screen are children, so a longer list is cut off at the
        // screen's height.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(text)).getText().toString());
        }
        return out;
    }
}
