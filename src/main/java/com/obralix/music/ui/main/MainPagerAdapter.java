/*
 * Supplies the main ViewPager with one fragment per tab the user has enabled, in the order stored
 * in preferences. tabNames holds the full array of tab labels, and refreshTabs turns the saved tab
 * ids into the visible titles list. getCount, getPageTitle, getItem and getItemId all read from
 * that list. getItem maps a title back to its fragment by comparing it with tabNames entries 0 to
 * 5, and it creates each fragment only once, caching it in its field.
 */
package com.obralix.music.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.folder.list.FolderFragment;
import com.obralix.music.ui.playlist.list.PlaylistFragment;
import com.obralix.music.ui.settings.SettingsFragment;
import com.obralix.music.ui.songs.SongsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for ViewPager
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Every tab label in resource order; a tab's index here is its id.
     */
    private final String[] tabNames;

    private SettingsFragment settingsFragment;
    private SongsFragment songsFragment;
    private AlbumFragment albumFragment;
    private ArtistFragment artistFragment;
    private PlaylistFragment playlistFragment;
    private FolderFragment folderFragment;

    /**
     * Visible tab labels in display order, rebuilt by refreshTabs, which does not notify the pager
     * itself.
     */
    private List<String> titles = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabNames = context.getResources().getStringArray(R.array.pager_tabs);

        refreshTabs(context);
    }


    /**
     * Returns null until getItem has been asked for the settings tab.
     */
    public SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    public void refreshTabs(Context context) {
        titles.clear();
        Integer[] tabs = PreferenceHelper.getMainTabs(context);
        // Ids at or past the end of tabNames are skipped. With six labels and saved ids {2, 0, 9},
        // titles becomes the third and first labels, and id 9 is dropped.
        for (int id : tabs) {
            if (tabNames.length > id) {
                titles.add(tabNames[id]);
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Commits any pending fragment transaction before the primary page is set; the null cast
        // selects the ViewGroup overload, whose FragmentPagerAdapter version ignores the
        // container.
        finishUpdate((ViewGroup) null);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // tab names are ordered: songs, albums, artists, playlists, folders, settings
        if (titles.get(position).equals(tabNames[0])) {
            if (songsFragment == null) {
                songsFragment = SongsFragment.newInstance();
            }
            return songsFragment;

        } else if (titles.get(position).equals(tabNames[1])) {
            if (albumFragment == null) {
                albumFragment = AlbumFragment.newInstance();
            }
            return albumFragment;

        } else if (titles.get(position).equals(tabNames[2])) {
            if (artistFragment == null) {
                artistFragment = ArtistFragment.newInstance();
            }
            return artistFragment;

        } else if (titles.get(position).equals(tabNames[3])) {
            if (playlistFragment == null) {
                playlistFragment = PlaylistFragment.newInstance();
            }
            return playlistFragment;

        } else if(titles.get(position).equals(tabNames[4])){
            if(folderFragment == null){
                folderFragment = FolderFragment.newInstance();
            }
            return folderFragment;

        } else if (titles.get(position).equals(tabNames[5])) {
            if (settingsFragment == null) {
                settingsFragment = SettingsFragment.newInstance();
            }
            return settingsFragment;
        }

        // Reached when a title equals none of the first six labels, for instance an id of 6 or
        // more when pager_tabs is long enough to hold it.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    // The tab id, so a rebuilt adapter finds each page's fragment even after the tabs are reordered.
    @Override
    public long getItemId(int position) {
        return Arrays.asList(tabNames).indexOf(titles.get(position));
    }
}
