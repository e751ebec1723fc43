/*
 * Supplies the two pages of the now-playing pager: position 0 builds the queue list fragment and
 * position 1 builds the player controls fragment. FragmentPagerAdapter asks getItem for a new page
 * only when it has no fragment for that position yet, and getCount limits which positions it asks
 * for.
 */
package com.obralix.music.ui.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.obralix.music.ui.player.fragments.playing.PlayingListFragment;

public class PlayingPagerAdapter extends FragmentPagerAdapter {
    public PlayingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                return PlayingListFragment.newInstance();
            }
            case 1: {
                return PlayingPlayerFragment.newInstance();
            }

        }

        return null;
    }

    @Override
    public int getCount() {
        // Matches the two positions handled by getItem; change both together.
        return 2;
    }
}
