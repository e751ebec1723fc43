package com.obralix.music.ui.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.events.SettingEventType;
import com.obralix.music.events.SettingMessageEvent;
import com.obralix.music.utils.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFragmentTest {
    public static class Events {
        final List<SettingMessageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(SettingMessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void chosenBackgroundIsKeptPostedAndTheChooserCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.fr_content_player);
        activity.setContentView(content);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentNavigator.addFragment(WallpaperFragment.newInstance(), true, "CHOOSE_WALLPAPER", fm, R.id.fr_content_player);
        fm.executePendingTransactions();
        RecyclerView list = (RecyclerView) fm.findFragmentByTag("CHOOSE_WALLPAPER").getView();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            list.getChildAt(2).performClick();
            fm.executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(R.drawable.bg_wallpaper_2, PreferenceHelper.getBackgroundColor(activity));
            assertEquals(SettingEventType.BACKGROUND_CHANGED, events.events.get(0).getType());
            assertEquals(R.drawable.bg_wallpaper_2, events.events.get(0).getParams()[0]);
            assertNull(fm.findFragmentByTag("CHOOSE_WALLPAPER"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
