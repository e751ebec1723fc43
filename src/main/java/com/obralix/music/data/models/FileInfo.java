package com.obralix.music.data.models;

/**
 * An entry of the folder tree (a folder or an audio file); not stored.
 */
public class FileInfo {

    public int currentPosition;
    public int offsetPosition;
    public boolean isDirectory;
    // The library's song for an audio file, null when it is not in the library
    public Song song;

    private String path;
    private String name;

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
