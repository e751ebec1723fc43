// Skeleton: filled by the issue "The music library: models, database, media scan and the device's media store".
package com.obralix.music.data.local.dao;

import android.content.Context;

import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import java.util.ArrayList;
import java.util.List;

public class GreenDAOHelper {

    public GreenDAOHelper(Context context) {
    }

    public List<Song> getSongListInFolder(Long folderId, SongSort sort, boolean ascending) {
        return new ArrayList<>();
    }

    public List<Song> getSongListOfPlaylist(Long playlistId, SongSort sort, boolean ascending) {
        return new ArrayList<>();
    }
}
