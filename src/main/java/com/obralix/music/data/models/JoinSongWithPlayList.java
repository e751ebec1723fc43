/*
 * Links one song id to one playlist id. id is the link row's own key and stays null until the row
 * is stored. addSongToFavorites checks for an existing pair before saving one.
 */
package com.obralix.music.data.models;

/**
 * One row of the song-playlist join.
 */
public class JoinSongWithPlayList {

    private Long id;
    private Long songId;
    private Long playlistId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSongId() {
        return songId;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }
}
