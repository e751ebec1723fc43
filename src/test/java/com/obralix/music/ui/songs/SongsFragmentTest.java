package com.obralix.music.ui.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SongsFragmentTest {
    public static class Host extends BaseActivity {
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvItemSongTitle)).getText().toString();
    }

    @Test
    public void songsTabListsSongsOpensTheSongMenuAndSorts() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        DataManager.getInstance().init(activity);
        DataManager.getInstance().getGreenDAOHelper().saveSongs(Arrays.asList(
                new Song(1, "Alpha", 1, 2000, 200000, "/music/alpha.mp3", 1, 7, "Album", 8, "Artist"),
                new Song(2, "Beta", 1, 2000, 100000, "/music/beta.mp3", 2, 7, "Album", 8, "Artist")));
        SongsFragment fragment = SongsFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.rvSongs);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Songs (2)", ((TextView) root.findViewById(R.id.txtSearchTitle)).getText().toString());
        assertEquals("Alpha", title(list, 0));

        // the row's "more" opens the song menu; its info row shows the song
        list.getChildAt(0).findViewById(R.id.ibItemSongMore).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.content_delete).getVisibility());
        menu.getContentView().findViewById(R.id.content_song_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_song_name);
        assertEquals("Alpha", name.getText().toString());

        // sort: descending puts Beta first
        root.findViewById(R.id.btnSortList).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.sort_descending));
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1000, 2000);
        assertEquals("Beta", title(list, 0));
    }
}
