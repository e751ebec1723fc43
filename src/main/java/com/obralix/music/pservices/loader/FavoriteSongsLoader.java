/*
 * Reads the favourites playlist through the GreenDAO helper held by DataManager and keeps only the
 * songs not marked excluded; the context argument is never read.
 */
package com.obralix.music.pservices.loader;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs of the favourites list (built-in playlist -3), in the order they were added.
 */
public class FavoriteSongsLoader {

    public static List<Song> getSongs(Context context) {
        GreenDAOHelper helper = DataManager.getInstance().getGreenDAOHelper();
        Playlist favorites = helper.getFavoritesPlaylist();
        List<Song> songs = new ArrayList<>();
        // A missing favourites playlist gives an empty ArrayList rather than null, so callers can
        // loop without a check.
        if (favorites != null) {
            for (Song song : helper.getSongListOfPlaylist(favorites.getId(), null, true)) {
                if (!song.isExclude()) {
                    songs.add(song);
                }
            }
        }
        return songs;
    }
}
