/*
 * Holds one album's id, name, artist, track count and art Uri, and passes it between components as
 * a Parcelable. Equality and hashing use the album name only.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album grouped from the songs by name (not stored).
 */
public class Album implements Parcelable {

    /**
     * Carried through the parcel but ignored by equals and hashCode.
     */
    private int albumId;
    private String albumName;
    private String artistName;
    /**
     * Has a setter, so a count taken when the album was grouped can be updated later.
     */
    private int noOfTracks;
    private Uri albumArtUri;

    public Album(int albumId, String albumName, String artistName, int noOfTracks, Uri albumArtUri) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    /**
     * Fields are read in the order writeToParcel writes them: int, string, string, int,
     * parcelable. Changing one side without the other shifts every field that follows.
     */
    protected Album(Parcel in) {
        albumId = in.readInt();
        albumName = in.readString();
        artistName = in.readString();
        noOfTracks = in.readInt();
        // Uri's class loader is passed so the parcel can rebuild the Uri object.
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild albums from a parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getAlbumName() {
        return albumName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    /**
     * Subtitle of the album row: its artist.
     */
    public String getAlbumInfo() {
        return artistName;
    }

    // Albums are grouped by name, so the name identifies one.
    @Override
    public boolean equals(Object o) {
        // Id, artist and track count are ignored, so two "Greatest Hits" albums by different
        // artists count as one album in a set.
        return o instanceof Album && String.valueOf(albumName).equals(((Album) o).albumName);
    }

    @Override
    public int hashCode() {
        // Matches equals: albums with the same name get the same hash.
        return String.valueOf(albumName).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeParcelable(albumArtUri, flags);
    }
}
