package com.obralix.music.ui.player;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.t;

import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.obralix.music.ui.player.fragments.playing.PlayingListFragment;

public class PlayingPagerAdapter extends t {
    public PlayingPagerAdapter(n fm) {
        super(fm);
    }

    @Override
    public i a(int position) {
        // Position 0 returns PlayingListFragment and 1 returns PlayingPlayerFragment; any other
        // position returns null.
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
    public int b() {
        // Matches the two positions handled by a; change both together.
        return 2;
    }
}
