package com.obralix.music.data.models;

import android.graphics.Bitmap;

/**
 * New artwork for an album's tags; a null artwork removes it.
 */
public class ArtworkInfo {

    public final long albumId;
    public final Bitmap artwork;

    public ArtworkInfo(long albumId, Bitmap artwork) {
        this.albumId = albumId;
        this.artwork = artwork;
    }
}
