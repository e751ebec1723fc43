/*
 * Holds one stored folder row (id, name, path, creation time, exclude flag) and passes it between
 * components as a Parcelable. The folder's songs are not parcelled. getSongList loads them from
 * the database on its first call with an id set and caches them until resetSongList clears the
 * cache.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.sorts.SongSort;

import java.util.List;

/**
 * A folder holding songs, one row of the folder table; exclude hides its songs from the lists.
 */
public class Folder implements Parcelable {

    /**
     * Null until the row is stored. While it is null, getSongList returns null and does not query.
     */
    private Long id;
    private String name;
    private String path;
    private long created;
    private boolean exclude;
    /**
     * Left out of the parcel, so a copy rebuilt from a parcel starts empty and loads its songs
     * again on demand.
     */
    private List<Song> songList;

    public Folder(String name, String path, long created) {
        this.name = name;
        this.path = path;
        this.created = created;
    }

    protected Folder(Parcel in) {
        // A leading byte tells whether an id follows: 0 means null, 1 means a long comes next.
        // This matches writeToParcel.
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        path = in.readString();
        created = in.readLong();
        // The exclude flag travels as one byte, 1 for true and 0 for false.
        exclude = in.readByte() != 0;
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreated() {
        return created;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * Songs of the folder by title; loaded once until resetSongList.
     */
    public List<Song> getSongList() {
        // The list is loaded once. Songs added to the folder later stay unseen until resetSongList
        // runs.
        if (songList == null && id != null) {
            songList = DataManager.getInstance().getGreenDAOHelper().getSongListInFolder(id, SongSort.NAME, true);
        }
        return songList;
    }

    public void resetSongList() {
        songList = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte comes first because a Parcel has no null long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(created);
        dest.writeByte((byte) (exclude ? 1 : 0));
    }
}
