/*
 * Holds an artist's name, track count, album count and art Uri. The two counts have setters, so
 * they can be changed after the object is built.
 */
package com.obralix.music.data.models;

import android.net.Uri;

/**
 * An artist grouped from the songs by name (not stored).
 */
public class Artist {

    private String artistName;
    private int noOfTracks;
    private int noOfAlbums;
    private Uri artUri;

    /**
     * Counts are stored as given; nothing here checks them against each other.
     */
    public Artist(String artistName, int noOfTracks, int noOfAlbums, Uri artUri) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.artUri = artUri;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }
}
