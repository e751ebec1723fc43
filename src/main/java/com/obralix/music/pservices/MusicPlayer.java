// Skeleton: filled by the issue "Playback: MusicService, MusicPlayer and the playback callbacks".
package com.obralix.music.pservices;

import com.obralix.music.data.models.Song;

public class MusicPlayer {

    public static void playSong(Song song) {
    }
}
