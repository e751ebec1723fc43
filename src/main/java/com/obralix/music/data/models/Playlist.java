package com.obralix.music.data.models;

import com.obralix.music.data.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist row; its songs come through the song-playlist join. Ids -1, -2 and -3 are the
 * built-in lists (history, recently added, favourites) and are never stored.
 */
public class Playlist {

    private Long id;
    private String playlistName;
    private boolean favorite;
    private long created;
    private long modified;
    private List<Song> songList;
    private Song songAvatar;

    public Playlist() {
    }

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getShowedPlaylistName() {
        return playlistName;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /**
     * Songs of the playlist in the order they were added; loaded once until resetSongList.
     */
    public List<Song> getSongList() {
        if (songList == null && id != null) {
            songList = DataManager.getInstance().getGreenDAOHelper().getSongListOfPlaylist(id, null, true);
        }
        return songList;
    }

    public void resetSongList() {
        songList = null;
    }

    /**
     * The songs a playlist row counts: those not in an excluded folder.
     */
    public List<Song> getSongShowInPlaylist() {
        List<Song> shown = new ArrayList<>();
        List<Song> songs = getSongList();
        if (songs != null) {
            for (Song song : songs) {
                if (!song.isExclude()) {
                    shown.add(song);
                }
            }
        }
        return shown;
    }

    public Song getSongAvatar() {
        return songAvatar;
    }

    public void setSongAvatar(Song songAvatar) {
        this.songAvatar = songAvatar;
    }
}
