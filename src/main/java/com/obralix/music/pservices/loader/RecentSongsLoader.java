/*
 * Takes the whole library song list in DATE_MODIFIED order and keeps at most its first MAX_SONGS
 * entries; the context argument is never read.
 */
package com.obralix.music.pservices.loader;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import java.util.List;

/**
 * Recently added songs (built-in playlist -2): the newest files first.
 */
public class RecentSongsLoader {

    private static final int MAX_SONGS = 50;

    public static List<Song> getSongs(Context context) {
        List<Song> songs = DataManager.getInstance().getGreenDAOHelper().getSongList(SongSort.DATE_MODIFIED, false);
        // subList is a view of the full list, so with 120 songs the caller gets entries 0 to 49.
        return songs.size() > MAX_SONGS ? songs.subList(0, MAX_SONGS) : songs;
    }
}
