/*
 * Robolectric tests for three shared helpers: PreferenceHelper defaults and writes,
 * LanguageContextHelper switching between the system locale and a chosen one, and SmartTabLayout
 * keeping its tab strip in step with a ViewPager. Each test reads from a fresh application whose
 * preferences hold nothing yet, so the first reads show the built-in defaults.
 */
package com.obralix.music;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;
import com.obralix.music.ui.settings.LanguageContextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsDefaultsKeysAndTabs() {
        // Nothing has been stored yet, so each getter must return its default: first launch true,
        // lock screen off, song sort NAME with order true, no current song (cursorId -1), and all
        // six tabs 0 to 5 in order.
        assertTrue(PreferenceHelper.isFirstLaunch(context));
        assertFalse(PreferenceHelper.isLockScreenEnabled(context));
        assertEquals(SongSort.NAME, PreferenceHelper.getSongSortType(context));
        assertTrue(PreferenceHelper.getSongSortOrder(context));
        assertEquals(-1, PreferenceHelper.getCurrentSong(context).cursorId);
        assertArrayEquals(new Integer[]{0, 1, 2, 3, 4, 5}, PreferenceHelper.getMainTabs(context));

        PreferenceHelper.setLockScreenEnabled(context, true);
        // Reading the raw preference under its full key proves the setter writes to that exact
        // key, not only that the helper round-trips its own value.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.obralix.music.mp3.mp3playerLOCK_SCREEN", false));
        // A subset of three tabs in a new order reads back as written, so the stored list keeps
        // its order and need not name all six.
        PreferenceHelper.setMainTabs(context, new Integer[]{3, 0, 5});
        assertArrayEquals(new Integer[]{3, 0, 5}, PreferenceHelper.getMainTabs(context));
    }

    @Test
    public void languageAutoFollowsSystemElseSetLocale() {
        // With nothing stored, the language is "auto" and the localized context carries the system
        // resources' locale.
        assertEquals("auto", LanguageContextHelper.getLanguage(context));
        assertEquals(Resources.getSystem().getConfiguration().locale,
                LanguageContextHelper.getLocalizedContext(context).getResources().getConfiguration().locale);

        // The tag "pt-BR" must become a Locale with language "pt" and country "BR", not a single
        // language string.
        LanguageContextHelper.setLanguage(context, "pt-BR");
        assertEquals(new Locale("pt", "BR"),
                LanguageContextHelper.getLocalizedContext(context).getResources().getConfiguration().locale);
    }

    @Test
    public void tabsFollowPagerAndSelectPages() {
        ViewPager pager = new ViewPager(context);
        // Three pages titled "Tab 0" to "Tab 2"; the tab strip takes its labels from getPageTitle.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Tab " + position;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(context);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        SmartTabLayout tabs = new SmartTabLayout(context);
        tabs.setViewPager(pager);
        // The layout's first child is the strip, which holds one TextView per page in page order,
        // with the first tab selected at the start.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals("Tab 2", ((TextView) strip.getChildAt(2)).getText().toString());
        assertTrue(strip.getChildAt(0).isSelected());

        // A click on a tab moves the pager, and moving the pager moves the selection back, so
        // selection follows in both directions and the old tab is cleared.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        pager.setCurrentItem(1);
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());
    }
}
