package com.obralix.music.ui.custom.glide.model;

/**
 * A Glide model for the picture embedded in an audio file; SongFileModelLoader reads it.
 */
public class SongFileModel {

    public final String path;

    public SongFileModel(String path) {
        this.path = path;
    }
}
