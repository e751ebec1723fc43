/*
 * Holds a song's media-store fields as public fields set by the constructor, plus database state:
 * row id, folder id, exclude flag and played position. equals and hashCode use the stored row id,
 * so copies read by separate queries match, while a song without an id matches only itself.
 */
package com.obralix.music.data.models;

import java.io.File;

/**
 * A song of the library: one row of the song table, filled from the media store by a scan.
 */
public class Song {

    /**
     * The media-store row id. MusicPlayer builds the song's content Uri from it for the ringtone
     * and podcast actions.
     */
    public int cursorId;
    public String title;
    public int trackNumber;
    public int year;
    /**
     * Milliseconds. playFromUri fills it from the header's length in seconds times 1000.
     */
    public long duration;
    /**
     * The file's path. The file name, deletion and renaming all work from it.
     */
    public String data;
    public long dateModified;
    public int albumId;
    public String albumName;
    public int artistId;
    public String artistName;

    /**
     * Null until stored. Both equality and hashing depend on it.
     */
    private Long id;
    private Long folderId;
    /**
     * When set, getSongShowInPlaylist skips the song, so it is not counted in playlist rows.
     */
    private boolean exclude;
    private long playedPosition;

    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data, long dateModified,
                int albumId, String albumName, int artistId, String artistName) {
        this.cursorId = cursorId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public Long getId() {
        return id;
    }

    /** Songs read by separate queries are the same song when they are the same stored row. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Song && id != null && id.equals(((Song) o).id);
    }

    @Override
    public int hashCode() {
        // A song without an id falls back to its identity hash, which matches equals. Once setId
        // gives it an id, the hash changes, so the id must be set before the song goes into a hash
        // set or map.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getYear() {
        return year;
    }

    public long getDuration() {
        return duration;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /**
     * File name with its extension, e.g. "a.mp3".
     */
    public String getNameFile() {
        return new File(data).getName();
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public long getPlayedPosition() {
        return playedPosition;
    }

    public void setPlayedPosition(long playedPosition) {
        this.playedPosition = playedPosition;
    }
}
